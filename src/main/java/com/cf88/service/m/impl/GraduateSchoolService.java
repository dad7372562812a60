/*
 * Serves the investment-school pages (PC, mobile and app) by building filter JSON for news queries
 * and gathering list, detail, neighbour-article and analyst data into maps. queryForexList is the
 * single list query: needKeyword turns a small keyword JSON into a LIKE condition, vaAnalyst
 * checks an analyst number against the list cached in Redis, and setPage converts page and size
 * into an offset. The index and detail methods call queryForexList once per category and unwrap
 * each result through getQueryList. The analyst list lives in Redis under cf_analyst_info, read by
 * getCfAnalystInfo and replaced by setCfAnalystInfo.
 */
package com.cf88.service.m.impl;

import com.cf88.model.mysql.m.po.HXNews;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.service.base.MysqlDao;
import com.cf88.service.base.RedisCacheService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.stereotype.Service;

/**
 * 投资学院业务
 * 
 */
@Service
public class GraduateSchoolService extends MysqlDao<HXNews> {

	@Autowired
	ArticleListService articleListService;

	@Autowired
	SynCMSNewsService synCMSNewsService;

	@Autowired
	NewsCmsService newsCmsService;

	@Autowired
	RedisCacheService redisCacheService;

	/**
	 * Map keys for the index pages; entry i names the result for keywordFlag[i], so the first four
	 * entries of both arrays must stay aligned.
	 */
	private static final String[] keywordInfo = new String[] { "hotKnowledge", "introduction", "advance", "superior" };

	/**
	 * Keyword categories; a page type number t selects keywordFlag[t - 1], so type 1 is the first
	 * entry and type 7 the last.
	 */
	private static final String[] keywordFlag = new String[] { "创富-创富教学-热门知识", "创富-创富教学-投资入门", "创富-创富教学-投资进阶",
			"创富-创富教学-投资高手", "创富-创富教学-投资词条", "创富-创富教学-分析师", "创富-创富教学-疑问解疑" };

	/**
	 * 获取新闻的列表数据 分页显示 按照时间排序 4个类别的列表都走这个
	 */
	public Object queryForexList(Integer page, Integer length, String analystNo, HttpServletRequest request,
			String jsonKeyword) {
//		校验分页
		Integer[] pageInfo = setPage(page, length);
		// Base filter shared by list and count: only visible, status-1 news, newest first unless
		// needKeyword switches the order to random.
		JSONObject json = new JSONObject();
		json.put("orderBy", "ctime desc");
		json.put("visibility", 1);
		json.put("status", 1);
		// needKeyword may also change orderBy on json, so it must run after the default order is
		// set.
		jsonKeyword = needKeyword(jsonKeyword, json);
		if (StringUtils.isNotEmpty(jsonKeyword)) {
			json.put("complexCondition", jsonKeyword);
		}
		// The publisher filter is added only when the number appears in the cached analyst list;
		// an unknown number is dropped rather than matching nothing.
		analystNo = vaAnalyst(analystNo);
		if (StringUtils.isNotEmpty(analystNo)) {
			json.put("publishedUser", analystNo);
		}

		// pageInfo holds {offset, length} from setPage, and the count below reuses the same filter
		// so total matches the full result set.
		List<Map<?, ?>> list = getByParm(json, null, pageInfo[0], pageInfo[1]);
		int total = selectCount(json);
		for (Map map : list) {
			// 设置封面图片
			String tag = (String) map.get("tag");
			// The cover image is looked up per row from its tag and numeric id, so each row needs
			// an id whose string form parses as an int.
			map.put("image",
					newsCmsService.getShortImg(tag, Integer.parseInt(map.get("id").toString()), 0, request));
		}
		return new Page(list, total);
	}

