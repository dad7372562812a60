/*
 * Serves finance-calendar data and news lists from Redis hashes. On a miss it fetches from a
 * remote HTTP API, from SynCMSNewsService or from the MySQL table behind MysqlDao, then writes the
 * result back with an expiry. getCmsFinanceData fills in defaults and hands off to cacheFinance.
 * cacheFinance tries today's trimmed entry, then the per-day hash field for dataType, then
 * getFinaceFromUrl, and stores only successful, unfiltered responses for days near today.
 * queryHxNewsList builds a query from needKeyword and adds an image path to each row, and
 * cacheTodayNews caches that list per day and type. The class also formats article content and
 * finds an article's neighbours by its no value.
 */
package com.cf88.service.m.impl;

import com.alibaba.fastjson.JSONObject;
import com.cf88.model.mysql.m.po.HXNews;
import com.cf88.service.base.MysqlDao;
import com.cf88.service.base.RedisCacheService;
import com.cf88.util.date.DateUtil;
import com.cf88.util.http.CFDomainUtil;
import com.cf88.util.http.ResetTemplateUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.HashOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
public class NewsCmsService extends MysqlDao<HXNews> {
	@Autowired
	RedisCacheService redisCacheService;
	@Autowired
	SynCMSNewsService synCMSNewsService;
	@Autowired
	NewsFlashService  newsFlashService;
	/**
	 * Used by getNearData: it caps the count taken backward from the current entry, and it is the
	 * minimum count taken from the start otherwise.
	 */
	int limitsize = 4;

	/**
	 * type 1财经日历 2经济数据 3假期事件
	 * */
	public Object getCmsFinanceData(Integer dataType,String releaseTime,Integer dataTypeCon,
								String country,String level,Integer size){
		// A null type or a type outside 0..3 becomes 1, so 5 becomes 1 while 0 passes through.
		if (dataType == null || dataType > 3 || dataType < 0) dataType = 1;
		if (dataTypeCon == null) dataTypeCon = 1;
		if(StringUtils.isBlank(releaseTime)){
			// Today is written with dashes, the form that the cache key and isIn7Days strip.
			releaseTime = DateUtil.date2String(new Date(), "yyyy-MM-dd");
		}
		return cacheFinance(dataType, releaseTime, dataTypeCon, country, level, false,size);
	}

