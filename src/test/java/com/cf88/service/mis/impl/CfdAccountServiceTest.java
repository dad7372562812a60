/*
 * Opens demo, real and related-demo accounts through the account services against LocalPlatform,
 * then checks the MySQL rows that asynchronous writers add afterwards (tracker, customer relation,
 * registration log) by polling with waitFor and waitForNone. setUp binds a mock request for user
 * w9, moves LocalPlatform's static account counters into the 85000900–85000999 block, clears that
 * block and seeds referrer 85000901 in PostgreSQL. cleanUp runs both before and after each test,
 * so rows left by an interrupted run do not break the next one. Because cleanUp wipes all three
 * test phones and the whole number block, the two tests cannot overlap in time.
 */
package com.cf88.service.mis.impl;

import static org.junit.Assert.*;

import com.cf88.model.StaticConfigData;
import com.cf88.model.mq.TrackerRedisBen;
import com.cf88.model.mysql.mis.po.CustomerRelationDetail;
import com.cf88.model.mysql.mis.po.Tracker;
import com.cf88.model.mysql.mis.vo.*;
import com.cf88.service.base.*;
import com.cf88.service.mis.impl.mq.TrackerMqServcie;
import com.cf88.service.mis.ini.InitService;
import com.cf88.service.sms.SMSServiceTest;
import com.cf88.util.SecretUtil;
import com.cf88.util.qrcode.Aes;
import com.gwghk.gts2.client.LocalPlatform;
import com.gwghk.gts2.client.models.ResultMap;
import com.gwghk.gts2.client.models.autogen.CustomerProposalParam;
import com.gwghk.persistence.detached.model.EncryptedString;
import java.lang.reflect.Field;
import java.util.*;
import javax.annotation.Resource;
import javax.sql.DataSource;
import net.sf.json.JSONObject;
import org.junit.*;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.util.*;
import org.springframework.web.context.request.*;

/** Opening demo and real accounts on the stand-in platform, with their tracker and referral rows. */
public class CfdAccountServiceTest extends ContextTest {

	/**
	 * The referrer's phone, seeded as customer 85000901; each of the other three phones belongs to
	 * one kind of account the tests open.
	 */
	static final String REFERRER = "13590900001";
	static final String P_REAL = "13590900011";
	static final String P_DEMO = "13590900012";
	static final String P_LEAD = "13590900013";

	@Autowired CfdAccountService cfdAccountService;
	@Autowired CfdDemoServiceImpl cfdDemoService;
	@Autowired CfdAuthenticateService cfdAuthenticateService;
	@Autowired InitService initService;
	@Autowired TrackerService trackerService;
	@Autowired RegisterUserLogService registerUserLogService;
	@Autowired CustomerRelationService customerRelationService;
	@Autowired ClientRecommendView clientRecommendView;
	@Autowired TrackerMqServcie trackerMqServcie;
	@Resource(name = "dataSource") DataSource dataSource;
	@Resource(name = "postgreDataSource") DataSource pgSource;

	/**
	 * Plain JDBC on the MySQL and PostgreSQL sources, for seeding, cleanup and reading rows the
	 * services write asynchronously.
	 */
	JdbcTemplate my;
	JdbcTemplate pg;

	@Before
	public void setUp() throws Exception {
		my = new JdbcTemplate(dataSource);
		pg = new JdbcTemplate(pgSource);
		initService.initConfig();
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.getSession().setAttribute("username", "w9");
		request.addHeader("Referer", "http://127.0.0.1/mis/relation");
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		// the stand-in numbers accounts from 81000001; move this JVM's numbers into this test's range
		setStatic("nextRealNumber", 85000911L + (System.nanoTime() % 40));
		// Both starts stay inside the block cleanUp deletes and apart from each other: nanoTime
		// 1000000123 gives remainders 3 and 13, so real numbers start at 85000914 and demo numbers
		// at 85000974.
		setStatic("nextDemoNumber", 85000961L + (System.nanoTime() % 30));
		// Clearing first removes leftovers before the referrer is inserted.
		cleanUp();
		// on conflict do nothing keeps the seed from failing when an earlier referrer row
		// survived.
		pg.update("insert into customer (customer_number, mobile_phone, chinese_name, is_demo) values (85000901, ?, '推荐人', 0)"
				+ " on conflict (customer_number) do nothing", REFERRER);
	}

