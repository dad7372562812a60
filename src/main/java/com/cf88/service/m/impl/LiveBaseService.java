/*
 * Base for calls to the live-streaming API: liveGet and livePost send JSON with headers from
 * getHttpHeaders, which carry a fixed app secret and a token from getToken. The token is cached in
 * Redis under live_token for 90 minutes and fetched from apiUrl + "/token/getToken" when the key
 * is missing.
 */
package com.cf88.service.m.impl;

import com.cf88.service.base.RedisCacheService;
import com.cf88.util.http.ResetTemplateUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * 具体业务使用
 *       
 */

public class LiveBaseService {
    /**
     * Base URL of the live API, taken from the zhibo_apiUrl property.
     */
    @Value("${zhibo_apiUrl}")
    private String apiUrl;
    
    @Autowired
    RedisCacheService redisCacheService;
    
    public Logger log = LogManager.getLogger(this.getClass());

    public ResponseEntity<String> liveGet(String url, JSONObject json){
     return ResetTemplateUtils.getInstance().getObject(url, json, this.getHttpHeaders(), String.class);

    }

    public ResponseEntity<String> livePost(String url, JSONObject json){
        return ResetTemplateUtils.getInstance().postObject(url, json, this.getHttpHeaders(), String.class);

    }

    /**
     * Headers are built again for each call, so each request may read Redis and, on a cache miss,
     * call the token endpoint.
     */
    public HttpHeaders getHttpHeaders() {
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.add("appsecret","<APP_SECRET>");
        requestHeaders.add("apptoken", getToken());
        return requestHeaders;
    }

    /**
     * Returns the cached token, or fetches and caches a new one; a non-200 reply or any exception
     * gives "", which is then sent as the apptoken header.
     */
    public String getToken() {
        ValueOperations<String, Object> operations = redisCacheService.getRedisTemplate().opsForValue();
        Object obj = operations.get("live_token");
        if(obj == null){
            Map<String , String > paramMap = new HashMap<>();
            paramMap.put("appId","<APP_ID>");
            paramMap.put("appSecret","<APP_SECRET>");
            try {
                ResponseEntity<String> response = ResetTemplateUtils.getInstance().getRestTemplate().postForEntity(apiUrl+"/token/getToken",paramMap,String.class,paramMap);
                log.info("getTokenMessage :【{}】,response :[{}]","zhibo getToken suc",response.getStatusCodeValue());
                if(response.getStatusCodeValue()!= HttpStatus.OK.value()){
                    return "";
                }
                JSONObject tokenJson = JSONObject.fromObject(response.getBody());
                // getString fails when the body has no "token" field, which the catch turns into
                // "".
                String token = tokenJson.getString("token");
                // The 90-minute expiry forces a new fetch once the cached token lapses.
                operations.set("live_token",token,90, TimeUnit.MINUTES);
                return token;
            } catch (Exception e) {
                log.info("getTokenMessage :【{}】,requestUrl :[{}] , param :{}","zhibo getToken fail",apiUrl+"/token/getToken",paramMap.get("appId"));
                log.error(e.getMessage(), e);
                return "";
            }
        }
        return obj.toString();
    }
}
