/*
 * Sends an SMS through the MXTONG tunnel by posting form fields and unmarshalling the XML reply
 * directly into SmsResult. send rejects empty content up front with a local -1 result. Otherwise
 * it posts the credentials, phone and content, strips the reply's xmlns attribute, and stamps the
 * send time and tunnel on the parsed object. Exceptions are logged and return null, and
 * queryBalance makes no request.
 */
package com.cf88.service.sms.impl;

import com.cf88.model.enums.SMSTunnelEnum;
import com.cf88.model.mysql.mis.po.ShortMsgLog;
import com.cf88.model.mysql.mis.vo.SmsResult;
import com.cf88.service.sms.SMSTunnelService;
import com.cf88.util.JaxbUtil;
import com.cf88.util.http.HttpClientUtil;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service("MXTONGSMSServiceImpl")
public class MXTONGSMSServiceImpl implements SMSTunnelService {

    @Value("#{sms.mxtong_url}")
    private String url;

    @Value("#{sms.mxtong_account}")
    private String account;

    @Value("#{sms.mxtong_userId}")
    private String userId;

    @Value("#{sms.mxtong_password}")
    private String password;

    private static final Logger log = LogManager.getLogger(MXTONGSMSServiceImpl.class);

    private static final SMSTunnelEnum smsTunnel = SMSTunnelEnum.MXTONG;

    @Override
    public SmsResult send(ShortMsgLog msg) {
        try {
            log.info("开始调用短信接口:{}", smsTunnel.getName());

            HashMap<String, String> pram = new HashMap<>();
            pram.put("UserID", userId);
            pram.put("Account", account);
            pram.put("Password", password);
            // The phone is posted with a trailing semicolon, so 13800000000 is sent as
            // 13800000000;.
            pram.put("Phones", msg.getMobilePhone() + ";");

            // Null or empty content returns before any HTTP call. The result has retCode -1 and a
            // message naming the missing Content field, with no sendTime or tunnel set.
            if (StringUtils.isEmpty(msg.getContent())) {
                SmsResult smsResult = new SmsResult();
                smsResult.setRetCode("-1");
                smsResult.setMessage("缺少参数: Content");
                return smsResult;
            }
            pram.put("Content", msg.getContent());
            pram.put("SendTime", "");
            pram.put("PostFixNumber", "");
            pram.put("SendType", "1");

            String xml = HttpClientUtil.doPost(url, pram);

            // Stripping this default namespace lets JaxbUtil map the reply straight onto
            // SmsResult. retCode and message then come from the reply as given, not normalised to
            // OK.
            xml = xml.replace("xmlns=\"JobSendedDescription\"", "");
            log.info("xml:{}", xml);
            SmsResult result = JaxbUtil.converyToJavaBean(xml, SmsResult.class);
            log.info("接口请求成功，phone:{},result:{},{}", msg.getMobilePhone(),result.getRetCode(), result.getMessage());
            // Set after parsing, so these two fields always reflect the local clock and this
            // tunnel, whatever the XML held.
            result.setSendTime(System.currentTimeMillis());
            result.setSmsTunnel(smsTunnel);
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
}
