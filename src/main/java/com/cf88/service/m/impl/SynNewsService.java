/*
 * Pulls news items from a remote CMS HTTP API into the HXNews table and caches advertisement lists
 * from the same API in a Redis hash. In the batch path, insertNews takes a per-type flag, then
 * jsonToHxNews lists items relative to the largest stored no, drops the nos already stored,
 * fetches each remaining item's detail and saves it. Every CMS call posts a fresh token map built
 * by getTokenMap through getJSON, and getPLJSON keeps only the "response" field of replies whose
 * code is 0. A second path, fromRequestData → jsonData → doneNews, takes JSON pushed in a request
 * body, and its reason picks insert, update or a soft delete of one record.
 */
package com.cf88.service.m.impl;

import com.cf88.mapper.m.KafakCMSMapper;
import com.cf88.model.mysql.m.po.HXNews;
import com.cf88.model.mysql.m.vo.StaticConfig;
import com.cf88.service.base.MysqlDao;
import com.cf88.service.base.RedisCacheService;
import com.cf88.service.base.SysConfigService;
import com.cf88.service.exception.CFException;
import com.cf88.util.SecretUtil;
import com.cf88.util.date.DateUtil;
import com.cf88.util.http.HttpRequester;
import com.cf88.util.http.HttpRespons;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.HashOperations;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StreamUtils;
import org.springframework.web.client.RestTemplate;

/**
 * The query helpers used below (getOnlyOne, getByParm, updateByPram) come from the MysqlDao base
 * typed on HXNews, so they act on the news records, while whole-record writes go through
 * kafakCMSMapper.
 */
@Service
public class SynNewsService extends MysqlDao<HXNews> {
    /**
     * Its updateVersion row count is read as the result of switching a per-type flag between 0 and
     * 1, which is how concurrent sync runs are kept apart.
     */
    @Autowired
    SysConfigService sysConfigService;
    @Autowired
    RedisCacheService redisCacheService;
    @Autowired
    KafakCMSMapper kafakCMSMapper;

    /**
     * type  1 专家评论     2 环球新闻
     *
     * @param type
     */

    @Transactional
    public void insertNews(int type) {
        if (log.isDebugEnabled())
            log.debug(type + ":同步开始时间...." + System.currentTimeMillis());
        // A count of 0 means the flag for this type was not at 0 (another run holds it), so the
        // call returns without syncing anything.
        int updated = sysConfigService.updateVersion(0, 1, type);
        if (updated <= 0) {
            log.info("目前已经有线程在跑任务，直接跳出");
            return;
        }
        jsonToHxNews(type);
        // CFException is thrown without a throws clause, so it is unchecked and makes
        // @Transactional roll back the work done in this transaction when the flag cannot be reset
        // to 0.
        updated = sysConfigService.updateVersion(1, 0, type);
        if (updated <= 0) {
            log.info("在更新版本时出现问题，事务回滚");
            throw new CFException("在更新版本时出现问题，回滚事务");
        }

        if (log.isDebugEnabled())
            log.debug(type + ":同步结束时间...." + System.currentTimeMillis());
    }

    /**
     * The result always holds the token fields and contentId; tagId is added only for type 1 or 2.
     * contentId is the largest stored no for a list call, or one item id for a detail call.
     */
    public Map<String, String> getParam(String id, int type) {
        Map<String, String> params = getTokenMap();
        if (type == 1)
            params.put("tagId", StaticConfig.getSettingConfig().getCommentsId() + "");
        else if (type == 2)
            params.put("tagId", StaticConfig.getSettingConfig().getNewsId() + "");

        params.put("contentId", id);
        return params;
    }

    /**
     * maxId is "0" when no row of this type exists yet; type 1 uses the commentary list URL and
     * every other type the news list URL.
     */
    private JSONArray getPLJSON(int type) {
        String maxId = getMaxNo(type);
        String url = "";
        if (type == 1) {
            url = CMSAPIConst.plurl;
        } else {
            url = CMSAPIConst.newsurl;
        }
        // The list endpoint's response is expected to be a JSON array; an empty array and a
        // missing response both end in null here.
        JSONArray response = (JSONArray) getPLJSON(getParam(maxId, type), url);
        if (response == null || response.size() <= 0) {
            log.info("syn the data :maxId[{}] type[{}],but size is 0", maxId, type);
            return null;
        } else {
            log.info("syn the data :maxId[{}] type[{}],the size is {}", maxId, type, response.size());
        }
        return response;
    }

