/*
 * setUp builds customers A, B and C in the PostgreSQL source, each with an account, an activation
 * and, for C, two closing deals. referralTree links them as A <- B <- C and imports them, and
 * publishActivity proposes and approves an activity. The tests then sync C's deals and read the
 * rebate rows by trade id and relationType (0 for C itself, 1 for the direct referrer, 2 for the
 * indirect one, 3 for volume kept below the target). Activities are recognised by the name "w9
 * referral", which cleanUp uses together with the customer numbers to remove rows and Redis keys.
 * The later tests cover the older copy service, proposal rollback, concurrent exports and
 * per-activity counting.
 */
package com.cf88.service.mis.impl;

import static org.junit.Assert.*;

import com.cf88.model.mysql.mis.po.*;
import com.cf88.model.mysql.mis.vo.Result;
import com.cf88.model.mysql.mis.vo.TrackerForm;
import com.cf88.service.base.*;
import com.cf88.service.mis.ini.InitService;
import com.cf88.service.mis.postgre.GTS2DataService;
import com.cf88.util.GlobalParamUtil;
import com.cf88.util.consts.CacheKey;
import com.cf88.util.date.DateUtil;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Collectors;
import javax.annotation.Resource;
import javax.sql.DataSource;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.*;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.*;

/**
 * A referral activity from proposal to rebate: three customers A <- B <- C in the stand-in GTS2 database, C's
 * closing trades synced from there, and the rebate rows of C, its direct (B) and indirect (A) referrer with the caps.
 */
public class ReferralRebateTest extends ContextTest {

	/**
	 * C's deals reuse the number space: their ids and order ids are C, C + 1 and, in the gift
	 * test, C + 2.
	 */
	static final long A = 85000101, B = 85000102, C = 85000103;
	/**
	 * Both constants are long, so products such as 30 * DAY = 2,592,000,000 stay exact.
	 */
	static final long HOUR = 3600000L, DAY = 24 * HOUR;

	@Autowired ClientRecommendService clientRecommendService;
	@Autowired CustomerRelationService customerRelationService;
	@Autowired RegisterUserLogService registerUserLogService;
	@Autowired CustomerSerivce customerSerivce;
	@Autowired TradeLogsService tradeLogsService;
	@Autowired RedisCacheService redisCacheService;
	@Autowired ProductService productService;
	@Autowired UpdateForInitDataService updateForInitDataService;
	@Autowired CopyOfTradeLogsService copyOfTradeLogsService;
	@Autowired GTS2DataService gTS2DataService;
	@Autowired InitService initService;
	@Autowired ClientRecommendView clientRecommendView;
	@Resource(name = "dataSource") DataSource dataSource;
	@Resource(name = "postgreDataSource") DataSource pgSource;

	JdbcTemplate my, pg;
	MockHttpServletRequest request;
	String proposalNo;

	/**
	 * The phone is "135901" plus no % 100000; A = 85000101 gives "135901101".
	 */
	static String phone(long no) {
		return "135901" + (no % 100000);
	}

	@Before
	public void setUp() {
		my = new JdbcTemplate(dataSource);
		pg = new JdbcTemplate(pgSource);
		request = new MockHttpServletRequest();
		request.getSession().setAttribute("username", "w9");
		request.addHeader("Referer", "http://127.0.0.1/mis/recommend");
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		cleanUp();
		long now = System.currentTimeMillis();
		for (long no : new long[] { A, B, C }) {
			// create_date is three days back plus (no % 10) hours: A at +1 h, B at +2 h and C at
			// +3 h, so the customers were created in the order A, B, C.
			pg.update("insert into customer (customer_number, mobile_phone, chinese_name, is_demo, create_date)"
					+ " values (?,?,?,0,?)", no, phone(no), "客户" + no, new Timestamp(now - 3 * DAY + no % 10 * HOUR));
			pg.update("insert into account (customer_id, account_no, account_level_code, account_status_code)"
					+ " select id, customer_number::text, 'STD', 'A' from customer where customer_number=?", no);
			// The activation time is one day back, truncated to whole seconds.
			pg.update("insert into activation (account_id, activate_time, profit) select a.id, ?, 1000 from account a"
					+ " where a.account_no=?", new Timestamp(now / 1000 * 1000 - DAY), String.valueOf(no));
		}
		// C closes 2 lots of EURUSD twice, two hours ago
		for (int i = 0; i < 2; i++) {
			// Each deal has direction 2, reason 8 and 2 lots, two hours ago plus i seconds, so
			// both fit the ±1 minute sync window the tests use.
			pg.update("insert into deal (id, accountid, orderid, p_id, symbol, symboltype, direction, reason, clienttype,"
					+ " exectime, execvolume, execprice, open_price, profit) values (?,?,?,?,"
					+ " 'GTS2/CF/FX/SPOT/STD/HK/FX/EURUSD_CF', 0, 2, 8, 1, ?, 2.00, 1.1, 1.0, 20)",
					C + i, C, C + i, C, new Timestamp(now / 1000 * 1000 - 2 * HOUR + i * 1000));
		}
	}

