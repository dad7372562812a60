/*
 * Four rebate rows for two beneficiaries are inserted on a day far back, all with excuteNum
 * 85000301 so that cleanUp can find them. settleAndApprove settles that day into
 * cf_customer_deposit_details and then walks the rows through submit, approve, refuse and cancel,
 * checking the status of the originals and their approval copies (isApproval=1).
 * uncappedRebatesAndBelowTargetVolume calls getRebate and saveNotEnuf directly on a throwaway
 * activity id.
 */
package com.cf88.service.mis.impl;

import static org.junit.Assert.*;

import com.cf88.model.mysql.mis.po.*;
import com.cf88.service.base.*;
import com.cf88.util.consts.CacheKey;
import com.cf88.util.date.DateUtil;
import java.util.*;
import javax.annotation.Resource;
import javax.sql.DataSource;
import org.junit.*;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.*;

/** A day's rebate rows settled into deposit details, then submitted, approved, refused and cancelled. */
public class RebateSettlementTest extends ContextTest {

	/** a day of their own, long ago */
	static final int DAY = -4009;

	@Autowired TradeRecommendRebateService tradeRecommendRebateService;
	@Autowired CustomerDepositDetailsService customerDepositDetailsService;
	@Autowired RedisCacheService redisCacheService;
	@Resource(name = "dataSource") DataSource dataSource;
	JdbcTemplate my;

	/**
	 * Services that read the current request find session user w9 and the Referer; cleanUp first
	 * clears rows left by an aborted run.
	 */
	@Before
	public void setUp() {
		my = new JdbcTemplate(dataSource);
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.getSession().setAttribute("username", "w9");
		request.addHeader("Referer", "http://127.0.0.1/mis/deposit");
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		cleanUp();
		// One hour into the day that getBoreDay(DAY - 1) returns; oneDayRebeate(DAY) picks these
		// rows up, as the first check of settleAndApprove shows.
		long ctime = DateUtil.getBoreDay(DAY - 1).getTimeInMillis() + 3600000L;
		// 85000301 gets a self rebate of 2.5; 85000302 gets direct rebates of 15 and 5, which add
		// up to 20; the type-3 row of 0 does not become a detail row, so the day yields two rows.
		rebate(85000301, 0, 2.5, ctime);
		rebate(85000302, 1, 15, ctime);
		rebate(85000302, 1, 5, ctime + 1000);
		rebate(85000302, 3, 0, ctime); // volume below the target: not paid
	}

	/**
	 * excuteNum is always 85000301, which cleanUp keys on; the phone is "1359030" plus current %
	 * 10000, so 85000301 gives "13590300301".
	 */
	void rebate(long current, int relationType, double amount, long ctime) {
		TradeRecommendRebate r = new TradeRecommendRebate();
		r.setCurrent(current);
		r.setExcuteNum(85000301L);
		r.setRelationType(relationType);
		r.setCurrentRebete(amount);
		r.setActType(0);
		r.setCtime(ctime);
		r.setCurrent_mobilePhone("1359030" + (current % 10000));
		tradeRecommendRebateService.insert(r);
	}

	@After
	public void cleanUp() {
		my.update("delete from cf_trade_recommend_rebate where excuteNum=85000301");
		my.update("delete from cf_customer_deposit_details where loginName between '85000301' and '85000302'");
	}

	/**
	 * The caller's condition is ANDed onto the two login names; queryForMap needs exactly one row,
	 * so each condition must single out one row.
	 */
	Map<String, Object> row(String where, Object... args) {
		return my.queryForMap("select * from cf_customer_deposit_details where loginName between '85000301' and '85000302' and " + where, args);
	}