    /**
     * Works in two passes over the same list: the first collects ids so one query can find the new
     * ones, the second fetches and saves only those.
     */
    public void jsonToHxNews(int type) {
        JSONArray response = getPLJSON(type);
        if (response == null || response.size() <= 0)
            return;
        // For items with ids 5 and 7 this builds "5,7,"; an item without an id contributes 0.
        StringBuffer sb = new StringBuffer();
        JSONObject commentary;
        for (int i = 0; i < response.size(); i++) {
            commentary = JSONObject.fromObject(response.get(i));
            sb.append(commentary.optInt("id", 0)).append(",");
        }
        log.info("type:{}， ids:{}", type, sb.toString());
        if (sb.length() <= 0)
            return;
        // The trailing comma is cut off, so "5,7," becomes "5,7" before the lookup.
        List<String> idsList = getNotExitNews(type, sb.substring(0, sb.length() - 1));
        if (idsList == null || idsList.size() <= 0)
            return;
        HXNews news;
        for (int i = 0; i < response.size(); i++) {
            commentary = JSONObject.fromObject(response.get(i));
            // Ids are compared as strings, which matches because getNotExitNews returns the split
            // text of the same ids.
            if (idsList.contains(commentary.optString("id", "0"))) {
                // The list entry's author is passed as a fallback for the detail record; a detail
                // call that fails gives null and the item is skipped.
                news = jsonToNews(commentary.optInt("id", 0), type, commentary.optString("author", ""));
                if (news != null) {
                    log.info("insert no :{}，type:{}", news.getNo(), type);
                    kafakCMSMapper.saveNews(news);
                }
            }
        }
    }

    /**
     * Reads max(no) among rows of this category; with no rows the aggregate is null and "0" is
     * returned.
     */
    private String getMaxNo(int type) {
        JSONObject json = new JSONObject();
        json.put("division_category_id", type);
        Map<?, ?> map = getOnlyOne(json, new String[]{"max(no) as no"});
        Object ob = map.get("no");
        if (ob == null) {
            return "0";
        } else {
            return ob.toString();
        }
    }

    /**
     * Returns the ids in the comma list that have no row of this category. Example: ids "5,7,9"
     * with 7 stored gives [5, 9]; when the query finds nothing the full list is returned.
     */
    private List<String> getNotExitNews(int type, String ids) {
        List<String> idList = Arrays.asList(StringUtils.split(ids, ","));
        JSONObject json = new JSONObject();
        json.put("complexCondition", " no in (" + ids + ")");
        json.put("division_category_id", type);
        List<Map<?, ?>> list = getByParm(json, new String[]{"no"}, Integer.MAX_VALUE);
        if (list == null || list.size() <= 0)
            return idList;
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before anything
        // is removed.
        List<String> result = new ArrayList<String>(idList);
        String value;
        for (Map<?, ?> map : list) {
            value = map.get("no").toString();
            if (result.contains(value)) {
                // remove(Object) drops the first equal string, so a duplicated id in the input
                // would stay in the result once.
                result.remove(value);
            }
        }
        return result;
    }

    /**
     * Fetches one item's detail with its id as contentId; null is returned when the request or
     * unwrapping fails.
     */
    public HXNews jsonToNews(int id, int type, String author) {
        JSONObject json = (JSONObject) getPLJSON(getParam(id + "", type), CMSAPIConst.detailurl);
        if (json == null)
            return null;
        return jsonToNews(json, type, author);
    }


    /**
     * Maps the detail format: content comes from "txt", ctime from "sortDate", the category from
     * the caller's type, and a short tag only for type 1.
     */
    private HXNews jsonToNews(JSONObject json, int type, String author) {
        HXNews hxNews = getHxNews(json, author);
        hxNews.setDivision_category_id(type);
        hxNews.setContent(json.optString("txt", ""));
        hxNews.setCtime(json.optString("sortDate", "0"));
        if (type == 1) {
            hxNews.setTag(getShortTag(json.optString("tagNames", "")));
        }
        return hxNews;
    }

    /**
     * Fills the fields shared by both JSON formats with fixed status, visibility, share, language
     * and division values, which callers may overwrite.
     */
    private HXNews getHxNews(JSONObject json, String author) {
        HXNews hxNews = new HXNews();
        hxNews.setTitle(json.optString("title", ""));
        hxNews.setStatus(1);
        hxNews.setVisibility(1);
        hxNews.setShare(2);
        hxNews.setSource(json.optString("source", "示例资讯"));
        hxNews.setLanguage("cn");
        hxNews.setDivision_id(1);
        hxNews.setNo(json.optInt("id", 0));
        // An author in the JSON takes precedence over the passed fallback, and the literal text
        // "null" in any letter case is stored as an empty string.
        author = json.optString("author", author);
        hxNews.setAuthor("null".equalsIgnoreCase(author) ? "" : author);
        hxNews.setKeyword(json.optString("tagNames", ""));
        return hxNews;
    }