	@After
	public void cleanUp() {
		// nos serves numeric columns and in serves text columns.
		String nos = A + "," + B + "," + C, in = " in ('" + A + "','" + B + "','" + C + "')";
		pg.update("delete from deal where accountid in (" + nos + ")");
		pg.update("delete from activation where account_id in (select id from account where account_no" + in + ")");
		pg.update("delete from account where account_no" + in);
		pg.update("delete from customer where customer_number in (" + nos + ")");
		// Each entry is "table where column", completed with the quoted in-list.
		for (String sql : new String[] { "cf_customer where customer_number", "cf_customer_relation where customerNum",
				"cf_trade_log where accountid", "cf_trade_recommend_rebate where excuteNum", "cf_tracker where loginname",
				"cf_sms_customers where customerNumber" }) {
			my.update("delete from " + sql + in);
		}
		// Products and the three Redis keys of each activity are removed first, because their ids
		// and proposal numbers are read from the activity rows deleted after them.
		for (Map<String, Object> r : my.queryForList("select id, proposalNo from cf_client_recommend where activeName='w9 referral'")) {
			int id = (Integer) r.get("id");
			my.update("delete from cf_product where recommendactive_id=?", id);
			redisCacheService.getRedisTemplate().delete(Arrays.asList(CacheKey.getActAllKey(id), CacheKey.getActAllKeyTotal(id),
					CacheKey.getRecommendActiveKey((String) r.get("proposalNo"))));
		}
		my.update("delete from cf_client_recommend where activeName='w9 referral'");
		my.update("delete from cf_register_user_log where phone=?", phone(B));
		redisCacheService.getRedisTemplate().delete(Arrays.asList(CacheKey.getActKey(A), CacheKey.getActKey(B), CacheKey.getActKey(C), "trade:hand:used:" + C));
	}

	/**
	 * A QUANTITY product for level STD: quantity is the lot threshold, and self, direct and
	 * indirect are the per-lot amounts (1 × 2 lots = 2 in the first test).
	 */
	static Product product(int productType, double quantity, double self, double direct, double indirect) {
		Product p = new Product();
		p.setProductType(productType);
		p.setType("QUANTITY");
		p.setUserLevel("STD");
		p.setQuantity(quantity);
		p.setClintAmount(self);
		p.setDirectAmount(direct);
		p.setIndirectAmount(indirect);
		return p;
	}

	/** proposes an activity and approves its proposal; returns the live activity's id */
	int publishActivity(long begin, long end, int expDay, int type, Product... products) {
		ClientRecommend p = new ClientRecommend();
		p.setActiveName("w9 referral");
		p.setActiveId("W9");
		p.setActiveType(type);
		p.setBeginDate(new Date(begin));
		p.setEndDate(new Date(end));
		p.setExpDay(expDay);
		// highAmount 15 caps what one referrer receives, which is why a direct rebate of 20
		// becomes 15 below.
		p.setLowAmount(100);
		p.setHighAmount(15d);
		p.setSumHighAmount(100d);
		p.setCreateUser("w9");
		p.setProducts(new ArrayList<Product>(Arrays.asList(products)));
		assertEquals("操作成功", clientRecommendService.save(p, request).getMessage());
		// save() fills in the proposal number.
		proposalNo = p.getProposalNo();
		// isproposal 0 is the live row and 1 is the proposal row; the flag value is appended per
		// query.
		String sql = "select * from cf_client_recommend where proposalNo=? and isproposal=";
		assertEquals("DRAFT", my.queryForMap(sql + 0, proposalNo).get("activeStatus"));
		ClientRecommend approver = new ClientRecommend();
		approver.setApprovalUser("boss");
		// Approval goes by the proposal row's id and must report status "1".
		assertEquals("1", clientRecommendService.applyProposal(my.queryForMap(sql + 1, proposalNo).get("id") + "", approver).getStatus());
		assertEquals("1", my.queryForMap(sql + 1, proposalNo).get("proposalStatus"));
		Map<String, Object> live = my.queryForMap(sql + 0, proposalNo);
		assertEquals("PENDING", live.get("activeStatus"));
		return (Integer) live.get("id");
	}

