/*
 * Pulls news, finance calendar, flash news and advertising data from a CMS HTTP API through the
 * inherited getJSON and getTokenMap helpers. modify fetches each requested article through
 * jsonToNews and getPLJSON, then marks the matching database row deleted, updates its content, or
 * inserts a new row. cacheCMS is the shared read-through cache for ads: it keeps one JSON array
 * per ad type in the Redis hash "cms:ad" and calls the supplied JSONBackCall only when the cache
 * is bypassed or empty; cacheAdviser and cacheAdvisers differ only in how that callback picks the
 * CMS ad id, and getId maps a type number to a configured id.
 */
package com.cf88.service.m.impl;

import com.cf88.mapper.m.KafakCMSMapper;
import com.cf88.model.mysql.m.po.HXNews;
import com.cf88.model.mysql.m.vo.StaticConfig;
import com.cf88.service.base.RedisCacheService;
import com.cf88.service.base.SysConfigService;

import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.HashOperations;
import org.springframework.stereotype.Service;

/**
 * 同步CMS新闻及广告
 *
 */
@Service
public class SynCMSNewsService extends AbstractNewsService<HXNews> {

	@Autowired
	SysConfigService sysConfigService;
	@Autowired
	RedisCacheService redisCacheService;
	@Autowired
	KafakCMSMapper kafakCMSMapper;

	public HXNews jsonToNews(int id, int type, String author) {

		// Returns null when the CMS detail call yields no usable response, which modify reads as
		// "delete this article".
		JSONObject json = (JSONObject) getPLJSON(getParam(id + "", type), CMSAPIConst.detailurl);
		if (json == null) {
			return null;
		}
		return jsonToNews(json, type, author);
	}

	public Object getPLJSON(Map<String, String> map,String url) {
		JSONObject outerJson = getJSON(map,url);
		if (outerJson == null) {
			return null;
		}

		// Only code 0 counts as success; any other code is logged and treated like a missing
		// response.
		if (outerJson.getInt("code") != 0) {
			log.info(outerJson.toString());
			return null;
		}
		if (!outerJson.containsKey("response")) {
			return null;
		}
		Object ob = outerJson.get("response");
		// An empty response string is treated as no data, the same as a missing response.
		if ("".equals(ob.toString())) {
			return null;
		}
		return ob;
	}

	private HXNews jsonToNews(JSONObject json, int type, String author) {

		HXNews hxNews = getHxNews(json, author);
		hxNews.setDivision_category_id(type);
		hxNews.setContent(json.optString("txt", ""));
		// sortDate is copied as the creation time, defaulting to "0" when absent.
		hxNews.setCtime(json.optString("sortDate", "0"));
		// Only type 1 gets a tag, shortened by getShortTag from tagNames.
		if (type == 1) {
			hxNews.setTag(getShortTag(json.optString("tagNames", "")));
		}
		return hxNews;
	}

	public int modify(String ids,Integer type) {
		if (StringUtils.isBlank(ids)) {
			return -1;
		}
		if (type == null) {
			type = 1;
		}
		// Ids may be separated by comma, pipe or underscore, so "12,34_56" gives three ids;
		// entries that are not numbers or not above 0 are skipped.
		String[] idArray = ids.split("[,|_]");
		int total = 0;
		for (String idText : idArray) {
			if (NumberUtils.isNumber(idText)) {
				int id = Integer.parseInt(idText);
				if (id > 0) {
					HXNews hxNews = jsonToNews(id, type, "");
					JSONObject where = new JSONObject();
					where.put("no", id);
					JSONObject json = new JSONObject();
					// With no CMS data the row is soft-deleted with status 3 and visibility 2
					// instead of being removed.
					if(hxNews == null){
						log.info("hxnews is null ,delete[{}]",id);
						json.put("status", "3");  //3 标记删除
                        json.put("visibility", "2");
						total += updateByPram(json, where);
					} else {
						// An existing row only gets its content refreshed; other fields of hxNews
						// are written only on insert.
						Map map = getOnlyOne(where);
						if(map != null){
							log.info("hxnews[{}] is in DB ,update it",id);
							json.put("content", hxNews.getContent());
							total += updateByPram(json, where);
						} else {
							log.info("add hxnews[{}]",id);
							total += kafakCMSMapper.saveNews(hxNews);
						}
					}
				}
			}
		}
		// The total adds up the row counts returned by each update or insert.
		return total;
	}
	
	public Object search(int no){
		JSONObject json = new JSONObject();
		json.put("no", no);
		// Looks rows up by no, asking for the no and title fields with a third argument of 10.
		return getByParm(json, new String[]{"no","title"}, 10);
	}

