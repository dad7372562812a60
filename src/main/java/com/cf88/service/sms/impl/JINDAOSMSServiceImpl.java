/*
 * Sends a verification code through the JINDAO tunnel by handing it to a client library's account
 * manager instead of posting raw HTTP, then maps the library's ResultMap into a SmsResult. send
 * adds an 86 prefix to the phone when it lacks one, builds a VerifyCodeRequest from the message's
 * code, calls sendVerifyCode and passes the reply to convertResult. Only the code is sent; the
 * message's content is not used. Any exception while sending is logged and ends in a null return,
 * and a null ResultMap also gives null.
 */
package com.cf88.service.sms.impl;

import com.cf88.model.enums.SMSTunnelEnum;
import com.cf88.model.mysql.mis.po.ShortMsgLog;
import com.cf88.model.mysql.mis.vo.SmsResult;
import com.cf88.service.sms.SMSTunnelService;
import com.gwghk.gts2.client.ManagerFactory;
import com.gwghk.gts2.client.interfaces.AccountManager;
import com.gwghk.gts2.client.models.ResultMap;
import com.gwghk.gts2.client.models.VerifyCodeRequest;

import java.util.Date;

import net.sf.json.JSONObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Service("JINDAOSMSServiceImpl")
public class JINDAOSMSServiceImpl implements SMSTunnelService {

    /**
     * Obtained from the factory once per bean instance, when the bean is built, with a null
     * argument passed straight through.
     */
    private AccountManager accountManager = ManagerFactory.getInstance().getAccountManager(null);

    private static final Logger log = LogManager.getLogger(JINDAOSMSServiceImpl.class);

    private static final SMSTunnelEnum smsTunnel = SMSTunnelEnum.JINDAO;

    @Override
    public SmsResult send(ShortMsgLog msg) {
        try {
            log.info("开始调用短信接口:{},{},{}", smsTunnel.getName(), msg.getMobilePhone(), msg.getCode());

            String phone = msg.getMobilePhone();
            // This is only a prefix check. For example, 13800000000 becomes 8613800000000, while a
            // number already starting with 86 is sent unchanged. A null phone throws here, and the
            // catch then returns null.
            if(!phone.startsWith("86")) {
                phone = "86" + phone;
            }

            VerifyCodeRequest verifyCodeRequest = new VerifyCodeRequest();
            verifyCodeRequest.setChannel("S");
            verifyCodeRequest.setCode(msg.getCode());
            // codeTime is the current time at the moment of sending.
            verifyCodeRequest.setCodeTime(new Date());
            verifyCodeRequest.setMobilePhone(phone);
            ResultMap<String> resultMap = accountManager.sendVerifyCode(verifyCodeRequest);

            log.info("code:【{}】;phone:【{}】;result:【{}】", msg.getCode(),phone,JSONObject.fromObject(resultMap));
            return convertResult(resultMap);
        } catch (Exception e) {
            log.error("发送异常", e);
            return null;
        }
    }

    @Override
    public Integer queryBalance() {
        return null;
    }

    private SmsResult convertResult(ResultMap<String> resultMap) {
        if(resultMap==null) {
            return null;
        }

        SmsResult result = new SmsResult();
        result.setSmsTunnel(smsTunnel);
        result.setSendTime(System.currentTimeMillis());

        String retCode = resultMap.getCode().getCode();
        // Any case of OK, such as ok, is stored as upper-case OK so callers test one value. Other
        // codes pass through exactly as the library gave them.
        if("OK".equalsIgnoreCase(retCode)) {
            result.setRetCode("OK");
        }else {
            result.setRetCode(retCode);
        }
        return result;
    }
}
