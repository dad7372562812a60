/*
 * Brings local customer rows in line with customer data read page by page from GTS2DataService.
 * For each page of up to 900 rows, synAll first rewrites pay-switch flow tags through
 * TrackerService and then inserts missing SMS customers. It then compares each row with the local
 * customer and updates the level, status, pay-switch tag and activation time. Customers that are
 * missing locally, lack an activetime, or just got one are collected and passed to
 * CustomerSerivce.synCustomerDataByAcount. Paging moves on by the largest id seen in each page.
 */
package com.cf88.service.mis.increment;

import com.cf88.model.enums.UserLevel;
import com.cf88.model.mysql.mis.po.Customer;
import com.cf88.service.base.MysqlDao;
import com.cf88.service.mis.impl.CustomerSerivce;
import com.cf88.service.mis.impl.SmsCustomerService;
import com.cf88.service.mis.impl.TrackerService;
import com.cf88.service.mis.postgre.GTS2DataService;
import com.cf88.service.mis.postgre.GtsDataChange;
import com.cf88.util.SqlConverter;
import com.cf88.util.date.DateUtil;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SynCustomerLevelCodeService extends MysqlDao<Customer> {
	@Autowired
	GTS2DataService gTS2DataService;
	@Autowired
	CustomerSerivce customerSerivce;
	@Autowired
	TrackerService trackerService;
	@Autowired
	SmsCustomerService smsCustomerService;
	/**
	 * Chunk size for both the SMS insert and the pay-switch tag update. It must stay positive:
	 * with 0 the offset never grows and those loops never end.
	 */
	int perUpdateTotal = 200;

	public void synAll() {
		long customerId = 0L;
		int perTotal = 900;
		// The counter only bounds the loop; paging stops at the first null or empty page.
		for (int i = 0; i < Integer.MAX_VALUE; i++) {
			// customerId is the page cursor: 0 at first, then the largest id of the previous page.
			List<Map<?, ?>> list = gTS2DataService.getCustomerById(customerId, perTotal, 0);
			if (list != null && list.size() > 0) {
				batchUpdatePaySwitchFlowTagCode(list);
				saveSmsCustomer(list);
				Object[] result = updateCustomerProp(list);
				// result[0] is a long, and result[1] is a Set of customer numbers or null, as
				// built by updateCustomerProp.
				customerId = (long) result[0];
				Set<String> set = (Set<String>) result[1];
				if (set != null && set.size() > 0) {
					log.info("syn customer lost ->{}", set.toString());
					saveLostCustomers(set);
				}
			} else {
				break;
			}
		}
	}

	private void saveLostCustomers(Set<String> set) {
		// The numbers go out as one comma-separated string, e.g. {"801","802"} becomes "801,802".
		customerSerivce.synCustomerDataByAcount(set.stream().collect(Collectors.joining(",")));
	}

	private Object[] updateCustomerProp(List<Map<?, ?>> list) {
		JSONObject where = null;
		Set<String> set = null;
		String customerNumber = null;
		String accountLevelCode = null;
		int total = 0;
		int smsCustomerTotal = 0;
		long currentId = 0;
		StringBuffer sb = new StringBuffer();
		for (Map<?, ?> gtsmap : list) {
			// The largest id is tracked before any skip, so skipped rows still advance the cursor.
			long id = GtsDataChange.obToLong(gtsmap.get("id"));
			if (id > currentId) {
				currentId = id;
			}
			customerNumber = GtsDataChange.obToString(gtsmap.get("customer_number"));
			// Only numbers starting with 8 are compared. Such a number is never blank, so the
			// check below in effect catches a blank account_level_code.
			if (!customerNumber.startsWith("8")) {
				continue;
			}
			accountLevelCode = GtsDataChange.obToString(gtsmap.get("account_level_code"));
			if (StringUtils.isBlank(customerNumber) || StringUtils.isBlank(accountLevelCode)) {
				// Rows skipped here are logged once after the loop as number|code pairs.
				sb.append(customerNumber).append("|").append(accountLevelCode).append(",");
				continue;
			}
			where = new JSONObject();
			where.put("customer_number", customerNumber);
			Map<?, ?> cf88dbMap = getByCustomerNo(where);
			if (cf88dbMap == null) {
				set = addToSaveSet(set, customerNumber);
				continue;
			}

			// A missing activetime reads as -1 and queues the customer for resync. A stored 0
			// instead lets getUpdateJoson fill it from activate_time.
			Long actTime = GtsDataChange.obToLong(cf88dbMap.get("activetime"), -1l);
			if (actTime == -1l) {
				set = addToSaveSet(set, customerNumber);
				continue;
			}

			JSONObject update = getUpdateJoson(cf88dbMap, gtsmap, actTime);
			if (update != null && !update.isEmpty()) {
				total += updateByPram(update, where);
				// A customer whose activetime was just set is also queued for the resync in
				// synAll.
				if (update.keySet().size() >= 1 && update.containsKey("activetime")) {
					if (set == null) {
						set = new LinkedHashSet<String>();
					}
					set.add(customerNumber);
				}
			}

		}
		Object[] result = new Object[2];
		result[0] = currentId;
		result[1] = set;
		if (sb.length() > 0) {
			log.info("customerNumber+accountLevelCode->{}", sb.toString());
		}
		log.info("updateCustomerProp rowNum->{} customerId->{} smsCustomerTotal->{} ", total, currentId,
				smsCustomerTotal);
		return result;
	}

	/**
	 * Creates the set lazily; LinkedHashSet drops duplicate numbers and keeps them in first-seen
	 * order.
	 */
	private Set<String> addToSaveSet(Set<String> set, String customerNumber) {
		if (set == null) {
			set = new LinkedHashSet<String>();
		}
		set.add(customerNumber);
		log.info("customerNumber[{}] not in db", customerNumber);
		return set;
	}

	/**
	 * Collects only the columns that differ between the local and GTS rows. The activetime step
	 * may return null, but updateJsonLevelOrAct always returns an object, so the result is never
	 * null and is empty when nothing differs. A missing local level code reads as "_", so any GTS
	 * code other than "_" is written.
	 */
	public JSONObject getUpdateJoson(Map<?, ?> cf88dbMap, Map<?, ?> gtsmap, long actTime) {
		String dbLevelCode = GtsDataChange.obToString(cf88dbMap.get("account_level_code"), "_");
		String levelType = GtsDataChange.obToString(cf88dbMap.get("levelType"), "");
		String dbAccountStatusCode = GtsDataChange.obToString(cf88dbMap.get("account_status_code"), "");
		String dbPaySwitchFlowTagCode = GtsDataChange.obToString(cf88dbMap.get("paySwitchFlowTagCode"), "");

		String accountStatusCode = GtsDataChange.obToString(gtsmap.get("account_status_code"), "");
		String customerNumber = GtsDataChange.obToString(gtsmap.get("customer_number"));
		String accountLevelCode = GtsDataChange.obToString(gtsmap.get("account_level_code"));

		JSONObject update = updateJsonActTime(gtsmap, actTime);

		String gtsPaySwitchFlowTagCode = GtsDataChange.obToString(gtsmap.get("pay_switch_flow_tag_code"), "");
		update = updateJsonLevelOrAct(customerNumber, accountLevelCode, dbLevelCode, levelType, update);
		update = updateJsonCodeStatus(dbAccountStatusCode, accountStatusCode, update);
		update = updateJsonPaySwitchFlowTagCode(dbPaySwitchFlowTagCode, gtsPaySwitchFlowTagCode, update);
		return update;
	}

	/**
	 * Sums the rows inserted chunk by chunk and the count returned by
	 * updateSmsCustomerLeftJoinCustomer.
	 */
	public int saveSmsCustomer(List<Map<?, ?>> list) {
		int insertTotal = batchSaveSmsCustomer(list);
		insertTotal += smsCustomerService.updateSmsCustomerLeftJoinCustomer();
		return insertTotal;
	}

	private int batchSaveSmsCustomer(List<Map<?, ?>> list) {
		List<Object> customerNumbers = list.stream().map(new Function<Map<?, ?>, Integer>() {
			@Override
			public Integer apply(Map<?, ?> t) {
				return GtsDataChange.obToInt(t.get("customer_number"));
			}
		}).collect(Collectors.toList());

		int offset = 0;
		int total = 0;
		while (true) {
			// Example: 900 numbers give chunks at offsets 0, 200, 400, 600 and 800, the last
			// holding 100; offset 1000 returns null and ends the loop.
			List<Object> subCustomerNumbers = getPartList(customerNumbers, offset, perUpdateTotal);
			if (subCustomerNumbers == null) {
				break;
			}
			// Only numbers with no SMS row are kept. Their full customer rows are read through
			// this DAO and inserted as one batch per chunk.
			List<Object> missingCustomerNumbers = smsCustomerService.filterSmsCustomerNotInDb(subCustomerNumbers);
			if (missingCustomerNumbers != null && missingCustomerNumbers.size() > 0) {
				total += smsCustomerService.insertBatchs(
						getByCustomerNos(new SqlConverter().inList("customer_number", missingCustomerNumbers, Integer.class).json()));
			}
			offset += perUpdateTotal;
		}
		return total;
	}

	private int batchUpdatePaySwitchFlowTagCode(List<Map<?, ?>> list) {
		if (list != null && list.size() > 0) {
			// Grouping by tag lets each tag be written with one call per 200 customers; a missing
			// tag groups under "".
			final Map<String, List<Map<?, ?>>> map = list.stream()
					.collect(Collectors.groupingBy(new Function<Map<?, ?>, String>() {
						@Override
						public String apply(Map<?, ?> row) {
							return GtsDataChange.obToString(row.get("pay_switch_flow_tag_code"), "");
						}
					}));
			return updatePaySwitchFlowTagCode(map);
		}
		return 0;
	}

	private int updatePaySwitchFlowTagCode(Map<String, List<Map<?, ?>>> map) {
		if (map == null) {
			return 0;
		}
		int paySwitchFlowTagCodeTotal = 0;
		for (String paySwitchFlowTagCode : map.keySet()) {
			// The blank group is skipped, so a blank GTS tag never clears a stored one.
			if (StringUtils.isBlank(paySwitchFlowTagCode)) {
				continue;
			}
			List<Object> customerNumbers = map.get(paySwitchFlowTagCode).stream()
					.map(new Function<Map<?, ?>, String>() {
						@Override
						public String apply(Map<?, ?> t) {
							String result = GtsDataChange.obToString(t.get("customer_number"), null);
							// A blank customer number is sent as "0" rather than dropped.
							return StringUtils.isBlank(result) ? "0" : result;
						}
					}).collect(Collectors.toList());

			paySwitchFlowTagCodeTotal += updatePaySwitchFlowTagCode(customerNumbers, paySwitchFlowTagCode);
		}
		return paySwitchFlowTagCodeTotal;
	}

	private int updatePaySwitchFlowTagCode(List<Object> customerNumbers, String paySwitchFlowTagCode) {
		if (customerNumbers != null && customerNumbers.size() > 0) {
			int paySwitchFlowTagCodeTotal = 0;
			int offset = 0;
			while (true) {
				List<Object> subCustomerNumbers = getPartList(customerNumbers, offset, perUpdateTotal);
				if (subCustomerNumbers == null) {
					break;
				}
				paySwitchFlowTagCodeTotal += trackerService.updatePaySwitchFlowTagCode(subCustomerNumbers,
						paySwitchFlowTagCode);
				offset += perUpdateTotal;
			}
			return paySwitchFlowTagCodeTotal;
		} else {
			return 0;
		}

	}

	/**
	 * 分页取子列表，已取完时返回null
	 */
	private List<Object> getPartList(List<Object> list, int offset, int perTotal) {
		// The result is a subList view of the input, not a copy. Example: size 450, offset 400 and
		// perTotal 200 give elements 400 to 449.
		int size = list.size();
		if (size <= offset) {
			return null;
		} else {
			if (offset + perTotal > size) {
				return list.subList(offset, size);
			} else {
				return list.subList(offset, offset + perTotal);
			}
		}
	}

	private JSONObject updateJsonPaySwitchFlowTagCode(String dbPaySwitchFlowTagCode,
			String gtsPaySwitchFlowTagCode, JSONObject update) {
		if (update == null) {
			update = new JSONObject();
		}
		// Only a non-blank GTS tag that differs, ignoring case, is written; a missing stored tag
		// reads as "".
		if (StringUtils.isNoneBlank(gtsPaySwitchFlowTagCode)
				&& !dbPaySwitchFlowTagCode.equalsIgnoreCase(gtsPaySwitchFlowTagCode)) {
			update.put("paySwitchFlowTagCode", gtsPaySwitchFlowTagCode);
		}
		return update;

	}

	private JSONObject updateJsonLevelOrAct(String customerNumber, String accountLevelCode, String dbLevelCode,
			String levelType, JSONObject update) {
		if (update == null) {
			update = new JSONObject();
		}
		if (!dbLevelCode.equalsIgnoreCase(accountLevelCode)) {
			update.put("account_level_code", accountLevelCode);
		}
		// The AGT test uses the stored level, not the incoming one. TrackerService is asked only
		// while levelType is blank, and a blank answer leaves the field unset.
		if (UserLevel.AGT.getName().equalsIgnoreCase(dbLevelCode) && StringUtils.isBlank(levelType)) {
			String agtType = trackerService.getAGTtype(customerNumber);
			if (StringUtils.isNoneBlank(agtType)) {
				update.put("levelType", agtType);
			}
		}
		return update;
	}

	private JSONObject updateJsonCodeStatus(String dbAccountStatusCode, String accountStatusCode, JSONObject update) {
		// Example: stored "" and GTS "A" writes "A". Stored "A" and GTS "" writes nothing, since a
		// blank GTS status is never written.
		if (StringUtils.isBlank(dbAccountStatusCode) || !dbAccountStatusCode.equalsIgnoreCase(accountStatusCode)) {
			if (StringUtils.isNoneBlank(accountStatusCode)) {
				if (update == null) {
					update = new JSONObject();
				}
				update.put("account_status_code", accountStatusCode);
			}
		}
		return update;
	}

	private JSONObject updateJsonActTime(Map<?, ?> map, Long actTime) {
		JSONObject update = null;
		// Only a stored activetime of exactly 0 is filled. The GTS activate_time is parsed with
		// the pattern yyyy-MM-dd HH:mm:ss and stored as epoch milliseconds.
		if (actTime == 0l) {
			String activateTime = GtsDataChange.obToString(map.get("activate_time"));
			if (StringUtils.isNoneBlank(activateTime)) {
				long time = DateUtil.string2Date(activateTime, "yyyy-MM-dd HH:mm:ss").getTime();
				update = new JSONObject();
				update.put("activetime", time);
				log.info("customer({}) actTime({}) activateTime({})", map.get("customer_number"), actTime, activateTime);
			}
		}
		return update;
	}

	private Map<?, ?> getByCustomerNo(JSONObject where) {
		// Selects the columns getUpdateJoson reads, among others, for one customer.
		return getOnlyOne(where,
				new String[] { "customer_number", "mobile_phone", "logintime", "activetime", "account_level_code",
						"levelType", "account_status_code", "ctime", "paySwitchFlowTagCode" });
	}

	private List<Map<?, ?>> getByCustomerNos(JSONObject where) {
		// Same columns for many customers; the rows feed SmsCustomerService.insertBatchs.
		return getByParm(where,
				new String[] { "customer_number", "mobile_phone", "logintime", "activetime", "account_level_code",
						"levelType", "account_status_code", "ctime", "paySwitchFlowTagCode" },
				Integer.MAX_VALUE);
	}

}
