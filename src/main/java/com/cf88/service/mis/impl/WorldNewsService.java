/*
 * Calls the m-site news HTTP endpoints, with the base URL resolved from the current request, to
 * fetch news by id and to trigger a sync of given ids. Both build a GET URL by string
 * concatenation and read the body as text through the shared RestTemplate from ResetTemplateUtils.
 * Failures are logged and turned into an empty list or an error code instead of being thrown.
 */
package com.cf88.service.mis.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cf88.model.mysql.m.po.HXNews;
import com.cf88.util.http.CFDomainUtil;
import com.cf88.util.http.ResetTemplateUtils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;

@Service
public class WorldNewsService {

    public Logger log = LogManager.getLogger(this.getClass());


    /**
     * 根据id查询m站环球新闻
     */
    public List<HXNews> queryById(int id, HttpServletRequest request) {
        List<HXNews> list = new ArrayList<>();
        // Returns an empty list on a non-200 status or a RestClientException, so callers cannot
        // tell an error from no results; a 200 body is parsed as a JSON array of HXNews.
        String url = CFDomainUtil.getMUrl(request) + "/news/searchid?";
        url += "no=" + id;
        try {
            ResponseEntity<String> response = ResetTemplateUtils.getInstance().getRestTemplate().getForEntity(url, String.class);
            if (response.getStatusCodeValue() != 200) {
                return list;
            }
            String body = response.getBody();
            list = JSON.parseArray(body, HXNews.class);
            return list;
        } catch (RestClientException e) {
            log.info("errorMessage :【{}】, worldNewsUrl :[{}]", "m站环球新闻接口未调用成功", url);
            return list;
        }
    }


    /**
     * 同步数据
     */
    public JSONObject syschron(String ids, HttpServletRequest request) {
        JSONObject jsonObject = new JSONObject();
        String url = CFDomainUtil.getMUrl(request) + "/news/operate?";
        url += "ids=" + ids;
        try {
            ResponseEntity<String> response = ResetTemplateUtils.getInstance().getRestTemplate().getForEntity(url, String.class);
            // Code 0 when the 200 body is a number, reported as the synced count, e.g. "3" gives
            // "同步成功3条数据"; code 1 for any other body; code 2 when the call throws. A non-200 status
            // leaves the returned object empty.
            if (response.getStatusCodeValue() == 200) {
                String body = response.getBody();
                if (NumberUtils.isNumber(body)) {
                    jsonObject.put("code", 0);
                    jsonObject.put("message", "同步成功" + body + "条数据");

                } else {
                    jsonObject.put("code", 1);
                    jsonObject.put("message", "同步失败,返回信息 :" + body);
                }
            }
        } catch (RestClientException e) {
            log.info("errorMessage :【{}】, worldNewsUrl :[{}]", "m站环球新闻接口未调用成功", url);
            jsonObject.put("code", 2);
            jsonObject.put("message", "同步失败,m站接口未调用成功");

        }
        return jsonObject;
    }

}
