/*
 * Checks the customer resync for two fixed customer numbers seeded in both databases. setUp first
 * clears leftovers, then writes each customer to the PostgreSQL customer and account tables and to
 * MySQL cf_customer with level 'MIN', status 'N' and activetime 0; only 85000401 gets an
 * activation row. The test reads a two-row page through gTS2DataService and adds it to the SMS
 * table twice, showing the second call adds nothing. It then compares the JSON update built from
 * the local row with the remote row.
 */
package com.cf88.service.mis.increment;

import static org.junit.Assert.*;

import com.cf88.service.base.ContextTest;
import com.cf88.service.mis.postgre.GTS2DataService;
import java.sql.Timestamp;
import java.util.*;
import javax.annotation.Resource;
import javax.sql.DataSource;
import net.sf.json.JSONObject;
import org.junit.*;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/** Customer levels, status, activation and SMS targets resynced from GTS2 for two customers new to the SMS table. */
public class SynCustomerLevelCodeServiceTest extends ContextTest {

	@Autowired SynCustomerLevelCodeService synCustomerLevelCodeService;
	@Autowired GTS2DataService gTS2DataService;
	@Resource(name = "dataSource") DataSource dataSource;
	@Resource(name = "postgreDataSource") DataSource pgSource;
	/**
	 * my runs against the "dataSource" bean (MySQL) and pg against "postgreDataSource"; both are
	 * rebuilt before each test.
	 */
	JdbcTemplate my, pg;

	@Before
	public void setUp() {
		my = new JdbcTemplate(dataSource);
		pg = new JdbcTemplate(pgSource);
		// Clearing before inserting removes rows left by a run that stopped before its @After, so
		// the inserts never meet an existing customer number.
		cleanUp();
		for (long no : new long[] { 85000401, 85000402 }) {
			// The phone ends in the number modulo 10000: 85000401 % 10000 = 401 gives
			// "1359040401", and the same value goes into cf_customer.
			pg.update("insert into customer (customer_number, mobile_phone, is_demo, pay_switch_flow_tag_code) values (?, ?, 0, 'P3')", no, "1359040" + (no % 10000));
			pg.update("insert into account (customer_id, account_no, account_level_code, account_status_code)"
					+ " select id, customer_number::text, 'PLA', 'A' from customer where customer_number=?", no);
			my.update("insert into cf_customer (customer_number, mobile_phone, account_level_code, account_status_code, activetime)"
					+ " values (?, ?, 'MIN', 'N', 0)", no, "1359040" + (no % 10000));
		}
		// Only 85000401 is activated, with profit 500. This time, in milliseconds, is what
		// getUpdateJoson must report as activetime.
		pg.update("insert into activation (account_id, activate_time, profit) select id, '2026-01-02 03:04:05', 500 from account where account_no='85000401'");
	}

	@After
	public void cleanUp() {
		// The activation rows are found through account, so they are deleted before the accounts,
		// and the accounts before the customers they point to.
		pg.update("delete from activation where account_id in (select id from account where account_no in ('85000401','85000402'))");
		pg.update("delete from account where account_no in ('85000401','85000402')");
		pg.update("delete from customer where customer_number in (85000401, 85000402)");
		my.update("delete from cf_customer where customer_number in (85000401, 85000402)");
		my.update("delete from cf_sms_customers where customerNumber in (85000401, 85000402)");
		my.update("delete from cf_tracker where loginname in ('85000401', '85000402')");
	}

	@Test
	public void resyncLevelsAndSmsCustomers() {
		long first = pg.queryForObject("select min(id) from customer where customer_number in (85000401, 85000402)", Long.class);
		// The page starts just below the smaller of the two new ids and asks for two rows; the
		// size check confirms both customers came back.
		List<Map<?, ?>> page = gTS2DataService.getCustomerById(first - 1, 2, 0);
		assertEquals(2, page.size());
		// neither is in the SMS table yet: both are added
		synCustomerLevelCodeService.saveSmsCustomer(page);
		assertEquals(2, my.queryForObject("select count(*) from cf_sms_customers where customerNumber in (85000401, 85000402)", Integer.class).intValue());
		// A second call with the same page leaves the count at 2, so a customer already in
		// cf_sms_customers is not added again.
		synCustomerLevelCodeService.saveSmsCustomer(page);
		assertEquals(2, my.queryForObject("select count(*) from cf_sms_customers where customerNumber in (85000401, 85000402)", Integer.class).intValue());

		Map<?, ?> local = my.queryForMap("select * from cf_customer where customer_number=85000401");
		// With a third argument of 0 the update carries activetime; the same call with 5 further
		// down leaves it out.
		JSONObject update = synCustomerLevelCodeService.getUpdateJoson(local, page.get(0), 0);
		assertEquals("PLA", update.get("account_level_code"));
		assertEquals("A", update.get("account_status_code"));
		assertEquals("P3", update.get("paySwitchFlowTagCode"));
		// Timestamp.valueOf reads the time in the JVM's default zone, so the expected milliseconds
		// are those of the activation time in that zone.
		assertEquals(Timestamp.valueOf("2026-01-02 03:04:05").getTime(), update.getLong("activetime"));
		// an activation already known is kept
		assertEquals(false, synCustomerLevelCodeService.getUpdateJoson(local, page.get(0), 5).containsKey("activetime"));
	}
}