	TradeLogs trade(long id) {
		// Loads the synced trade-log row by id for doneWithtradeLogs.
		return tradeLogsService.getEntity(new net.sf.json.JSONObject().element("id", id));
	}

	/** a column of the rebate row of this trade and beneficiary, or null */
	String rebateRow(String column, long trade, int relationType) {
		// The column name is concatenated into the SQL, so callers pass fixed names; only the
		// first matching row is returned.
		List<String> r = my.queryForList("select " + column + " from cf_trade_recommend_rebate where tradeId=? and relationType=?",
				String.class, trade, relationType);
		return r.isEmpty() ? null : r.get(0);
	}

	double rebate(long trade, int relationType) {
		String r = rebateRow("currentRebete", trade, relationType);
		// -1 means no row, which keeps it apart from a rebate of 0.
		return r == null ? -1 : Double.parseDouble(r);
	}

	void referralTree() throws InterruptedException {
		// A registered alone, B through a lead naming A as referrer (the customer import reads it), C by B
		customerRelationService.saveRegRelation(phone(A), null, A, false, "STD");
		TrackerForm lead = new TrackerForm();
		lead.setPhone(phone(B));
		lead.setDirectPhone(phone(A));
		registerUserLogService.saveLog(lead);
		// Polls for the lead row at most 50 times, 100 ms apart, and then goes on either way.
		for (int i = 0; i < 50 && my.queryForList("select id from cf_register_user_log where phone=?", phone(B)).isEmpty(); i++) {
			Thread.sleep(100);
		}
		// Importing B reads the lead, which names A as its referrer.
		assertEquals("suc", customerSerivce.synCustomerDataByAcount(String.valueOf(B)));
		// C is registered with B's phone as direct referrer.
		customerRelationService.saveRegRelation(phone(C), phone(B), C, false, "STD");
		// the customers and their activation come from GTS2
		assertEquals("suc", customerSerivce.synCustomerDataByAcount(A + "," + B + "," + C));
		// a decimal, exponent, hex or too large entry is skipped, not a failed request
		assertEquals(1, ((List<?>) customerSerivce.getCustomerFromGTS(A + ",1.5,1e3,0x10,99999999999")).size());
	}

