package com.cf88.service.mis.impl;

import static org.junit.Assert.*;

import com.cf88.model.mysql.mis.po.*;
import com.cf88.service.base.*;
import java.util.*;
import java.util.concurrent.*;
import javax.annotation.Resource;
import javax.sql.DataSource;
import net.sf.json.JSONObject;
import org.junit.*;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.*;

/** A lucky draw: a preset winner, the random prizes by customer type, the prize and daily limits, the winner list. */
public class LuckyDrawTest extends ContextTest {

	static final int PRESET = 85000201, ACTIVE = 85000202, NEW_REAL = 85000203;

	@Autowired LuckyActService luckyActService;
	@Autowired LuckyActWinnerService luckyActWinnerService;
	@Autowired RedisCacheService redisCacheService;
	@Resource(name = "dataSource") DataSource dataSource;

	JdbcTemplate my;
	MockHttpServletRequest request;

	@Before
	public void setUp() {
		my = new JdbcTemplate(dataSource);
		request = new MockHttpServletRequest();
		request.getSession().setAttribute("username", "w9");
		request.addHeader("Referer", "http://127.0.0.1/mis/lucky");
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		cleanUp();
		long now = System.currentTimeMillis();
		my.update("insert into cf_customer (customer_number, mobile_phone, account_level_code, activetime, is_demo) values"
				+ " (?, '13590200001', 'STD', ?, 0), (?, '13590200002', 'STD', ?, 0), (?, '13590200003', 'STD', 0, 0)",
				PRESET, now, ACTIVE, now, NEW_REAL);
	}

	@After
	public void cleanUp() {
		for (Integer id : my.queryForList("select id from cf_lucky_act where noprzie='w9 no prize'", Integer.class)) {
			redisCacheService.getRedisTemplate().delete(redisCacheService.getRedisTemplate().keys("lucky:act:cus:" + id + "*"));
			redisCacheService.getRedisTemplate().delete("lucky:act:" + id);
			my.update("delete from cf_lucky_act_winner where aId=?", id);
		}
		my.update("delete from cf_lucky_act where noprzie='w9 no prize'");
		my.update("delete from cf_customer where customer_number between 85000201 and 85000203");
	}

	String draw(int act, int customer) {
		String param = Base64.getEncoder().encodeToString(("{\"actId\":" + act + ",\"customerNum\":" + customer + "}").getBytes());
		Object r = luckyActService.startLuckyP(request, param);
		return r instanceof JSONObject ? ((JSONObject) r).getString("prize") : r.toString();
	}

