/*
 * Exercises the generic DAO methods through SysConfigService on the t_sys_config rows in the
 * Spring context: inserts, counts, projected and paged selects, JSON-described updates and
 * deletes. Test rows use ids above 3. The @After step deletes every row with an id over 3 and sets
 * version back to 0, so the base rows look the same to each test.
 */
package com.cf88.service.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cf88.model.mysql.mis.po.SysConfig;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.util.GlobalParamUtil;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class BaseDaoTest extends ContextTest {
    @Autowired
    SysConfigService dao;

    @After
    public void clean() {
        JSONObject where = new JSONObject();
        where.put("complexCondition", "id > 3");
        dao.deleteByParm(where);
        dao.updateByPram(JSONObject.fromObject("{version:0}"), null);
    }

    /** t_sys_config's id is not generated, so insert writes the id it is given. */
    private SysConfig row(int id, int version) {
        SysConfig c = new SysConfig();
        c.setId(id);
        c.setVersion(version);
        assertEquals(1, dao.insert(c));
        return c;
    }

    @Test
    public void statementForms() {
        SysConfig a = row(10, 50), b = row(11, 51), c = row(12, 52);
        JSONObject where = new JSONObject();
        where.put("complexCondition", "version >= 50");
        where.put("orderBy", "version desc");
        assertEquals(3, dao.selectCount(where));
        // The expected rows show 1L acting as a row offset and 2 as a limit. Ordered by version
        // desc the rows are 52, 51, 50; skipping one leaves 51 and 50, so the first row's twice is
        // 102.
        List<Map<?, ?>> page = dao.getByParm(where, new String[] {"id", "version*2 as twice"}, 1L, 2);
        assertEquals(2, page.size());
        assertEquals(102, ((Number) page.get(0).get("twice")).intValue());
        assertEquals(b.getId().longValue(), ((Number) page.get(0).get("id")).longValue());
        assertEquals(52, ((Number) dao.getOnlyOne(where).get("version")).intValue());

        where.put("version", 51);
        assertEquals(b.getId(), dao.getEntity(where).getId());
        Page<SysConfig> p = dao.getByPage(where);
        assertEquals(1, p.getData().size());

        JSONObject update = new JSONObject();
        // A complexCondition in the update object is expected to go into the SET part as raw SQL,
        // raising row 10 from 50 to 150 while byId limits the change to that row.
        update.put("complexCondition", "version = version + 100");
        JSONObject byId = new JSONObject();
        byId.put("id", a.getId());
        assertEquals(1, dao.updateByPram(update, byId));
        assertEquals(150, dao.getEntity(a.getId()).getVersion().intValue());

        assertEquals(1, dao.deleteById(c.getId()));
        assertNull(dao.getById(c.getId()));
        assertEquals(1, dao.deleteByParm(byId));
    }

    @Test
    public void startAndEndClampThePageWindow() {
        // With start 20 and size 10, getStartAndEnd clamps the window to the total: 25 gives 20 to
        // 25, 40 gives 20 to 30, and 15 pulls both ends down to 15.
        GlobalParamUtil.setBaseParam(null, "20", "10");
        try {
            assertArrayEquals(new int[] {20, 25}, dao.getStartAndEnd(25));
            assertArrayEquals(new int[] {20, 30}, dao.getStartAndEnd(40));
            assertArrayEquals(new int[] {15, 15}, dao.getStartAndEnd(15));
        } finally {
            // These values are global static state, so they are reset to 0 and 10 even when an
            // assertion fails.
            GlobalParamUtil.setBaseParam(null, "0", "10");
        }
    }

    @Test
    public void updateVersionIsACompareAndSet() {
        // The version changes only while it equals the first argument. Moving 0 to 1 succeeds
        // once, the repeat finds 1 and updates nothing, and 1 back to 0 succeeds. This relies on
        // the @After reset to version 0.
        assertEquals(1, dao.updateVersion(0, 1, 2));
        assertEquals(0, dao.updateVersion(0, 1, 2));
        assertEquals(1, dao.updateVersion(1, 0, 2));
    }
}