	@Test
	public void referralActivityRebatesBothReferrers() throws Exception {
		long now = System.currentTimeMillis();
		referralTree();
		// Importing C stored its level in its Redis hash.
		assertEquals("STD", redisCacheService.getRedisTemplate().opsForHash().get(CacheKey.getActKey(C), "customer:lelve"));
		assertEquals("111", customerRelationService.getRelationByCustomerNum(C).getRestatus());
		// C's indirect referrer is A, derived through B.
		assertEquals(A, customerRelationService.getRelationByCustomerNum(C).getIndirect().longValue());

		// a 30-day grace period: it is added in ms (an int product overflows from 25 days)
		int act = publishActivity(now - 3 * DAY, now + DAY, 30, 0, product(0, 1, 1, 10, 5));
		assertTrue(clientRecommendService.cacheAct().stream().anyMatch(a -> a.getId() == act));

		// The window of two hours ago ±1 minute covers both deals (+0 s and +1 s).
		tradeLogsService.synTradeLog(now - 2 * HOUR - 60000, now - 2 * HOUR + 60000);
		assertEquals(1, tradeLogsService.doneWithtradeLogs(trade(C)));
		assertEquals(1, tradeLogsService.doneWithtradeLogs(trade(C + 1)));
		// first trade: self 1*2, direct 10*2 capped at highAmount 15, indirect 5*2
		assertEquals(2, rebate(C, 0), 0.001);
		assertEquals(15, rebate(C, 1), 0.001);
		assertEquals(10, rebate(C, 2), 0.001);
		assertEquals(B + "", rebateRow("current", C, 1));
		assertEquals(A + "", rebateRow("current", C, 2));
		// second trade: the direct referrer's cap is used up, the indirect one gets the remaining 5
		assertEquals(-1, rebate(C + 1, 1), 0.001);
		assertEquals(5, rebate(C + 1, 2), 0.001);
		// A trade already handled gives 0.
		assertEquals(0, tradeLogsService.doneWithtradeLogs(trade(C)));

		// the activity's products, the trades behind it and the day's trade export
		assertEquals(10, productService.getByActId(act).get(0).getDirectAmount(), 0.001);
		assertEquals(2, ((List<?>) ((Result) clientRecommendService.getTradeLogDetails(C + "," + (C + 1), null)).getData()).size());
		GlobalParamUtil.setBaseParam("1", "0", "10");
		assertEquals(2, tradeLogsService.queryPage(null, null, C, null, "STD", 0, "EURUSD", 8, null, 0, null).getData().size());
		// The export is asked for the trades' day as yyyy-MM-dd.
		String day = DateUtil.date2String(new Date(now - 2 * HOUR), "yyyy-MM-dd");
		String rows = "";
		for (Row row : tradeLogsService.downLoad(day).getSheetAt(0)) {
			// Cells 0, 1 and 4 of each sheet row are joined with "|"; the check below looks for
			// C's row with its level and close labels.
			rows += row.getCell(0) + "|" + row.getCell(1) + "|" + row.getCell(4) + ",";
		}
		assertTrue(rows, rows.contains(C + "|标准|平仓,"));
		Map<String, Object> limit = new HashMap<String, Object>();
		limit.put("loginName", String.valueOf(B));
		limit.put("finalAmount", 15);
		// Row 1 is read as the first data row; column 1 holds the login name and column 5 the
		// rebate kind.
		Row row = clientRecommendView.getWorkBookByProposalLimit(Arrays.<Map<?, ?>>asList(limit), 0).getSheetAt(0).getRow(1);
		assertEquals(String.valueOf(B), row.getCell(1).getStringCellValue());
		assertEquals("交易返利", row.getCell(5).getStringCellValue());

		// old rebate rows without customer data are filled in again
		my.update("update cf_trade_recommend_rebate set is_demo=null, directPhone=null, current_mobilePhone=null where actId=?", act);
		assertEquals(5, updateForInitDataService.initHistoryData(null, act, 50));
		assertEquals(phone(B), rebateRow("current_mobilePhone", C, 1));
		// The direct row also carries the indirect referrer's phone.
		assertEquals(phone(A), rebateRow("indirectPhone", C, 1));

		// C's referrer is changed from B to A by an approved proposal
		CustomerRelationDetail dto = new CustomerRelationDetail();
		dto.setId(customerRelationService.getRelationByCustomerNum(C).getId());
		dto.setCustomerNum(C);
		dto.setDirectPhone(phone(B));
		dto.setNewdirectPhone(phone(B));
		// Naming the current referrer as the new one is refused with a message.
		assertEquals("未更改当前推荐人!!", customerRelationService.edit(dto).getMessage());
		dto.setNewdirectPhone(phone(A));
		dto.setProposalUser("w9");
		assertEquals("操作成功", customerRelationService.edit(dto).getMessage());
		// The accepted edit leaves a second relation row for C with dataType 1; the approval below
		// works on that row.
		int shadow = my.queryForObject("select id from cf_customer_relation where customerNum=? and dataType=1", Integer.class, C);
		// a new referrer's phone that no customer holds: refused, and nothing of it stays written
		my.update("update cf_customer_relation set newdirectPhone='13000000009' where id=?", shadow);
		assertEquals(0, customerRelationService.enterProposal(String.valueOf(shadow), "boss"));
		// No approval user on the shadow row shows that the refused approval wrote nothing.
		assertNull(my.queryForObject("select approvalUser from cf_customer_relation where id=?", String.class, shadow));
		my.update("update cf_customer_relation set newdirectPhone=? where id=?", phone(A), shadow);
		assertEquals(1, customerRelationService.enterProposal(String.valueOf(shadow), "boss"));
		CustomerRelation changed = customerRelationService.getRelationByCustomerNum(C);
		assertEquals(A, changed.getDirect().longValue());
		// The approved change also moves restatus from "111" to "110".
		assertEquals("110", changed.getRestatus());
	}

