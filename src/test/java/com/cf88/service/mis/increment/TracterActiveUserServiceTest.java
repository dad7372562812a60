/*
 * Seeds three customers created one hour past the times DateUtil.getBoreDay gives for one and
 * three days back. It swaps the service's ShortMsgRuleService for an in-test subclass that records
 * what each reminder rule receives, then runs one scheduled pass. Only the unactivated one-day
 * customer reaches the one-day rule, carrying login, phone, level and type, and only the three-day
 * customer reaches the three-day rule. clean puts the real bean back and deletes the seeded rows.
 */
package com.cf88.service.mis.increment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cf88.model.mysql.mis.po.ShortMsgLog;
import com.cf88.service.base.ContextTest;
import com.cf88.service.mis.impl.ShortMsgRuleService;
import com.cf88.util.date.DateUtil;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

/** DataRunner's worker 8: customers of 1 and 3 days ago that are still not active go to the reminder rules. */
public class TracterActiveUserServiceTest extends ContextTest {
    @Autowired TracterActiveUserService tracterActiveUserService;
    @Autowired ShortMsgRuleService shortMsgRuleService;
    @Autowired DataSource dataSource;

    @After
    public void clean() {
        // The field is set on the target behind any AOP proxy, because that object's field is what
        // the service code reads. Restoring it keeps the recording subclass out of later tests
        // that share the context.
        ReflectionTestUtils.setField((Object) AopTestUtils.getTargetObject(tracterActiveUserService), "shortMsgRuleService", shortMsgRuleService);
        new JdbcTemplate(dataSource).update("delete from cf_customer where customer_number between 86060031 and 86060039");
    }

    @Test
    public void reminders() {
        JdbcTemplate my = new JdbcTemplate(dataSource);
        // 3600000 ms is one hour added to each calendar value, so both creation times fall inside
        // their day.
        long oneDay = DateUtil.getBoreDay(-1).getTimeInMillis() + 3600000L, threeDays = DateUtil.getBoreDay(-3).getTimeInMillis() + 3600000L;
        String insert = "insert into cf_customer (customer_number, mobile_phone, account_level_code, ctime, activetime, amount) values (?, ?, 'STD', ?, ?, 0)";
        my.update(insert, 86060031, "13606060031", oneDay, 0);
        // This customer has an activetime one second after creation, so no reminder may be sent
        // for it.
        my.update(insert, 86060032, "13606060032", oneDay, oneDay + 1000);
        my.update(insert, 86060033, "13606060033", threeDays, 0);
        final List<String> one = new ArrayList<>(), three = new ArrayList<>();
        ReflectionTestUtils.setField((Object) AopTestUtils.getTargetObject(tracterActiveUserService), "shortMsgRuleService", new ShortMsgRuleService() {
            @Override
            public int newUser1DayNotActive(ShortMsgLog log) {
                one.add(log.getLoginName() + "/" + log.getMobilePhone() + "/" + log.getUserLevel() + "/" + log.getUserType());
                return 1;
            }

            @Override
            public int newUser3DayNotActive(ShortMsgLog log) {
                three.add(log.getLoginName());
                return 1;
            }
        });
        tracterActiveUserService.scheduled(0);
        assertTrue(one.contains("86060031/13606060031/STD/1"));
        // Neither the activated customer nor the three-day customer may reach the one-day rule.
        assertFalse(one.toString().contains("86060032") || one.toString().contains("86060033"));
        assertTrue(three.contains("86060033"));
        // Counting only names in the 8606003x range lets other customers in the shared database
        // reach the rule too, while still failing if 86060033 is passed twice.
        assertEquals(1, three.stream().filter(n -> n.startsWith("8606003")).count());
    }
}
