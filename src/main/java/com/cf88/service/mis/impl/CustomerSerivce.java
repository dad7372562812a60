/*
 * Copies customer records from the GTS2 data source into the local customer table and keeps
 * related tracker, relation and Redis activation data in step. Time-window syncs page through
 * source rows with saveList, passing each returned sync id into the next read, and saveCustomer
 * turns each row into a Customer and inserts it only when its customer number is not already
 * stored. Account-based syncs fetch rows for a comma-separated list of account numbers, save them,
 * then pull activation time and profit for the same numbers and write them to the table and to a
 * Redis hash. The rest are lookups and narrow updates keyed by customer number or phone.
 */
package com.cf88.service.mis.impl;

import com.cf88.model.enums.UserLevel;
import com.cf88.model.mysql.mis.po.Customer;
import com.cf88.service.base.RedisCacheService;
import com.cf88.service.base.SynDataService;
import com.cf88.service.base.SysConfigService;
import com.cf88.service.exception.CFException;
import com.cf88.service.mis.impl.syn.AbstractSynDataService;
import com.cf88.service.mis.impl.syn.SynData;
import com.cf88.service.mis.ini.InitService;
import com.cf88.service.mis.postgre.AcountInfoService;
import com.cf88.service.mis.postgre.GTS2DataService;
import com.cf88.service.mis.postgre.GtsDataChange;
import com.cf88.util.GlobalParamUtil;
import com.cf88.util.consts.CacheKey;
import com.cf88.util.date.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.BoundHashOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CustomerSerivce extends AbstractSynDataService<Customer> implements SynDataService {
	@Autowired
	GTS2DataService gTS2DataService;
	@Autowired
	SysConfigService sysConfigService;
	@Autowired
	CustomerRelationService customerRelationService;
	@Autowired
	RedisCacheService redisCacheService;
	@Autowired
	InitService initService;
	@Autowired
	TrackerService trackerService;
	@Autowired
	AcountInfoService acountInfoService;
	
	@Override
	public String getKey(){
		return "customer_number";
	}
	
	@Override
	@Transactional
	public int synData() {
		if(log.isDebugEnabled()){
			log.debug("用户数据同步开始时间...."+System.currentTimeMillis());
		}
		// The first version update must change at least one row for the sync to run; otherwise 0
		// is returned and nothing is read.
		if(sysConfigService.updateVersion(0, 1, 2)<=0){
			log.info("目前已经有线程在跑任务，直接跳出");
			return 0;
		}
		int total = saveSyn(60);
		// CFException is thrown from a method with no throws clause, so it is unchecked and
		// @Transactional rolls back everything saved in this run.
		if(sysConfigService.updateVersion(1, 0, 2)<=0){
			log.info("在更新版本时出现问题，事务回滚");
			throw new CFException("在更新版本时出现问题，回滚事务");
		}
		if(log.isDebugEnabled()){
			log.info("用户数据同步结束时间...."+System.currentTimeMillis());
		}
		return total;
	}

	public int saveSyn(int minutes) {
		// The window ends at the current time and starts the given minutes earlier; for 60 that is
		// 60*60*1000 = 3,600,000 ms back.
		long start =System.currentTimeMillis()-(minutes*60*1000);
		long	end = System.currentTimeMillis();
		saveSynCustomer(start,end);
		return 0;
	}

	/**
	 * Each pass hands the id returned by the previous pass back in as synId, and the loop stops
	 * once a zero or negative id comes back.
	 */
	public long saveSynCustomer(long start, long end) {
		long synId = 0;
		for (long i = 0; i < Long.MAX_VALUE; i++) {
			synId= saveSynCustomer(start, end, synId);
			if(synId<=0){
				break;
			}
		}
		return synId;
	}

	private  long  saveSynCustomer(long start, long end,long synId) {
		return saveList(new SynData<Customer>(){

			@Override
			public int saveAs(List<Map<?, ?>> source) {
				return saveCustomer(source);
			}

			@Override
			public List<Map<?, ?>> getSource(long id) {
				// Reads up to 50 source rows in the window, positioned by the synId captured from
				// the enclosing call.
				return gTS2DataService.getCustomerData(start,end,50,0,synId);
			}
			
		},synId);
	}

	/**
	 * Returns the number of rows inserted; relation and tracker updates run for every row,
	 * including ones already in the table.
	 */
	private int saveCustomer(List<Map<?, ?>> list) {
		int total = 0;
		Customer customer = null;
		for (Map<?, ?> map : list) {
			customer = new Customer();
			mapToEntity(map, customer);
			customerRelationService.saveRegRelation(customer.getMobile_phone(), customer.getCustomer_number(), false, customer.getAccount_level_code());
			trackerService.updateCustomerNoByPhone(customer);
			if(UserLevel.AGT.getName().equalsIgnoreCase(customer.getAccount_level_code())) {
				trackerService.updateUserLevelToAGT(customer.getCustomer_number());
			}
			// Customer rows are built from create_date, so each source row must carry one for
			// syndate and ctime to be set.
			customer.setSyndate(customer.getCreate_date().getTime());
			if (!hasIt(customer.getCustomer_number())) {
				customer.setCtime(customer.getCreate_date().getTime());
				if(StringUtils.isNotBlank(customer.getLast_login_time())) {
					// A last login time that does not parse in this pattern leaves logintime unset
					// rather than failing the row.
					Date logindate = DateUtil.string2Date(customer.getLast_login_time(), "yyyy-MM-dd HH:mm:ss");
					if(logindate != null) {
						customer.setLogintime(logindate.getTime());
					}
				}
				if(UserLevel.AGT.getName().equalsIgnoreCase(customer.getAccount_level_code())) {
					String levelType = trackerService.getAGTtype(customer.getCustomer_number()+"");
					// A missing AGT type is stored as an empty string.
					levelType = levelType==null?"":levelType;
					customer.setLevelType(levelType);
				}
				total += insert(customer);
				log.info("customer.number->{} added level->{}",customer.getCustomer_number(),customer.getAccount_level_code());
			} else {
				log.info("customer.number->{} has in db",customer.getCustomer_number());
			}
		}
		return total;
	}

	public long getByPhone(String phone) {
		JSONObject json = new JSONObject();
		json.put("mobile_phone", phone);
		// Returns 0 when no customer has this phone number.
		Map<?, ?> map = getOnlyOne(json, "customer_number");
		if (map == null) {
			return 0;
		}
		return GtsDataChange.obToLong(map.get("customer_number"),0);
	}
	
	public Map<?,?> getModelByPhone(String phone,String createDate) {
		JSONObject json = new JSONObject();
		json.put("mobile_phone", phone);
		// Picks the newest row for the phone created strictly before createDate; the value is
		// escaped because it is spliced into raw SQL text.
		json.put("complexCondition", " create_date< '"+escapeSqlLiteral(createDate)+"'");
		json.put("orderBy", "create_date desc");
		return getOnlyOne(json);
	}
	
	private static String escapeSqlLiteral(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so the backslashes added for quotes are not doubled again;
		// O'Neil becomes O''Neil.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	public Map<?,?> getModelByCusotmerNo(Long no) {
		JSONObject json = new JSONObject();
		json.put("customer_number", no);
		return getOnlyOne(json);
	}
	
	public int updateActive(long time,int  customerNumber,double amount,String account_status_code){
		JSONObject where = new JSONObject();
		where.put("customer_number", customerNumber);
		where.put("amount", 0);
		JSONObject update = new JSONObject();
		// Activation time and amount are written together and only for a positive time.
		if(time>0){
			update.put("activetime", time);
			update.put("amount", amount);
		}
		if (StringUtils.isNoneBlank(account_status_code)) {
			update.put("account_status_code", account_status_code);
		}
		// With no positive time and a blank status there is nothing to set, so 0 is returned
		// without touching the database.
		if(update.isEmpty()){
			return 0;
		}
		return updateByPram(update, where);
	}
	
	public String synCustomerDataByTime(Integer day) {
		if(day==null){
			// A null day is treated as 0.
			day = 0;
		}
		long start = DateUtil.getBoreDay(day).getTime().getTime();
		long	end = DateUtil.getBoreDay(day+1).getTime().getTime();
		saveSynCustomer(start,end);
		return "";
	}

	public String synCustomerDataByAcount(String acount) {
		List<Integer> acountList = getAcounts(acount);
		if(acountList!=null&&acountList.size()>0){
			List<Map<?,?>> listAcount = gTS2DataService.getCustomerDataByAcount(acountList);
			if(listAcount!=null&&listAcount.size()>0){
				saveCustomer(listAcount);
				// Collects customer numbers from the fetched rows, using 0 when a row's value
				// cannot be converted.
				List customerNumbers = listAcount.stream().map(new Function<Map<?,?>, Integer>() {
					@Override
					public Integer apply(Map<?,?> t) {
						return GtsDataChange.obToInt(t.get(getKey()),0);
					}
				}).collect(Collectors.toList());
				activeTime_Amount(customerNumbers);
				return "suc";
			}
			return acount+"=>not has acounts";
		}
		// Blank input and input with no usable account numbers both end here.
		return "acount has proplem";
	}

	public boolean hasCustomerNum(int num) {
		JSONObject json = new JSONObject();
		json.put("customer_number", num);
		List<Map<?,?>> cfCustomerList = getByParm(json, "customer_number","amount");
		if (cfCustomerList != null && cfCustomerList.size() > 0 ) {
			return true;
		}
		return false;
	}

	private List<Integer> getAcounts(String acount) {
		if(StringUtils.isBlank(acount)){
			return null;
		}
		// Only tokens made solely of digits that fit in an int are kept; toInt gives -1 on
		// overflow. For "12, 34,abc,,99999999999" the result is [12], since " 34" has a space.
		String[] array = acount.split(",");
		List<Integer>  list = new ArrayList<>();
		for (String string : array) {
			if(StringUtils.isBlank(string)){
				continue;
			}
			if(NumberUtils.isDigits(string) && NumberUtils.toInt(string, -1) >= 0){
				list.add(Integer.parseInt(string));
			}
		}
		return list;
	}

	public Object getCustomerFromGTS(String acount) {
		if(StringUtils.isBlank(acount)){
			return "acount has problem";
		}
		List<Integer> acountList = getAcounts(acount);
		if(acountList!=null&&acountList.size()>0){
			return gTS2DataService.getCustomerDataByAcount(acountList);
		}
		return "acount list has problem";
	}
	
	private void activeTime_Amount(List<Integer> customerNumbers) {
		if(customerNumbers==null||customerNumbers.size()<=0){
			return;
		}
		List<Map<?,?>> list = gTS2DataService.getCustomerActiveTimeByAcount(customerNumbers);
		// Each activation row updates the table first and then the Redis cache.
		if(list!=null&&!list.isEmpty()){
			for (Map<?, ?> map : list) {
				updateActive(map);
				actRedis(map);
			}
		}else {
			log.info("{}has no active",customerNumbers.toArray());
		}
	
	}

	private void actRedis(Map<?, ?> map) {
		long customerNumber = GtsDataChange.obToLong(map.get("customer_number"));
		// Rows without a positive customer number are skipped before any Redis key is built.
		if(customerNumber<=0){
			return;
		}
		String key = CacheKey.getActKey(customerNumber);
		RedisTemplate<String, Object> redisTemplate = redisCacheService.getRedisTemplate();
		BoundHashOperations<String, Object, Object> boundHashOps = redisTemplate.boundHashOps(key);
		String timeStr = GtsDataChange.obToString(map.get("activate_time"));
		if(StringUtils.isNoneBlank(timeStr)&&customerNumber>0){
			String levelCode = GtsDataChange.obToString(map.get("account_level_code"));
			if(UserLevel.AGT.getName().equalsIgnoreCase(levelCode)) {
				// For AGT customers the cached level is the tracker's AGT type instead of the raw
				// level code.
				levelCode = trackerService.getAGTtype(customerNumber+"");
				levelCode = levelCode==null?"":levelCode;
			}
			acountInfoService.actCache(boundHashOps, levelCode, DateUtil.parseDate(timeStr, "yyyy-MM-dd HH:mm:ss"), Double.valueOf(GtsDataChange.obToDouble(map.get("profit"))));
		}
	}

	public int updateActive(Map<?, ?> map){
		long time = 0;
		String timeStr = getFromMap(map, "activate_time");
		// A blank activation time leaves time at 0, so updateActive writes only the status.
		if(!StringUtils.isBlank(timeStr)){
			 time = DateUtil.parseDate(
					timeStr, "yyyy-MM-dd HH:mm:ss");
		}
		// customer_number and profit must be present and numeric; getFromMap gives "" for missing
		// values, which these parses reject with NumberFormatException.
		int customerNumber = Integer.parseInt(getFromMap(map, "customer_number"));
		double amount = Double.valueOf(getFromMap(map, "profit"));
		String account_status_code = GtsDataChange.obToString(map.get("account_status_code"));
		return updateActive(time, customerNumber, amount, account_status_code);
	}
	
	public String getFromMap(Map<?, ?> map, String key) {
		if (map == null) {
			return "";
		}
		Object ob = map.get(key);
		if (ob == null) {
			return "";
		}
		return ob.toString();
	}

	public int updateTracker(){
		int total = 0;
		// Each pass sets i*10 in GlobalParamUtil before reading 10 rows and stops at the first
		// empty read, returning the last value set.
		for (int i = 0; i < Integer.MAX_VALUE; i++) {
			total = i*10;
			GlobalParamUtil.setBaseParam(null, total+"", null);
			List<Map<?,?>> list = getByParm(null, new String[]{"customer_number","mobile_phone"},10);
			if (list!=null&&list.size()>0) {
				for (Map<?, ?> map : list) {
					// Every row must have non-null mobile_phone and customer_number, or toString
					// throws.
					String mobile_phone = map.get("mobile_phone").toString();
					String customer_number = map.get("customer_number").toString();
					trackerService.updateCustomerNoByPhone(mobile_phone,customer_number);
				}
			}else {
				break;
			}
		}
		return total;
	}

	public Map<?, ?> getNameAndPhone(long customer_number) {
		JSONObject json = new JSONObject();
		json.put("customer_number", customer_number);
		return getOnlyOne(json, "mobile_phone","chinese_name");
	}
	
	public Customer getCustomerByNo(long accountId) {
		JSONObject customer_json = new JSONObject();
		customer_json.put("customer_number", accountId);
		return getEntity(customer_json);
	}
	
	public Customer getCustomerByAcountOrPhone(int customerNumber,String phone) {
		return gTS2DataService.getCustomerByAcountOrPhone(customerNumber, phone);
	}

	public List<Map<?, ?>> limitDayNotActiveUser(long[] time, int page) {
		// Pages hold 10 rows; page 2 starts at offset 20.
		long offset = (page*10);
		JSONObject json = new JSONObject();
		// Selects customers with ctime in [time[0], time[1]) and activetime still 0.
		json.put("complexCondition", "ctime >="+time[0]+" and ctime<"+time[1]);
		json.put("activetime", 0);
		return this.getByParm(json, new String[]{"customer_number","mobile_phone","is_demo","account_level_code"},offset ,10);
	}

	public int updateLastLoginTime(long customer_number, long lastLoginTime) {
		JSONObject update = new JSONObject();
		update.put("logintime", lastLoginTime);
		JSONObject where = new JSONObject();
		where.put("customer_number", customer_number);
		return updateByPram(update, where);
	}
	
	public Map<?, ?> getDataByAccount(String account){
		JSONObject where = new JSONObject();
		where.put("customer_number", account);
		return getOnlyOne(where);
	}
}
