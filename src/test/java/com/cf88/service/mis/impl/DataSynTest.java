/*
 * Each test seeds rows into a source database (customers, accounts and deals through gts(), app
 * events in the BI source, logins in the login source) and then runs one sync worker against them.
 * It asserts on the copies in the target tables read through my() and count(). The customer,
 * trade-rebate and BI tests first take the worker's run-lock row in t_sys_config with lock(). They
 * show that a pass copies nothing while the lock is held, release it in a finally block, and then
 * retry the pass through passes() until the copy shows up. clean() runs after every test and
 * removes the seeded key ranges from both sides.
 */
package com.cf88.service.mis.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.service.base.ContextTest;
import com.cf88.service.base.SysConfigService;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * DataRunner's sync workers, one pass each through the services as the context wires them, on rows
 * of their own (customer numbers 8606000x, deal ids 9606000x) added to the stand-in databases.
 */
public class DataSynTest extends ContextTest {
    @Autowired CustomerSerivce customerSerivce;
    @Autowired TradeLogsService tradeLogsService;
    @Autowired BiAppLogService biAppLogService;
    @Autowired UserLoginLogService userLoginLogService;
    @Autowired SysConfigService sysConfigService;
    /**
     * The unqualified DataSource is the target that the workers write into; my() and count() read
     * it, while the three qualified sources below feed the workers.
     */
    @Autowired DataSource dataSource;
    @Autowired @Qualifier("postgreDataSource") DataSource postgreDataSource;
    @Autowired @Qualifier("biDataSource") DataSource biDataSource;
    @Autowired @Qualifier("loginlogDataSource") DataSource loginlogDataSource;

    /**
     * Each call wraps the injected DataSource in a new template, so no state is kept between
     * calls.
     */
    JdbcTemplate my() { return new JdbcTemplate(dataSource); }
    /**
     * The source of customers, accounts and deals; the SQL run through it uses PostgreSQL syntax
     * (returning, ::timestamp, interval).
     */
    JdbcTemplate gts() { return new JdbcTemplate(postgreDataSource); }

    /**
     * Runs after each test, even a failed one, so a later run starts without leftover copies that
     * would make "count > 0" checks pass early.
     */
    @After
    public void clean() {
        // Deal and account rows are removed before the customer rows they refer to; deal.accountid
        // holds the customer number here, as the deals in tradesAndRebates are inserted that way.
        gts().update("delete from deal where accountid between 86060000 and 86060099");
        gts().update("delete from account where account_no like '860600%'");
        gts().update("delete from customer where customer_number between 86060000 and 86060099");
        // The device id marks the single BI event that biAppLogs inserts.
        new JdbcTemplate(biDataSource).update("delete from app_log where deviceId = 'w6-dev-1'");
        new JdbcTemplate(loginlogDataSource).update("delete from t_user_login where customerno between 86060000 and 86060099");
        // The last table name is built from the current month; Calendar.MONTH is zero-based, so
        // March gives index 2, +1 makes 3, and %02d gives cf_bi_applog_0003.
        for (String sql : new String[] {"delete from cf_customer where customer_number between 86060000 and 86060099",
                "delete from cf_customer_relation where customerNum between 86060000 and 86060099",
                "delete from cf_tracker where loginname like '860600%'",
                "delete from cf_trade_log where id between 96060000 and 96060099",
                "delete from cf_sms_customers where customerNumber between 86060000 and 86060099",
                "delete from cf_user_login_log where customerno between 86060000 and 86060099",
                "delete from cf_bi_applog_00" + String.format("%02d", Calendar.getInstance().get(Calendar.MONTH) + 1)
                        + " where deviceId = 'w6-dev-1'"}) {
            my().update(sql);
        }
    }

    /** Takes the run-lock row id as another instance would (waiting while a real run holds it). */
    void lock(int id) throws InterruptedException {
        // updateVersion(0, 1, id) returns a positive count only when it moves the row from version
        // 0 to 1. The loop tries at most 100 times, 100 ms apart (about 10 seconds), and then
        // returns whether or not it got the lock.
        for (int i = 0; i < 100 && sysConfigService.updateVersion(0, 1, id) <= 0; i++) {
            Thread.sleep(100);
        }
    }

