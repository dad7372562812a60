/*
 * Builds the app home feed and the daily finance calendar from Redis, refilling Redis from the
 * news, flash-news and CMS services when it is empty. multipleTop4 keeps one Redis hash under
 * CacheKey.MULTIPLE_TOP4 whose fields "1" to "4" each hold one JSON item (calendar, flash, news,
 * comment); the four cache methods write those fields, and getTopicType reshapes each stored value
 * for the client. getCmsFinanceData reads a per-day hash of calendar parts, falls back to the CMS
 * calendar API through getFinaceFromApi only when nothing was cached, and ifContainKeys makes sure
 * all three calendar keys are present.
 */
package com.cf88.service.m.impl;

import com.cf88.service.base.RedisCacheService;
import com.cf88.util.consts.CacheKey;
import com.cf88.util.date.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.PropertyFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.BoundHashOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

/**
 * APP 新闻接口(包括日历、快讯、新闻、评论)
 *
 */
@Service
public class NewsForAppService {

	public Logger log = LogManager.getLogger(this.getClass());
	@Autowired
	NewsCmsService newsCmsService;
	@Autowired
	NewsFlashService newsFlashService;
	@Autowired
	RedisCacheService redisCacheService;

	/**
	 * 从redis中获取首页中的日历、快讯、新闻、评论数据(每类一条)
	 *
	 * @param flush 为true时重新缓存
	 * @return 列表Map 数据
	 */
	public List<Map<String, Object>> multipleTop4(boolean flush) {
		// One bound hash serves both the read and the refill, so the values read after refilling
		// reflect the fields just written.
		BoundHashOperations<String, String, Object> hashOperations = redisCacheService.getRedisTemplate()
				.boundHashOps(CacheKey.MULTIPLE_TOP4);
		List<Object> list = hashOperations.values();
		// Refills when the hash is missing or empty, or on a forced flush; a source that returns
		// no data writes nothing, so on a flush its previous field stays in the hash.
		if (list == null || list.size() <= 0 || flush) {
			cacheFinanceDataOneTopic(hashOperations);//缓存日历-只用当天财经数据的第一条
			cacheFlashNewOneTopic(hashOperations);  //缓存快讯-只用第一条
			cacheNewsOneTopic(hashOperations);  //缓存新闻-只用第一条
			cachePLNewsOneTopic(hashOperations);  //缓存评论-只用第一条
			list = hashOperations.values();
		}
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Object object : list) {
            // Stored values are either JSONObjects (types 2 to 4) or JSON strings (type 1);
            // toString puts both into the same text form before parsing.
            JSONObject json = JSONObject.fromObject(object.toString());
            Map<String,Object> mapResult = getTopicType(json);
            if(mapResult != null){
            	result.add(mapResult);
			}
        }
        return result;
	}

	/**
	 * 对从redis取出的对象做处理，增加类型名称，并移除apptype字段
	 *
	 * @param json the JSON object
	 * @return 转换后的Map<String,Object>
	 */
	private Map<String,Object> getTopicType(JSONObject json){
		Map<String,Object> map = new HashMap<String, Object>();
		if(json == null){
			return null;
		}
		// optString turns the integer 1 stored by cacheFinanceDataOneTopic into "1", so all four
		// types match the checks below; an unknown or missing type gets no appTypeName.
		String apptype = json.optString("apptype","");
		map.put("appType",apptype);
		// apptype is removed from the payload because it is already returned as appType beside it.
		json.discard("apptype");
		if(apptype.equals("1")){
			map.put("appTypeName","日历");
		}else if(apptype.equals("2")){
			map.put("appTypeName","快讯");
		}else if(apptype.equals("3")){
			map.put("appTypeName","新闻");
		}else if(apptype.equals("4")){
			map.put("appTypeName","评论");
		}
		map.put("data",json);
		return map;
	}
	
	/**
	 * 根据不同类别，缓存对应新闻列表的第一条到redis
	 *
	 * @param hashOperations the redis HASH 操作类
	 * @param news the 新闻列表
	 * @param type the 类型(2快讯,3新闻,4评论,1日历)
	 */
	private void cacheNewsOneTopic(BoundHashOperations<String, String,Object> hashOperations,Object news,String type ){
		if (news != null) {
			// Only the first element is used, because of the break below; an empty list writes
			// nothing, and a non-List value would fail the cast.
			for (Object object : (List) news) {
				HashMap item = (HashMap) object;
				if (item.containsKey("ctime")) {
					Object ctime = item.get("ctime");
					if (ctime instanceof Date) {
						// Dates become epoch milliseconds so the cached JSON holds a plain number
						// rather than a serialized Date object.
						item.put("ctime", ((Date) ctime).getTime());
					}
				}
				item.put("apptype", type);
				JsonConfig jsonConfig = new JsonConfig();
				//去除值为null的key
				jsonConfig.setJsonPropertyFilter(new PropertyFilter() {
					@Override
					public boolean apply(Object obj, String key, Object value) {
						return value == null;
					}
				});
				// The hash field is the type code itself, so each call replaces the previous item
				// of the same type.
				hashOperations.put(type,JSONObject.fromObject(item,jsonConfig));
				break;
			}
		}
	}

	/**
	 * 缓存评论数据,只缓存第一条
	 *
	 * @param hashOperations the redis HASH 操作类
	 */
	public void cachePLNewsOneTopic(BoundHashOperations<String, String,Object> hashOperations){
		// Comments come from newsCmsService.cacheTodayNews with argument 1 and news with argument
		// 2; both calls pass false.
		cacheNewsOneTopic(hashOperations,newsCmsService.cacheTodayNews(1,false),"4");
	}

	/**
	 * 缓存新闻数据
	 *
	 * @param hashOperations the redis HASH 操作类
	 */
	public void cacheNewsOneTopic(BoundHashOperations<String, String,Object> hashOperations){
		cacheNewsOneTopic(hashOperations,newsCmsService.cacheTodayNews(2,false),"3");
	}

	/**
	 * 缓存快讯数据
	 *
	 * @param hashOperations the redis HASH 操作类
	 */
	public void cacheFlashNewOneTopic(BoundHashOperations<String, String,Object> hashOperations){
		cacheNewsOneTopic(hashOperations,newsFlashService.cacheTops(),"2");
	}

	/**
	 * 缓存日历数据
	 *
	 * @param hashOperations the redis HASH 操作类
	 */
	public void cacheFinanceDataOneTopic(BoundHashOperations<String, String,Object> hashOperations){
		// Only today's calendar is used, formatted as yyyy-MM-dd for the CMS call.
		String releaseTime = DateUtil.date2String(new Date(),"yyyy-MM-dd");
		Object finance = newsCmsService.getCmsFinanceData(null,releaseTime,null, null, null, 4);
		if (finance != null){
			JSONObject json =  JSONObject.fromObject(finance.toString());
			if(json !=null){
				json = json.getJSONObject("data");
				if(json != null){
					JSONArray financeData = json.getJSONArray("financeData");
					if(financeData != null && financeData.size() > 0){
						// The first financeData entry is cached as a string with apptype 1, unlike
						// the other types, which are stored as JSONObjects.
						json = (JSONObject)financeData.get(0);
						json.put("apptype",1);
						log.info("cache Finance for one[{}]",financeData.size());
						hashOperations.put("1",json.toString());
					}
				}
			}
		}
	}
	
	/**
	 * 获取日期日历数据，优先从redis读取，都没有时从财经日历接口中获取
	 *
	 * @param releaseTime 日期，如果为空或者为0，默认为当前时间
	 * @return the 日历数据,包括财经事件,财经假期,财经数据
	 */
	public Map<String, Object> getCmsFinanceData(Long releaseTime) {
		String releaseDay = null;
		// A null or 0 timestamp means today; any other value is taken as a time passed to
		// DateUtil.getCalendar.
		if (releaseTime == null || releaseTime == 0) {
			releaseDay = DateUtil.date2String(new Date(),"yyyy-MM-dd");
		} else {
			releaseDay = DateUtil.date2String(DateUtil.getCalendar(releaseTime).getTime(),"yyyy-MM-dd");
		}
		Map<String, Object> map = new HashMap<String, Object>();
		RedisTemplate<String, Object> redisTemplate = redisCacheService.getRedisTemplate();
		// The hash key is the day with hyphens removed, so a yyyy-MM-dd day gives eight digits
		// after "finance:calender:".
		BoundHashOperations<String, Object, Object> boundHashOperations = redisTemplate.boundHashOps("finance:calender:"+releaseDay.replace("-", ""));
		// Fields 1, 2 and 3 are asked for as Integer keys; absent fields come back as null entries
		// and are skipped.
		List<Object> result = boundHashOperations.multiGet(Arrays.asList(new Object[]{1, 2, 3}));
		if (result != null && result.size() > 0) {
			for (Object object : result) {
				if (null == object) {
					continue;
				}
				JSONObject json = JSONObject.fromObject(object.toString());
				// Parts from later fields overwrite the same key taken from earlier ones, so field
				// 3 wins over fields 1 and 2.
				if(json.containsKey("data")){
					JSONObject data = json.getJSONObject("data");
					if(data.containsKey("financeEvent")){
						map.put("financeEvent", data.get("financeEvent"));
					}
					if(data.containsKey("financeVacation")){
						map.put("financeVacation", data.get("financeVacation"));
					}
					if(data.containsKey("financeData")){
						map.put("financeData", data.get("financeData"));
					}
				}
			}
			// Only this branch applies the API fallback and the empty-array defaults; when
			// multiGet returns null or an empty list, the empty map is returned as it is.
			return getFinaceFromApi(map,releaseDay);
		}
		return map;
	}

	/**
	 * 从CMS接口获取日历数据
	 *
	 * @param map the map
	 * @param releaseDay the release day
	 * @return the map
	 */
	private Map<String,Object> getFinaceFromApi(Map<String,Object> map,String releaseDay){
		// The API is called only when no cached part was found, so a partial cache is never mixed
		// with API data.
		if(map.isEmpty()){
			ResponseEntity<String> responseEntity = newsCmsService.getFinaceFromUrl(releaseDay,null,1,null,null);
			if (responseEntity.getStatusCodeValue() == 200) {
				com.alibaba.fastjson.JSONObject json = (com.alibaba.fastjson.JSONObject)com.alibaba.fastjson.JSONObject.parse(responseEntity.getBody());
				// Fields are copied only on HTTP 200 with result 0; otherwise the map stays empty
				// and ifContainKeys fills all three keys with empty arrays.
				if(json.getInteger("result") == 0){
					com.alibaba.fastjson.JSONObject data = json.getJSONObject("data");
					map.put("financeEvent",data.get("financeEvent"));
					map.put("financeVacation",data.get("financeVacation"));
					map.put("financeData",data.get("financeData"));
				}
			}
		}
		return ifContainKeys(map);
	}

	/**
	 * 判断是否包括日历2级字段，如果不包括则默认设置为空
	 * @param map the map
	 * @return 日历数据
	 */
	private Map<String,Object> ifContainKeys(Map<String,Object> map){
		if (!map.containsKey("financeEvent")) {
			map.put("financeEvent", new Object[]{});
		}
		if (!map.containsKey("financeVacation")) {
			map.put("financeVacation", new Object[]{});
		}
		if(!map.containsKey("financeData")){
			map.put("financeData", new Object[]{});
		}
		return map;
	}
	
}
