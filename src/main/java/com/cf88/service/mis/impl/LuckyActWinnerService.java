/*
 * Runs a lucky-draw activity and the admin side of its winner list. A draw enters at checkWinner:
 * a preset row with status 0 is claimed in MySQL and its fixed prize returned, while customers
 * without a row, or whose row was already claimed, go through randomWinner. randomWinner checks
 * the attempt count, picks a prize from the activity's JSON content and stores it once per
 * customer and time slot in the Redis hash lucky:act:cus:<actId>. randomWinner and winnerMsg both
 * raise the customer's all-time and daily attempt scores in Redis sorted sets. The admin methods
 * add, edit, soft-delete (status -1), mark as sent and export MySQL rows, and read or export the
 * Redis hash of drawn prizes.
 */
package com.cf88.service.mis.impl;

import com.cf88.mapper.mis.LuckyActWinnerMapper;
import com.cf88.model.annotation.LoggingType;
import com.cf88.model.enums.LogOpsEnum;
import com.cf88.model.enums.UserLevel;
import com.cf88.model.mysql.mis.po.Customer;
import com.cf88.model.mysql.mis.po.LuckyAct;
import com.cf88.model.mysql.mis.po.LuckyActWinner;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.service.base.MysqlDao;
import com.cf88.service.base.RedisCacheService;
import com.cf88.service.datasource.ReadOnlyConnection;
import com.cf88.service.exception.CFException;
import com.cf88.util.ExcelUtils;
import com.cf88.util.GlobalParamUtil;
import com.cf88.util.date.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.security.SecureRandom;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.BoundHashOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class LuckyActWinnerService extends MysqlDao<LuckyActWinner> {

	/**
	 * Source of the Redis template for the prize hash and the attempt-count sorted sets.
	 */
	@Autowired
	RedisCacheService redisCacheService;

	/**
	 * Mapper for the paged, counted and full-list queries; single-row reads and updates go through
	 * the MysqlDao base.
	 */
	@Autowired
	private LuckyActWinnerMapper luckyActWinnerMapper;

	/**
	 * Used to confirm that a customer number exists and is activated before it is added or edited
	 * in.
	 */
	@Autowired
	private CustomerSerivce customerSerivce;

	/**
	 * The status >=0 condition skips rows soft-deleted by delete, which have status -1.
	 */
	public LuckyActWinner getWinnerByActId(int actId, int winnerNum) {
		JSONObject json = new JSONObject();
		json.put("aId", actId);
		json.put("customerNum", winnerNum);
		json.put("complexCondition", "status >=0");
		return getEntity(json);
	}

	/**
	 * Claims a preset row by moving status 0 to 1 and stamping ctime in milliseconds. Because
	 * status 0 is part of the where clause, a row already claimed matches nothing and the call
	 * returns 0, so of two concurrent claims only one sees a positive count.
	 */
	public int updateToWinnered(int actId, int winnerNum) {
		JSONObject where = new JSONObject();
		where.put("aId", actId);
		where.put("customerNum", winnerNum);
		where.put("status", 0);
		JSONObject update = new JSONObject();
		update.put("status", 1);
		update.put("ctime", System.currentTimeMillis());
		return updateByPram(update, where);
	}

	/**
	 * @param luckyAct
	 * @param customer
	 * @param luckyActWinner
	 * @return
	 */
	@Transactional
	public JSONObject checkWinner(LuckyAct luckyAct, Customer customer, LuckyActWinner luckyActWinner) {
		//check luckyActWinner;
		if (luckyActWinner == null) {
			//not in winnerDB
			log.info("actId[{}] customerNum[{}] is not in DBwinner", luckyAct.getId(),
					customer.getCustomer_number());
			// No preset row, so getCustomerType derives the type from the Customer's own fields.
			return randomWinner(null, luckyAct, customer);
		} else {
			// Status 0 means an unclaimed preset prize. Any other status sends the customer to a
			// random draw, where getCustomerType sees the row and gives type 0.
			if (luckyActWinner.getStatus() == 0) {
				//not winner
				if (updateToWinnered(luckyAct.getId(), customer.getCustomer_number()) > 0) {
					//has prize,return message
					return winnerMsg(luckyActWinner, luckyAct);
				} else {
					// A zero count means the row was claimed between the read and this update;
					// null reports no prize, and the attempt is not counted.
					log.info("update winner,but row is 0");
					return null;
				}
			} else {
				//has prize,random
				return randomWinner(luckyActWinner, luckyAct, customer);
			}

		}
	}

	/**
	 * @param luckyActWinner
	 * @param luckyAct
	 * @param customer
	 * @return
	 */
	private JSONObject randomWinner(LuckyActWinner luckyActWinner, LuckyAct luckyAct,
	                                final Customer customer) {
		// Stays null when the attempt count is not yet reached, the customer already holds enough
		// prizes, no prize matches, or another draw stored the same field first.
		JSONObject result = null;
		final JSONObject timesOk = toWinnerTimes(luckyActWinner, luckyAct, customer);
		if (timesOk.optBoolean("ok")) {
			//can win prize
			final BoundHashOperations<String, Object, Object> boundHashOperations = redisCacheService
					.getRedisTemplate()
					.boundHashOps("lucky:act:cus:"
							+ luckyAct.getId());
			// The hash field is unique per customer and time. Of two draws with the same time only
			// the first one stored wins; the other gets null.
			final String key = customer.getCustomer_number() + "_" + timesOk.getInt("time");
			// Reads the fields of every customer in this activity, to count this customer's
			// earlier prizes.
			Set<Object> set = boundHashOperations.keys();
			// The trailing underscore keeps customer 12 from matching the fields of customer 123.
			if (inWinner(set, customer.getCustomer_number() + "_", timesOk.optInt("type", -1))) {
				//win
				log.info("customer_times[{}] has already prize", key);
				result = null;
			} else {
				//can win prize and not win
				result = getTypePrize(luckyActWinner, JSONArray.fromObject(luckyAct.getContent()),
						customer);
				//desc content prizetype
				if (result == null || StringUtils.isBlank(result.optString(
						"prize", ""))) {
					//win prize is null
					result = null;
				} else {
					log.info("customer[{}] win result[{}]", key, result.toString());
					//winner prize
					result.put("ctime", System.currentTimeMillis());
					// The random range was only needed to pick the prize and is not kept in the
					// stored record.
					result.remove("random");

					if (!boundHashOperations.putIfAbsent(key, result.toString())) {
						result = null;
					}
				}
			}
		}
		// Runs whether or not the customer was eligible or won, so each call uses up one attempt;
		// toWinnerTimes read the count before this increment.
		if (cacheWinner(luckyAct, customer.getCustomer_number()) == 1) {
			return result;
		} else {
			throw new CFException("更新缓存出错");
		}

	}

	/**
	 * @param set
	 * @return
	 */
	boolean inWinner(Set<?> set, String customerPrefix, int type) {
		int total = 0;
		if (set == null || set.isEmpty()) {
			return false;
		}
		for (Object object : set) {
			String field = object.toString();
			if (field.startsWith(customerPrefix)) {
				total++;
			}
			// Types 0 and 1 may hold one prize; types 2 and 3 may hold two, matching the two slots
			// toWinnerTimes gives them (0 on the first attempt, then which). Example: fields {7_0}
			// with type 2 give total 1, so customer 7 may still draw.
			if (type <= 1 && total >= 1) {
				return true;
			}
			if (type > 1 && total >= 2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param luckyAct
	 * @param customer
	 * @return
	 */
	private JSONObject toWinnerTimes(LuckyActWinner luckyActWinner, LuckyAct luckyAct,
	                                 Customer customer) {

		// The all-time score counts earlier attempts; a customer never counted has no score, which
		// is read as 0.
		Double tryTimes = redisCacheService.getRedisTemplate()
				.boundZSetOps(getAllKey(luckyAct)).score(
						customer.getCustomer_number());
		tryTimes = (tryTimes == null) ? 0.0 : tryTimes;
		//check user's type:1、trade 2、预备2 3、体验3
		int type = getCustomerType(luckyActWinner, customer);
		//has win times,typedesc:1、trade 2、预备2 3、体验3
		log.info("user[{}] has try times[{}],act must time[{}],type[{}]", customer.getCustomer_number(), tryTimes,
				luckyAct.getWhich(), type);
		JSONObject json = new JSONObject();
		// Types 2 and 3 draw on their very first attempt in slot 0; after that every type waits
		// for attempt number which and draws in slot which.
		if (type >= 2 && tryTimes == 0.0) {
			//when type>=2 and tryTimes==0.0
			json.put("time", 0);
			json.put("ok", true);
		} else {
			//other wise
			json.put("time", luckyAct.getWhich());
			// The stored score counts earlier attempts, so +1 includes the current one. For
			// example, with which=3 the first call has tryTimes=0 and 1>=3 fails, while the third call
			// has tryTimes=2 and 3>=3 passes.
			json.put("ok", tryTimes + 1 >= luckyAct.getWhich());
		}
		json.put("type", type);
		return json;
	}

	/**
	 * Returns only the preset prize name, counting the attempt as randomWinner does.
	 */
	private JSONObject winnerMsg(LuckyActWinner luckyActWinner, LuckyAct luckyAct) {
		if (cacheWinner(luckyAct, luckyActWinner.getCustomerNum()) == 1) {
			JSONObject json = new JSONObject();
			json.put("prize", luckyActWinner.getPrizeName());
			return json;
		} else {
			throw new CFException("redis服务器出错");
		}
	}

	/**
	 * @param luckyActWinner
	 * @param array
	 * @param customer
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private JSONObject getTypePrize(final LuckyActWinner luckyActWinner, JSONArray array,
	                                final Customer customer) {
		// Computed from the same inputs as in toWinnerTimes, so both give the same type.
		String typeStr = getCustomerType(luckyActWinner, customer) + "";
		log.info("customerNum[{}]'s type[{}]", customer.getCustomer_number(), typeStr);
		if (typeStr.equals("-1")) {
			log.info("customer type error!");
			return null;
		}
		for (Object object : array) {
			JSONObject json = (JSONObject) object;
			String type = json.optString("type", "");
			//1.In winDB.1、trade 2、预备2 3、体验3
			if (type.contains(typeStr) && "0,1".contains(typeStr)) {
				return json;
			}
			else if (type.contains(typeStr) && "2,3".contains(typeStr)) {
				//random prize
				log.info("customer[{}]  type[{}] typeStr[{}]", customer.getCustomer_number(),
						type,
						typeStr);
				// An entry for types 2 or 3 without prizetype gives no prize; later entries are
				// not tried.
				JSONArray prizetypeArray = (JSONArray) json.get("prizetype");
				if (prizetypeArray == null) {
					log.info("====>{}", json.toString());
					return null;
				}
				return getRandomPrize(luckyActWinner, prizetypeArray);
			}
		}
		return null;
	}

	/**
	 * @param luckyAct
	 * @param customerNum
	 * @return
	 */
	private int cacheWinner(LuckyAct luckyAct, int customerNum) {
		//increment the customer's total and today's try counts
		RedisTemplate<String, Object> redisTemplate = redisCacheService.getRedisTemplate();
		// Both sorted sets are scored by customer number: the all-time one drives toWinnerTimes,
		// and the daily one gets a new key each date.
		redisTemplate.boundZSetOps(getAllKey(luckyAct))
				.incrementScore(customerNum, 1.0d);
		String todayKey = getTodayKey(luckyAct);

		redisTemplate.boundZSetOps(todayKey)
				.incrementScore(customerNum, 1.0d);
		// Redis reports a negative TTL for a key without expiry or a missing key, so the expiry is
		// set on the first increment of the day and later increments keep it.
		if (redisTemplate.getExpire(todayKey) <= 0) {
			redisCacheService.expireAt(todayKey, DateUtil.getBoreDay(3).getTime());
		}

		return 1;
	}

	public String getTodayKey(LuckyAct luckyAct) {
		// A new daily sorted set starts whenever this formatted date changes.
		String today = DateUtil.date2String(new Date(), "yyyyMMdd");
		return "lucky:act:cus:" + luckyAct.getId() + ":" + today;
	}

	public String getAllKey(LuckyAct luckyAct) {
		return "lucky:act:cus:" + luckyAct.getId() + ":user";
	}

	/**
	 * 判斷用戶的類型，是否符合條件中的category
	 *
	 * @param luckyActWinner
	 * @param customer
	 * @return
	 */
	private int getCustomerType(LuckyActWinner luckyActWinner, Customer customer) {
		// Any preset row, whatever its status, gives type 0 before the customer's own fields are
		// looked at.
		if (luckyActWinner != null) {//在winnerDB
			log.info("customer[{}] not in winner ", customer.getCustomer_number());
			return 0;
		} else if (customer.getActivetime() > 0) {
			return 1;
		} else if (customer.getIs_demo() == 0 && customer.getActivetime() <= 0) {
			return 2;
		} else if (customer.getIs_demo() == 1) {
			return 3;
		}
		// Reached when activetime is not positive and is_demo is neither 0 nor 1.
		log.info("not fund user type");
		return -1;
	}

	/**
	 * @param prizetypeArray
	 */
	@SuppressWarnings("unchecked")
	private JSONObject getRandomPrize(LuckyActWinner luckyActWinner, JSONArray prizetypeArray) {
		SecureRandom ran = new SecureRandom();
		// value is uniform over 0 to 99, so ranges read as percentages: "0~29" covers 30 values, a
		// 30% chance.
		int value = ran.nextInt(100);
		for (Object object : prizetypeArray) {
			JSONObject json = (JSONObject) object;
			// The two bounds may be separated by '~', '|' or '-', and both are inclusive.
			String[] randoms = json.optString(
					"random", "").split("[~|-]");
			// An entry without two bounds ends the whole pick with null, even if a later entry
			// would match; a non-numeric bound throws NumberFormatException.
			if (randoms.length < 2) {
				log.info("random.leng is not 2");
				return null;
			}
			if (Integer.parseInt(randoms[0]) <= value
					&& value <= Integer.parseInt(randoms[1])) {
				return json;
			}
		}
		// Reached when the ranges leave value uncovered, e.g. ranges ending at 89 with value 95.
		log.info("not find prize in content");
		return null;
	}

	/**
	 * 中奖列表的分页查询
	 *
	 * @param luckyActWinner
	 * @return
	 */
	@ReadOnlyConnection
	public Page<LuckyActWinner> queryPage(LuckyActWinner luckyActWinner) {
		Page<LuckyActWinner> result = new Page<LuckyActWinner>();
		// Paging offsets come from GlobalParamUtil, not from the argument. The same filter drives
		// the row list and the count, so both totals are the filtered count.
		int start = GlobalParamUtil.getStart();
		int length = GlobalParamUtil.getLength();
		List<LuckyActWinner> list = luckyActWinnerMapper.queryPage(luckyActWinner, start, length);
		int count = luckyActWinnerMapper.selectCount(luckyActWinner);
		result.setData(list);
		result.setRecordsTotal(count);
		result.setRecordsFiltered(count);
		return result;
	}


	/**
	 * 批量插入工具
	 *
	 * @param luckyActWinner
	 * @return
	 */
	@LoggingType(opType = LogOpsEnum.Add)
	@Transactional
	public JSONObject addWinnerBatch(LuckyActWinner luckyActWinner) {

		List<LuckyActWinner> list = new ArrayList<>();
		List<String> failList = new ArrayList<>();
		List<String> succList = new ArrayList<>();

		//获取备注信息 会员账号集合
		String remark = luckyActWinner.getRemark();
		//check
		String[] customerNums = remark.split("#");

		// remark holds customer numbers separated by '#', each trimmed. A blank or non-numeric
		// segment makes parsing throw, which rolls back the whole batch. A number given twice is
		// inserted once, and its later copies are reported as failed.
		for (int i = 0; i < customerNums.length; i++) {
			// The succList check runs first, so a repeated number is rejected without another
			// database lookup.
			if (!succList.contains(customerNums[i].trim()) && checkCustomerNums(customerNums[i].trim())) {
				list.add(new LuckyActWinner(null, luckyActWinner.getPrizeName(), Integer.valueOf(customerNums[i].trim()), 0, null, null, null, luckyActWinner.getaId(), null, null));
				succList.add(customerNums[i].trim());
			} else {
				failList.add(customerNums[i].trim());
			}
		}

		//批量插入
		int count = this.insertBatch(list);
		JSONObject jsonObject = new JSONObject();
		if (failList.isEmpty()) {//插入失败记录的集合大小是否为空
			packReturnMessage(jsonObject, 200, "插入成功" + count + "条数据");
		} else {
			// A 500 here still means the valid rows were inserted.
			packReturnMessage(jsonObject, 500, "插入成功的数据:" + succList + ",插入失败的数据:" + failList);
		}
		return jsonObject;
	}

	/**
	 * 检验customerNum是否存在并且存在不在会员中奖信息表中 符合返回true 不符合返回false
	 *
	 * @param customerNum
	 * @return
	 */
	public boolean checkCustomerNums(String customerNum) {
		//不存在会员
		Customer customerByNo = customerSerivce.getCustomerByNo(Long.parseLong(customerNum));
		if (customerByNo == null) {
			log.info("checkCustomerMessage :【{}】", customerNum + "用户信息不存在");
			return false;
		}
		// Only activetime exactly 0 counts as not activated here.
		if (customerByNo.getActivetime() == 0) {
			log.info("checkCustomerMessage :【{}】", customerNum + "此用户未激活");
			return false;
		}
		//存在会员 但在会员中奖信息表中已经设置过中奖信息
		LuckyActWinner luckyActWinnerByNo = getLuckyActWinnerByNo(customerNum);
		// getLuckyActWinnerByNo matches on customer number alone, so a live row in any activity
		// blocks the customer.
		if (luckyActWinnerByNo != null) {
			log.info("checkCustomerMessage :【{}】", customerNum + "此用户已经设置过中奖信息");
			return false;
		}
		//该customer在中奖信息系统不存在
		return true;
	}

	/**
	 * 查询会员中奖信息
	 *
	 * @param customerNum
	 * @return
	 */
	public LuckyActWinner getLuckyActWinnerByNo(String customerNum) {
		JSONObject where = new JSONObject();
		where.put("customerNum", customerNum);
		where.put("complexCondition", "status >= 0");
		// Rows with status -1 from delete are ignored.
		return getEntity(where);
	}

	/**
	 * Also skips status -1 rows, so a deleted id looks missing to checkUpCustomerNums.
	 */
	public LuckyActWinner getLuckyActWinnerById(Integer id) {
		JSONObject where = new JSONObject();
		where.put("id", id);
		where.put("complexCondition", "status >= 0");
		return getEntity(where);
	}

	/*根据id更新数据
	 * @param luckyActWinner
	 * @return
	 */
	@LoggingType(opType = LogOpsEnum.Update)
	public JSONObject updataWinner(LuckyActWinner luckyActWinner) {
		JSONObject jsonObject = new JSONObject();
		//封装要更新的数据
		JSONObject update = new JSONObject();
		//检验条件 如果更改的号码与原来的号码相同 可以更改 否则访问数据库
		boolean canUpdate = checkUpCustomerNums(luckyActWinner);
		// A rejected edit returns before any update is made.
		if (!canUpdate) {
			packReturnMessage(jsonObject, 500, "要修改的账号不符合条件");
			return jsonObject;
		}
		update.put("customerNum", luckyActWinner.getCustomerNum());
		update.put("prizeName", luckyActWinner.getPrizeName());
		update.put("aId", luckyActWinner.getaId());

		//封装要更新的条件
		JSONObject where = new JSONObject();
		where.put("id", luckyActWinner.getId());
		// status, sended and remark are left as they are.
		int count = updateByPram(update, where);
		if (count > 0) {
			packReturnMessage(jsonObject, 200, "修改成功的数据条数" + count);
		} else {
			packReturnMessage(jsonObject, 500, "未修改数据");
		}
		return jsonObject;

	}

	public boolean checkUpCustomerNums(LuckyActWinner luckyActWinner) {
		// A row already claimed (status 1) cannot be edited; the stored row's status counts, not the form's.
		LuckyActWinner luckyActWinnerById = getLuckyActWinnerById(luckyActWinner.getId());
		if (luckyActWinnerById != null && luckyActWinnerById.getStatus() == 1) {
			//状态不正确
			return false;
		}
		//如果更改的号码与原来的号码相同 可以更改
		if (luckyActWinnerById == null) {//找不到
			log.info("checkCustomerMessage :【{}】", "{Id:" + luckyActWinner.getId() + "}" + "用户信息已经不存在");
			return false;
		}else if(luckyActWinner.getCustomerNum().intValue() == luckyActWinnerById.getCustomerNum().intValue()){
			return true;
		}
		//否则 访问之前的检验
		return checkCustomerNums(Integer.toString(luckyActWinner.getCustomerNum()));
	}

	/**
	 * 删除数据
	 *
	 * @param id
	 * @return
	 */
	@LoggingType(opType = LogOpsEnum.Del)
	public JSONObject delete(String id) {
		JSONObject jsonObject = new JSONObject();
		JSONObject update = new JSONObject();
		//封装要更新的数据
		update.put("status", -1);
		//封装要更新的条件
		JSONObject where = new JSONObject();
		where.put("id", id);

		// Soft delete: the row stays, but status -1 hides it from getWinnerByActId,
		// getLuckyActWinnerByNo and getLuckyActWinnerById.
		int count = updateByPram(update, where);
		if (count > 0) {
			packReturnMessage(jsonObject, 200, "删除成功");
		} else {
			packReturnMessage(jsonObject, 500, "未删除成功");
		}
		return jsonObject;
	}

	/**
	 * 发放数据
	 *
	 * @param luckyActWinner
	 * @param userName
	 * @return
	 */
	@LoggingType(opType = LogOpsEnum.Send)
	public JSONObject send(LuckyActWinner luckyActWinner, String userName) {
		JSONObject jsonObject = new JSONObject();
		//更改备注信息 更改发放信息
		if (StringUtils.isEmpty(userName)) {
			//用户信息查看不到  提示重新登录
			packReturnMessage(jsonObject, 500, "登录信息已过期，请重新登录");
			return jsonObject;
		}
		JSONObject update = new JSONObject();
		//账号-》时间-》发放-》奖品
		String remark = userName + " " + DateUtil.date2String(new Date(), "yyyy-MM-dd HH:mm:ss") + " " + "发放" + " " + luckyActWinner.getPrizeName();
		// The remark is replaced, not appended to, with the operator name, timestamp, a fixed word
		// and the prize name separated by spaces.
		update.put("remark", remark);
		update.put("sended", 1);
		update.put("prizeName", luckyActWinner.getPrizeName());

		JSONObject where = new JSONObject();
		where.put("id", luckyActWinner.getId());

		// Matches by id alone, so a row can be sent again and its remark rewritten.
		int count = updateByPram(update, where);
		if (count > 0) {
			packReturnMessage(jsonObject, 200, "发放成功");
		} else {
			packReturnMessage(jsonObject, 500, "未发放成功");
		}
		return jsonObject;
	}

	public List<LuckyActWinner> queryAll(LuckyActWinner luckyActWinner) {
		return luckyActWinnerMapper.queryAll(luckyActWinner);
	}

	/**
	 * Excel导出 下载中间名单
	 *
	 * @param luckyActWinner
	 * @return
	 */
	@LoggingType(opType = LogOpsEnum.export)
	public XSSFWorkbook getWorkBookByLuckyAcyWinner(LuckyActWinner luckyActWinner) {
		// Ten headers; every branch below adds exactly one cell per header.
		String[] headers = {"中间名单id", "中奖奖品", "会员账号", "手机号", "账号等级", "中奖状态", "活动期数", "中奖时间", "是否已领奖", "备注"};
		List<LuckyActWinner> list = this.queryAll(luckyActWinner);
		List<List<String>> rows = new ArrayList<>();
		for (LuckyActWinner lw : list) {
			List<String> item = new ArrayList<>();
			item.add(lw.getId().toString());
			item.add(lw.getPrizeName());
			item.add(lw.getCustomerNum().toString());
			item.add(lw.getPhone());
			//账号等级
			String level = lw.getLevel();
			// A level that matches no UserLevel code shows the code itself, and a null status or
			// sended an empty cell, so every later cell stays under its header.
			if (StringUtils.isNoneBlank(level)) {
				String levelName = level;
				// The loop does not stop at a match, so if several codes match ignoring case, the
				// last one's name is used.
				for (UserLevel userLevelItem : UserLevel.values()) {
					if (userLevelItem.getCode().equalsIgnoreCase(level)) {
						levelName = userLevelItem.getName();
					}
				}
				item.add(levelName);
			} else {
				item.add(" ");
			}
			//0 未中奖 1 已中奖
			if (lw.getStatus() != null) {
				int status = lw.getStatus();
				if (status == 0) {
					item.add("未中奖");
				} else if (status == 1) {
					item.add("已中奖");
				} else {
					item.add("未知状态");
				}
			} else {
				item.add("");
			}
			item.add(lw.getaId().toString());
			if (lw.getCtime() > 0) {
				String ctime = DateUtil.date2String(new Date(lw.getCtime()), "yyyy-MM-dd HH:mm:ss");
				item.add(ctime);
			} else {//没有中奖时间
				item.add("");
			}
			//0 未领奖 1 已领奖
			if (lw.getSended() != null) {
				long sended = lw.getSended();
				if (sended == 0) {
					item.add("未领奖");
				} else if (sended == 1) {
					item.add("已领奖");
				} else {
					item.add("未知状态");
				}
			} else {
				item.add("");
			}
			item.add(lw.getRemark());
			rows.add(item);
		}
		return ExcelUtils.createWorkbook(rows, headers);
	}

	/**
	 * 查询中奖记录redis版本
	 *
	 * @param customerNum
	 * @param actId
	 * @return
	 */
	public Page<JSONObject> getWinnersByRedis(String customerNum, Integer actId) {
		Page<JSONObject> page = new Page<>();
		//获取排序后的结果集
		List<JSONObject> list = getAllWinnersByRedis(customerNum, actId);
		//开始数与结束数
		int[] startAndEnd = getStartAndEnd(list.size());
		//开始数与结束数
		List<JSONObject> customers = list.subList(startAndEnd[0], startAndEnd[1]);
		page.setRecordsFiltered(list.size());
		page.setData(customers);
		return page;
	}

	/**
	 * 获取中奖信息的全部集合
	 *
	 * @param customerNum
	 * @param actId
	 * @return
	 */
	public List<JSONObject> getAllWinnersByRedis(String customerNum, Integer actId) {
		if (actId == null) {
			// Without an activity id, the hash of activity 1 is read.
			actId = 1;
		}
		//获取redis数据 器
		BoundHashOperations<String, Object, Object> boundHashOperations = redisCacheService
				.getRedisTemplate()
				.boundHashOps("lucky:act:cus:" + actId);
		//结果集
		List<JSONObject> list = new ArrayList<>();
		// This is the hash randomWinner fills: each field is "<customerNum>_<time>" and each value
		// is the JSON of the prize won.
		Map<Object, Object> entries = boundHashOperations.entries();
		//遍历全部key与值
		for (Map.Entry entry : entries.entrySet()) {
			matchCustomer(customerNum, list, entry, actId);
		}
		//获得全部的结果后将其按照时间类别
		list = sortListByTime(list);
		return list;
	}

	/**
	 * 匹配符合条件中的账号 根据关键字匹配 模糊查询  关键词"" 查询全部
	 *
	 * @param customerNum
	 * @param list
	 * @param entry
	 * @param actId
	 */
	public void matchCustomer(String customerNum, List<JSONObject> list, Map.Entry entry, Integer actId) {
		//key值为   customerNum  值为全部的中奖信息

		//关键字模糊查询  若为空 查询全部       包含的情况

		if (StringUtils.isNotEmpty(customerNum)) {
			customerNum = customerNum.trim();
			// A plain substring test on the whole field, so searching "12" also matches "3120_0",
			// and the time suffix can match too.
			if (entry.getKey().toString().indexOf(customerNum) == -1) {
				return;
			}
		}
		//生成对应filed的JSONObject对象  key值为customerNum
		JSONObject jsonObject = JSONObject.fromObject(entry.getValue());
		// customerNum carries the field as stored, time suffix included, e.g. "3120_0".
		jsonObject.put("customerNum", entry.getKey());
		jsonObject.put("actId", actId);
		//添加到结果集 达到过滤的目的
		list.add(jsonObject);
	}

	/**
	 * 结果集根据“ctime”时间进行倒序排序
	 *
	 * @param list
	 * @return
	 */
	public List<JSONObject> sortListByTime(List<JSONObject> list) {

		// Records without ctime count as 0, so after the reversal below they come last.
		Collections.sort(list, new Comparator<JSONObject>() {
			//按ctime升序比较
			@Override
			public int compare(JSONObject o1, JSONObject o2) {
				long ctime1 = Long.parseLong("".
						equals(o1.optString("ctime")) ? "0"
						: o1.opt("ctime").toString());
				long ctime2 = Long.parseLong("".
						equals(o2.optString("ctime")) ? "0"
						: o2.opt("ctime").toString());
				long diff = ctime1 - ctime2;
				if (diff > 0) {
					return 1;
				} else if (diff < 0) {
					return -1;
				} else {
					return 0;
				}
			}
		});
		//倒序输出结果
		Collections.reverse(list);
		// Newest first: an ascending sort, then a reverse. Records with equal ctimes end up in the
		// reverse of their hash iteration order.
		return list;
	}

	/**
	 * JSONOject 输出对象设置工具
	 *
	 * @param jsonObject
	 * @param code
	 * @param message
	 */
	public void packReturnMessage(JSONObject jsonObject, int code, String message) {
		// Shared reply shape for admin actions: code 200 on success, 500 on failure.
		jsonObject.put("code", code);
		jsonObject.put("message", message);
	}

	/**
	 * 查询全部会员中间名单的excel导出
	 * @param actId
	 * @return
	 */
	@LoggingType(opType = LogOpsEnum.export)
	public XSSFWorkbook getWorkBookWinnerByRedis(Integer actId) {
		String[] headers = {"用户账号", "中奖奖品", "中奖时间", "活动期数"};
		// An empty keyword exports every entry, newest first as sortListByTime orders them.
		List<JSONObject> list = getAllWinnersByRedis("",actId);
		List<List<String>> rows = new ArrayList<>();
		for (JSONObject json : list) {
			List<String> item = new ArrayList<>();
			item.add(json.optString("customerNum"));
			item.add(json.optString("prize"));
			String ctime = json.optString("ctime");
			if (StringUtils.isNotEmpty(ctime)) {
				// ctime is the millisecond time randomWinner stored with the prize.
				String formatTime = DateUtil.date2String(new Date(Long.parseLong(ctime)), "yyyy-MM-dd HH:mm:ss");
				item.add(formatTime);
			} else {//没有中奖时间
				item.add("");
			}
			item.add(json.optString("actId"));
			rows.add(item);
		}
		return ExcelUtils.createWorkbook(rows, headers);
	}
}
