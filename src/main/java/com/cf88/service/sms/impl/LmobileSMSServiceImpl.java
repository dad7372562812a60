/*
 * Sends an SMS by posting account, password, product number, destination and text as form fields
 * to a configured URL, and tags the outcome with the HUIYUANTONG tunnel. The XML reply has its
 * default namespace attribute removed before JaxbUtil maps it to LmobileResult, and convertResult
 * copies that into a SmsResult. Exceptions during sending are logged and give null. queryBalance
 * returns null without making a request.
 */
package com.cf88.service.sms.impl;

import com.cf88.model.enums.SMSTunnelEnum;
import com.cf88.model.mysql.mis.po.ShortMsgLog;
import com.cf88.model.mysql.mis.vo.LmobileResult;
import com.cf88.model.mysql.mis.vo.SmsResult;
import com.cf88.service.sms.SMSTunnelService;
import com.cf88.util.JaxbUtil;
import com.cf88.util.http.HttpClientUtil;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service("LmobileSMSServiceImpl")
public class LmobileSMSServiceImpl implements SMSTunnelService {

    private static final Logger log = LogManager.getLogger(LmobileSMSServiceImpl.class);

    @Value("#{sms.lmobile_url}")
    private String url;

    @Value("#{sms.lmobile_account}")
    private String account;

    @Value("#{sms.lmobile_password}")
    private String password;

    @Value("#{sms.lmobile_productNo}")
    private String productNo;

    /**
     * Every SmsResult built by this class is tagged with this constant.
     */
    private static final SMSTunnelEnum smsTunnel = SMSTunnelEnum.HUIYUANTONG;

    @Override
    public SmsResult send(ShortMsgLog msg) {
        try {
            log.info("开始调用短信接口:{}", smsTunnel.getName());


            HashMap<String, String> pram = new HashMap<>();
            pram.put("sname", account);
            pram.put("spwd", password);
            // scorpid is always posted as an empty value.
            pram.put("scorpid", "");
            pram.put("sprdid", productNo);
            pram.put("sdst", msg.getMobilePhone());
            pram.put("smsg", msg.getContent());

            String xml = HttpClientUtil.doPost(url, pram);

            // With the xmlns declaration left in, JAXB would read every element as namespaced, so
            // it is removed before unmarshalling into LmobileResult. Only this exact attribute
            // text is removed; any other namespace form stays in the XML.
            xml = xml.replace("xmlns=\"http://tempuri.org/\"", "");
            LmobileResult lmobileResult = JaxbUtil.converyToJavaBean(xml, LmobileResult.class);
            SmsResult result = convertResult(lmobileResult);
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
     * state becomes retCode, msgID becomes the job id and msgState becomes the message, each
     * unchanged. sendTime is taken at conversion, and a null parse result gives null.
     */
    private SmsResult convertResult(LmobileResult result) {
        if (null == result) {
            return null;
        }

        SmsResult smsResult = new SmsResult();
        smsResult.setRetCode(result.getState());
        smsResult.setJobID(result.getMsgID());
        smsResult.setMessage(result.getMsgState());
        smsResult.setSendTime(System.currentTimeMillis());
        smsResult.setSmsTunnel(smsTunnel);
        return smsResult;
    }
}
