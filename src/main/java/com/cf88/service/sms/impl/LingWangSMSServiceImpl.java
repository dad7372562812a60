/*
 * Sends an SMS through the LINGWANG tunnel by posting form fields to a configured URL and reading
 * an XML reply. send builds the parameter map from the injected credentials and the message's
 * phone and content, posts it, unmarshals the XML into LWResult with JaxbUtil, and converts that
 * into a SmsResult. Any exception is logged and yields null. queryBalance makes no request.
 */
package com.cf88.service.sms.impl;

import com.cf88.model.enums.SMSTunnelEnum;
import com.cf88.model.mysql.mis.po.ShortMsgLog;
import com.cf88.model.mysql.mis.vo.LWResult;
import com.cf88.model.mysql.mis.vo.SmsResult;
import com.cf88.service.sms.SMSTunnelService;
import com.cf88.util.JaxbUtil;
import com.cf88.util.http.HttpClientUtil;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service("LingWangSMSServiceImpl")
public class LingWangSMSServiceImpl implements SMSTunnelService {

    private static final Logger log = LogManager.getLogger(LingWangSMSServiceImpl.class);

    /**
     * These four values are injected from the sms properties bean through Spring expressions, and
     * only send reads them.
     */
    @Value("#{sms.lw_url}")
    private String url;

    @Value("#{sms.lw_account}")
    private String account;

    @Value("#{sms.lw_password}")
    private String password;

    @Value("#{sms.lw_userid}")
    private String userId;

    private static final SMSTunnelEnum smsTunnel = SMSTunnelEnum.LINGWANG;

    @Override
    public SmsResult send(ShortMsgLog msg) {
        try {
            log.info("开始调用短信接口:{}", smsTunnel.getName());


            HashMap<String, String> pram = new HashMap<>();
            pram.put("userid", userId);
            pram.put("account", account);
            pram.put("password", password);
            pram.put("mobile", msg.getMobilePhone());
            pram.put("content", msg.getContent());
            // sendTime is still posted as a key, with an empty value.
            pram.put("sendTime", "");
            pram.put("action", "send");

            String xml = HttpClientUtil.doPost(url, pram);

            // The raw XML is parsed without any namespace stripping, so its element names must
            // match LWResult's JAXB mapping as they arrive.
            LWResult lwResult = JaxbUtil.converyToJavaBean(xml, LWResult.class);
            SmsResult result = convertResult(lwResult);
            log.info("接口请求成功，phone:{},result:{},{}", msg.getMobilePhone(),result.getRetCode(), result.getMessage());
            return result;
        } catch (Exception e) {
            log.error("发送异常", e);
            return null;
        }
    }

    @Override
    public Integer queryBalance() {
        return null;
    }

    /**
     * Copies returnstatus, taskID and message verbatim, so retCode carries the reply's own status
     * text rather than a normalised OK. sendTime is the local clock at conversion, and a null
     * parse result gives null.
     */
    private SmsResult convertResult(LWResult result) {
        if (null == result) {
            return null;
        }

        SmsResult smsResult = new SmsResult();
        smsResult.setRetCode(result.getReturnstatus());
        smsResult.setJobID(result.getTaskID());
        smsResult.setMessage(result.getMessage());
        smsResult.setSendTime(System.currentTimeMillis());
        smsResult.setSmsTunnel(smsTunnel);
        return smsResult;
    }
}
