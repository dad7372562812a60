/*
 * Maintains the SMS customer table: one row per customer number, holding login, trade, activity
 * and creation times, phone, level and account status. Rows arrive as source maps that
 * getSmsCustomer converts, and are then batch-inserted or saved one by one, where save only writes
 * non-empty fields. Reads build SQL from a rule JSON through ShortMsgService.getRuleWhere, so a
 * rule's audience can be previewed with the same conditions ctrlShortMsgRule uses.
 */
package com.cf88.service.mis.impl;

import com.alibaba.fastjson.JSON;
import com.cf88.mapper.mis.SmsCustomerMapper;
import com.cf88.model.enums.UserLevel;
import com.cf88.model.mysql.mis.po.SmsCustomer;
import com.cf88.model.mysql.mis.po.Tracker;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.service.base.MysqlDao;
import com.cf88.service.mis.postgre.GtsDataChange;
import com.cf88.util.GlobalParamUtil;
import com.cf88.util.SqlConverter;
import com.cf88.util.date.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SmsCustomerService extends MysqlDao<SmsCustomer> {

	@Autowired
	private ShortMsgService shortMsgService;

	@Autowired
	private SmsCustomerMapper smsCustomerMapper;

	public int updateSmsCustomerLeftJoinCustomer() {
		return smsCustomerMapper.updateSmsCustomerLeftJoinCustomer();
	}

	/**
	 * 存放客户等级信息*
	 * 
	 * @param list
	 * @return
	 */
	public int insertBatchs(List<Map<?, ?>> list) {
		// Null or empty input inserts nothing and returns 0.
		if (list != null && list.size() > 0) {
			List<SmsCustomer> result = new ArrayList<SmsCustomer>();
			for (Map<?, ?> map : list) {
				result.add(getSmsCustomer(map));
			}
			if (result.size() > 0) {
				return smsCustomerMapper.insertBatchs(result);
			}
		}
		return 0;
	}

	public SmsCustomer getSmsCustomer(Map<?, ?> map) {
		if (map == null)
			return null;
		// Source keys are snake_case or lowercase; each value falls back to the default passed
		// here (0, null or "").
		long customerNumber = GtsDataChange.obToLong(map.get("customer_number"), 0);
		long loginTime = GtsDataChange.obToLong(map.get("logintime"), 0);
		long tradeTime = GtsDataChange.obToLong(map.get("tradeTime"), 0);
		long activeTime = GtsDataChange.obToLong(map.get("activetime"), 0);
		long ctime = GtsDataChange.obToLong(map.get("ctime"), 0);
		String phone = GtsDataChange.obToString(map.get("mobile_phone"), null);
		String userLevel = GtsDataChange.obToString(map.get("account_level_code"), "");
		// For accounts whose level code equals the AGT level name (ignoring case), the level is
		// taken from levelType instead.
		if (UserLevel.AGT.getName().equalsIgnoreCase(userLevel)) {
			userLevel = GtsDataChange.obToString(map.get("levelType"), "");
		}
		String acountStatus = GtsDataChange.obToString(map.get("account_status_code"), null);
		return new SmsCustomer(customerNumber, loginTime, tradeTime, userLevel, activeTime, phone, acountStatus, ctime);
	}

	public int saveTradeTime(String exectime, long customerNumber) {

		// exectime must be in "yyyy-MM-dd HH:mm:ss" format. Only tradeTime is non-zero, so an
		// existing row gets just tradeTime updated, while a missing row is inserted with the other
		// fields empty.
		long tradeTime = DateUtil.string2Date(exectime, "yyyy-MM-dd HH:mm:ss").getTime();
		return save(new SmsCustomer(customerNumber, 0, tradeTime, null, 0L, null, null, 0L), true);
	}

	public boolean hasIt(long customerNumber) {
		Map<?, ?> map = getOnlyOne(new SqlConverter().eq("customerNumber", customerNumber).json());
		if (map == null)
			return false;
		return true;
	}

	/**
	 * With isUpdate true, an existing customer is updated with only the positive times and
	 * non-blank strings, so missing data never clears stored values. With isUpdate false, the
	 * method always inserts.
	 */
	public int save(SmsCustomer customer, boolean isUpdate) {
		if (customer == null)
			return 0;
		if (hasIt(customer.getCustomerNumber()) && isUpdate) {
			JSONObject update = new JSONObject();
			if (customer.getActiveTime() > 0)
				update.put("activeTime", customer.getActiveTime());
			if (customer.getTradeTime() > 0)
				update.put("tradeTime", customer.getTradeTime());
			if (customer.getLoginTime() > 0)
				update.put("loginTime", customer.getLoginTime());
			if (StringUtils.isNoneBlank(customer.getPhone()))
				update.put("phone", customer.getPhone());
			if (StringUtils.isNoneBlank(customer.getUserLevel()))
				update.put("userLevel", customer.getUserLevel());
			if (StringUtils.isNoneBlank(customer.getAcountStatus()))
				update.put("acountStatus", customer.getAcountStatus());
			if (customer.getCtime() > 0)
				update.put("ctime", customer.getCtime());

			return update(customer.getCustomerNumber(), update);
		} else {
			return insert(customer);
		}
	}

	public int update(long customerNumber, JSONObject update) {
		JSONObject where = new JSONObject();
		where.put("customerNumber", customerNumber);

		return updateByPram(update, where);
	}

	// 过滤出库中不存在的客户号
	public List<Object> filterSmsCustomerNotInDb(List<Object> customerNumbers) {
		// The returned list keeps input order. Stored numbers are converted to Integer before
		// contains runs, so only Integer inputs can match. For example, Long 5 is kept even if 5
		// is stored.
		JSONObject json = new SqlConverter().inList("customerNumber", customerNumbers, Integer.class)
				.json();
		List<Map<?, ?>> list = getByParm(json, new String[] { "customerNumber" }, Integer.MAX_VALUE);
		if (list == null || list.size() == 0)
			return customerNumbers; // none of them is in the table yet
		List<Object> storedCustomerNumbers = list.stream()
				.<Object>map(row -> GtsDataChange.obToInt(row.get("customerNumber"))).collect(Collectors.toList());

		return customerNumbers.stream().filter(value -> !storedCustomerNumbers.contains(value))
				.collect(Collectors.toList());
	}

	/**
	 * 按规则分页查询短信客户*
	 * 
	 * @param userLevel
	 * @param json
	 * @param startTime
	 * @return
	 */
	public Object pageList(String userLevel, String json, Long startTime) {
		try {
			Page<Tracker> result = new Page<Tracker>();
			String sql = getSql(userLevel, json, startTime);
			List list = smsCustomerMapper.getList(sql, GlobalParamUtil.getStart(), GlobalParamUtil.getLength());
			Integer count = smsCustomerMapper.selectCount(sql);
			result.setData(list);
			result.setStart(GlobalParamUtil.getStart());
			result.setLength(GlobalParamUtil.getLength());
			result.setRecordsTotal(count);
			result.setRecordsFiltered(count);
			return result;
		} catch (Exception e) {
			log.error("查询失败", e);
		}
		return null;
	}

	/**
	 * 获取条件源数据*
	 * 
	 * @param userLevel
	 * @param json
	 * @param startTime
	 * @return
	 */
	public String getSql(String userLevel, String json, Long startTime) {
		HashMap<String, com.alibaba.fastjson.JSONObject> hashMap = JSON.parseObject(json, HashMap.class);
		SqlConverter ruleWhere = shortMsgService.getRuleWhere(hashMap);
		// userLevel must not be null. It is escaped and turned into a quoted IN list in the same
		// way as in ctrlShortMsgRule.
		userLevel = userLevel.replace("\\", "\\\\").replace("'", "''").replace(",", "','");
		ruleWhere.in("userLevel", "'" + userLevel + "'");
		// 启动时间
		if (null != startTime)
			ruleWhere.gte("ctime", startTime);
		String sql = ruleWhere.whereSqlString();
		// Each column that follows "and " is qualified with the cf_sms_customers table name.
		sql = sql.replaceAll("and ", "and cf_sms_customers.");
		return sql;
	}

	public List getList(String userLevel, String json, Long startTime) {
		String sql = getSql(userLevel, json, startTime);
		return smsCustomerMapper.getList(sql, 0, 0);
	}

}