    /**
     * Calls the pass at most 30 times and stops at the first true; it asserts nothing itself, so
     * the assertions after each call are what check that the copy arrived.
     */
    static void passes(BooleanSupplier pass) {
        for (int i = 0; i < 30; i++) {
            if (pass.getAsBoolean()) {
                return;
            }
        }
    }

    /**
     * queryForObject expects exactly one row and one column, so callers pass count(*) or a select
     * that singles out one row.
     */
    int count(String sql, Object... args) {
        return my().queryForObject(sql, Integer.class, args);
    }

    /**
     * create_date is set five minutes back and truncated to whole seconds. That way the customer
     * pass sees a finished registration, and its millisecond value ends in 000, which the ctime
     * check in customers relies on.
     */
    void seedCustomer(long no, String phone) {
        // "returning id" hands back the generated customer id so the account row can point at it;
        // the account number is the customer number as text.
        Long id = gts().queryForObject("insert into customer (customer_number, mobile_phone, chinese_name, is_demo, create_date)"
                + " values (?, ?, 'w6', 0, date_trunc('second', now()::timestamp) - interval '5 minutes') returning id", Long.class, no, phone);
        gts().update("insert into account (customer_id, account_no, account_level_code, account_status_code) values (?, ?, 'STD', 'N')",
                id, String.valueOf(no));
    }

    /** Worker 1, and the lock: while another taker holds row 2 the pass copies nothing and leaves the lock as it is. */
    @Test
    public void customers() throws Exception {
        seedCustomer(86060001L, "13606060001");
        // Row 2 of t_sys_config is the lock the customer worker checks.
        lock(2);
        try {
            // With the lock held elsewhere the pass returns 0 and the next line shows that no
            // customer row was written.
            assertEquals(0, customerSerivce.synData());
            assertEquals(0, count("select count(*) from cf_customer where customer_number = 86060001"));
            // Version still 1 shows that the pass did not reset a lock it did not take.
            assertEquals(1, count("select version from t_sys_config where id = 2"));
        } finally {
            // Releasing in finally keeps later tests and real runs from waiting on row 2 if an
            // assertion above fails.
            sysConfigService.updateVersion(1, 0, 2);
        }
        passes(() -> {
            customerSerivce.synData();
            return count("select count(*) from cf_customer where customer_number = 86060001") > 0;
        });
        Map<String, Object> row = my().queryForMap("select * from cf_customer where customer_number = 86060001");
        assertEquals("13606060001", row.get("mobile_phone"));
        assertEquals("STD", row.get("account_level_code"));
        // ctime is stored as epoch milliseconds and must equal create_date's getTime(); for
        // example, a create_date of 10:00:00 gives a value ending in 000 because of the truncation
        // in seedCustomer.
        assertEquals(row.get("ctime"), ((java.util.Date) row.get("create_date")).getTime());
        // A synced customer also gets one relation row and one tracker row keyed by the customer
        // number.
        assertEquals(1, count("select count(*) from cf_customer_relation where customerNum = 86060001"));
        assertEquals(1, count("select count(*) from cf_tracker where loginname = '86060001'"));
        // a second pass adds nothing
        customerSerivce.synData();
        assertEquals(1, count("select count(*) from cf_customer where customer_number = 86060001"));
    }