    /**
     * Maps the pushed-message format, where the category comes from the "tags" list instead of
     * from a caller.
     */
    private HXNews jsonToNews(JSONObject json, String author) {
        HXNews hxNews = getHxNews(json, author);
        String tags = json.optString("tags", "");
        hxNews.setKeyword(tags);
        // Wrapping in commas makes each check match a whole tag only; the global-news tag is
        // checked first, so a message carrying both tags gets category 2, and one with neither
        // gets -1.
        tags = "," + tags + ",";
        if (tags.indexOf(",环球新闻,") >= 0) {
            hxNews.setDivision_category_id(2);
        } else if (tags.indexOf(",专家评论,") >= 0) {
            hxNews.setDivision_category_id(1);
            hxNews.setTag(getShortTag(json.optString("tagNames", "")));
        } else {
            hxNews.setDivision_category_id(-1);
        }
        // A missing status counts as true; false gives status 3 and visibility 2 instead of 1 and
        // 1.
        boolean status = json.optBoolean("status", true);
        if (status) {
            hxNews.setStatus(1);
            hxNews.setVisibility(1);
        } else {
            hxNews.setStatus(3);
            hxNews.setVisibility(2);
        }
        hxNews.setCtime(json.optString("ctime", "0"));
        hxNews.setContent(json.optString("content", ""));
        return hxNews;
    }

    /**
     * Returns the code for the first keyword found, checked in the order forex, oil, gold, stock,
     * so text holding both the forex and oil keywords gives "forex"; blank or unmatched text gives
     * null.
     */
    private String getShortTag(String shortTitle) {
        if (StringUtils.isBlank(shortTitle))
            return null;
        if (shortTitle.indexOf("外汇") >= 0)
            return "forex";
        if (shortTitle.indexOf("原油") >= 0)
            return "oil";
        if (shortTitle.indexOf("金属") >= 0)
            return "gold";
        if (shortTitle.indexOf("股指") >= 0)
            return "stock";
        return null;
    }

    /**
     * Returns the raw "response" value (array or object) or null when the request fails, code is
     * not 0, the key is absent, or the value prints as an empty string.
     */
    public Object getPLJSON(Map<String, String> map, String url) {
        JSONObject outerJson = getJSON(map, url);
        if (outerJson == null)
            return null;
        // json-lib's getInt throws when "code" is missing, so a reply without it ends in an
        // exception rather than null.
        if (outerJson.getInt("code") != 0) {
            log.info(outerJson.toString());
            return null;
        }
        if (!outerJson.containsKey("response"))
            return null;
        Object ob = outerJson.get("response");
        if ("".equals(ob.toString()))
            return null;
        return ob;
    }

    /**
     * Prefixes the configured API base to the path and posts the map as parameters with UTF-8
     * encoding.
     */
    public JSONObject getJSON(Map<String, String> map, String url) {
        url = StaticConfig.getSettingConfig().getApi() + url;
        HttpRequester httpRequester = new HttpRequester();
        try {
            httpRequester.setDefaultContentEncoding("UTF-8");
            HttpRespons httpRespons = httpRequester.sendPost(url, map);
            // A status other than 200, a blank body or a body ending in ":}" gives null; only
            // IOException is caught, so a body that fails to parse throws.
            if (httpRespons.getCode() != 200) {
                return null;
            }
            String content = httpRespons.getContent();
            if (StringUtils.isBlank(content))
                return null;
            if (content.endsWith(":}"))
                return null;
            return JSONObject.fromObject(content);
        } catch (IOException e) {
            log.error("调用CMS接口出现问题：" + e.getMessage());
            return null;
        }
    }


    /**
     * Each filter is sent only when non-blank; the caller gets the "response" object or null when
     * the reply or key is missing.
     */
    public JSONObject getFinalce(String releaseTime, String country, String level) {
        Map<String, String> params = getTokenMap();
        if (!StringUtils.isBlank(releaseTime))
            params.put("releaseTime", releaseTime);
        if (!StringUtils.isBlank(country))
            params.put("country", country);
        if (!StringUtils.isBlank(level))
            params.put("level", level);
        JSONObject json = getJSON(params, CMSAPIConst.financeUrl);
        if (json == null || !json.containsKey("response"))
            return null;
        return json.getJSONObject("response");
    }

