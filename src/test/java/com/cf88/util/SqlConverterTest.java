/*
 * Checks how SqlConverter turns chained conditions into a JSON where-object. Equalities become
 * plain keys, the other conditions one "and"-joined complexCondition string, and ordering an
 * orderBy key. The same conditions can also be rendered as an "and"-prefixed SQL string.
 */
package com.cf88.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

import net.sf.json.JSONObject;

public class SqlConverterTest {

    @Test
    public void equalitiesArePlainKeysAndTheRestOneFragment() {
        SqlConverter where = new SqlConverter().eq("status", 1).eq("target", null).eq("phone", " ")
                .like("name", "O'B").gte("ctime", 5L).lte("ctime", null).gt("endTime", "'x'")
                .notEq("acountStatus", new Object[] { "BL", "D" }).orderByDesc("createdDate");
        JSONObject json = where.json();
        assertEquals(1, json.get("status"));
        // Equalities with null or blank values are dropped, and so is lte with null.
        assertFalse(json.containsKey("target") || json.containsKey("phone"));
        // Fragments keep their call order. The apostrophe in O'B is doubled, the already quoted
        // 'x' is not quoted again, and the array becomes a not in list.
        assertEquals("name like '%O''B%' and ctime >= 5 and endTime > 'x' and acountStatus not in ('BL','D')",
                json.get("complexCondition"));
        assertEquals("createdDate desc", json.get("orderBy"));
        assertEquals("{\"sended\":\"1\"}", new SqlConverter().eq("sended", "1").json().toString());
    }

    @Test
    public void listsAndClear() {
        assertEquals("customer_number in (1,2)", new SqlConverter()
                .inList("customer_number", Arrays.<Object>asList(1, null, "2"), Integer.class).json().get("complexCondition"));
        assertEquals("loginname in ('a','b''c')", new SqlConverter()
                .inList("loginname", Arrays.<Object>asList("a", "b'c"), String.class).json().get("complexCondition"));
        assertEquals("id in (null)", new SqlConverter().in("id", "").json().get("complexCondition"));
        assertEquals("{}", new SqlConverter().eq("a", 1).like("b", "c").orderByDesc("d").clear().json().toString());
    }

    @Test
    public void whereSqlStringStartsEveryConditionWithAnd() {
        SqlConverter where = new SqlConverter().gte("activeTime", 10L).eq("sended", 0)
                .in("userLevel", "'MIN','STD'");
        // Equalities come first even though sended was added after activeTime. Every condition,
        // the first included, starts with "and ", which is what lets the next assertion prefix the
        // table name.
        assertEquals("and sended=0 and activeTime >= 10 and userLevel in ('MIN','STD')", where.whereSqlString());
        assertEquals("and cf_sms_customers.sended=0 and cf_sms_customers.activeTime >= 10"
                + " and cf_sms_customers.userLevel in ('MIN','STD')",
                where.whereSqlString().replaceAll("and ", "and cf_sms_customers."));
    }
}