	// 获取相邻对象
	public HXNews getNext(HXNews news, Integer type, boolean before) {
		// Accepts type 1 to 6 only; any other value, a null news or a null type returns null, so
		// no link is built for it.
		if (news == null || type == null || type < 1 || type >= keywordFlag.length) {
			return null;
		}
		JSONObject json = new JSONObject();
		StringBuffer sql = new StringBuffer();
		// before=true searches newer rows in ascending time so the nearest newer article comes
		// first; otherwise older rows in descending time.
		if (before) {
			sql.append(" and ctime > '" + news.getCtime() + "'");
			json.put("orderBy", "ctime ");
		} else {
			sql.append(" and ctime < '" + news.getCtime() + "'");
			json.put("orderBy", "ctime desc");
		}
		sql.append(" and keyword like '%" + keywordFlag[type - 1] + "%'");
		json.put("visibility", 1);
		json.put("status", 1);
		// Each clause starts with " and"; trimming and dropping the first three characters removes
		// the leading "and", e.g. " and ctime > 'x' and ..." becomes " ctime > 'x' and ...".
		json.put("complexCondition", sql.toString().trim().substring(3));
		List<Map<?, ?>> list = getByParm(json, 1);
		if (list != null && list.size() > 0) {
			HXNews hxnew = new HXNews();
			// Only the first row is copied into a new entity.
			mapToEntity(list.get(0), hxnew);
			return hxnew;
		}
		return null;
	}

	/**
	 * Turns a 1-based page and size into an offset; null or non-positive input falls back to page
	 * 1 and size 10, e.g. page 3 with size 10 gives start 20.
	 */
	public Integer[] setPage(Integer page, Integer length) {
		if (page == null || page <= 0) {
			page = 1;
		}
		if (length == null || length <= 0) {
			length = 10;
		}
		Integer start = (page - 1) * length;
		return new Integer[] { start, length };
	}

	// 对于关键字的处理
	public String needKeyword(String jsonKeyword, JSONObject json) {
		try {
			// Empty input yields "" and no keyword filter is applied.
			if (!StringUtils.isNotEmpty(jsonKeyword)) {
				return "";
			}
			JSONObject jsonObject = JSONObject.fromObject(jsonKeyword);
			String parentKeyword = jsonObject.optString("parentKeyword", "").trim();
			String childKeyword = jsonObject.optString("childKeyword", "").trim();
			String isrand = jsonObject.optString("isrand", "").trim();
			// 随机获取信息
			if ("rand".equals(isrand)) {
				json.put("orderBy", "RAND()");
			}
			if (!StringUtils.isNotEmpty(parentKeyword)) {
				return "";
			}
			// Child is appended with a dash to narrow the match, e.g. parent "创富-创富教学-分析师" plus an
			// analyst name gives "创富-创富教学-分析师-name".
			if (StringUtils.isNotEmpty(childKeyword)) {
				parentKeyword += "-" + childKeyword;
			}
			// 转义引号和反斜杠, 避免拼接进SQL
			parentKeyword = parentKeyword.replace("\\", "\\\\").replace("'", "''");
			return "keyword like '%" + parentKeyword + "%'";

		} catch (Exception e) {
			log.info("jsonKeyword:[{}],errorMessage:[{}]", jsonKeyword, "json format is error");
			return "";
		}

	}

	// 对操作者的效验
	public String vaAnalyst(String analystNo) {
		// Returns the trimmed number when an entry's "no" equals it exactly; empty input or no
		// match gives null.
		if (StringUtils.isNotEmpty(analystNo)) {
			analystNo = analystNo.trim();
			Object cfAnalystInfo = getCfAnalystInfo();
			JSONArray jsonArray = JSONArray.fromObject(cfAnalystInfo);

			for (Object object : jsonArray) {
				JSONObject ob = (JSONObject) object;
				if (analystNo.equals(ob.optString("no"))) {
					return analystNo;
				}
			}
		}
		return null;
	}

