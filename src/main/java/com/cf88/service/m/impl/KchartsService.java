/*
 * Fetches K-line market data over HTTP from a configured URL and wraps the raw body in a JSON
 * reply. The URL is built from the configured base plus query parameters, and a "code" field
 * reports the outcome.
 */
package com.cf88.service.m.impl;

import com.alibaba.fastjson.JSONObject;
import com.cf88.model.mysql.m.vo.StaticConfig;
import com.cf88.util.http.ResetTemplateUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;

/**
 * 行情数据管理
 *       
 */
@Service
public class KchartsService {
    public Logger log = LogManager.getLogger(this.getClass());

    /**
     * k线图
     * @param company
     * @param symbol
     * @param starttime
     * @param ktype
     * @param num
     * @param flag
     * @param timeformat
     * @return
     */
    public JSONObject getKchartsDatas(String company,String symbol,String starttime,String ktype,String num,String flag,String timeformat) {
        JSONObject jsonObject = new JSONObject();

        String url= StaticConfig.getSettingConfig().getKchartsUrl();

        // The configured URL must already hold a query string, since every parameter, the first
        // one included, is appended with "&".
        url+="&symbol="+symbol+"&starttime="+starttime+"&ktype="+ktype+"&Num="+num+"&Flag="+flag;
//        加入时间格式
        if(StringUtils.isNotBlank(timeformat)){
            url+="&timeformat="+timeformat;
        }
        // realUrl is set before the call so even failed replies show the URL that was used.
        jsonObject.put("realUrl",url);
        try {
            ResponseEntity<String> response = ResetTemplateUtils.getInstance().getRestTemplate().getForEntity(url,String.class);
            // A non-200 status returns only realUrl with no code, unlike the exception path, which
            // sets code 1.
            if(response.getStatusCodeValue()!= HttpStatus.OK.value()){
                return jsonObject;
            }
            // code 0 means success; data holds the body as an unparsed string.
            jsonObject.put("code",0);
            jsonObject.put("data",response.getBody());
            return jsonObject;
        } catch (RestClientException e) {
            jsonObject.put("code",1);
            log.info("kchartsErrorMessage :【{}】, kchartsUrl :[{}]","行情k线图接口未调用成功",url);
            return jsonObject;
        }


    }



}
