/*
 * Sends an SMS through the NEWMXTONG tunnel with a JSON reply, and reads the account's remaining
 * balance through a second URL. send takes either the message's own content or a fixed
 * verification template filled with its code, prefixes a fixed bracketed tag, and posts the form.
 * convertResult then turns the JSON result code into OK, or into the code plus a description from
 * rsMap. queryBalance posts the credentials and reads the last comma-separated field of the reply
 * as an integer.
 */
package com.cf88.service.sms.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cf88.model.enums.SMSTunnelEnum;
import com.cf88.model.mysql.mis.po.ShortMsgLog;
import com.cf88.model.mysql.mis.vo.SmsResult;
import com.cf88.service.sms.SMSTunnelService;
import com.cf88.util.http.HttpClientUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service("MXTONG2ServiceImpl")
public class MXTONG2ServiceImpl implements SMSTunnelService {


    @Value("#{sms.mxtong2_url}")
    private String url;

    @Value("#{sms.mxtong2_balance_url}")
    private String balanceUrl;

    @Value("#{sms.mxtong2_account}")
    private String account;


    @Value("#{sms.mxtong2_password}")
    private String password;

    private static final Logger log = LogManager.getLogger(MXTONG2ServiceImpl.class);

    private static final SMSTunnelEnum smsTunnel = SMSTunnelEnum.NEWMXTONG;

	/**
	 * Per-instance table from the provider's result code to a readable description, filled by the
	 * instance initialiser below. Only convertResult reads it, and only for failed sends; a code
	 * not listed maps to null.
	 */
	private Map<String, String> rsMap = new HashMap<>();
    {
        rsMap.put("0","提交成功");
        rsMap.put("101","无此用户");
        rsMap.put("102","密码错");
        rsMap.put("103","提交过快（提交速度超过流速限制）");
        rsMap.put("104","系统忙（因平台侧原因，暂时无法处理提交的短信）");
        rsMap.put("105","敏感短信（短信内容包含敏感词）");
        rsMap.put("106","消息长度错（>700或<=0）");
        rsMap.put("107","包含错误的手机号码");
        rsMap.put("108","手机号码个数错（群发>50000或<=0;单发>200或<=0）");
        rsMap.put("109","无发送额度（该用户可用短信数已使用完）");
        rsMap.put("110","不在发送时间内");
        rsMap.put("111","超出该账户当月发送额度限制");
        rsMap.put("112","无此产品，用户没有订购该产品");
        rsMap.put("113","extno格式错（非数字或者长度不对）");
        rsMap.put("115","自动审核驳回");
        rsMap.put("116","签名不合法，未带签名（用户必须带签名的前提下）");
        rsMap.put("117","IP地址认证错,请求调用的IP地址不是系统登记的IP地址");
        rsMap.put("118","用户没有相应的发送权限");
        rsMap.put("119","用户已过期");
        rsMap.put("120","内容不在白名单模板中");
    }

    @Override
    public SmsResult send(ShortMsgLog msg) {
        try {
            log.info("开始调用短信接口:{},{},{}", smsTunnel.getName(), msg.getMobilePhone(), msg.getCode());



            HashMap<String, String> pram = new HashMap<>();
            pram.put("account", account);
            pram.put("pswd", password);
            pram.put("mobile",msg.getMobilePhone());
            // When content is null, the vCode placeholder in the template is replaced by the
            // message's code; for example, code 123456 stands where vCode was. Either way, the
            // same bracketed prefix and a space come first. Empty but non-null content is still
            // sent, while null content with a null code throws inside replace and the catch
            // returns null.
            if(null != msg.getContent()) {
                pram.put("msg", "【示例】 " + msg.getContent());
            }else {
                pram.put("msg", "【示例】 " + "您好，您本次的验证码为：vCode，如有疑问可随时致电24小时客服专线 4000000000".replace("vCode", msg.getCode()));
            }
            // needstatus, product and resptype are fixed values. resptype=json matches
            // convertResult, which parses the reply as a JSON object.
            pram.put("needstatus", "true");
            pram.put("product", "740053");
            pram.put("resptype", "json");

            String response = HttpClientUtil.doPost(url, pram);
            log.info("send success:[{},{}]", response,msg.getMobilePhone());
            return convertResult(response);

        } catch (Exception e) {
            log.error("发送异常", e);
            return null;
        }
    }

    @Override
    public Integer queryBalance() {
        log.info("开始调用短信额度查询接口:{}", smsTunnel.getName());

        HashMap<String, String> pram = new HashMap<>();
        pram.put("account",account);
        pram.put("pswd",password);

        // Unlike send, this method has no try block, so HTTP and parse failures reach the caller.
        String response = HttpClientUtil.doPost(balanceUrl, pram);
        log.info("send success:[{},{}]", response,account);

        // Only a reply with three or more comma-separated fields is accepted, and its last field
        // is the balance; for example, a,b,500 gives 500. Fewer fields give null, and a
        // non-numeric last field throws NumberFormatException.
        String[] rows = response.split(",");

        if(rows.length>2){
            return Integer.valueOf(rows[rows.length -1]);
        }

        return null;
    }

    /**
     * Parses the whole reply as one JSON object. A result of "0" becomes retCode OK with msgid as
     * the job id. Any other code is kept as retCode along with its rsMap description; for example,
     * 107 gets the invalid-number text. A missing result key leaves both retCode and message null.
     */
    private SmsResult convertResult(String response) {
        JSONObject object = JSON.parseObject(response);
        SmsResult result = new SmsResult();
        result.setSmsTunnel(smsTunnel);
        result.setSendTime(System.currentTimeMillis());
        String rsCode = object.getString("result");
        if("0".equals(rsCode)){
            result.setRetCode("OK");
            result.setJobID(object.getString("msgid"));
        }else {
            result.setRetCode(rsCode);
            result.setMessage(rsMap.get(rsCode));
        }
        return result;
    }
}