	/***
	 * 请求首页的的批量数据
	 */
	public Map<String, Object> queryIndex(HttpServletRequest request) {
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject jsonObject = new JSONObject();
		// One JSON object is reused; each put overwrites parentKeyword, giving the first four
		// categories with 5 items each.
		for (int i = 0; i < 4; i++) {
			jsonObject.put("parentKeyword", keywordFlag[i]);
			Object newsPage = queryForexList(1, 5, null, request, jsonObject.toString());
			// 获取内容
			map.put(keywordInfo[i], getQueryList(newsPage));
		}
		// 教学视频
		map.put("videoList", articleListService.getTeachvideos(false, 0, 5, ""));
		// 图片新闻
		map.put("imgList", JSONArray.fromObject(synCMSNewsService.cacheAdvisers(10, false)));
		return map;
	}

	/***
	 * 请求首页的的批量数据(移动端)
	 */
	public Map<String, Object> mqueryIndex(HttpServletRequest request) {
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject jsonObject = new JSONObject();
		// Same as the PC index but 3 items per category, plus 12 items from the fifth category
		// under "terms".
		for (int i = 0; i < 4; i++) {
			jsonObject.put("parentKeyword", keywordFlag[i]);
			Object newsPage = queryForexList(1, 3, null, request, jsonObject.toString());
			// 获取内容
			map.put(keywordInfo[i], getQueryList(newsPage));
		}
		// 查询词条
		jsonObject.put("parentKeyword", keywordFlag[4]);
		map.put("terms", getQueryList(queryForexList(1, 12, null, request, jsonObject.toString())));
		// 教学视频
		map.put("videoList", articleListService.getTeachvideos(false, 0, 4, ""));
		return map;
	}

	// 提取data对象
	public Object getQueryList(Object ob) {
		JSONObject jsonObject = JSONObject.fromObject(ob);
		String status = jsonObject.optString("status");
		if (StringUtils.isNotEmpty(status) && "200".equals(status)) {
			return jsonObject.get("data");
		}
		return new ArrayList<>();

	}

	/***
	 * 详情页的信息
	 */
	public Map<String, Object> queryDetail(Integer id, Integer type, HttpServletRequest request) {
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject jsonObject = new JSONObject();
		// Type must be 1 to keywordFlag.length (1 to 7); otherwise an empty map is returned.
		if (id == null || type == null || type < 1 || type > keywordFlag.length) {
			log.info("id:[{}],type:[{}]", id, type);
			return map;
		}
		// 获取新闻
		HXNews hxNews = newsCmsService.forMartNews(newsCmsService.queryById(id));
		map.put("detail", hxNews);
		// 文章类型
		map.put("typeStr", getTypeStr(type));
		// 推荐新闻
		jsonObject.put("parentKeyword", keywordFlag[type - 1]);
		jsonObject.put("isrand", "rand");
		map.put("data", getQueryList(queryForexList(1, 8, null, request, jsonObject.toString())));
		// 图片新闻
		map.put("imgList", JSONArray.fromObject(synCMSNewsService.cacheAdvisers(10, false)));
		// 寻找上一条和下一条
		HXNews before = getNext(hxNews, type, true);
		HXNews next = getNext(hxNews, type, false);
		// 上一条
		if (before != null) {
			map.put("before",
					"<div class=\"pre\"><a href=\"/institute/detail/" + type + "/" + before.getId() + "\">上一篇:<span>"
							+ before.getTitle() + "</span></a></div>");
		}
		if (next != null) {
			map.put("next",
					"<div class=\"pre\"><a href=\"/institute/detail/" + type + "/" + next.getId() + "\">下一篇:<span>"
							+ next.getTitle() + "</span></a></div>");
		}
		return map;
	}