	/**
	 * 获取财经日历数据
	 * 支持日期/国家/重要程度
	 */
	public JSONObject getFinalce(String releaseTime, String country, String level) {
		Map<String, String> params = getTokenMap();
		// Blank filters are left out of the request, so the CMS gets only the criteria actually
		// given.
		if (!StringUtils.isBlank(releaseTime)) {
			params.put("releaseTime", releaseTime);
		}
		if (!StringUtils.isBlank(country)) {
			params.put("country", country);
		}
		if (!StringUtils.isBlank(level)) {
			params.put("level", level);
		}
		JSONObject json = getJSON(params, CMSAPIConst.financeUrl);
		if(json == null || !json.containsKey("response")){
			return null;
		}
		return  json.getJSONObject("response");
	}

	/**
	 * 缓存广告(adId对应的广告)
	 */
	public String cacheAdviser(int type,boolean fromCMS) {
		return cacheCMS(new JSONBackCall() {   //回调方法
			@Override
			public Object responseJSON(JSONObject json) {
				Map<String, String> params = getTokenMap();
				params.put("id", StaticConfig.getSettingConfig().getAdId()+"");
				return getJSON(params, CMSAPIConst.advertising);
			}
		}, type, fromCMS);
	}

	/**
	 * 按类型缓存广告信息
	 */
	public String cacheAdvisers(int type,boolean fromCMS) {
		return cacheCMS(new JSONBackCall() {
			@Override
			public Object responseJSON(JSONObject json) {
				Map<String, String> params = getTokenMap();
				// The id comes from getId, so an unmapped type sends an empty id.
				String id = getId(type);
				params.put("id", id);
				return getJSON(params, CMSAPIConst.advertising);
			}
		}, type, fromCMS);
	}

	/**
	 * 优先读取redis缓存，否则通过回调从CMS读取并缓存
	 */
	public String cacheCMS(JSONBackCall jsonBackCall, int type, boolean fromCMS) {

		HashOperations<String, Object, Object> hashOperations = redisCacheService.getRedisTemplate().opsForHash();
		Object ob = hashOperations.get("cms:ad", type);
		// fromCMS forces a fresh fetch; otherwise any cached value for this type is returned as it
		// is.
		if (!fromCMS && ob != null) {
			return (String) ob;
		}
		//从CMS接口读取
		JSONObject json = (JSONObject) jsonBackCall.responseJSON(null);
		// On any failed or empty fetch, null is returned and the cached value is left unchanged.
		if (json == null) {
			return null;
		}
		if (!json.containsKey("response")) {
			return null;
		}

		JSONArray array = json.getJSONArray("response");

		if (array == null || array.isEmpty()) {
			return null;
		}
		// The array is stored as its JSON text, and that same text is returned.
		hashOperations.put("cms:ad", type, array.toString());
		return array.toString();
	}

	public String getId(int type) {
		if(type == 1){
			return StaticConfig.getSettingConfig().getBigPnId()+"";
		} else if(type == 2){
			return StaticConfig.getSettingConfig().getSmallPnId() + "";
		}else if(type == 3){
			return StaticConfig.getSettingConfig().getAdId() + "";
		} else if(type == 4){
			return StaticConfig.getSettingConfig().getBannerId() + "";
		} else if(type == 5){
			return StaticConfig.getSettingConfig().getmBannerId() + "";
		} else if(type == 6){
			return StaticConfig.getSettingConfig().getmPromotionId() + "";
		} else if(type == 7){
			return StaticConfig.getSettingConfig().getAppBannerId() + "";
		} else if(type == 8){
			return StaticConfig.getSettingConfig().getAppPromotionId() + "";
		} else if(type == 9){
			return StaticConfig.getSettingConfig().getRecommendId() + "";
		} else if(type == 10){
			return StaticConfig.getSettingConfig().getAcademyId() + "";
		} else if(type == 11){
			return StaticConfig.getSettingConfig().getIndexDialogId() + "";
		} else if(type == 12){
			return StaticConfig.getSettingConfig().getLiveId() + "";
		} else if(type >= 13){
			String advertising = StaticConfig.getSettingConfig().getAdvertising();
			JSONObject jsonObject = JSONObject.fromObject(advertising);
			return jsonObject.optString((type - 12) + "","");
		}
		return "";
	}

	public String getFlashNews() {
		Map<String, String> params = getTokenMap();
		// Asks the CMS for 10 flash items and returns the response as a string, or null when it is
		// missing.
		params.put("count", "10");
		JSONObject json = getJSON(params, CMSAPIConst.newsflash);
		if(json == null){
			return null;
		}
		if(!json.containsKey("response")){
			log.info("flashNews response[{}]",json.toString());
			return null;
		}
		return  json.optString("response","");
	}
}
