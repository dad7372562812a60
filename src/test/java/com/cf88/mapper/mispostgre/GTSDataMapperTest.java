/*
 * Runs the GTSDataMapper queries against the PostgreSQL data source on a small data set: two
 * customers with one account each, one activation for the first account and one deal. The @Before
 * method first runs clean to clear rows left by an interrupted run, then inserts the rows and
 * keeps the generated customer ids c1 and c2. The @After cleanup deletes activation before account
 * and account before customer, the order in which those rows refer to each other. The single test
 * checks filtering, limit and offset arguments, and the text form of timestamps for each query.
 */
package com.cf88.mapper.mispostgre;

import static org.junit.Assert.*;

import com.cf88.model.mysql.mis.po.Customer;
import com.cf88.service.base.ContextTest;
import com.cf88.service.mis.postgre.GTS2DataService;

import java.sql.Timestamp;
import java.util.*;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/** Each statement of GTSDataMapper once on gts2 rows of its own (customers 84000900-84000902, phones 1340...). */
public class GTSDataMapperTest extends ContextTest {

    @Resource(name = "postgreDataSource") private DataSource postgreDataSource;
    @Autowired private GTSDataMapper mapper;
    @Autowired private GTS2DataService gts2DataService;
    private JdbcTemplate pg;
    private long c1, c2;
    /**
     * The deal row is inserted with this explicit id; the deal queries are passed DEAL - 1 and
     * return this row.
     */
    private static final long DEAL = 8400090001L;
    private static final Timestamp CREATED = Timestamp.valueOf("2001-02-03 04:05:06");
    private static final Timestamp ACTIVATED = Timestamp.valueOf("2001-02-04 05:06:07");

    private long id(String sql, Object... args) {
        // Appending RETURNING id makes the INSERT hand back the new key in the same statement.
        return pg.queryForObject(sql + " RETURNING id", Long.class, args);
    }

    @Before
    public void rows() {
        pg = new JdbcTemplate(postgreDataSource);
        clean();
        c1 = id("INSERT INTO customer (customer_number, mobile_phone, chinese_name, is_demo, pay_switch_flow_tag_code, create_date,"
                + " last_login_time) VALUES (84000901, '13400000901', 'w5a', 0, 'P9', ?, ?)", CREATED, ACTIVATED);
        // The second customer is created one second after the first and has no last_login_time or
        // pay switch code, so time-ordered queries return c1 before c2.
        c2 = id("INSERT INTO customer (customer_number, mobile_phone, chinese_name, is_demo, create_date)"
                + " VALUES (84000902, '13400000902', 'w5b', 0, ?)", new Timestamp(CREATED.getTime() + 1000));
        long a1 = id("INSERT INTO account (customer_id, account_no, account_level_code, account_status_code) VALUES (?, '84000901', 'STD', 'A')", c1);
        // The second account gets no activation row, so activation queries find only the first
        // account.
        id("INSERT INTO account (customer_id, account_no, account_level_code, account_status_code) VALUES (?, '84000902', 'MIN', 'N')", c2);
        id("INSERT INTO activation (account_id, activate_time, profit) VALUES (?, ?, 100)", a1, ACTIVATED);
        pg.update("INSERT INTO deal (id, accountid, symbol, symboltype, reason, exectime, execvolume) VALUES (?, 84000901, 'w5', 1, 1, ?, 2)",
                DEAL, ACTIVATED);
    }

    @After
    public void clean() {
        pg.update("DELETE FROM deal WHERE id = ?", DEAL);
        pg.update("DELETE FROM activation WHERE account_id IN (SELECT id FROM account WHERE account_no IN ('84000901', '84000902'))");
        pg.update("DELETE FROM account WHERE account_no IN ('84000901', '84000902')");
        pg.update("DELETE FROM customer WHERE customer_number IN (84000901, 84000902)");
    }