	@After
	public void cleanUp() {
		my.update("delete from cf_tracker where phone in (?,?,?)", P_REAL, P_DEMO, P_LEAD);
		my.update("delete from cf_register_user_log where phone=?", P_LEAD);
		// Relation rows are matched by number range, covering both counters set in setUp and both
		// the real and demo columns.
		my.update("delete from cf_customer_relation where customerNum between 85000900 and 85000999"
				+ " or demoCustomerNum between 85000900 and 85000999");
		// the referrer, and its copy should a customer sync have picked it up meanwhile
		pg.update("delete from customer where customer_number=85000901");
		my.update("delete from cf_customer where customer_number=85000901");
		my.update("delete from cf_tracker where loginname='85000901'");
	}

	/**
	 * The null target works only because the field is static; a misspelt name throws
	 * NoSuchFieldException out of setUp.
	 */
	static void setStatic(String name, long value) throws Exception {
		Field f = LocalPlatform.class.getDeclaredField(name);
		f.setAccessible(true);
		f.setLong(null, value);
	}

	/**
	 * The referrer's phone travels in firstWithdrawPlatform; the tests expect it back as the
	 * relation row's phone and, resolved to 85000901, as its direct referrer. The remark STD comes
	 * back as the tracker's userLevel and AGT type. Demo forms pass an empty id number.
	 */
	static CustomerProposalParam form(String phone, String id, String referrerPhone) {
		CustomerProposalParam p = new CustomerProposalParam();
		p.setMobilePhone(phone);
		p.setChineseName("测试");
		p.setEmail(phone + "@example.com");
		EncryptedString s = new EncryptedString();
		s.setValue(id);
		p.setIdDocumentNumber(s);
		p.setRemark("STD");
		p.setPasswordRaw("pw123456");
		p.setFirstWithdrawPlatform(referrerPhone);
		return p;
	}

	/**
	 * The rows are written by asynchronous workers, so a single query right after the call could
	 * miss them; this retries every 100 ms up to 50 times and returns the first matching row. A
	 * timeout throws AssertionError, so it counts as a test failure.
	 */
	Map<String, Object> waitFor(String sql, Object... args) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			List<Map<String, Object>> rows = my.queryForList(sql, args);
			if (!rows.isEmpty()) {
				return rows.get(0);
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no row: " + sql);
	}

	/**
	 * Counterpart of waitFor for asynchronous deletions: it returns once the query finds nothing
	 * and fails if a row still exists after about 5 s.
	 */
	void waitForNone(String sql, Object... args) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			if (my.queryForList(sql, args).isEmpty()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("row stays: " + sql);
	}

