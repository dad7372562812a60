/*
 * Reads user login records from the v_t_user_login_cf view, up to 40 rows above a given id, and
 * turns each row into an enriched UserLoginLog. getLoginLogFromMap first collects every customer
 * number in the batch and fetches their account status codes from GTS in a single call, then maps
 * the rows one by one. Each mapped row is filled from the local customer record, or failing that
 * from a GTS lookup, and also from tracker campaign data. getMaxSynId returns the highest id in
 * the view and throws when the query yields no rows.
 */
package com.cf88.service.mis.postgre;

import com.cf88.model.mysql.mis.po.Customer;
import com.cf88.model.mysql.mis.po.UserLoginLog;
import com.cf88.service.base.UseLoginLogDao;
import com.cf88.service.exception.CFException;
import com.cf88.service.mis.impl.CustomerSerivce;
import com.cf88.service.mis.impl.TrackerService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GtsUserLoginLogService extends UseLoginLogDao<Object> {
	@Autowired
	CustomerSerivce customerSerivce;
	@Autowired
	GTS2DataService gTS2DataService;
	@Autowired
	TrackerService trackerService;

	public List<UserLoginLog> getLimitById(long id) {
		StringBuilder sql = new StringBuilder();
		// Returns up to 40 rows whose id is greater than the given id, or null when there are
		// none.
		sql.append("select * from  v_t_user_login_cf ").append(" where  id>").append(id).append(" limit ")
				.append(40);
		List<Map<?, ?>> list = excuteSelectSql(sql.toString());
		if (list != null && list.size() > 0) {
			return this.getLoginLogFromMap(list);
		}
		return null;
	}


	public long getMaxSynId() {
		// Takes max(id) over the whole view and converts the synid column through obToLong.
		List<Map<?, ?>> list = excuteSelectSql("select max(id) as synid from v_t_user_login_cf");
		if (list != null && list.size() > 0) {
			Map<?, ?> map = list.get(0);
			return GtsDataChange.obToLong(map.get("synid"));
		}
		throw new CFException("getMaxSynId can not syn");
	}

	public List<UserLoginLog> getLoginLogFromMap(List<Map<?, ?>> list) {

		if (list == null) {
			return null;
		}
		// The status lookup runs once per batch, before mapping, so GTS is queried once per batch
		// rather than once per row. A null map leaves every actstatus unset.
		Map<?, ?> statusByAccount = getAccountStatusList(list);

		List<UserLoginLog> result = new ArrayList<>();
		for (Map<?, ?> map : list) {
			UserLoginLog userLoginLog = mapToBean(map);
			if (userLoginLog == null) {
				continue;
			}
			setAccountStatus(userLoginLog, statusByAccount);
			result.add(userLoginLog);
		}
		return result;
	}

	/**
	 * Customer number 0 is skipped. Otherwise the number is matched as a decimal string against
	 * the account_no keys, and a miss is only logged.
	 */
	private void setAccountStatus(UserLoginLog userLoginLog, Map<?, ?> statusByAccount) {
		if (statusByAccount == null) {
			return;
		}
		long customerno = userLoginLog.getCustomerno();
		if (customerno == 0) {
			return;
		}
		if (statusByAccount.containsKey(String.valueOf(customerno))) {
			userLoginLog.setActstatus(GtsDataChange.obToString(statusByAccount.get(userLoginLog.getCustomerno() + "")));
		} else {
			log.info("userLoginlog not find AccountStatus for [{}]", customerno);
		}
	}

	/**
	 * Builds a map from account_no to account_status_code for the distinct non-empty customerno
	 * values in the batch. Entries with a blank code or account are dropped. Returns null without
	 * querying when the batch has no customer numbers.
	 */
	public Map<?, ?> getAccountStatusList(List<Map<?, ?>> list) {

		Set<String> accounts = new HashSet<>();
		for (Map<?, ?> map : list) {
			String account = GtsDataChange.obToString(map.get("customerno"));
			if (!"".equalsIgnoreCase(account)) {
				accounts.add(account);
			}
		}
		if (accounts.isEmpty()) {
			return null;
		}
		List<Map<?, ?>> accountStatus = gTS2DataService.getAccountStatus(accounts);

		Map<String, String> statusByAccount = new HashMap<>();

		for (Map<?, ?> map : accountStatus) {
			String code = GtsDataChange.obToString(map.get("account_status_code"));
			String account = GtsDataChange.obToString(map.get("account_no"));
			if (StringUtils.isNoneBlank(code) && StringUtils.isNoneBlank(account)) {

				statusByAccount.put(map.get("account_no").toString(), code);
			}
		}
		return statusByAccount;

	}

	/**
	 * Converts one row. action and ui_type strings are translated to ints by GtsDataChange, IP
	 * columns go through obToIp, and time_client is always 0.
	 */
	private UserLoginLog mapToBean(Map<?, ?> map) {
		if (map == null) {
			return null;
		}
		UserLoginLog userLoginLog = new UserLoginLog();
		userLoginLog.setAccess_svr_id(GtsDataChange.obToInt((map.get("access_svr_id"))));
		userLoginLog.setAction(GtsDataChange.loginTypeToInt(GtsDataChange.obToString((map.get("action")))));
		userLoginLog.setCustomerno(GtsDataChange.obToLong((map.get("customerno"))));
		userLoginLog.setIp_accept(GtsDataChange.obToIp((map.get("ip_accept"))));
		userLoginLog.setIp_client(GtsDataChange.obToIp((map.get("ip_client"))));
		userLoginLog.setIp_proxy(GtsDataChange.obToIp((map.get("ip_proxy"))));
		userLoginLog.setMac(GtsDataChange.obToString((map.get("mac"))));
		userLoginLog.setName_proxy(GtsDataChange.obToString((map.get("name_proxy"))));
		userLoginLog.setSynid(GtsDataChange.obToLong((map.get("id"))));
		userLoginLog.setTime(GtsDataChange.timeToLong(GtsDataChange.obToString((map.get("time")))));
		userLoginLog.setTime_client(0);
		userLoginLog.setUi_type(GtsDataChange.uiTypeToInt(GtsDataChange.obToString((map.get("ui_type")))));
		userLoginLog.setUi_version(GtsDataChange.obToInt((map.get("ui_version"))));
		// user_type is is_demo from the local customer, or 0 from the GTS fallback. Every row
		// costs a local lookup, possibly a GTS query, and a tracker lookup.
		setAccountData(userLoginLog);
		return userLoginLog;
	}

	/**
	 * The local customer record takes priority; GTS is consulted only when there is no local
	 * record and the number starts with 8. Tracker UTM fields are applied in either case, and when
	 * no source matches, the fields keep the bean's defaults.
	 */
	private void setAccountData(UserLoginLog userLoginLog) {
		JSONObject json = new JSONObject();
		json.put("customer_number", userLoginLog.getCustomerno());
		Customer customer = customerSerivce.getEntity(json);
		if (customer != null) {
			userLoginLog.setUser_type(customer.getIs_demo());
			userLoginLog.setUser_level(customer.getAccount_level_code());
			userLoginLog.setActtime(customer.getActivetime());
			userLoginLog.setAcounttime(customer.getCtime());

		} else {
			// 本地无记录且客户号以8开头时，从GTS查询
			if ((userLoginLog.getCustomerno() + "").startsWith("8")) {
				Map<?, ?> resultMap = gTS2DataService.getCustomerActiveTimeByAcountOnlyOne(userLoginLog.getCustomerno());
				if (resultMap != null) {
					userLoginLog.setUser_type(0);//内部数据都认为是实盘
					userLoginLog.setUser_level(GtsDataChange.obToString(resultMap.get("account_level_code")));
					userLoginLog.setActtime(
							GtsDataChange.timeToLong(GtsDataChange.obToString(resultMap.get("activate_time"))));
					userLoginLog.setAcounttime(
							GtsDataChange.timeToLong(GtsDataChange.obToString(resultMap.get("create_date"))));
						
				}
			}

		}
		// Runs for every row, including rows whose customer number is 0.
		Map<?, ?> map = trackerService.getByCustomerNum(userLoginLog.getCustomerno());
		if (map != null) {
			userLoginLog.setUtm_campaign(GtsDataChange.obToString(map.get("utm_campaign")));
			userLoginLog.setUtm_medium(GtsDataChange.obToString(map.get("utm_medium")));
			userLoginLog.setUtm_source(GtsDataChange.obToString(map.get("utm_source")));
		}
	}

}
