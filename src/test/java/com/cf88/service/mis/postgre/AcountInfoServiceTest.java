/*
 * Creates a customer, account and activation for number 86060021 in the PostgreSQL platform
 * database. It then repeats customerSerivce.synData until the customer exists in cf_customer and
 * runs acountInfoService.synData. The activation's level, time and profit must appear both in the
 * Redis hash from CacheKey.getActKey and in the cf_customer row. A last pass after overwriting the
 * hash's profit shows an existing hash stops a second update. clean removes rows in both
 * databases, the relation and tracker rows, and the hash.
 */
package com.cf88.service.mis.postgre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cf88.service.base.ContextTest;
import com.cf88.service.base.RedisCacheService;
import com.cf88.service.mis.impl.CustomerSerivce;
import com.cf88.util.consts.CacheKey;

import java.util.Map;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;

/** DataRunner's worker 2: an activation on the trading platform reaches cf_customer and the Redis activation hash. */
public class AcountInfoServiceTest extends ContextTest {
    @Autowired AcountInfoService acountInfoService;
    @Autowired CustomerSerivce customerSerivce;
    @Autowired RedisCacheService redisCacheService;
    @Autowired DataSource dataSource;
    @Autowired @Qualifier("postgreDataSource") DataSource postgreDataSource;

    @After
    public void clean() {
        JdbcTemplate gts = new JdbcTemplate(postgreDataSource);
        // Activation rows are found through account, so they go first, then the account, then the
        // customer.
        gts.update("delete from activation where account_id in (select id from account where account_no = '86060021')");
        gts.update("delete from account where account_no = '86060021'");
        gts.update("delete from customer where customer_number = 86060021");
        JdbcTemplate my = new JdbcTemplate(dataSource);
        my.update("delete from cf_customer where customer_number = 86060021");
        my.update("delete from cf_customer_relation where customerNum = 86060021");
        my.update("delete from cf_tracker where loginname = '86060021'");
        redisCacheService.getRedisTemplate().delete(CacheKey.getActKey(86060021L));
    }

    @Test
    public void activation() {
        JdbcTemplate gts = new JdbcTemplate(postgreDataSource);
        // "returning id" hands back the generated key in one statement. Creation is 30 minutes and
        // activation 8 minutes before now, both truncated to whole seconds.
        Long id = gts.queryForObject("insert into customer (customer_number, mobile_phone, chinese_name, is_demo, create_date)"
                + " values (86060021, '13606060021', 'w6', 0, date_trunc('second', now()::timestamp) - interval '30 minutes') returning id", Long.class);
        Long account = gts.queryForObject("insert into account (customer_id, account_no, account_level_code, account_status_code)"
                + " values (?, '86060021', 'PLA', 'A') returning id", Long.class, id);
        gts.update("insert into activation (account_id, activate_time, profit) values (?, date_trunc('second', now()::timestamp) - interval '8 minutes', 300)", account);
        // extract(epoch) * 1000 cast to bigint yields the activation time in milliseconds as the
        // database computes it. Both cretetime and activetime must equal it exactly.
        long actime = gts.queryForObject("select (extract(epoch from activate_time) * 1000)::bigint from activation where account_id = ?", Long.class, account);
        // Runs the customer sync at most 30 times and stops as soon as cf_customer holds the row.
        // If it never appears, the assertions below fail on the missing row.
        for (int i = 0; i < 30 && new JdbcTemplate(dataSource).queryForObject(
                "select count(*) from cf_customer where customer_number = 86060021", Integer.class) == 0; i++) {
            customerSerivce.synData();
        }

        // synData returns a count, and at least this one activation must be in it.
        assertTrue(acountInfoService.synData() >= 1);
        Map<Object, Object> hash = redisCacheService.getRedisTemplate().opsForHash().entries(CacheKey.getActKey(86060021L));
        assertEquals("PLA", hash.get("customer:lelve"));
        assertEquals(actime, hash.get("cretetime"));
        // The hash holds profit as a Double, so the comparison is against 300.0 and not an int
        // 300.
        assertEquals(300.0, hash.get("profit"));
        Map<String, Object> row = new JdbcTemplate(dataSource).queryForMap("select * from cf_customer where customer_number = 86060021");
        assertEquals(actime, row.get("activetime"));
        assertEquals(300.0, ((Number) row.get("amount")).doubleValue(), 0.001);
        assertEquals("A", row.get("account_status_code"));
        // the hash marks it done: the next pass leaves it alone
        redisCacheService.getRedisTemplate().opsForHash().put(CacheKey.getActKey(86060021L), "profit", 1.0);
        acountInfoService.synData();
        assertEquals(1.0, redisCacheService.getRedisTemplate().opsForHash().get(CacheKey.getActKey(86060021L), "profit"));
    }
}