	@Test
	public void openDemoAndRealAccounts() throws Exception {
		Tracker t = new Tracker();
		// The utm_source of this href is expected later in the demo tracker row.
		t.setHref("https://lp.example/?utm_source=bd&utm_medium=cpc");
		ResultMap<String> demo = cfdDemoService.createAccount(form(P_DEMO, "", REFERRER), t);
		assertEquals("OK", demo.getCode().getCode());
		// The platform returns the new account number as a string.
		long demoNo = Long.parseLong(demo.getResult());
		Map<String, Object> rel = waitFor("select * from cf_customer_relation where demoCustomerNum=?", demoNo);
		// direct is the referrer's customer number, found from its phone.
		assertEquals(85000901L, ((Number) rel.get("direct")).longValue());
		Map<String, Object> tr = waitFor("select * from cf_tracker where phone=? and userType='demo'", P_DEMO);
		assertEquals(String.valueOf(demoNo), tr.get("loginname"));
		assertEquals("bd", tr.get("utm_source"));
		assertNotNull(tr.get("createdDate"));

		ResultMap<String> real = cfdAccountService.createAccount(form(P_REAL, "110101199001011234", REFERRER), new Tracker());
		assertEquals("OK", real.getCode().getCode());
		long realNo = Long.parseLong(real.getResult());
		rel = waitFor("select * from cf_customer_relation where customerNum=?", realNo);
		assertEquals("110", rel.get("restatus"));
		assertEquals(REFERRER, rel.get("phone"));
		// the relation export shows it 未激活 until the account is activated
		CustomerRelationDetail filter = new CustomerRelationDetail();
		filter.setCustomerNum(realNo);
		// Row 0 of the exported sheet is the header, so row 1 is the only matching relation; cell
		// 11 carries its activation state.
		assertEquals("未激活", clientRecommendView.getCustomerRelation(customerRelationService.getRelationList(filter))
				.getSheetAt(0).getRow(1).getCell(11).getStringCellValue());
		tr = waitFor("select * from cf_tracker where phone=? and userType='real'", P_REAL);
		assertEquals(String.valueOf(realNo), tr.get("loginname"));
		assertEquals("STD", tr.get("userLevel"));

		// the same phone is refused, for apps without links
		Result dup = cfdAccountService.checkCustomerByMobileNo(P_REAL, false, true);
		assertTrue(dup.error());
		assertTrue(dup.getMsg(), dup.getMsg().startsWith("您的手机已注册真实账号") && !dup.getMsg().contains("<a"));
		// A phone with no account passes with the message success.
		assertEquals("success", cfdAccountService.checkCustomerByMobileNo("13590900099", false, false).getMsg());
		// The four-argument createAccount overload runs the same duplicate-phone check, and its
		// message appears in the result's string form.
		assertTrue(cfdAccountService.createAccount(P_REAL, "110101199001011235", "x", "a@b.c").toString().contains("您的手机已注册真实账号"));

		// RGS sign-on through the stand-in
		Result sso = (Result) cfdAuthenticateService.toRecommendActivity(String.valueOf(realNo), null, "pw123456");
		// The sign-on result is a URL holding a hex token of at least 8 characters followed by a
		// service parameter.
		assertTrue(sso.getData().toString(), sso.getData().toString().matches(".*token=[0-9a-f]{8,}&service=.*"));
		// the token service is told the request's IP
		String state = SMSServiceTest.standin("state", null);
		// The token is cut out of the URL and located in the recorded state; the check is limited
		// to the text up to the next closing brace, which is that token's own entry.
		int at = state.indexOf(sso.getData().toString().replaceAll(".*token=(\\w+)&.*", "$1"));
		state = state.substring(at, state.indexOf('}', at));
		assertTrue(state, state.contains("\"remoteIp\": \"127.0.0.1\""));
		// a sign-on the token service refuses is an error, not a login link
		StaticConfigData.getSettingConfig().setCfdClientid("w20");
		sso = (Result) cfdAuthenticateService.toRecommendActivity(String.valueOf(realNo), null, "pw123456");
		initService.initConfig();
		assertEquals(-1, sso.getCode());
	}