	/***
	 * 详情页的信息(手机端)
	 */
	public Map<String, Object> mqueryDetail(Integer id, Integer type, HttpServletRequest request) {
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject jsonObject = new JSONObject();
		// Mobile variant: same checks, 3 recommended items in time order (no isrand) and links
		// under /institute/mdetail.
		if (id == null || type == null || type < 1 || type > keywordFlag.length) {
			log.info("id:[{}],type:[{}]", id, type);
			return map;
		}
		// 获取新闻
		HXNews hxNews = newsCmsService.forMartNews(newsCmsService.queryById(id));
		map.put("detail", hxNews);
		// 推荐新闻
		jsonObject.put("parentKeyword", keywordFlag[type - 1]);
		map.put("data", getQueryList(queryForexList(1, 3, null, request, jsonObject.toString())));
		// 图片新闻
		map.put("imgList", JSONArray.fromObject(synCMSNewsService.cacheAdvisers(10, false)));
		// 寻找上一条和下一条
		HXNews before = getNext(hxNews, type, true);
		HXNews next = getNext(hxNews, type, false);
		// 上一条
		if (before != null) {
			map.put("before", "<div class=\"pre\"><a href=\"/institute/mdetail/" + type + "/" + before.getId()
					+ "\">上一篇:<span>" + before.getTitle() + "</span></a></div>");
		}
		if (next != null) {
			map.put("next",
					"<div class=\"pre\"><a href=\"/institute/mdetail/" + type + "/" + next.getId() + "\">下一篇:<span>"
							+ next.getTitle() + "</span></a></div>");
		}
		return map;
	}

	/***
	 * 详情页的信息(APP端)
	 */
	public Map<String, Object> appqueryDetail(Integer id, HttpServletRequest request) {
		Map<String, Object> map = new HashMap<String, Object>();

		// 获取新闻
		HXNews hxNews = newsCmsService.forMartNews(newsCmsService.queryById(id));
		map.put("detail", hxNews);
		// 图片新闻
		map.put("imgList", JSONArray.fromObject(synCMSNewsService.cacheAdvisers(10, false)));
		return map;
	}

	/**
	 * Types 6 and 7, and any other value, give an empty label.
	 */
	private String getTypeStr(int type) {
		String typeStr = "";
		if (type == 1) {
			typeStr = "热门知识";
		} else if (type == 2) {
			typeStr = "投资入门";
		} else if (type == 3) {
			typeStr = "投资进阶";
		} else if (type == 4) {
			typeStr = "投资高手";
		} else if (type == 5) {
			typeStr = "投资词条";
		}
		return typeStr;
	}

	/**
	 * 分析师详情 (pc端)
	 */
	public Map<String, Object> queryAnalysDetail(String analystNo, Integer id, HttpServletRequest request) {
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject jsonObject = new JSONObject();
		// 分析师
		JSONObject analyst = getAnalystByNo(analystNo);
		map.put("analyst", analyst);
		map.put("detail", newsCmsService.forMartNews(newsCmsService.queryById(id)));
		// Related news uses the analyst category narrowed by the analyst's name through
		// childKeyword.
		jsonObject.put("parentKeyword", keywordFlag[5]);
		jsonObject.put("childKeyword", analyst == null ? "" : analyst.optString("name", ""));
		map.put("data", getQueryList(queryForexList(1, 3, null, request, jsonObject.toString())));
		map.put("imgList", JSONArray.fromObject(synCMSNewsService.cacheAdvisers(10, false)));
		// Live-status HTML is added only on the PC variant.
		map.put("status", getLiveStatus(analystNo));
		return map;
	}

	/**
	 * 分析师详情 (mobile端)
	 */
	public Map<String, Object> querymAnalysDetail(String analystNo, Integer id, HttpServletRequest request) {
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject jsonObject = new JSONObject();
		// 分析师
		JSONObject analyst = getAnalystByNo(analystNo);
		map.put("analyst", analyst);
		HXNews detail = newsCmsService.forMartNews(newsCmsService.queryById(id));
		map.put("detail", detail);
		jsonObject.put("parentKeyword", keywordFlag[5]);
		jsonObject.put("childKeyword", analyst == null ? "" : analyst.optString("name", ""));
		map.put("data", getQueryList(queryForexList(1, 3, null, request, jsonObject.toString())));
		map.put("imgList", JSONArray.fromObject(synCMSNewsService.cacheAdvisers(10, false)));
		return map;
	}