	@Test
	public void settleAndApprove() {
		List<Map<?, ?>> day = tradeRecommendRebateService.oneDayRebeate(DAY);
		assertEquals(2, day.size());
		assertEquals(20, ((Number) row("loginName='85000302'").get("finalAmount")).doubleValue(), 0.001);
		// a rerun rebuilds the day without doubling it
		tradeRecommendRebateService.oneDayRebeate(DAY);
		// Still two rows after the rerun.
		assertEquals(2, my.queryForObject("select count(*) from cf_customer_deposit_details where loginName between '85000301' and '85000302'", Integer.class).intValue());

		int a = ((Number) row("loginName='85000301'").get("id")).intValue();
		int b = ((Number) row("loginName='85000302'").get("id")).intValue();
		// a failure part way through writes nothing
		assertEquals(0, customerDepositDetailsService.submitDetails(a + ",x", "w9"));
		assertEquals(0, ((Number) row("id=?", a).get("status")).intValue());
		assertEquals(1, customerDepositDetailsService.submitDetails(a + "," + b, "w9"));
		// Submitting creates an approval copy of each row, marked isApproval=1.
		int copyA = ((Number) row("loginName='85000301' and isApproval=1").get("id")).intValue();
		// The bad "x" makes the approval report "0" and leaves the copy at status 1.
		assertEquals("0", customerDepositDetailsService.approvalDetails(copyA + ",x", "boss").getStatus());
		assertEquals(1, ((Number) row("id=?", copyA).get("status")).intValue());
		// The copy's approvalNo is "S" plus the original's id, which ties the copy to its source
		// row.
		assertEquals("S" + a, row("id=?", copyA).get("approvalNo"));
		assertEquals("1", customerDepositDetailsService.approvalDetails(String.valueOf(copyA), "boss").getStatus());
		Map<String, Object> approved = row("loginName='85000301' and isApproval=0");
		assertEquals(2, ((Number) approved.get("status")).intValue());
		assertEquals("boss", approved.get("approvalUser"));

		int copyB = ((Number) row("loginName='85000302' and isApproval=1").get("id")).intValue();
		// After the refusal a single row for 85000302 remains, since row() would throw on two; it
		// is back at status 0 with the refusal comment.
		assertEquals(1, customerDepositDetailsService.refuseDetails(String.valueOf(copyB), "wrong", "boss"));
		Map<String, Object> refused = row("loginName='85000302'");
		assertEquals(0, ((Number) refused.get("status")).intValue());
		assertEquals("wrong", refused.get("comment"));
		customerDepositDetailsService.cancelDetails(String.valueOf(refused.get("id")), "gone", "boss");
		assertEquals(3, ((Number) row("loginName='85000302'").get("status")).intValue());

		// an approved day is not settled again
		assertNull(tradeRecommendRebateService.oneDayRebeate(DAY));
		// With the day approved, the account-status update returns -1.
		assertEquals(-1, customerDepositDetailsService.updateAcountStatus(DAY));
		// An id list holding only "x" is refused with status "0".
		assertEquals("0", customerDepositDetailsService.approvalDetails("x", "boss").getStatus());
	}

	@Test
	public void uncappedRebatesAndBelowTargetVolume() {
		ClientRecommend act = new ClientRecommend();
		act.setId(85000399);
		act.setActiveType(0);
		act.setHighAmount(0d);
		act.setSumHighAmount(0d);
		// The stored total for this activity id is cleared before and after, so the calls start
		// from nothing and leave nothing behind.
		redisCacheService.getRedisTemplate().delete(CacheKey.getActAllKeyTotal(act.getId()));
		try {
			// caps of 0 mean no cap, also once a rebate is stored
			assertEquals(5, tradeRecommendRebateService.getRebate(5, 85000301, act, 85000302), 0.001);
			// The second call sees the stored first rebate and still pays the full 5.
			assertEquals(5, tradeRecommendRebateService.getRebate(5, 85000301, act, 85000302), 0.001);
		} finally {
			redisCacheService.getRedisTemplate().delete(CacheKey.getActAllKeyTotal(act.getId()));
		}
		// a volume below the target is kept on the trader's not-yet-paid row, never on a paid one
		my.update("update cf_trade_recommend_rebate set actId=85000399, symbolType=0, execVolume=2 where excuteNum=85000301");
		my.update("update cf_trade_recommend_rebate set symbolType=1 where excuteNum=85000301 and relationType=3");
		// The trade has symbol type 0 and 1 lot, matching the paid rows' symbol type but not the
		// unpaid row's.
		TradeLogs trade = new TradeLogs();
		trade.setId(85000399L);
		trade.setAccountid(85000301L);
		trade.setSymbolType(0);
		trade.setExecvolume(1d);
		trade.setExectime("2015-01-01 00:00:00");
		tradeRecommendRebateService.saveNotEnuf(null, null, act, trade);
		// No row's volume moved off 2.
		assertEquals(0, my.queryForObject("select count(*) from cf_trade_recommend_rebate where excuteNum=85000301 and execVolume<>2", Integer.class).intValue());
	}
}