    /** Workers 3 and 4: the deals come in (an open is done, a close waits), and the rebate pass takes the close. */
    @Test
    public void tradesAndRebates() throws Exception {
        seedCustomer(86060002L, "13606060002");
        // Placeholders, in order: deal id, order id, direction, reason, age as an interval string,
        // and profit; the account, product, symbol, volume and prices are fixed.
        String deal = "insert into deal (id, accountid, orderid, p_id, symbol, symboltype, direction, reason, clienttype, exectime,"
                + " execvolume, execprice, open_price, profit) values (?, 86060002, ?, 6060001, 'GTS2/CF/FX/SPOT/STD/HK/FX/EURUSD_CF',"
                + " 0, ?, ?, 1, date_trunc('second', now()::timestamp) - ?::interval, 1.00, 1.085, 1.085, ?)";
        // Deal 96060001 has direction 1, reason 1, profit 0 and is 12 minutes old.
        gts().update(deal, 96060001L, 7060001L, 1, 1, "12 minutes", 0);
        // Deal 96060002 has direction 2, reason 8, profit 25.5 and is 10 minutes old, so it sorts
        // second by id below.
        gts().update(deal, 96060002L, 7060002L, 2, 8, "10 minutes", 25.5);
        // The customer is brought into cf_customer before the trade pass reads its deals.
        passes(() -> {
            customerSerivce.synData();
            return count("select count(*) from cf_customer where customer_number = 86060002") > 0;
        });
        // The pass returns 0 here even though it copies both deals, as the size check below shows,
        // so its return value is not the number of rows copied.
        assertEquals(0, tradeLogsService.synData());
        // Ordering by id puts 96060001 at index 0 and 96060002 at index 1.
        List<Map<String, Object>> logs = my().queryForList("select * from cf_trade_log where id in (96060001, 96060002) order by id");
        assertEquals(2, logs.size());
        assertEquals(1, ((Number) logs.get(0).get("ordertype")).intValue());
        assertEquals(1, ((Number) logs.get(0).get("dostatus")).intValue());
        assertEquals(0, ((Number) logs.get(1).get("ordertype")).intValue());
        assertEquals(0, ((Number) logs.get(1).get("dostatus")).intValue());
        assertEquals(25.5, ((Number) logs.get(1).get("profit")).doubleValue(), 0.001);
        // The trade pass also stamps a positive trade time on the customer's SMS row.
        assertEquals(1, count("select count(*) from cf_sms_customers where customerNumber = 86060002 and tradeTime > 0"));

        // Row 1 is the lock of the rebate pass (synRebeate).
        lock(1);
        try {
            assertEquals(0, tradeLogsService.synRebeate());
            // dostatus 0 on the close shows the locked pass left it waiting.
            assertEquals(0, count("select dostatus from cf_trade_log where id = 96060002"));
        } finally {
            sysConfigService.updateVersion(1, 0, 1);
        }
        passes(() -> {
            tradeLogsService.synRebeate();
            return count("select dostatus from cf_trade_log where id = 96060002") == 1;
        });
        // Checked again because passes() returns quietly after 30 failed tries.
        assertEquals(1, count("select dostatus from cf_trade_log where id = 96060002"));
    }

    /** Worker 6: an app event of now reaches cf_bi_applog_00MM and moves the Redis cursor to its ctime. */
    @Test
    public void biAppLogs() throws Exception {
        JdbcTemplate bi = new JdbcTemplate(biDataSource);
        // The event's ctime is the source's now(), its operationTime is the same instant in
        // milliseconds, and its account is 86060001.
        bi.update("insert into app_log (serverIP, ServerTimestampGMT8, logType, deviceId, deviceType, userType, platformName,"
                + " account, eventCategory, eventAction, operationTime, ctime) values ('10.0.0.66', now(), 1, 'w6-dev-1', 'iPhone', 3,"
                + " 'CF88', 86060001, 'launch', 'open', unix_timestamp(now()) * 1000, now())");
        // The ctime is read back as fixed-width yyyy-MM-dd HH:mm:ss text, so comparing it with
        // getMaxCtime() as strings follows time order.
        String ctime = bi.queryForObject("select date_format(ctime, '%Y-%m-%d %H:%i:%s') from app_log where deviceId = 'w6-dev-1'", String.class);
        String table = "cf_bi_applog_00" + String.format("%02d", Calendar.getInstance().get(Calendar.MONTH) + 1);
        // Row 3 is the lock of the BI app-log pass.
        lock(3);
        try {
            assertEquals(0, biAppLogService.save());
            assertEquals(0, count("select count(*) from " + table + " where deviceId = 'w6-dev-1'"));
        } finally {
            sysConfigService.updateVersion(1, 0, 3);
        }
        passes(() -> {
            biAppLogService.save();
            return count("select count(*) from " + table + " where deviceId = 'w6-dev-1'") > 0;
        });
        Map<String, Object> row = my().queryForMap("select * from " + table + " where deviceId = 'w6-dev-1'");
        assertEquals(86060001L, ((Number) row.get("account")).longValue());
        assertEquals("open", row.get("eventAction"));
        // After the copy, the cursor stands at or past the event's ctime.
        assertTrue(biAppLogService.getMaxCtime().compareTo(ctime) >= 0);
        // at the start the cursor goes to the month's latest stored ctime
        biAppLogService.setMaxCtime(((Number) row.get("ctime")).longValue() - 1000);
        biAppLogService.initBiMaxTime();
        assertTrue(biAppLogService.getMaxCtime().compareTo(ctime) >= 0);
        // no row after the cursor: min(ctime) is NULL, the pass reads nothing
        assertEquals(0, biAppLogService.saveLoginLog("2999-01-01 00:00:00"));
    }

