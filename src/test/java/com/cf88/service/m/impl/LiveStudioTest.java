/*
 * Drives the live-studio proxy, k-line and lottery services against HTTP stubs and Redis, using
 * mock servlet requests whose server name sets cookie domains and the activity address. setUp
 * reloads the settings and drops the cached live_token, so the first authenticated call fetches a
 * new token. Session tests carry the cookie written to one mock response into the next request.
 * The Redis keys the tests create by hand are deleted at the end.
 */
package com.cf88.service.m.impl;

import static org.junit.Assert.*;

import com.cf88.model.mysql.m.vo.StaticConfig;
import com.cf88.service.base.ContextTest;
import com.cf88.service.base.RedisCacheService;
import com.cf88.service.mis.ini.InitService;

import javax.servlet.http.Cookie;

import net.sf.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** The live-studio proxy, k-line data and the lottery proxy against the stand-ins (stubs/http) and Redis. */
public class LiveStudioTest extends ContextTest {
    @Autowired InitService initService;
    @Autowired ArticleListService articleListService;
    @Autowired KchartsService kchartsService;
    @Autowired CurrencyLotteryService currencyLotteryService;
    @Autowired RedisCacheService redisCacheService;

    @Before
    public void setUp() {
        initService.initConfig();
        // a token cached from an earlier stand-in run is unknown to a fresh one
        redisCacheService.deleteCache("live_token");
    }

    /**
     * Only the server name is set, since that is what the services read to build cookie domains
     * and addresses in these tests.
     */
    private static MockHttpServletRequest request(String host) {
        MockHttpServletRequest req = new MockHttpServletRequest();
        req.setServerName(host);
        return req;
    }

    @Test
    public void studioBlocksThroughTheProxy() {
        // true forces a fetch through the proxy; the second call with false must return the same
        // JSON.
        JSONObject banner = (JSONObject) articleListService.getIndexBanner(true);
        assertTrue(banner.getJSONObject("live_banner").toString().contains("直播间横幅"));
        assertEquals(banner.toString(), articleListService.getIndexBanner(false).toString());
        assertTrue(articleListService.getChatBanner(true).toString().contains("聊天室广告"));
        assertEquals(2, ((JSONObject) articleListService.getNewBulletin(true)).getJSONArray("data").size());
        assertTrue(articleListService.getAnalystsInformation(true).toString().contains("黄老师"));
        assertEquals(2, articleListService.getTeachvideos(true, 0, 4, "").size());
        // getCacheArticle echoes the requested page size of 1 and reports the stub's total of two
        // records on the call with false.
        assertEquals(1, articleListService.getCacheArticle(1, 1, true).get("pageSize"));
        assertEquals(2L, articleListService.getCacheArticle(1, 10, false).get("totalRecords"));
        // authenticated calls (app token from the token endpoint, cached in Redis)
        assertTrue(articleListService.initData(true).contains("财经直播间"));
        assertTrue(articleListService.getRoomCsUserList("cfstudio_50", true).contains("客服小美"));
        assertFalse(articleListService.getRoomCsUserList("cfstudio_51", false).contains("客服小美")); // cached per room
        assertEquals("http://img.standin.example/big/1.jpg", articleListService.getBigImg("t001", "1700000000000"));
        assertTrue(articleListService.getAnalysts("cf", "t002").contains("林老师"));
        assertTrue(articleListService.getCourse("D").toString().contains("全天答疑"));
        // uploadData is expected to return text that contains the message sent.
        assertTrue(articleListService.uploadData("{\"userId\":\"w10\"}", "w10 hello", "ui1").contains("w10 hello"));
    }