	@Test
	public void drawWithPresetWinnerAndLimits() throws Exception {
		LuckyAct act = new LuckyAct();
		act.setEnd(System.currentTimeMillis() + 86400000L);
		act.setContent("[{\"type\":\"1\",\"prize\":\"现金券\"},{\"type\":\"2,3\",\"prizetype\":[{\"prize\":\"体验金\",\"random\":\"0-99\"}]}]");
		act.setNoprzie("w9 no prize");
		act.setNotimetips("w9 no more today");
		act.setPertimes(2);
		act.setWhich(1);
		assertEquals(200, luckyActService.addAction(act, null).getInt("code"));
		act.setContent("[{\"type\":\"5\"}]");
		assertEquals("type must 0,1,2,3", luckyActService.addAction(act, null).getString("message"));
		// a prize entry needs a type
		act.setContent("[{\"prize\":\"现金券\"}]");
		assertEquals("type must 0,1,2,3", luckyActService.addAction(act, null).getString("message"));
		int id = my.queryForObject("select max(id) from cf_lucky_act where noprzie='w9 no prize'", Integer.class);

		LuckyActWinner preset = new LuckyActWinner();
		preset.setRemark(PRESET + "#" + NEW_REAL);
		preset.setPrizeName("iPhone");
		preset.setaId(id);
		JSONObject added = luckyActWinnerService.addWinnerBatch(preset);
		assertEquals(500, added.getInt("code"));
		assertTrue(added.getString("message"), added.getString("message").contains("插入失败的数据:[" + NEW_REAL + "]"));

		// the preset winner gets the preset prize once, then the activity's own prizes by type (none for type 0)
		assertTrue(luckyActService.startLucky(request, Base64.getEncoder().encodeToString(
				("{\"actId\":" + id + ",\"customerNum\":" + PRESET + "}").getBytes())).contains("iPhone"));
		assertEquals(1, luckyActWinnerService.getWinnerByActId(id, PRESET).getStatus().intValue());
		assertEquals("w9 no prize", draw(id, PRESET));
		assertEquals("w9 no more today", draw(id, PRESET));
		// an active customer wins the type-1 prize once
		assertEquals("现金券", draw(id, ACTIVE));
		assertEquals("w9 no prize", draw(id, ACTIVE));
		// a real customer not yet active draws at once and once more from the which-th try
		assertEquals("体验金", draw(id, NEW_REAL));
		assertEquals("体验金", draw(id, NEW_REAL));
		assertEquals("w9 no more today", draw(id, NEW_REAL));

		List<JSONObject> winners = luckyActWinnerService.getAllWinnersByRedis(null, id);
		assertEquals(3, winners.size());
		assertEquals(1, luckyActWinnerService.getAllWinnersByRedis(String.valueOf(ACTIVE), id).size());
		assertEquals("活动ID不能为空", draw(0, ACTIVE));

		// preset-winner admin: a claimed row cannot be edited; handing out needs a login
		LuckyActWinner claimed = luckyActWinnerService.getWinnerByActId(id, PRESET);
		assertEquals("要修改的账号不符合条件", luckyActWinnerService.updataWinner(claimed).getString("message"));
		// the stored row's status counts, not the form's
		for (Integer status : new Integer[] { 0, null }) {
			claimed.setStatus(status);
			assertEquals("要修改的账号不符合条件", luckyActWinnerService.updataWinner(claimed).getString("message"));
		}
		// a level code with no name still fills its cell, so the status stays under its header
		my.update("update cf_customer set account_level_code='GLD' where customer_number=?", PRESET);
		LuckyActWinner filter = new LuckyActWinner();
		filter.setaId(id);
		assertEquals("已中奖", luckyActWinnerService.getWorkBookByLuckyAcyWinner(filter).getSheetAt(0).getRow(1).getCell(5).getStringCellValue());
		assertEquals(500, luckyActWinnerService.send(claimed, "").getInt("code"));
		assertEquals(200, luckyActWinnerService.send(claimed, "w9").getInt("code"));
		assertEquals(1, luckyActWinnerService.getWinnerByActId(id, PRESET).getSended().intValue());
		assertEquals(200, luckyActWinnerService.delete(String.valueOf(claimed.getId())).getInt("code"));
		assertEquals(null, luckyActWinnerService.getWinnerByActId(id, PRESET));
		// a customer listed twice is preset once, the repeat reported as failed
		preset.setRemark(PRESET + "#" + PRESET);
		String twice = luckyActWinnerService.addWinnerBatch(preset).getString("message");
		assertTrue(twice, twice.contains("插入失败的数据:[" + PRESET + "]"));
		assertEquals(1, my.queryForList("select id from cf_lucky_act_winner where aId=? and customerNum=? and status>=0", id, PRESET).size());

		// concurrent draws of one demo customer: each draw slot gives at most one prize
		ExecutorService pool = Executors.newFixedThreadPool(8);
		List<Future<String>> draws = new ArrayList<>();
		for (int i = 0; i < 8; i++) {
			draws.add(pool.submit(() -> draw(id, 1085020)));
		}
		int prizes = 0;
		for (Future<String> f : draws) {
			prizes += "体验金".equals(f.get()) ? 1 : 0;
		}
		pool.shutdown();
		assertEquals(prizes, luckyActWinnerService.getAllWinnersByRedis("1085020_", id).size());
	}
}
