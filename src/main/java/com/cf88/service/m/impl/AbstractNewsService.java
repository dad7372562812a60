/*
 * Shared helpers for news services: they build signed request parameters for a content API, post
 * them and parse the JSON reply, and turn a reply item into an HXNews row with fixed defaults.
 * getParam builds on getTokenMap. getJSON prefixes the configured API base to the relative path it
 * is given. getShortTag picks a market tag from a short title, and getShortImg maps a tag plus a
 * numeric id to a placeholder image path.
 */
package com.cf88.service.m.impl;

import com.cf88.model.mysql.m.po.HXNews;
import com.cf88.model.mysql.m.vo.StaticConfig;
import com.cf88.service.base.MysqlDao;
import com.cf88.util.SecretUtil;
import com.cf88.util.date.DateUtil;
import com.cf88.util.http.HttpRequester;
import com.cf88.util.http.HttpRespons;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

public class AbstractNewsService<T> extends MysqlDao<T> {

    /**
     * Type 1 adds the comments tag id and type 2 adds the news tag id. Any other value sends only
     * the token fields and contentId.
     */
    public Map<String, String> getParam(String id, int type) {
        Map<String, String> params = getTokenMap();
        if (type == 1) {
            params.put("tagId", StaticConfig.getSettingConfig().getCommentsId() + "");
        } else if (type == 2) {
            params.put("tagId", StaticConfig.getSettingConfig().getNewsId() + "");
        }
        params.put("contentId", id);
        return params;
    }

    public Map<String, String> getTokenMap() {
        Map<String, String> params = new HashMap<String, String>();
        // The same second-resolution timestamp string goes into both the MD5 token and the
        // timeStamp parameter, so the two always match within one map.
        String timeStamp = DateUtil.date2String(new Date(), "yyyy-MM-dd HH:mm:ss");
        String token = SecretUtil.Md5(StaticConfig.getSettingConfig().getAppKey() + "&" + timeStamp);
        params.put("token", token);
        params.put("appId", StaticConfig.getSettingConfig().getAppId());
        params.put("timeStamp", timeStamp);
        return params;
    }


    /**
     * Fields missing from json fall back to defaults: an empty title, id 0 and a default source.
     * Status, visibility, share, language and division are always set to fixed values.
     */
    public HXNews getHxNews(JSONObject json, String author) {
        HXNews hxNews = new HXNews();
        hxNews.setTitle(json.optString("title", ""));
        hxNews.setStatus(1);
        hxNews.setVisibility(1);
        hxNews.setShare(2);
        hxNews.setSource(json.optString("source", "示例资讯"));
        hxNews.setLanguage("cn");
        hxNews.setDivision_id(1);
        hxNews.setNo(json.optInt("id", 0));
        // An author in json overrides the argument, and the literal text "null", in any letter
        // case, becomes empty.
        author = json.optString("author", author);
        hxNews.setAuthor("null".equalsIgnoreCase(author) ? "" : author);
        hxNews.setKeyword(json.optString("tagNames", ""));
        hxNews.setPublishedUser(json.optString("publishedUser", ""));
        return hxNews;
    }

    public String getShortTag(String shortTitle) {
        if (StringUtils.isBlank(shortTitle)) {
            return null;
        }
        // The checks run in this order, so a title naming several markets gets the first match.
        if (shortTitle.indexOf("外汇") >= 0) {
            return "forex";
        } else if (shortTitle.indexOf("原油") >= 0) {
            return "oil";
        } else if (shortTitle.indexOf("金属") >= 0) {
            return "gold";
        } else if (shortTitle.indexOf("股指") >= 0) {
            return "stock";
        } else {
            return null;
        }
    }

    public String getShortImg(String tag, int id, int type) {
        String path = "/source/public/info/";
        String img = "forex_15,gold_11,oil_10,stock_10";
        // The contains check limits tags to the four listed. Each index runs from 0 up to the
        // number after the tag; for example, forex with id 37 gives 37 % 16 = 5, that is
        // /source/public/info/forex/5.jpg.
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
        } else {
            // Without a known tag, type 2 picks one of 120 small PNGs by id and any other type
            // picks one of 6 JPGs.
            if (type == 2) {
                return path + "small/" + id % 120 + ".png";
            } else {
                return path + "other/" + id % 6 + ".jpg";
            }
        }
    }

    public JSONObject getJSON(Map<String, String> map, String url) {
        url = StaticConfig.getSettingConfig().getApi() + url;
        HttpRequester httpRequester = new HttpRequester();
        try {
            httpRequester.setDefaultContentEncoding("UTF-8");
            HttpRespons httpRespons = httpRequester.sendPost(url, map);
            // A non-200 status, a blank body, a body ending in ":}" or an IOException each yields
            // null after logging, so callers must handle null.
            if (httpRespons.getCode() == 200) {
                String content = httpRespons.getContent();
                if (StringUtils.isBlank(content)) {
                    log.info("url[{}] response content null", url);
                    return null;
                }
                if (content.endsWith(":}")) {
                    log.info("url[{}] response content [{}] is not json", url, content);
                    return null;
                }
                return JSONObject.fromObject(content);
            } else {
                log.info("url[{}] response code[{}]", url, httpRespons.getCode());
                return null;
            }
        } catch (IOException e) {
            log.error("http url[{}] has error[{}]", url, e.getMessage());
            return null;
        }
    }
}
