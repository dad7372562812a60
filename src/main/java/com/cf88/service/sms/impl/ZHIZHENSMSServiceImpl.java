/*
 * Sends an SMS through the ZHIZHEN tunnel and reads the account balance, both as form posts that
 * return plain text. send uses the message's own content or a template filled with its code, and
 * switches to a second account that sends only the bare code when the receive tunnel is 2. It then
 * posts, strips CRLF pairs and hands the comma-separated reply to convertResult. queryBalance
 * posts the credentials to a separate URL and parses the trimmed reply as an integer. Both methods
 * log failures and return null.
 */
package com.cf88.service.sms.impl;

import com.cf88.model.enums.SMSTunnelEnum;
import com.cf88.model.mysql.mis.po.ShortMsgLog;
import com.cf88.model.mysql.mis.vo.SmsResult;
import com.cf88.service.sms.SMSTunnelService;
import com.cf88.util.http.HttpClientUtil;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service("ZHIZHENSMSServiceImpl")
public class ZHIZHENSMSServiceImpl implements SMSTunnelService {


    @Value("#{sms.zhizhen_msgUrl}")
    private String url;

    @Value("#{sms.zhizhen_balance_msgUrl}")
    private String balanceUrl;

    @Value("#{sms.zhizhen_account}")
    private String account;

    /**
     * Second account name, used only when the message's receive tunnel equals 2.
     */
    @Value("#{sms.zhizhen_accountyy}")
    private String accountYY;

    @Value("#{sms.zhizhen_password}")
    private String password;

    private static final Logger log = LogManager.getLogger(ZHIZHENSMSServiceImpl.class);

    private static final SMSTunnelEnum smsTunnel = SMSTunnelEnum.ZHIZHEN;


    @Override
    public SmsResult send(ShortMsgLog msg) {
        try {
            log.info("开始调用短信接口:{},{},{}", smsTunnel.getName(), msg.getMobilePhone(), msg.getCode());


            HashMap<String, String> pram = new HashMap<>();
            pram.put("UserName", account);
            pram.put("UserPass", password);
            pram.put("Mobile", msg.getMobilePhone());
            if (null != msg.getContent()) {
                pram.put("Content", msg.getContent());
            } else {
                pram.put("Content", "您好，您本次的验证码为：vCode，如有疑问可随时致电24小时客服专线 4000000000".replace("vCode", msg.getCode()));
            }
            // This runs after the content choice and overwrites both UserName and Content. On
            // tunnel 2, any custom content is therefore dropped, and only the code is sent from
            // the YY account.
            if (null != msg.getReceiveTunnel() && msg.getReceiveTunnel().equals(2)) {//接收通道为2时改用YY账户，只发送验证码
                pram.put("UserName", accountYY);
                pram.put("Content", msg.getCode());
            }

            String response = HttpClientUtil.doPost(url, pram);

            // Removes every CRLF pair, so a reply such as 03,123 followed by CRLF becomes 03,123
            // and the job id carries no line ending.
            response = response.replace("\r\n", "");
            log.info("send success:[{},{}]", response, msg.getMobilePhone());
            return convertResult(response, msg);

        } catch (Exception e) {
            log.error("发送异常", e);
            return null;
        }
    }

    @Override
    public Integer queryBalance() {

        try {
            log.info("开始调用短信额度查询接口:{}", smsTunnel.getName());

            HashMap<String, String> pram = new HashMap<>();
            pram.put("username", account);
            pram.put("password", password);

            String response = HttpClientUtil.doPost(balanceUrl, pram);

            response = response.replace("\r\n", "");
            log.info("send success:[{},{}]", response, account);
            // The whole trimmed reply must be an integer; for example, 5000 gives 5000. Anything
            // else throws, is logged, and gives null.
            return Integer.valueOf(response);

        } catch (Exception e) {
            log.error("短信额度查询失败", e);
        }
        return null;
    }

    /**
     * Expects at least two comma-separated fields. A first field of 03 marks success and the
     * second becomes the job id, so 03,98765 gives OK with job 98765. Any other first field is
     * kept as retCode. A reply with no comma leaves retCode unset but still returns a result
     * tagged with the tunnel, the send time and the message's receive tunnel.
     */
    private SmsResult convertResult(String response, ShortMsgLog msg) {
        String[] rsArr = response.split(",");
        SmsResult result = new SmsResult();
        result.setSmsTunnel(smsTunnel);
        result.setSendTime(System.currentTimeMillis());
        result.setReceiveTunnel(msg.getReceiveTunnel());
        if (rsArr != null && rsArr.length > 1) {
            //成功
            if ("03".equals(rsArr[0])) {
                result.setRetCode("OK");
                result.setJobID(rsArr[1]);
            } else {
                result.setRetCode(rsArr[0]);
            }
        }
        return result;
    }
}