	@Test
	public void giftActivityAddsUpVolumeBelowTarget() throws Exception {
		long now = System.currentTimeMillis();
		referralTree();
		// C trades 1, 1 and 2 lots; the gift (8 to the direct, 4 to the indirect referrer) comes at 3 lots
		pg.update("update deal set execvolume=1 where accountid=?", C);
		pg.update("insert into deal (id, accountid, orderid, p_id, symbol, symboltype, direction, reason, clienttype, exectime, execvolume)"
				+ " select id + 2, accountid, orderid + 2, p_id, symbol, symboltype, direction, reason, clienttype, exectime + interval '2 seconds', 2 from deal where id=?", C);
		Product cash = product(0, 0, 1, 8, 4);
		cash.setType("CASH");
		// Activity type 1 with a 3-lot quantity product and the cash product.
		publishActivity(now - 3 * DAY, now + DAY, 5, 1, product(0, 3, 0, 0, 0), cash);
		tradeLogsService.synTradeLog(now - 2 * HOUR - 60000, now - 2 * HOUR + 60000);
		tradeLogsService.doneWithtradeLogs(trade(C));
		tradeLogsService.doneWithtradeLogs(trade(C + 1));
		// 1 + 1 = 2 lots is below the 3-lot target, so the total waits on C's relationType-3 row.
		assertEquals(2, my.queryForObject("select execVolume from cf_trade_recommend_rebate where excuteNum=? and relationType=3", Double.class, C), 0.001);
		tradeLogsService.doneWithtradeLogs(trade(C + 2));
		// The third trade brings the total to 4 lots, reaching the target, so the cash gift of 8
		// and 4 is paid.
		assertEquals(8, rebate(C + 2, 1), 0.001);
		assertEquals(4, rebate(C + 2, 2), 0.001);
		// The paid row lists the trade that reached the target first, then the earlier trades it
		// absorbed.
		assertEquals((C + 2) + "," + C + "," + (C + 1), rebateRow("dealId", C + 2, 1));
		// The waiting row is gone once the gift is paid.
		assertEquals(0, my.queryForObject("select count(*) from cf_trade_recommend_rebate where excuteNum=? and relationType=3", Integer.class, C).intValue());
	}

	@Test
	public void activityExpiry() {
		long now = System.currentTimeMillis();
		// ended two days ago with three grace days: still running; once the grace is over it is not
		int act = publishActivity(now - 10 * DAY, now - 2 * DAY, 3, 0, product(0, 1, 1, 10, 5));
		assertTrue(clientRecommendService.cacheAct().stream().anyMatch(a -> a.getId() == act));
		ClientRecommend cached = (ClientRecommend) redisCacheService.getRedisTemplate().opsForValue().get(CacheKey.getRecommendActiveKey(proposalNo));
		// Only the copy cached in Redis is changed: the end of two days ago plus one day is one
		// day ago, so cacheAct() now drops the activity, which shows that it reads the cache.
		cached.setExpDay(1);
		redisCacheService.getRedisTemplate().opsForValue().set(CacheKey.getRecommendActiveKey(proposalNo), cached);
		assertFalse(clientRecommendService.cacheAct().stream().anyMatch(a -> a.getId() == act));
		clientRecommendService.clearActCache();
		assertFalse(redisCacheService.getRedisTemplate().hasKey(CacheKey.getRecommendActiveKey(proposalNo)));
	}

	@Test
	public void olderCopyStoresTradesOnce() {
		long now = System.currentTimeMillis();
		// The cursor field is saved so it can be put back, because the call below moves it to C +
		// 1.
		Object cursor = redisCacheService.getRedisTemplate().opsForHash().get("syn:data:maxID", 1);
		List<Map<?, ?>> deals = gTS2DataService.getDealData(new Date(now - 2 * HOUR - 60000), new Date(now - 2 * HOUR + 60000), 50, 0)
				.stream().filter(d -> C == ((Number) d.get("accountid")).longValue()).collect(Collectors.toList());
		assertEquals(2, copyOfTradeLogsService.doneWithtradeLogs(deals));
		// The same deals handed in again store nothing.
		assertEquals(0, copyOfTradeLogsService.doneWithtradeLogs(deals));
		assertEquals(C + 1, initService.getCacheSynMaxId(1));
		if (cursor != null) {
			redisCacheService.getRedisTemplate().opsForHash().put("syn:data:maxID", 1, cursor);
		}
		// A customer number of 0 and a blank id list are each answered with a message rather than
		// a copy.
		assertEquals("customerNum is error", copyOfTradeLogsService.tradeByHand(String.valueOf(C), 0));
		assertEquals("tradeLogIds is null ", copyOfTradeLogsService.tradeByHand(" ", C));
		assertEquals(0, copyOfTradeLogsService.synData());
	}