	/**
	 * 默认不刷新 查询cache
	 * flush：是否是更新cache
	 * size : 今天缓存的条数
	 * */
	public Object cacheFinance(Integer dataType,String releaseTime,Integer dataTypeCon,
							String country,String level,boolean flush,Integer size){
		String key = null;
		RedisTemplate<String, Object> redisTemplate = redisCacheService.getRedisTemplate();
		// Hash fields are the Integer dataType itself, so reads and writes must use the same field
		// type.
		HashOperations<String , Object,Object> hashOperations = redisTemplate.opsForHash();
		// The trimmed list is only read when a size is given for dataType 1 without flush, and only
		// for today's releaseTime: its key depends only on today's date.
		if(size!=null && dataType==1 && !flush && DateUtil.date2String(new Date(), "yyyy-MM-dd").equals(releaseTime)){
			key = getLimitCjrlKey();
			Object ob = hashOperations.get(key , dataType);
			if(ob != null){
				return JSONObject.parse(ob.toString());
			}
		}
		// A releaseTime of yyyy-MM-dd becomes finance:calender:yyyyMMdd, one hash per day with one
		// field per dataType.
		key = "finance:calender:" + releaseTime.replace("-","");
		// Flush, or a query with both country and level set, skips the cached copy and always goes
		// to the API.
		if(!fromUrl(country,level) && !flush){
			Object ob = hashOperations.get(key , dataType);
			if(ob != null){
				return JSONObject.parse(ob.toString());
			}
		}
		// Reached on a cache miss, on flush or for a filtered query; an exception from the HTTP
		// call propagates to the caller.
		ResponseEntity<String> responseEntity = getFinaceFromUrl(releaseTime,
				dataType,dataTypeCon,country,level);
		// Any other status returns the body as a plain string and stores nothing.
		if(responseEntity.getStatusCodeValue()==200){
			String body = responseEntity.getBody();
			
			// Days outside the window are returned parsed but are never cached.
			if (!isIn7Days(releaseTime)) {
				return JSONObject.parse(body);
			}
			
			JSONObject json=(JSONObject) JSONObject.parse(body);
			// Only a response whose result is 0 is stored. Filtered responses are never stored: the
			// key holds the unfiltered result.
			if(json.getInteger("result")==0 && !fromUrl(country,level)){
				hashOperations.put(key, dataType, body);
				 // The expiry is set only when the key has none yet, so later puts do not extend
				 // it and the whole hash lapses three days after its first write.
				 if( redisTemplate.getExpire(key)<=0){
					 redisTemplate.expire(key, 3, TimeUnit.DAYS);
				 }
				//只缓存今天的指定长度
				if(size != null && dataType==1){
					String now = DateUtil.date2String(new Date(), "yyyy-MM-dd");
					if(now.equals(releaseTime)){
						
						if (log.isDebugEnabled()) {
							log.debug("cache finacel  size[{}] date[{}] dataType[1]",size,now);
						}
						// Writes the trimmed copy under today's :limit key, which the first branch
						// reads on later calls that give a size.
						limitCacheCjrl(size, dataType, body, hashOperations, redisTemplate);
					}
				}
			}
			return json;
		}
		return responseEntity.getBody();
	}
	public ResponseEntity<String> getFinaceFromUrl(String releaseTime, Integer dataType,
			Integer dataTypeCon, String country, String level) {
		String url = "http://finance-api.example/api/zxFinanceData/list?";
		url = url + "releaseTime="+releaseTime;
		if(dataType != null) url = url + "&dataType="+dataType;
		if(dataTypeCon != null) url = url + "&dataTypeCon="+dataTypeCon;
		
		if(StringUtils.isNotBlank(country)) url = url + "&country="+country;
		if(StringUtils.isNotBlank(level)) url = url + "&level="+level;
		
		return ResetTemplateUtils.getInstance().getRestTemplate().getForEntity(url , String.class);
	}

	/**
	 * 判断传过来的时间戳是不是在合理的范围内
	 * @param releaseTime
	 * @return
	 */
	public boolean isIn7Days(String releaseTime) {
		// A releaseTime that is no yyyyMMdd day once the dashes are gone is out of the window.
		Date release = DateUtil.string2Date(releaseTime.replaceAll("-", ""), "yyyyMMdd");
		if (release == null) {
			return false;
		}
		// Milliseconds from DateUtil.getStartTime of now to the parsed release day, divided by
		// 86,400,000 and rounded to whole days, so an hour's offset still rounds to the same day.
		long left = Math.round((release.getTime() - DateUtil.getStartTime(System.currentTimeMillis()).getTime()) / 86400000.0);
		// Accepts release days from 3 before today to 5 after, counted in days, so today 20240130
		// against 20240202 gives left 3, which is accepted.
		if (left < 6 && left >= -3) {
			return true;
		}
		return false;
	}
	
	/**
	 * 今天限定长度缓存使用的key
	 * @return
	 * */
	private String getLimitCjrlKey() {
		// There is one key per calendar day, so a trimmed list written on an earlier day is never
		// read today.
		return "finance:calender:" + DateUtil.date2String(new Date(), "yyyyMMdd") + ":limit";
	}

	/**
	 * Rebuilds the body as {"data":{"financeData":[...]}} holding only the entries picked by
	 * getNearData.
	 */
	private void limitCacheCjrl(int size, Integer dataType, String body,
			HashOperations<String, Object, Object> hashOperations, RedisTemplate<String, Object> redisTemplate) {
		String key = getLimitCjrlKey();
		net.sf.json.JSONObject limitJson = net.sf.json.JSONObject.fromObject(body);
		JSONArray limitJsonArray = limitJson.getJSONObject("data").getJSONArray("financeData");
		net.sf.json.JSONObject resultJson = new net.sf.json.JSONObject();
		resultJson.put("financeData", getNearData(size, limitJsonArray));
		// Clearing drops every other top-level field, including result, so the stored trimmed copy
		// holds only data.
		limitJson.clear();
		limitJson.put("data", resultJson);
		hashOperations.put(key, dataType, limitJson.toString());
		if(redisTemplate.getExpire(key)<=0){//未设置过期时间时，3天后过期
			 redisTemplate.expire(key, 3, TimeUnit.DAYS);
		 }
	}

