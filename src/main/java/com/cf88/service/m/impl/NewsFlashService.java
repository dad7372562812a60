/*
 * Polls a CMS for flash news, inserts items that are not yet stored into MySQL, and serves flash
 * lists from MySQL or from a Redis list. synData loops on iCanDone, which sleeps and then checks a
 * config gate, and on save. save parses a JSON array, converts each item with jsonToObject and
 * inserts it unless hasIt finds its cmsid. Stored ids are tracked in a per-day Redis set, with the
 * database as the fallback check. cacheTops keeps the newest rows in the Redis list news:flash2.
 */
package com.cf88.service.m.impl;

import com.cf88.model.StaticConfigData;
import com.cf88.model.mysql.m.po.NewsFlash;
import com.cf88.model.mysql.m.vo.StaticConfig;
import com.cf88.service.base.MysqlDao;
import com.cf88.service.base.RedisCacheService;
import com.cf88.util.date.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.BoundListOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.SetOperations;
import org.springframework.stereotype.Service;

@Service
public class NewsFlashService extends MysqlDao<NewsFlash> {
	@Autowired
	SynCMSNewsService synCMSNewsService;
	@Autowired
	RedisCacheService redisCacheService;

	/**
	 * 同步 flash 的数据库
	 */
	public void synData() {
		// Returns only when its thread is interrupted, so it ties up its calling thread. Each pass
		// waits 27 s, and a failed pass waits a further 60 s.
		while (!Thread.currentThread().isInterrupted()) {
			try {
				// continue returns straight to iCanDone, so every pass sleeps 27 s first even
				// while the gate is closed.
				if (!iCanDone()) continue;
				save(synCMSNewsService.getFlashNews());
			} catch (Exception e) {
				log.error(" syn flash data error =>{}", e.getMessage());
				sleep(1000 * 60);
			}
		}
	}

	private boolean iCanDone() {
		sleep(1000 * 27);
		// A pass runs only when StaticConfigData.iCanDone allows the task syn_flash_news_data.
		return StaticConfigData.iCanDone(0, "syn_flash_news_data");
	}

