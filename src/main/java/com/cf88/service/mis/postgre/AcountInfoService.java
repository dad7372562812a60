/*
 * Pulls customers activated in roughly the last 20 hours from the GTS source in pages of 20. For
 * each customer not yet marked in Redis, it pushes the activation into the relation, customer,
 * tracker and active-user services, then caches the level, activation time and profit in a Redis
 * hash. synData delegates to recommendedActive, which runs the paging loop and hands each page to
 * synAccountData; actCache writes the hash fields. The Redis key from CacheKey.getActKey is the
 * shared "already processed" marker, so while that key exists later runs only log the customer.
 * The returned count is the number of customers newly processed across all pages.
 */
package com.cf88.service.mis.postgre;

import com.cf88.service.base.RedisCacheService;
import com.cf88.service.base.SynDataService;
import com.cf88.service.base.SysConfigService;
import com.cf88.service.mis.impl.ClientRecommendService;
import com.cf88.service.mis.impl.CustomerRelationService;
import com.cf88.service.mis.impl.CustomerSerivce;
import com.cf88.service.mis.impl.TrackerService;
import com.cf88.service.mis.increment.TracterActiveUserService;
import com.cf88.service.mis.ini.InitService;
import com.cf88.util.consts.CacheKey;
import com.cf88.util.date.DateUtil;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.BoundHashOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class AcountInfoService implements SynDataService {
	public Logger log = LogManager.getLogger(this.getClass());
	@Autowired
	GTS2DataService gTS2DataService;
	@Autowired
	CustomerRelationService customerRelationService;
	@Autowired
	ClientRecommendService clientRecommendService;
	@Autowired
	SysConfigService sysConfigService;
	@Autowired
	RedisCacheService redisCacheService;
	@Autowired
	InitService initService;
	@Autowired
	CustomerSerivce customerSerivce;
	@Autowired
	TracterActiveUserService tracterActiveUserService;
	@Autowired
	private TrackerService trackerService;

	@Override
	public int synData() {
		// Reports how many customers were newly processed in this run, as counted by
		// recommendedActive.
		return recommendedActive();
	}

	/**
	 * 同步被推荐的活跃客户信息
	 */
	public int recommendedActive() {
		// One template is fetched once and reused for every page, for both the existence checks
		// and the hash writes.
		RedisTemplate<String, Object> redisTemplate = redisCacheService.getRedisTemplate();
		List<Map<?, ?>> acountInfoList = null;
		int total = 0;
		int pageSize = 20;
		for (int i = 0; i < Integer.MAX_VALUE; i++) {
			// The offset grows by one page per iteration: i=0 reads rows 0-19 and i=1 reads rows
			// 20-39. The loop ends on an empty or short page, not on the counter bound.
			long offset = pageSize * i;
			// 获取20小时以内的客户ActiveTime数据
			acountInfoList = gTS2DataService.getCustomerActiveTime(offset, pageSize);
			if (acountInfoList == null || acountInfoList.size() <= 0) {
				break;
			}
			// Only newly processed customers add to total; rows whose key already exists add
			// nothing.
			total += synAccountData(redisTemplate, acountInfoList);
			// 如果数据量不足一页则结束
			if (acountInfoList.size() < pageSize) {
				break;
			}
		}
		return total;
	}

	/**
	 * Processes one page row by row and returns how many rows were new. Each row must carry
	 * customer_number, profit and activate_time; a missing value makes toString throw, which
	 * aborts the rest of the run. Customers already cached are collected in sb only for the log
	 * line.
	 */
	private int synAccountData(RedisTemplate<String, Object> redisTemplate, List<Map<?, ?>> acountInfoList) {
		int total = 0;
		StringBuffer sb = new StringBuffer();
		for (Map<?, ?> map : acountInfoList) {
			long customer_number = Long.valueOf(map.get("customer_number").toString());
			String key = CacheKey.getActKey(customer_number);
			// 已经激活的就不会处理了
			if (!redisTemplate.hasKey(key)) {
				double profit = Double.valueOf(map.get("profit").toString());
				// activate_time must match yyyy-MM-dd HH:mm:ss; the parsed milliseconds feed both
				// the trade-data update and the cache entry.
				long actime = DateUtil.parseDate(map.get("activate_time").toString(), "yyyy-MM-dd HH:mm:ss");
				customerRelationService.updateTradeData(customer_number, actime, 0, profit);
				customerSerivce.updateActive(map);
				// 更新客户的激活时间
				trackerService.updateActTime(map.get("customer_number").toString(), map.get("activate_time").toString());
				log.info("key :{}; map:{}", key, JSONObject.fromObject(map));
				String userLevel = (String) map.get("account_level_code");
				// The hash is written only after the service updates succeed, so an exception in
				// any of them leaves the key absent and the customer is picked up again on the
				// next run.
				BoundHashOperations<String, Object, Object> hashOperations = redisTemplate.boundHashOps(key);
				actCache(hashOperations, userLevel, actime, profit);
				total++;

				// Runs after the key has been written, so if this call throws, the customer is
				// treated as already activated on later runs.
				tracterActiveUserService.nowActived(map);
			} else {
				sb.append(customer_number).append(",");
			}
		}

		// Logged once per page with the skipped customer numbers joined by commas, including a
		// trailing comma; the list is empty when every row was new.
		log.info("[{}] arealdy activeed ", sb.toString());
		return total;
	}



	/**
	 * Stores the account level, the activation time in epoch milliseconds and the profit under
	 * these fixed field names in the customer's activation hash.
	 */
	public void actCache(BoundHashOperations<String, Object, Object> hashOperations, String userLevel, long actime,
			double profit) {
		hashOperations.put("customer:lelve", userLevel);
		hashOperations.put("cretetime", actime);
		hashOperations.put("profit", profit);
	}
}