	private JSONArray getNearData(int size, JSONArray limitJsonArray) {
		JSONArray result = new JSONArray();
		// The current time as an HHmmss number, so 09:30:00 gives 93000.
		long now = Long.valueOf(DateUtil.date2String(new Date(), "HHmmss"));
		int index = 0;
		// When the loop ends, index is the first entry at or after now, or the last entry if none
		// is; an empty array leaves it at 0.
		for(int i=0; i<limitJsonArray.size(); i++){
			net.sf.json.JSONObject near = (net.sf.json.JSONObject) limitJsonArray.get(i);
			// Time strings lose their colons so they compare as numbers, and a missing time counts
			// as 0.
			long time = Long.valueOf(near.optString("time","0").replace(":", ""));
			if(time >= now){
				index = i;
				break;
			}
			index = i;
		}
		//优先展示当前时间之前的数据
		if(index >= limitsize){
			for(int i=index; i>=0; i--){
				if(result.size() >= limitsize) break;
				result.add(limitJsonArray.get(i));
			}
		}else{
			// Otherwise it takes the first max(size, limitsize) entries, capped by the array
			// length, so a size of 2 over 10 entries takes the first 4.
			size = (size < limitsize)?limitsize:size;
			int length = (limitJsonArray.size()>=size)?size:limitJsonArray.size();
			for(int i=0; i<length; i++){
				result.add(limitJsonArray.get(i));
			}
		}
		
		return result;
	}

	/**
	 * Fills the cache from SynCMSNewsService instead of the HTTP API, writing all three categories
	 * in one pass under the same per-day key with a one-day expiry.
	 */
	public Object cacheFinanceCMS(Integer dataType,String releaseTime,Integer dataTypeCon,
			String country,String level,boolean flush,Integer size){
		RedisTemplate<String, Object> redisTemplate = redisCacheService.getRedisTemplate();
		HashOperations<String , Object,Object> hashOperations = redisTemplate.opsForHash();
		String key = "finance:calender:" + releaseTime.replace("-","");
		if(!fromUrl(country,level) && !flush){
			Object ob = hashOperations.get(key , dataType);
			if(ob != null){
				return JSONObject.parse(ob.toString());
			}
		}
		// Gives null when nothing was fetched, which skips caching and is returned as is.
		net.sf.json.JSONObject json = synCMSNewsService.getFinalce(releaseTime,country,level);
		if(json != null && !fromUrl(country,level)){
			//把三大类缓存下
			cacheKey(1 , key, json, hashOperations);
			cacheKey(2 , key, json, hashOperations);
			cacheKey(3 , key, json, hashOperations);
			 if( redisTemplate.getExpire(key)<=0){
				 redisTemplate.expire(key, 1, TimeUnit.DAYS);
			 }
			// The value is re-read from the hash just written and returned as a net.sf JSONObject,
			// whereas a cache hit returns a fastjson object.
			Object result = hashOperations.get(key , dataType);
			if(result==null) return null;
			return net.sf.json.JSONObject.fromObject(result.toString());
		}
		// Returns the whole fetched object with all categories (filtered ones are not cached), or
		// null when nothing was fetched.
		return json;
	}
	
	private void cacheKey(int type ,String key ,net.sf.json.JSONObject data,
			HashOperations<String , Object,Object> hashOperations){
		// Each stored field holds {"data":{...}} with only its own category's member.
		data = financeByType(type, data);
		hashOperations.put(key , type, data.toString());
	}
	