	private void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// The interrupt is kept, so it ends the loop in synData.
			log.info("Thread.sleep=>{}", e.getMessage());
			Thread.currentThread().interrupt();
		}
	}

	public void save(String jsonStr) {
		if (StringUtils.isBlank(jsonStr)) {
			log.info("json is null,please check");
			return;
		}
		// Text that is not a JSON array makes fromObject throw, and synData catches that and
		// waits.
		JSONArray array = JSONArray.fromObject(jsonStr);
		for (Object object : array) {
			JSONObject json = (JSONObject) object;
			NewsFlash newsFlash = jsonToObject(json);
			if (newsFlash == null)
				continue;
			save(newsFlash);
		}
	}

	public void save(NewsFlash newsFlash) {
		// A cmsid already known is skipped; an insert failure is only logged, so the rest of the
		// batch still runs.
		if(hasIt(newsFlash.getCmsid())) return ;
		try {
			insert(newsFlash);
			log.info("add cms's cmsid[{}] and db's is[{}]",newsFlash.getCmsid(),newsFlash.getId());
			// cache it
			setCacheIds(newsFlash.getCmsid());
		} catch (Exception e) {
			log.error(" syn flash data error =>{}", e.getMessage());
		}
	}

	private void setCacheIds(String cmsid) {
		String key = getTodayKey();
		RedisTemplate<String, Object> redisTemplate = redisCacheService.getRedisTemplate();
		SetOperations<String , Object> setOperations = redisCacheService.getRedisTemplate().opsForSet();
		// The expiry is set only by the call that creates today's set, at DateUtil.getBoreDay(1).
		if(!redisTemplate.hasKey(key)){
			setOperations.add(key, cmsid);
			redisCacheService.expireAt(key, DateUtil.getBoreDay(1).getTime());
			return ;
		}
		setOperations.add(key, cmsid);
	}

	 
	/**
	 * 先缓存中判断 是否存在
	 * */
	  private boolean hasIt(String cmsid) {
		 SetOperations<String , Object> setOperations = redisCacheService.getRedisTemplate().opsForSet();
		 if(setOperations.isMember(getTodayKey(), cmsid)){
			 log.debug("news flash's cmsid[{}] already in redis",cmsid);
			 return true;
		 }
		 JSONObject json = new JSONObject();
		 json.put("cmsid", cmsid);
		// The set only covers today, so an id stored on an earlier day is found here instead.
		Map<?, ?> map = getOnlyOne(json,new String[]{"id"});
		if(map==null) {//没有存相数据库
			return false;
		}else {
			log.info("news flash's cmsid[{}] already in DB",cmsid);
			// Adding the id to today's set lets the next check stop at Redis.
			setCacheIds(cmsid);
			return true;
		}
	 }
	 
	 /**
	  * 获取今天的 key
	  * */
	   private String getTodayKey() {
		  return getTodayKey(DateUtil.date2String(new Date(),"yyyyMMdd"));
	  }

	   private String getTodayKey(String nowDay) {
		   return "news:flash:ids:"+nowDay;
	   }

	public NewsFlash jsonToObject(JSONObject json) {
		NewsFlash newsFlash = new NewsFlash();
		// id, pubDate and title are each required; if any is blank the method returns null and
		// save skips the item.
		newsFlash.setCmsid(json.optString("id", ""));
		if (StringUtils.isBlank(newsFlash.getCmsid())) {
			log.info("flash news's  cmsis is null", newsFlash.getCmsid());
			return null;
		}
		String time = json.optString("pubDate");
		if (StringUtils.isBlank(time)) {
			log.info("flash news's id[{}] pubDate is null", newsFlash.getCmsid());
			return null;
		}
		// pubDate is parsed as yyyy-MM-dd HH:mm:ss and stored as epoch milliseconds.
		long ctime = DateUtil.string2Date(time, "yyyy-MM-dd HH:mm:ss").getTime();
		newsFlash.setCtime(ctime);
		newsFlash.setTitle(json.optString("title", ""));
		if (StringUtils.isBlank(newsFlash.getTitle())) {
			log.info("flash news's id[{}] title is null", newsFlash.getCmsid());
			return null;
		}
		newsFlash.setSrc(json.optString("src", ""));
		newsFlash.setStartnum(json.optInt("startNum", 0));
		newsFlash.setSeedName(json.optString("seed_Name", ""));
		newsFlash.setTag(json.optString("tag", ""));
		setSeedId(newsFlash);
		return newsFlash;
	}

	private void setSeedId(NewsFlash newsFlash) {
		// seedId is the 1-based position of seedName in CMSAPIConst.seekNames; with no match it
		// stays unset.
		for (int i = 0; i < CMSAPIConst.seekNames.length; i++) {
			String name = CMSAPIConst.seekNames[i];
			if (name.equals(newsFlash.getSeedName())) {
				newsFlash.setSeedId(i + 1);
				break;
			}
		}
	}

	/**
	 * 按 ctime 取最近3天内的 flash 列表
	 */
	public List<Map<?, ?>> getFlashListByCtime(Long ctime, Integer type) {
		JSONObject json = new JSONObject();
		StringBuffer sb = new StringBuffer();
		sb.append("seedId in(" + StaticConfig.getSettingConfig().getFlashTypeId() + ")  ");
		long now = System.currentTimeMillis();
		if (type != null && type > 0) {//向前取
			// With type above 0, it returns rows after ctime up to now, oldest first; a null or 0
			// ctime defaults to three days (259,200,000 ms) ago.
			ctime = ctime != null && ctime != 0 ? ctime : now - 1000 * 60 * 60 * 24 * 3;
			sb.append(" and ctime>" + ctime).append(" and ctime<=").append(now);
			json.put("orderBy", "ctime ");// asc
		} else {//默认向后取
			// Otherwise it returns rows before ctime and back to three days earlier, newest first;
			// a null or 0 ctime defaults to now.
			ctime = ctime != null && ctime != 0 ? ctime : now;
			long endtime = ctime - 1000 * 60 * 60 * 24 * 3;
			sb.append(" and ctime<" + ctime).append(" and ctime>=" + endtime);
			json.put("orderBy", "ctime desc");
		}
		json.put("complexCondition", sb.toString());
		List<Map<?, ?>> list = getByParm(json, new String[] { "startnum", "ctime", "title" });
		if (list == null)
			return new ArrayList<Map<?, ?>>();
		return list;
	}
	
	
	/**
	 * 缓存 flash 最新10条
	 * */
	public List<Object> cacheTops(){
		return cacheTops(false, 10);
	}
	
	/**
	 * 缓存 flash 最新length条
	 * */
	public List<Object> cacheTops(boolean flush,int length){
		 BoundListOperations<String, Object> boundListOperations = redisCacheService.getRedisTemplate().boundListOps("news:flash2");
		// Redis list ranges are inclusive at both ends, so this reads up to length+1 entries.
		List<Object> result  = boundListOperations.range(0, length);
		if(!flush && result != null && result.size()>0){
			return result;
		}
		JSONObject json = new JSONObject();
		json.put("orderBy", "ctime desc");
		json.put("complexCondition", "seedId in(" + StaticConfig.getSettingConfig().getFlashTypeId() + ")  ");
		List<Map<?, ?>> list = getByParm(json, new String[] { "seedName","seedId","startnum", "ctime", "id", "title" ,"tag"},length);
		if(list!=null && list.size()>0){
			// size is read once and then counted up locally, so the pop check does not query Redis
			// again.
			long size  = boundListOperations.size();
			for (Map<?, ?> map : list) {
				// Once the list holds length entries, each push first drops the left end. With 10
				// cached rows and 10 fetched, all old rows go and the fetched ones remain, newest
				// first.
				if(size >= length){
					boundListOperations.leftPop();//不够需要删除一个
				}
				boundListOperations.rightPush(map);
				size ++;
			}
		}
		return  boundListOperations.range(0, length);
	}
	

}