	@Test
	public void leadRelatedDemoAndTrackerQueries() throws Exception {
		TrackerForm lead = new TrackerForm();
		lead.setPhone(P_LEAD);
		lead.setDataType(1);
		// A form without a phone is refused before anything is saved.
		assertEquals("手机号不能为空", registerUserLogService.saveLog(new TrackerForm()).getMsg());
		registerUserLogService.saveLog(lead);
		waitFor("select * from cf_register_user_log where phone=? and dataType=1", P_LEAD);

		// A null referrer opens the account without any referral.
		ResultMap<String> real = cfdAccountService.createAccount(form(P_LEAD, "110101199002021234", null), new Tracker());
		long realNo = Long.parseLong(real.getResult());
		waitFor("select * from cf_tracker where loginname=?", String.valueOf(realNo));
		waitFor("select * from cf_customer_relation where customerNum=?", realNo);
		// the opened lead is removed; the relation row is kept once
		waitForNone("select id from cf_register_user_log where phone=?", P_LEAD);
		// Saving the relation again returns 0, because the row for this phone and account already
		// exists.
		assertEquals(0, customerRelationService.saveRegRelation(P_LEAD, realNo, false, "STD"));

		CustomerProposalParam demoForm = form(P_LEAD, "", null);
		// The demo account is tied to the real one through the real account's platform uuid.
		demoForm.setRelateCustomerUuid(LocalPlatform.findAccount(realNo).getUuid());
		ResultMap<String> demo = cfdAccountService.createRelatedDemoAccount(demoForm);
		assertEquals("OK", demo.getCode().getCode());
		String demoNo = demo.getResult();
		Map<String, Object> demoTracker = waitFor("select * from cf_tracker where loginname=?", demoNo);
		assertEquals(String.valueOf(realNo), demoTracker.get("relatedAccount"));
		assertEquals("demo", demoTracker.get("userType"));
		waitFor("select * from cf_customer_relation where customerNum=? and demoCustomerNum=?", realNo, Long.valueOf(demoNo));
		// The tracker lookup goes from the real number to its related demo number, and the AGT
		// type is the form's remark.
		assertEquals(demoNo, trackerService.getRelatedAccount(String.valueOf(realNo)));
		assertEquals("STD", trackerService.getAGTtype(String.valueOf(realNo)));

		Map<String, String> change = new HashMap<String, String>();
		change.put("id", String.valueOf(demoTracker.get("id")));
		change.put("utm_source", "w9");
		change.put("sign", "x");
		// Only utm_source is checked afterwards; id picks the row to change.
		trackerService.updateTrackerByMap(change);
		// an update without id is an error
		assertEquals(500, ((Map<?, ?>) trackerService.updateTrackerByMap(new HashMap<String, String>())).get("code"));
		assertEquals("w9", trackerService.getByCustomerNum(Long.parseLong(demoNo)).get("utm_source"));
		// An agentId that is not the MD5 of the configured agent key gets the permission refusal.
		assertEquals("没有权限", trackerService.getTractersJSONStrCond(new JSONObject().element("agentId", "x")));
		// the agents' key is a setting: a changed key refuses the old one's hash
		TrackerService target = AopTestUtils.getTargetObject(trackerService);
		Object key = ReflectionTestUtils.getField(target, "agentKey");
		ReflectionTestUtils.setField(target, "agentKey", "w20agent");
		Object old = trackerService.getTractersJSONStrCond(new JSONObject().element("agentId", SecretUtil.Md5("AGENT01")));
		Object now = trackerService.getTractersJSONStrCond(new JSONObject().element("agentId", SecretUtil.Md5("w20agent")));
		ReflectionTestUtils.setField(target, "agentKey", key);
		assertEquals("没有权限", old);
		assertNotEquals("没有权限", now);
		Tracker filter = new Tracker();
		filter.setPhone(P_LEAD);
		// Two tracker rows share the lead phone: the real account and its related demo account.
		assertEquals(2, trackerService.exportExcel(filter).size());

		// referral link of a CFD customer, and its code read back
		String qrcode = StaticConfigData.getSettingConfig().getQrcode();
		// The link's code is the referrer's phone AES-encrypted with the qrcode setting.
		assertEquals("https://ac.portal.example/cn/mobile/rcfd_account?code=" + Aes.encrypt(REFERRER, qrcode),
				customerRelationService.getRelationUrlByPhone(REFERRER).getData());
		assertTrue(customerRelationService.getRelationUrlByPhone(P_LEAD).error());
		// The reverse lookup turns the encrypted account number into the encrypted phone of that
		// customer.
		assertEquals(Aes.encrypt(REFERRER, qrcode), customerRelationService.getPhoneByAccount(Aes.encrypt("85000901", qrcode)).getData());

		// a tracker message is queued for the worker that hands it back to this bean by name
		TrackerRedisBen msg = new TrackerRedisBen();
		msg.setTrackerForm(lead);
		trackerMqServcie.send(msg);
		assertEquals("trackerMqServcie", msg.getClassName());
		// accept is called directly, so the handler runs in this thread without waiting for the
		// worker.
		trackerMqServcie.accept(msg);
	}
}