	// 获取单个分析师
	public JSONObject getAnalystByNo(String analystNo) {
		// Same lookup as vaAnalyst but returns the whole analyst entry, or null.
		if (StringUtils.isNotEmpty(analystNo)) {
			analystNo = analystNo.trim();
			Object cfAnalystInfo = getCfAnalystInfo();
			JSONArray jsonArray = JSONArray.fromObject(cfAnalystInfo);
			for (Object object : jsonArray) {
				JSONObject ob = (JSONObject) object;
				if (analystNo.equals(ob.optString("no"))) {
					return ob;
				}
			}
		}
		return null;
	}

	// 初始化分析师
	public Object getCfAnalystInfo() {
		// A missing key gives an empty array, so callers can always iterate the result.
		ValueOperations<String, Object> operations = redisCacheService.getRedisTemplate().opsForValue();
		Object ob = operations.get("cf_analyst_info");
		if (ob == null) {
			return new JSONArray();
		}
		return JSONArray.fromObject(ob);
	}

	// 重置分析师
	public Object setCfAnalystInfo(String analystInfo, String auth) {
		if (StringUtils.isEmpty(auth)) {
			return packReturnJson(500, "没有修改人信息");
		}
		// Only two fixed editor names, after trimming, may replace the list; each rejection
		// returns code 500 with a message.
		if (!"editor_a".equals(auth.trim()) && !"editor_b".equals(auth.trim())) {
			return packReturnJson(500, "修改人信息不正确");
		}
		if (StringUtils.isEmpty(analystInfo)) {
			return packReturnJson(500, "没有分析师信息");

		}
		try {
			// Parsing is only a format check; the raw string is what gets stored, and a parse
			// failure lands in the catch below.
			JSONArray.fromObject(analystInfo);
			ValueOperations<String, Object> operations = redisCacheService.getRedisTemplate().opsForValue();
			operations.set("cf_analyst_info", analystInfo);
			return packReturnJson(200, "修改成功");
		} catch (Exception e) {
			return packReturnJson(500, "分析师信息格式不合法");
		}
	}

	// 获取当前这个分析师是否在播课
	public String getLiveStatus(String analystNo) {
		// Course data comes from getCourse("D") with its "data" field parsed as an array; an empty
		// array gives "".
		Object ob = articleListService.getCourse("D");
		JSONObject object = JSONObject.fromObject(ob);
		String data = object.optString("data");
		JSONArray jsonArray = JSONArray.fromObject(data);
		if (jsonArray == null || jsonArray.isEmpty()) {
			return "";
		}
		for (Object item : jsonArray) {
			JSONObject jsonObject = (JSONObject) item;
			// Live means flag "0", lecturerId equal to analystNo and a non-empty title; the first
			// match returns the link HTML.
			if ("0".equals(jsonObject.optString("flag"))) {
				// 讲师编号一致
				if (jsonObject.optString("lecturerId").equals(analystNo)) {
					// 信息不为空
					if (StringUtils.isNotEmpty(jsonObject.optString("title"))) {
						return "<div class=\"live\"><a href=\"<!--#echo var='M_URL' default=''-->/cn/live/index.html\">直播中</a></div>";
					}
				}
			}
		}
		return "";
	}

	/**
	 * Builds the {code, message} reply used by setCfAnalystInfo.
	 */
	public JSONObject packReturnJson(int code, String message) {
		JSONObject jsonObject = new JSONObject();
		packReturnMessage(jsonObject, code, message);
		return jsonObject;
	}

	public void packReturnMessage(final JSONObject jsonObject, final int code, final String message) {
		jsonObject.put("code", code);
		jsonObject.put("message", message);
	}

}