	@Test
	public void proposalStepsFailWhole() {
		long now = System.currentTimeMillis();
		// an activity without products is not saved at all
		ClientRecommend p = new ClientRecommend();
		p.setActiveName("w9 referral");
		p.setCreateUser("w9");
		// The product-less save reports failure and leaves no row of either kind.
		assertEquals("操作失败", clientRecommendService.save(p, request).getMessage());
		assertEquals(0, my.queryForObject("select count(*) from cf_client_recommend where activeName='w9 referral'", Integer.class).intValue());
		// a list of proposals with a bad id is applied not at all; a cancel reports success
		p = new ClientRecommend();
		p.setActiveName("w9 referral");
		p.setBeginDate(new Date(now));
		p.setEndDate(new Date(now + DAY));
		p.setExpDay(1);
		p.setCreateUser("w9");
		p.setProducts(new ArrayList<Product>(Arrays.asList(product(0, 1, 1, 10, 5))));
		assertEquals("操作成功", clientRecommendService.save(p, request).getMessage());
		String status = "select proposalStatus from cf_client_recommend where isproposal=1 and proposalNo=?";
		int proposal = my.queryForObject("select id from cf_client_recommend where isproposal=1 and proposalNo=?", Integer.class, p.getProposalNo());
		ClientRecommend approver = new ClientRecommend();
		approver.setApprovalUser("boss");
		// The list with "x" reports "0" and leaves the proposal at status 0.
		assertEquals("0", clientRecommendService.applyProposal(proposal + ",x", approver).getStatus());
		assertEquals("0", my.queryForObject(status, String.class, p.getProposalNo()));
		assertEquals("1", clientRecommendService.cancelProposal(String.valueOf(proposal), "boss").getStatus());
		// After the cancel, the proposal's status is 2.
		assertEquals("2", my.queryForObject(status, String.class, p.getProposalNo()));
	}

	@Test
	public void concurrentExportsKeepTheirDates() throws Exception {
		List<Map<?, ?>> rows = new ArrayList<>();
		for (int i = 0; i < 1000; i++) {
			// Each step is 90,061,001 ms (1 d + 1 h + 1 min + 1 s + 1 ms), so neighbouring rows
			// differ in every field of the date format.
			rows.add(Collections.singletonMap("createdDate", 1500000000000L + i * 90061001L));
		}
		ExecutorService pool = Executors.newFixedThreadPool(4);
		// The barrier releases all four threads at once so that the workbooks are built at the
		// same time.
		CyclicBarrier start = new CyclicBarrier(4);
		List<Future<XSSFWorkbook>> books = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			books.add(pool.submit(() -> {
				// Request attributes are bound per thread, so each worker sets its own before the
				// export reads them.
				RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
				start.await();
				return clientRecommendView.getWorkBookByRegisterValidateLog(rows);
			}));
		}
		// The expected text comes from a format used only by this thread.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (Future<XSSFWorkbook> book : books) {
			for (int i = 0; i < rows.size(); i++) {
				// Row i + 1 of each sheet holds rows.get(i).
				assertEquals(f.format(new Date((Long) rows.get(i).get("createdDate"))), book.get().getSheetAt(0).getRow(i + 1).getCell(0).getStringCellValue());
			}
		}
		pool.shutdown();
		// a relation proposal not yet approved has no approval date
		CustomerRelationDetail pending = new CustomerRelationDetail();
		pending.setProposalStatus(0);
		pending.setProposalDate(1500000000000L);
		assertEquals("未审核", clientRecommendView.getCustomerRelationByProposal(Arrays.asList(pending)).getSheetAt(0).getRow(1).getCell(1).getStringCellValue());
	}

	@Test
	public void olderCopyCountsEachTradeOncePerActivity() throws Exception {
		long now = System.currentTimeMillis();
		referralTree();
		// two activities paying 1 a lot from 3 lots: C's second 2-lot trade makes 4 lots in each
		publishActivity(now - 3 * DAY, now + DAY, 5, 0, product(0, 3, 1, 0, 0));
		Thread.sleep(1100); // the proposal number holds the second
		publishActivity(now - 3 * DAY, now + DAY, 5, 0, product(0, 3, 1, 0, 0));
		tradeLogsService.synTradeLog(now - 2 * HOUR - 60000, now - 2 * HOUR + 60000);
		// The manual copy of both of C's deals returns null here.
		assertNull(copyOfTradeLogsService.tradeByHand(C + "," + (C + 1), C));
		// Two values of 4, one per activity, show that each activity counted the trade once.
		assertEquals(Arrays.asList(4d, 4d), my.queryForList("select currentRebete from cf_trade_recommend_rebate where tradeId=? and relationType=0", Double.class, C + 1));
	}
}