    /**
     * Always requests the single configured ad id; type only chooses the Redis hash field the
     * result is cached under.
     */
    public String cacheAdviser(final int type, boolean fromCMS) {

        return cacheCMS(new JSONBackCall() {

            @Override
            public Object responseJSON(JSONObject json) {
                Map<String, String> params = getTokenMap();
                params.put("id", StaticConfig.getSettingConfig().getAdId() + "");
                return getJSON(params, CMSAPIConst.advertising);
            }
        }, type, fromCMS);
    }

    /**
     * 缓存广告，并且从Redis中获取数据
     */
    public String cacheAdvisers(final int type, boolean fromCMS) {
        return cacheCMS(new JSONBackCall() {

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
     * 缓存广告，并且从Redis中获取数据
     */
    public String cacheCMS(JSONBackCall jsonBackCall, int type, boolean fromCMS) {
        // Cached lists live as JSON text in the "cms:ad" hash, one field per type.
        HashOperations<String, Object, Object> hashOperations = redisCacheService.getRedisTemplate().opsForHash();
        Object ob = hashOperations.get("cms:ad", type);
        // The cache is returned only when fromCMS is false; fromCMS true forces a remote call even
        // when a cached value exists.
        if (!fromCMS && ob != null) {
            return (String) ob;
        }
        // The callbacks here ignore their argument, so null is passed.
        JSONObject json = (JSONObject) jsonBackCall.responseJSON(null);
        if (json == null || !json.containsKey("response"))
            return null;
        JSONArray array = json.getJSONArray("response");
        // Only a non-empty array replaces the cache; an empty or missing response returns null and
        // leaves the earlier cached value in place.
        if (array != null && !array.isEmpty()) {
            hashOperations.put("cms:ad", type, array.toString());
            return array.toString();
        }
        return null;
    }

    /**
     * Types 1 to 8 each map to one configured id; any other type gives "", which is then sent as
     * the id.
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
        }
        return "";
    }

    /**
     * The token is the MD5 of appKey + "&" + the timestamp at second resolution, and the same
     * timestamp is sent so the server can rebuild it. A new HashMap is built each call, so callers
     * may add entries freely.
     */
    public Map<String, String> getTokenMap() {
        Map<String, String> params = new HashMap<String, String>();
        String timeStamp = DateUtil.date2String(new Date(), "yyyy-MM-dd HH:mm:ss");
        String token = SecretUtil.Md5(StaticConfig.getSettingConfig().getAppKey() + "&" + timeStamp);
        params.put("token", token);
        params.put("appId", StaticConfig.getSettingConfig().getAppId());
        params.put("timeStamp", timeStamp);
        return params;
    }


    /**
     * Builds a new RestTemplate each call and passes the body to the callback only on 200 OK;
     * RestTemplate's default error handler throws for 4xx and 5xx, so the logging branch sees
     * other statuses.
     */
    public Object doHttp(String url, HttpMethod httpMethod, HttpEntity<?> httpEntity, JSONBackCall jsonBackCall) {
        RestTemplate restTemplate = new RestTemplate();
        ResponseEntity<JSONObject> responseEntity = restTemplate.exchange(url, httpMethod, httpEntity, JSONObject.class);
        if (responseEntity.getStatusCode() == HttpStatus.OK) {
            return jsonBackCall.responseJSON(responseEntity.getBody());
        }
        log.info("responseEntity.getBody() return {}", responseEntity.getBody());
        return null;
    }

    /**
     * Refreshes stored content from the detail endpoint for each id. Example: "12|15_x" splits on
     * comma, pipe or underscore into 12, 15 and x; x is skipped, and 12 and 15 are updated.
     */
    public int modify(String ids) {
        if (StringUtils.isBlank(ids))
            return -1;
        String[] idArray = ids.split("[,|_]");
        int total = 0;
        for (String idText : idArray) {
            if (NumberUtils.isNumber(idText)) {
                int id = Integer.parseInt(idText);
                if (id > 0) {
                    HXNews hxNews = jsonToNews(id, 1, "");
                    JSONObject where = new JSONObject();
                    where.put("no", id);
                    JSONObject json = new JSONObject();
                    // A failed detail fetch sets status and visibility to "0" for that no;
                    // otherwise only the content is replaced.
                    if (hxNews == null) {
                        json.put("status", "0");
                        json.put("visibility", "0");
                    } else {
                        json.put("content", hxNews.getContent());
                    }
                    // The result is the sum of updated row counts, or -1 for blank input.
                    total += updateByPram(json, where);
                }
            }
        }
        return total;
    }


    /**
     * Returns at most 10 rows with no and title for the given no.
     */
    public Object search(int no) {
        JSONObject json = new JSONObject();
        json.put("no", no);
        return getByParm(json, new String[]{"no", "title"}, 10);
    }



    /**
     * An IOException while reading the body is logged and gives null.
     */
    public Object fromRequestData(HttpServletRequest request) {
        try {
            return jsonData(getRequestPostString(request));
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     *
     * <p>Description:解析json</p>
     * @param content
     * @return Object
     */
    public Object jsonData(String content) {
        if (StringUtils.isBlank(content))
            return "内容为空";
        if (!content.startsWith("{")) {
            log.info("cms Kafka data:{}", content);
            return "JSONObject text must begin with '{' at character 1";
        }
        JSONObject json = null;
        try {
            json = JSONObject.fromObject(content);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        if (json == null) {
            log.info("cms Kafka data-json:{}", content);
            return "数据格式有问题";
        }
        // A second parsed copy is logged with "data" removed, so the article body is kept out of
        // the log.
        JSONObject logJson = JSONObject.fromObject(content);
        logJson.remove("data");
        log.info("cms Kafka:{}", logJson.toString());
        if (!json.containsKey("reason")) {
            log.info("cms Kafka data-reason:{}", content);
            return "数据reason格式为空";
        }
        String reason = json.optString("reason", "");
        // The reason check ignores case, so "insert" passes as well.
        if (!"INSERT".equalsIgnoreCase(reason) && !"UPDATE".equalsIgnoreCase(reason) && !"DELETE".equalsIgnoreCase(reason)) {
            log.info("cms Kafka data-reason :{} not in condition", reason);
            return "数据reason格式不符合要求";
        }
        if (!json.containsKey("data")) {
            log.info("cms Kafka data-data:{}", content);
            return "数据data格式有问题";
        }
        // optString gives a nested object's JSON text, which must still start with "{" to be
        // parsed as the news record.
        content = json.optString("data", "");
        if(!content.startsWith("{")){
            log.info("cms Kafka data-json:{}", content);
            return "data-JSONObject text must begin with '{' at character 1";
        }
        return doneNews(reason, jsonToNews(JSONObject.fromObject(content),""));
    }
    /**
     * INSERT rejects an unknown category (-1) and saves only when no row with this no exists in
     * any category; UPDATE writes the record whatever its category; DELETE marks the row with
     * status 3 and visibility 2 instead of removing it.
     */
    private Object doneNews(String reason,HXNews news){
        if (news == null)
            return null;
        log.info("reason:[{}] no :{}，type:{}", reason, news.getNo(), news.getDivision_category_id());
        if ("INSERT".equalsIgnoreCase(reason) || "UPDATE".equalsIgnoreCase(reason)) {
            if ("INSERT".equalsIgnoreCase(reason)) {
                if (news.getDivision_category_id() < 0) {
                    log.info("cms Kafka Keyword【{}】 no【{}】's  type【{}】 is not avalible", news.getKeyword(), news.getNo(), news.getDivision_category_id());
                    return "cms Kafka json-tags is not I want";
                }
                JSONObject json = new JSONObject();
                json.put("no", news.getNo());
                Map<?,?> map = getOnlyOne(json, new String[]{"no"});
                if (map == null) {
                    kafakCMSMapper.saveNews(news);
                }
            } else {
                kafakCMSMapper.updateNews(news);
            }
        } else if ("DELETE".equalsIgnoreCase(reason)) {
            JSONObject where = new JSONObject();
            where.put("no", news.getNo());
            JSONObject update = new JSONObject();
            update.put("status", "3");
            update.put("visibility", "2");
            updateByPram(update, where);
        }
        return null;
    }

    /**
     * Decodes with the request's declared charset, or UTF-8 when none is set.
     */
    public String getRequestPostString(HttpServletRequest request)
            throws IOException {
        byte[] buffer = getRequestPostBytes(request);
        String charEncoding = request.getCharacterEncoding();
        if (charEncoding == null) {
            charEncoding = "UTF-8";
        }
        return new String(buffer, charEncoding);
    }

    /**
     * An unknown length (-1) copies the whole stream; otherwise reading loops until the buffer is
     * full, since one read may return fewer bytes.
     */
    public byte[] getRequestPostBytes(HttpServletRequest request)
            throws IOException {
        int contentLength = request.getContentLength();
        if (contentLength < 0) {
            return StreamUtils.copyToByteArray(request.getInputStream());
        }
        byte[] buffer = new byte[contentLength];
        for (int i = 0; i < contentLength; ) {

            int readlen = request.getInputStream().read(buffer, i,
                    contentLength - i);
            // If the stream ends early the loop stops, and the unread tail of the buffer stays
            // zero bytes.
            if (readlen == -1) {
                break;
            }
            i += readlen;
        }
        return buffer;
    }

}
