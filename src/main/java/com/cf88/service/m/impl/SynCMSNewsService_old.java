/*
 * Pulls news items from a CMS HTTP API into the news table and serves CMS advertising lists cached
 * in a Redis hash. insertNews guards each sync with a per-type version flag, then jsonToHxNews
 * fetches the list of items, keeps the ids not yet stored (getNotExitNews), fetches each one's
 * detail through jsonToNews and saves it. Both fetches go through getPLJSON, which unwraps the CMS
 * reply envelope. modify re-reads given ids from the CMS and rewrites their rows. cacheCMS returns
 * the "cms:ad" hash entry for a type or refreshes it through a callback.
 */
package com.cf88.service.m.impl;

import com.cf88.mapper.m.KafakCMSMapper;
import com.cf88.model.mysql.m.po.HXNews;
import com.cf88.model.mysql.m.vo.StaticConfig;
import com.cf88.service.base.RedisCacheService;
import com.cf88.service.base.SysConfigService;
import com.cf88.service.exception.CFException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.HashOperations;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SynCMSNewsService_old extends AbstractNewsService<HXNews> {
	@Autowired
	SysConfigService sysConfigService;
	@Autowired
	RedisCacheService redisCacheService;
	@Autowired
	KafakCMSMapper kafakCMSMapper;

	@Transactional
	public void insertNews(int type) {
		if (log.isDebugEnabled()) {
			log.debug(type + ":同步开始时间...." + System.currentTimeMillis());
		}
		// The flag for this type must move from 0 to 1; a count of 0 or less means another run
		// holds it, so this call returns without syncing.
		if (sysConfigService.updateVersion(0, 1, type) <= 0) {
			log.info("目前已经有线程在跑任务，直接跳出");
			return;
		}
		this.jsonToHxNews(type);
		// Resetting the flag to 0 ends the run; CFException is unchecked, so throwing it here
		// makes the transaction roll back the inserts made above.
		if (sysConfigService.updateVersion(1, 0, type) <= 0) {
			log.info("在更新版本时出现问题，事务回滚");
			throw new CFException("在更新版本时出现问题，回滚事务");
		}
		if (log.isDebugEnabled()) {
			log.debug(type + ":同步结束时间...." + System.currentTimeMillis());
		}
	}

	/**
	 * The list ids are joined as text, e.g. ids 5, 7, 9 give "5,7,9," and then "5,7,9" once the
	 * trailing comma is cut; a missing id counts as 0.
	 */
	public void jsonToHxNews(int type) {
		JSONArray response = this.getPLJSON(type);
		if (response != null && response.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < response.size(); i++) {
				JSONObject commentary = JSONObject.fromObject(response.get(i));
				sb.append(commentary.optInt("id", 0)).append(",");
			}
			log.info("type:{}， ids:{}", type, sb.toString());
			if (sb.length() <= 0) {
				return;
			}
			List<String> idsList = this.getNotExitNews(type,
					sb.substring(0, sb.length() - 1));
			if (idsList != null && idsList.size() > 0) {
				for (int i = 0; i < response.size(); i++) {
					JSONObject commentary = JSONObject.fromObject(response
							.get(i));
					// 判断不存在，然后进行数据存储
					if (idsList
							.contains(commentary.optString("id", "0"))) {
						// One detail request per new id; a null result (bad envelope) skips that
						// item without failing the run.
						HXNews news = this.jsonToNews(commentary.optInt("id", 0), type, commentary.optString("author","") );
						if (news != null) {
							log.info("insert no :{}，type:{}", news.getNo(),
									type);
							// 存储
							kafakCMSMapper.saveNews(news);
						}
					}
				}
			}
		}
	}

	/**
	 * getMaxNo:获取最大的no
	 * 
	 * @return maxid
	 */
	private String getMaxNo(int type) {
		// Reads max(no) over rows of this type; with no rows the column comes back null and "0" is
		// returned, so the list request starts from zero.
		JSONObject json = new JSONObject();
		json.put("division_category_id", type);
		Map<?, ?> map = this.getOnlyOne(json, new String[] { "max(no) as no" });
		Object ob = map.get("no");
		if (ob == null) {
			return "0";
		}
		return ob.toString();
	}


	/**
	 * 获取一条新闻的详情并组装
	 * 
	 * @param id
	 * @param type
	 * @param author
	 * @return HXNews
	 */
	public HXNews jsonToNews(int id, int type, String author) {
		// The detail endpoint answers with a single object, hence the cast; null means the reply
		// was missing, failed or empty.
		JSONObject json = (JSONObject) this.getPLJSON(this.getParam(id + "", type), CMSAPIConst.detailurl);
		if (json == null) {
			return null;
		}
		return this.jsonToNews(json, type, author);
	}

	/**
	 * Unwraps the CMS reply: null unless code is 0 and "response" is present and not empty text,
	 * so callers only check for null and cast to the shape their endpoint returns.
	 */
	public Object getPLJSON(Map<String, String> map, String url) {
		JSONObject outerJson = this.getJSON(map, url);
		if (outerJson == null) {
			return null;
		}
		if (outerJson.getInt("code") != 0) {
			log.info(outerJson.toString());
			return null;
		}
		if (!outerJson.containsKey("response")) {
			return null;
		}
		Object ob = outerJson.get("response");
		if ("".equals(ob.toString())) {
			return null;
		}
		return ob;
	}

	/**
	 * 组装新闻对象
	 */
	private HXNews jsonToNews(JSONObject json, int type, String author) {
		// Detail replies keep the body in "txt" and the time in "sortDate", defaulting to "0";
		// only type 1 gets a short tag.
		HXNews hxNews = this.getHxNews(json, author);
		hxNews.setDivision_category_id(type);
		hxNews.setContent(json.optString("txt", ""));
		hxNews.setCtime(json.optString("sortDate", "0"));
		if (type == 1) {
			hxNews.setTag(this.getShortTag(json.optString("tagNames", "")));
		}
		return hxNews;
	}

	/**
	 * 返回数据库中还不存在的id
	 * 
	 * @param type
	 * @param ids
	 */
	private List<String> getNotExitNews(int type, String ids) {
		// Example: ids "5,7,9" with 7 already stored for this type gives [5, 9]; if no rows match,
		// the whole list comes back unchanged.
		List<String> idList = Arrays.asList(StringUtils.split(ids, ","));
		JSONObject json = new JSONObject();
		// The condition text is built from the joined ids, so it relies on them being the plain
		// integers produced by jsonToHxNews.
		json.put("complexCondition", " no in (" + ids + ")");
		json.put("division_category_id", type);
		List<Map<?, ?>> list = this.getByParm(json, new String[] { "no" }, Integer.MAX_VALUE);
		if (list != null && list.size() > 0){
			// Arrays.asList is fixed-size, so the ids are copied into an ArrayList before entries
			// are removed.
			List<String> result = new ArrayList<String>(idList);
			// 数据库存在。则不存储
			for (Map<?, ?> map : list) {
				String value = map.get("no").toString();
				if (result.contains(value)) {
					result.remove(value);
				}
			}
			return result;
		}
		return idList;
	}

	/**
	 * 获取比当前最大no更新的新闻列表
	 * 
	 * @return
	 */
	private JSONArray getPLJSON(int type) {
		// Type 1 reads the commentary list endpoint and every other type the news endpoint; an
		// empty reply becomes null so jsonToHxNews does nothing.
		String maxId = this.getMaxNo(type);
		String url = "";
		if (type == 1) {
			url = CMSAPIConst.plurl;
		} else {
			url = CMSAPIConst.newsurl;
		}

		JSONArray response = (JSONArray) this.getPLJSON(this.getParam(maxId, type), url);
		if (response != null && response.size() > 0) {
			log.info("syn the data :maxId[{}] type[{}],the size is {}", maxId, type, response.size());
		} else {
			log.info("syn the data :maxId[{}] type[{}],but size is 0", maxId, type);
			return null;
		}
		return response;
	}

	/**
	 * The split pattern is a character class, so comma, pipe and underscore all separate ids, e.g.
	 * "12,15_x" updates 12 and 15 and skips "x"; blank input returns -1, otherwise the sum of
	 * updated row counts.
	 */
	public int modify(String ids) {
		if (StringUtils.isBlank(ids)) {
			return -1;
		}
		String[] idArray = ids.split("[,|_]");
		int total = 0;
		for (String idText : idArray) {
			if (NumberUtils.isNumber(idText)) {
				int id = Integer.parseInt(idText);
				if (id > 0) {
					// Details are always requested as type 1; when the CMS returns nothing the row
					// gets status and visibility "0", otherwise only its content is replaced.
					HXNews hxNews = this.jsonToNews(id, 1, "");
					JSONObject where = new JSONObject();
					where.put("no", id);
					JSONObject json = new JSONObject();
					if (hxNews == null) {
						json.put("status", "0");
						json.put("visibility", "0");
					} else {
						json.put("content", hxNews.getContent());
					}
					total += this.updateByPram(json, where);
				}
			}
		}
		return total;
	}

	/**
	 * Returns at most 10 rows holding no and title.
	 */
	public Object search(int no) {
		JSONObject json = new JSONObject();
		json.put("no", no);
		return this.getByParm(json, new String[] { "no", "title" }, 10);
	}

	/**
	 * Token parameters plus whichever of the three filters are non-blank; returns the reply's
	 * "response" object or null.
	 */
	public JSONObject getFinalce(String releaseTime, String country, String level) {
		Map<String, String> params = this.getTokenMap();
		if (!StringUtils.isBlank(releaseTime)) {
			params.put("releaseTime", releaseTime);
		}
		if (!StringUtils.isBlank(country)) {
			params.put("country", country);
		}
		if (!StringUtils.isBlank(level)) {
			params.put("level", level);
		}
		JSONObject json = this.getJSON(params, CMSAPIConst.financeUrl);
		if (json == null || !json.containsKey("response")) {
			return null;
		}
		return json.getJSONObject("response");
	}

	/**
	 * The request always uses the configured ad id, whatever the type, while the result is cached
	 * under the given type.
	 */
	public String cacheAdviser(final int type, boolean fromCMS) {
		return this.cacheCMS(new JSONBackCall() {
			@Override
			public Object responseJSON(JSONObject json) {
				Map<String, String> params = getTokenMap();
				params.put("id", StaticConfig.getSettingConfig().getAdId() + "");
				return getJSON(params, CMSAPIConst.advertising);
			}
		}, type, fromCMS);
	}

	/**
	 * The ad id comes from getId(type), so types outside 1 to 8 send an empty id.
	 */
	public String cacheAdvisers(final int type, boolean fromCMS) {
		return this.cacheCMS(new JSONBackCall() {
			@Override
			public Object responseJSON(JSONObject json) {
				Map<String, String> params = getTokenMap();
				String id = getId(type);
				params.put("id", id);
				return getJSON(params, CMSAPIConst.advertising);
			}
		}, type, fromCMS);
	}

	/**
	 * Entries live in the Redis hash "cms:ad" keyed by type; fromCMS true skips the cache. A
	 * missing or empty response returns null and leaves the cached entry as it was.
	 */
	public String cacheCMS(JSONBackCall jsonBackCall, int type, boolean fromCMS) {
		HashOperations<String, Object, Object> hashOperations = redisCacheService.getRedisTemplate().opsForHash();
		Object ob = hashOperations.get("cms:ad", type);
		if (!fromCMS && ob != null) {
			return (String) ob;
		}
		JSONObject json = (JSONObject) jsonBackCall.responseJSON(null);
		if (json == null || !json.containsKey("response")) {
			return null;
		}
		JSONArray array = json.getJSONArray("response");
		if (array == null || array.isEmpty()) {
			return null;
		}
		hashOperations.put("cms:ad", type, array.toString());
		return array.toString();
	}

	/**
	 * Maps types 1 to 8 to configured CMS ids; any other type gives an empty string.
	 */
	public String getId(int type) {
		if (type == 1) {
			return StaticConfig.getSettingConfig().getBigPnId() + "";
		} else if (type == 2) {
			return StaticConfig.getSettingConfig().getSmallPnId() + "";
		} else if (type == 3) {
			return StaticConfig.getSettingConfig().getAdId() + "";
		} else if (type == 4) {
			return StaticConfig.getSettingConfig().getBannerId() + "";
		} else if (type == 5) {
			return StaticConfig.getSettingConfig().getmBannerId() + "";
		} else if (type == 6) {
			return StaticConfig.getSettingConfig().getmPromotionId() + "";
		} else if (type == 7) {
			return StaticConfig.getSettingConfig().getAppBannerId() + "";
		} else if (type == 8) {
			return StaticConfig.getSettingConfig().getAppPromotionId() + "";
		} else {
			return "";
		}
	}

}