    /** Worker 7: a login of the trading platform reaches cf_user_login_log and the customer's last login time. */
    @Test
    public void loginLogs() {
        // The customer is written straight into the target with is_demo 1 and logintime unset, so
        // the login pass has a row to update.
        my().update("insert into cf_customer (customer_number, mobile_phone, activetime, amount, is_demo) values (86060003, '13606060003', 0, 0, 1)");
        JdbcTemplate login = new JdbcTemplate(loginlogDataSource);
        login.update("insert into t_user_login (access_svr_id, action, customerno, ip_client, time, ui_type, ui_version)"
                + " values (1, 'LOGIN', 86060003, '110.6.6.6', now(), 'IOS', 215)");
        // The copy keeps the source id in synid, which is how the checks below find it.
        long synId = login.queryForObject("select max(id) from t_user_login where customerno = 86060003", Long.class);
        // No lock is taken first; save() runs directly under passes().
        passes(() -> {
            userLoginLogService.save();
            return count("select count(*) from cf_user_login_log where synid = ?", synId) > 0;
        });
        Map<String, Object> row = my().queryForMap("select * from cf_user_login_log where synid = ?", synId);
        assertEquals(86060003L, ((Number) row.get("customerno")).longValue());
        assertEquals("110.6.6.6", row.get("ip_client"));
        assertEquals(2, ((Number) row.get("ui_type")).intValue()); // IOS, as logged
        assertEquals(1, ((Number) row.get("user_type")).intValue()); // the account is a demo one
        // The customer's logintime must equal the copied login's time value.
        assertEquals(row.get("time"), my().queryForObject("select logintime from cf_customer where customer_number = 86060003", Long.class));
    }

    /** The BI log page: the account type filter narrows rows and count. */
    @Test
    public void biAppLogAccountType() {
        // Both rows go into the current month's table with operationTime now, so a page starting
        // on the first of the month finds them.
        Calendar month = Calendar.getInstance();
        String table = "cf_bi_applog_00" + String.format("%02d", month.get(Calendar.MONTH) + 1);
        try {
            for (String type : new String[] {"1", "2"}) {
                my().update("insert into " + table + " (deviceId, accountType, operationTime) values ('w21-dev', ?, ?)", type, month.getTimeInMillis());
            }
            // %<t reuses the same Calendar; for a calendar in month 03 of year YYYY this gives
            // "YYYY-03-01 00:00:00".
            String from = String.format("%tY-%<tm-01 00:00:00", month);
            // The 2 passed as the 13th argument is the account type the page must keep; the
            // assertions expect only the type-2 row and a total of 1.
            Page<?> page = (Page<?>) biAppLogService.queryPage(from, null, "w21-dev", null, null, null, null, null, null, null, null, null,
                    2, null, null, null, null, null, null, null);
            assertEquals(1, page.getRecordsTotal());
            assertEquals("2", ((Map<?, ?>) page.getData().get(0)).get("accountType"));
        } finally {
            // clean() does not cover device 'w21-dev', so these rows are removed here.
            my().update("delete from " + table + " where deviceId = 'w21-dev'");
        }
    }
}