	/**
	 * A type other than 1 to 3 yields {"data":{}}.
	 */
	private net.sf.json.JSONObject financeByType(int type,net.sf.json.JSONObject json){
		net.sf.json.JSONObject data = new net.sf.json.JSONObject();
		if(type==1){
			data.put("financeData", json.get("financeData"));
		}
		if(type==2){
			data.put("financeEvent", json.get("financeEvent"));
		}
		if(type==3){
			data.put("financeVacation", json.get("financeVacation"));
		}
		net.sf.json.JSONObject result = new net.sf.json.JSONObject();
		result.put("data", data);
		return result;
	}
	
	
	private boolean fromUrl(String country, String level) {
		// True only when both are non-blank; with just one set, the cache is read and written as
		// if no filter were given.
		return StringUtils.isNoneBlank(country)&&StringUtils.isNoneBlank(level);
	}

	/**
	 * type 1 创富-专家评论-   2创富-专家评论-外汇 3创富-专家评论-贵金属 4创富-专家评论-原油 5创富-专家评论-指数 6虚拟货币
	 * */
	public String needKeyword(String keywordType){
		String keyword ="";
		// A null or non-numeric keywordType, or a number that getRealKeyword does not list, gives
		// an empty keyword.
		if (NumberUtils.isNumber(keywordType)) {
			int type = Integer.parseInt(keywordType);
			keyword = getRealKeyword(type);
		}
		return keyword;
	}
	
	/**
	 * Returns an SQL condition fragment used as complexCondition: type 1 matches either phrase by
	 * regexp, and types 2 to 6 match a substring with like.
	 */
	public String getRealKeyword(int type){
		String keyword ="";
		if (type == 1) {
			keyword = "keyword regexp'创富-专家评论-|专家评论'";
		} else if (type == 2) {
			keyword = "keyword like '%创富-专家评论-外汇%'";
		} else if (type == 3) {
			keyword = "keyword like '%创富-专家评论-贵金属%'";
		} else if (type == 4) {
			keyword = "keyword like '%创富-专家评论-原油%'";
		} else if(type==5) {
			keyword=  "keyword like '%创富-专家评论-指数%'";
		}else if(type==6){
			keyword ="keyword like '%创富-专家评论-虚拟货币%'";
		}
		return keyword;
	}
	