    @Test
    public void gtsDataMapper() {
        assertTrue(mapper.getMaxTradeId() >= DEAL);
        // Asked for deals past id DEAL - 1, the query returns DEAL, with exectime as text to the
        // second.
        Map<?, ?> deal = mapper.getDealData(CREATED, ACTIVATED, 1, DEAL - 1).get(0);
        assertEquals(DEAL, ((Number) deal.get("id")).longValue());
        assertEquals("2001-02-04 05:06:07", deal.get("exectime"));
        assertEquals(1, ((Number) deal.get("symboltype")).intValue());
        assertEquals(DEAL, ((Number) mapper.getDealDataById(DEAL - 1).get(0).get("id")).longValue());

        // Limit 2 and offset 0 return 84000901 first; limit 1 and offset 1 in the next call return
        // 84000902.
        List<Map<?, ?>> byTime = mapper.getCustomerDataByTime(CREATED, ACTIVATED, 2, 0, 84000900L);
        assertEquals(84000901L, ((Number) byTime.get(0).get("customer_number")).longValue());
        assertEquals("STD", byTime.get(0).get("account_level_code"));
        assertEquals("P9", byTime.get(0).get("paySwitchFlowTagCode"));
        assertEquals("2001-02-04 05:06:07", byTime.get(0).get("last_login_time"));
        assertEquals(84000902L, ((Number) mapper.getCustomerDataByTime(CREATED, ACTIVATED, 1, 1, 84000900L).get(0).get("customer_number")).longValue());
        // the service's size is the page size
        assertEquals(1, gts2DataService.getCustomerData(CREATED.getTime(), 1).size());

        List<Map<?, ?>> active = mapper.getCustomerActiveTime(ACTIVATED, ACTIVATED, 10, 0);
        assertEquals(1, active.size());
        assertEquals("2001-02-04 05:06:07", active.get(0).get("activate_time"));
        assertEquals(100.0, ((Number) active.get(0).get("profit")).doubleValue(), 0);

        assertEquals(84000901L, ((Number) mapper.getCustomerNumByPhone("13400000901").get("customer_number")).longValue());
        assertNull(mapper.getCustomerNumByPhone("13400000999"));
        assertEquals("w5b", mapper.getCustomerByCustomerNo(84000902L).get("chinese_name"));
        assertNull(mapper.getCustomerByCustomerNo(84000999L));

        // Account 84000902 has no activation row, so its activate_time comes back null.
        Map<?, ?> acc = mapper.getAccountInfo("84000902");
        assertEquals("MIN", acc.get("account_level_code"));
        assertNull(acc.get("activate_time"));
        List<Map<?, ?>> status = mapper.getAccountStatus(new HashSet<String>(Arrays.asList("84000901", "84000902")));
        assertEquals(2, status.size());
        // An empty account set returns an empty list.
        assertTrue(mapper.getAccountStatus(new HashSet<String>()).isEmpty());

        List<Map<?, ?>> act = mapper.getCustomerActiveTimeByAcount(Arrays.asList(84000901L, 84000902L));
        assertEquals(1, act.size());
        assertEquals(2, mapper.getCustomerDataByAcount(Arrays.asList(84000901L, 84000902L)).size());
        assertTrue(mapper.getCustomerDataByAcount(new ArrayList<Long>()).isEmpty());

        Customer probe = new Customer();
        probe.setCustomer_number(84000902);
        probe.setMobile_phone("13400000901");
        // The probe matches c2 by customer number and c1 by phone; both rows come back, c2 first,
        // and c1's row carries its activation time.
        List<Map<?, ?>> both = mapper.getCustomerByAcountOrPhone(probe);
        assertEquals(2, both.size());
        assertEquals(84000902L, ((Number) both.get(0).get("customer_number")).longValue());
        assertEquals("2001-02-04 05:06:07", both.get(1).get("activate_time"));

        Map<?, ?> one = mapper.getCustomerActiveTimeByAcountOnlyOne(84000901L);
        assertEquals("2001-02-03 04:05:06", one.get("create_date"));
        assertEquals("2001-02-04 05:06:07", one.get("activate_time"));

        // Starting at c1 - 1 returns c1 first; starting at c1 itself returns c2 first.
        List<Map<?, ?>> byId = mapper.getCustomerById(c1 - 1, 2, 0);
        assertEquals(84000901L, ((Number) byId.get(0).get("customer_number")).longValue());
        assertEquals(Long.valueOf(c2), Long.valueOf(((Number) mapper.getCustomerById(c1, 1, 0).get(0).get("id")).longValue()));
    }
}
