/*
 * Base class for admin-service tests. request() builds a mock request with a session username and
 * Referer and User-Agent headers, and binds it to the current thread so service code reading the
 * request context sees that user. logRows() reads back the operation-log rows the services write
 * for that account. The @After hook unbinds the request and deletes every log row whose account
 * starts with w8, so each test counts only its own rows.
 */
package com.cf88.service.mis.impl;

import com.cf88.service.base.ContextTest;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.After;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/** An admin request of a logged-in w8 user bound to the test thread, and the log rows it leaves. */
public abstract class AdminContextTest extends ContextTest {
    @Autowired
    OperatorLogService operatorLogService;

    MockHttpServletRequest request(String username) {
        MockHttpServletRequest req = new MockHttpServletRequest();
        req.getSession().setAttribute("username", username);
        req.addHeader("Referer", "http://127.0.0.1/w8/page");
        req.addHeader("User-Agent", "w8-agent");
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(req));
        return req;
    }

    /** The operation-log rows of the account, waiting up to 5 s for the asynchronous writer. */
    List<Map<?, ?>> logRows(String acount, int count) throws InterruptedException {
        JSONObject where = new JSONObject();
        where.put("acount", acount);
        where.put("orderBy", "id");
        List<Map<?, ?>> rows = operatorLogService.getByParm(where);
        // Stops as soon as at least count rows exist; after the last try it returns whatever rows
        // it has instead of failing, so callers assert the size themselves.
        for (int i = 0; i < 50 && rows.size() < count; i++) {
            Thread.sleep(100);
            rows = operatorLogService.getByParm(where);
        }
        return rows;
    }

    @After
    public void unbind() {
        // Unbinding keeps this request from leaking into the next test run on the same thread.
        RequestContextHolder.resetRequestAttributes();
        JSONObject where = new JSONObject();
        where.put("complexCondition", "acount like 'w8%'");
        operatorLogService.deleteByParm(where);
    }
}
