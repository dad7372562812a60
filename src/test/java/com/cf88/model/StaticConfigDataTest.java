/*
 * Checks how StaticConfigData.load turns a Properties object into the rules that iCanDone applies
 * to a node mode and a task name. Each test replaces the shared static settings, so the @After
 * step reloads config.properties from the classpath and later tests get the program's usual
 * settings back.
 */
package com.cf88.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.After;
import org.junit.Test;

public class StaticConfigDataTest {

	/** Puts the program's settings back for the tests that run after this one. */
	@After
	public void reset() throws Exception {
		Properties p = new Properties();
		p.load(getClass().getClassLoader().getResourceAsStream("config.properties"));
		StaticConfigData.load(p);
	}

	@Test
	public void defaultsRunEveryTaskAndLeaveSqlExplainOff() {
		// With empty properties, every mode and task name, even null, is allowed, and the SQL
		// explain setting stays unset.
		StaticConfigData.load(new Properties());
		assertTrue(StaticConfigData.iCanDone(0, null));
		assertTrue(StaticConfigData.iCanDone(1, "mq_redis"));
		assertTrue(StaticConfigData.iCanDone(2, "syn_Yestoday_report"));
		assertNull(StaticConfigData.getSqlexplain());
	}

	@Test
	public void nodeModesAndTasksOffRestrictThisInstance() {
		Properties p = new Properties();
		// The spaced entries still count, and x does not stop the load. Mode 2 is refused only
		// because it is not listed, since its task is not in tasks.off.
		p.setProperty("node.modes", "0, 1,x");
		p.setProperty("tasks.off", "mq_redis , syn_biapplog_data");
		StaticConfigData.load(p);
		assertTrue(StaticConfigData.iCanDone(0, null));
		assertTrue(StaticConfigData.iCanDone(1, "syn_customer_info"));
		assertFalse(StaticConfigData.iCanDone(1, "mq_redis"));
		assertFalse(StaticConfigData.iCanDone(2, "syn_smsactiveuser_data"));
		assertFalse(StaticConfigData.iCanDone(7, null));
	}
}