    @Test
    public void studioSessionsAndAccounts() {
        MockHttpServletRequest req = request("m.w10.example");
        MockHttpServletResponse resp = new MockHttpServletResponse();
        // A successful save writes a liveId cookie whose domain is the request host with its first
        // label removed.
        assertEquals("保存成功", articleListService.save("{\"userId\":\"w10u\"}", req, resp));
        Cookie cookie = resp.getCookie("liveId");
        assertEquals("w10.example", cookie.getDomain());
        // Text that is not JSON is refused with the failure message.
        assertEquals("保存失败", articleListService.save("not json", req, resp));
        MockHttpServletRequest back = request("m.w10.example");
        back.setCookies(cookie);
        // queryUser finds the session through the liveId cookie of a new request, and after logout
        // the same cookie finds nothing.
        assertEquals("w10u", JSONObject.fromObject(articleListService.queryUser(back, resp)).getString("userId"));
        assertEquals("退出成功", articleListService.logout(back, resp));
        assertNull(articleListService.queryUser(back, resp));
        // A request without a liveId cookie gets the expired-login message.
        assertEquals("登录已过期，已经自动退出", articleListService.logout(request("x"), resp));
        // a cookie naming another cache entry is no session: not read, not deleted
        redisCacheService.getRedisTemplate().opsForValue().set("w18:entry", "x");
        back.setCookies(new Cookie("liveId", "w18:entry"));
        assertNull(articleListService.queryUser(back, resp));
        articleListService.logout(back, resp);
        assertEquals("x", redisCacheService.getRedisTemplate().opsForValue().get("w18:entry"));
        // deletKey removes the key directly as cleanup.
        articleListService.deletKey("w18:entry");

        // trading-account login into the studio: the MIS check, then the studio member
        String member = articleListService.fxlogin("81000001", "Pass1234", "GTS2", "cfstudio", "cfstudio_50", req);
        assertEquals("active", JSONObject.fromObject(member).getJSONObject("data").getString("clientGroup"));
        // A wrong password and the right one with #1 appended both give code 500.
        assertEquals("500", JSONObject.fromObject(articleListService.fxlogin("81000001", "bad", "GTS2", "cfstudio", "cfstudio_50", req)).getString("code"));
        assertEquals("500", JSONObject.fromObject(articleListService.fxlogin("81000001", "Pass1234#1", "GTS2", "cfstudio", "cfstudio_50", req)).getString("code"));
        assertTrue(articleListService.login("member", "{\"mobilePhone\":\"13800000001\"}").contains("13800000001"));
        // autoFxlogin returns null for a plain value that is not in encrypted form.
        assertNull(articleListService.autoFxlogin("not-encrypted", "GTS2", "cfstudio", "cfstudio_50", req));

        // With member 100, min 50 and max 200, the shown count is expected to vary around 100,
        // within 95 to 105 here. Without min and max, getOnlineMember gives the empty string.
        assertEquals("保存成功", articleListService.saveOnlineMember("w10:online", "{\"member\":\"100\",\"min\":\"50\",\"max\":\"200\"}"));
        int shown = JSONObject.fromObject(articleListService.getOnlineMember("w10:online")).getInt("member");
        assertTrue(shown >= 95 && shown <= 105);
        articleListService.saveOnlineMember("w10:online", "{\"member\":\"100\"}");
        assertEquals("", articleListService.getOnlineMember("w10:online"));
        // The key is cleared first so the count starts from zero even after an earlier failed run.
        articleListService.deletKey("w10:clicks");
        // Each call adds one view of v1, so two calls read back a count of 2.
        articleListService.savevideoClickCount("w10:clicks", "v1");
        articleListService.savevideoClickCount("w10:clicks", "v1");
        assertEquals(2, JSONObject.fromObject(articleListService.getvideoClickCount("w10:clicks", "v1")).getInt("count"));
        articleListService.deletKey("w10:clicks");
        articleListService.deletKey("w10:online");
    }

    @Test
    public void kchartDataAndServerError() {
        // The reply has code 0 and a data field holding JSON text. The inner data array has five
        // entries, matching the "5" argument.
        com.alibaba.fastjson.JSONObject k = kchartsService.getKchartsDatas(null, "XAUUSD", "", "1", "5", "0", null);
        assertEquals(0, k.getIntValue("code"));
        assertEquals(5, com.alibaba.fastjson.JSONObject.parseObject(k.getString("data")).getJSONArray("data").size());
        String url = StaticConfig.getSettingConfig().getKchartsUrl();
        // Pointing the shared k-line URL at a path the stub does not serve must give code 1. The
        // URL is restored in finally because the settings are static and shared.
        StaticConfig.getSettingConfig().setKchartsUrl("http://127.0.0.1:18080/kchart/missing?src=m");
        try {
            assertEquals(1, kchartsService.getKchartsDatas(null, "XAUUSD", "", "1", "5", "0", null).getIntValue("code"));
        } finally {
            StaticConfig.getSettingConfig().setKchartsUrl(url);
        }
    }

    /** The stand-in keeps each phone's draws while it runs, so every run takes a new phone. */
    private static String phoneWithDrawsLeft() {
        // Appends the last eight digits of the current millisecond time, zero-padded, to 137. A
        // time ending in 00042317 gives 13700042317, eleven digits.
        return "137" + String.format("%08d", System.currentTimeMillis() % 100000000L);
    }

    @Test
    public void lotteryThroughTheActivityServer() {
        // The server name alone picks the activity address, so the two hosts here get different
        // addresses.
        MockHttpServletRequest req = request("m.cf139.com");
        assertEquals("https://activity.example/unify-activity", currencyLotteryService.getRealAddress(req));
        assertEquals("https://testactivity.example/unify-activity", currencyLotteryService.getRealAddress(request("m.w10.example")));
        MockHttpServletResponse resp = new MockHttpServletResponse();
        // Login puts a JSESSIONID cookie on the response, scoped to the parent domain. getTime and
        // done need that cookie in the request, and a fresh request without it is told it is not
        // logged in.
        assertTrue(currencyLotteryService.login(phoneWithDrawsLeft(), req, resp).toString().contains("登录成功"));
        Cookie session = resp.getCookie("JSESSIONID");
        assertEquals("cf139.com", session.getDomain());
        req.setCookies(session);
        assertTrue(currencyLotteryService.getTime(req).toString().contains("availableTimes"));
        assertTrue(currencyLotteryService.done(req).toString().contains("prizeName"));
        assertTrue(currencyLotteryService.getTime(request("m.cf139.com")).toString().contains("未登录"));
    }
}