	/**
	 * The keyword argument is a type code for needKeyword, not text, and an empty result adds no
	 * condition.
	 */
	public List<Map<?, ?>> queryHxNewsList(int type, int perPageTotal, String keyword,HttpServletRequest request) {
		net.sf.json.JSONObject json = new net.sf.json.JSONObject();
		json.put("orderBy", "ctime desc");
		json.put("division_category_id", type);
		json.put("visibility", 1);
		json.put("status", 1);
		keyword = needKeyword(keyword);
		if (!StringUtils.isBlank(keyword)) {
			json.put("complexCondition", keyword);
		}
		// A page size of zero or less becomes 10.
		if (perPageTotal <= 0) perPageTotal = 10;
		List<Map<?, ?>> list = getByParm(json, new String[] { "title", "ctime", "id", "tag" ,"keyword"}, perPageTotal);
		if(list!= null &&list.size()>0){
			for (Object object : list) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) object;
				String tag = (String) map.get("tag");
				// The id is parsed from its string form to choose the image.
				map.put("image",getShortImg(tag, Integer.parseInt(map.get("id").toString()), type,request));
			}
			return list;
		}
		return list;
	}
	
	public String getShortImg(String tag, int id, int type,HttpServletRequest request) {
		String path = "/source/public/info/";
		if(request!=null){
			// With a request, the path is prefixed with the image domain; without one it stays
			// relative.
			path = CFDomainUtil.getIMGUrl(request)+path;
		}
		String img = "forex_15,gold_11,oil_10,stock_10";
		// For one of the four listed tags, the file is id modulo that tag's count: tag gold with
		// id 25 gives gold/1.jpg.
		if (!StringUtils.isBlank(tag) && img.contains(tag + "_")) {
			int index = 0;
			if ("forex".equals(tag)) {
				index = id % 16;
			} else if ("gold".equals(tag)) {
				index = id % 12;
			} else if ("oil".equals(tag)) {
				index = id % 11;
			} else if ("stock".equals(tag)) {
				index = id % 11;
			}
			return path + tag + "/" + index + ".jpg";
		}
		// Without a listed tag, type 2 uses small/(id mod 120).png, so id 250 gives small/10.png,
		// and other types use other/(id mod 38).jpg.
		if (type == 2){
			return  path+"small/"+ id%120+".png";
		}
		return  path+"other/"+id%38+".jpg";
	}

	/**
	 * 今天的 新闻列表
	 * */
	public Object cacheTodayNews(int type,boolean flush){
		RedisTemplate<String, Object> redisTemplate = redisCacheService.getRedisTemplate();
		HashOperations<String , Object,Object> hashOperations = redisTemplate.opsForHash();
		// One hash per day, with dashes kept in the date, and one field per news type.
		String key = "news:calender:" + DateUtil.date2String(new Date(), "yyyy-MM-dd");
		Object ob = hashOperations.get(key , type);
		if(!flush && ob != null){
			return ob;
		}
		
		// Eight rows with no keyword and no request, so the image paths stay relative.
		List<Map<?, ?>> list = queryHxNewsList(type, 8, "",null);
		if(list != null && list.size()>0){
			hashOperations.put(key, type, list);
			if(redisTemplate.getExpire(key) <= 0){
				 redisTemplate.expire(key, 1, TimeUnit.DAYS);
			 }
			
		}
		// Re-read from Redis, so an empty query returns whatever was cached before, or null.
		return hashOperations.get(key , type);
	}
	
	public Object getPLList(boolean flush){
		return cacheTodayNews(1, flush);
	}
	
	public Object getWorldNews(boolean flush){
		return cacheTodayNews(2, flush);
	}
	
	public HXNews queryById(int id){
		Map<?, ?> map =  getById(id);
		if(map==null) return null;
		HXNews hxnew = new HXNews();
		mapToEntity(map, hxnew);
		return hxnew;
	}
	
	/**
	 * 页面展示的格式化
	 * */
	public HXNews forMartNews(HXNews news){
		if(news==null) return null;
		// Each run of four or more whitespace characters becomes a line break followed by a
		// four-space indent, and a leading break is then removed.
		news.setContent(news.getContent().replaceAll("(\\s){4,}", "<br />&nbsp;&nbsp;&nbsp;&nbsp;"));
		if(news.getContent().startsWith("<br />")){
			news.setContent(	news.getContent().replaceFirst("<br />", ""));
		}
		
		// Content that does not start with a space or <p> gets the indent prepended, and a leading
		// <p> gets the indent just inside it.
		if(!news.getContent().startsWith(" ") && !news.getContent().startsWith("<p>")){
			news.setContent("&nbsp;&nbsp;&nbsp;&nbsp;" + news.getContent());
		}
		if(news.getContent().startsWith("<p>")){
			news.setContent(news.getContent().replaceFirst("<p>", "<p>&nbsp;&nbsp;&nbsp;&nbsp;"));
		}
		return news;
	}

	/**
	 * 上一篇 ，下一篇
	 * */
	public HXNews getNext(boolean before,HXNews news){
		// Previous is the largest no below this one and next is the smallest no above it, both
		// within the same division_category_id, and only one row is fetched.
		net.sf.json.JSONObject json = new net.sf.json.JSONObject();
		if(before){//上一篇
			json.put("complexCondition", " no <" + news.getNo());
			json.put("orderBy", "no desc  " );
		}else{//下一篇
			json.put("complexCondition", " no >" + news.getNo());
			json.put("orderBy", "no");
		}
		
		json.put("division_category_id",news.getDivision_category_id());
		List<Map<?, ?>> list = getByParm(json, 1);
		if(list!=null && list.size()>0){
			HXNews hxnew = new HXNews();
			mapToEntity(list.get(0), hxnew);
			return hxnew;
		}
		return null;
	}

	/**
	 * 拿去自定义的广告文章 
	 * */
	Object getAdvise(String hashKey){
		HashOperations<String , String,Object> hashOperations = redisCacheService.getRedisTemplate().opsForHash();
		// Reads one field of the cms:ad hash, or null when the field is absent.
		return hashOperations.get( "cms:ad" , hashKey);
	}
	
}
