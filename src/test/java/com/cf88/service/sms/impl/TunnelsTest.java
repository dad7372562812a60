/*
 * Sends short messages through six tunnel beans and checks the SmsResult each returns: the return
 * code, tunnel enum and send time, the jobId the gateway recorded, and what queryBalance reports.
 * Code tunnels are sent a verification code and bulk tunnels free content. Each tunnel is also
 * sent to BAD to check its own failure code.
 */
package com.cf88.service.sms.impl;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.cf88.model.enums.SMSTunnelEnum;
import com.cf88.model.mysql.mis.po.ShortMsgLog;
import com.cf88.model.mysql.mis.vo.SmsResult;
import com.cf88.service.base.ContextTest;
import com.cf88.service.sms.SMSServiceTest;
import com.cf88.service.sms.SMSTunnelService;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Each tunnel against its gateway at the stand-in (phone 13707070011; "137x" is refused by every gateway). */
public class TunnelsTest extends ContextTest {
    static final String P = "13707070011", BAD = "137x";

    /**
     * The first three carry a verification code (codeTunnels); the other three carry message
     * content (bulkTunnels).
     */
    @Autowired JINDAOSMSServiceImpl jindao;
    @Autowired MXTONG2ServiceImpl mxtong2;
    @Autowired ZHIZHENSMSServiceImpl zhizhen;
    @Autowired MXTONGSMSServiceImpl mxtong;
    @Autowired LmobileSMSServiceImpl lmobile;
    @Autowired LingWangSMSServiceImpl lingwang;

    /**
     * Code tunnels get a code and null content, bulk tunnels a null code and content; the
     * constructor's third argument is always null here.
     */
    static ShortMsgLog msg(String phone, String code, String content) {
        ShortMsgLog m = new ShortMsgLog(phone, code, null);
        m.setContent(content);
        return m;
    }

    static int balance(String gateway) throws Exception {
        // Reads balances.<gateway> from the record the gateway returns for phone=none; fastjson's
        // getIntValue gives 0 when that key is absent.
        return JSON.parseObject(SMSServiceTest.standin("phone=none")).getJSONObject("balances").getIntValue(gateway);
    }

    static void assertResult(SmsResult r, String retCode, SMSTunnelEnum tunnel) {
        assertEquals(retCode, r.getRetCode());
        assertEquals(tunnel, r.getSmsTunnel());
        assertNotNull(r.getSendTime());
    }

    @Test
    public void codeTunnels() throws Exception {
        SmsResult r = jindao.send(msg(P, "2468", null));
        assertResult(r, "OK", SMSTunnelEnum.JINDAO);
        assertEquals("FAIL", jindao.send(msg(P, null, null)).getRetCode());
        assertNull(jindao.queryBalance());

        r = mxtong2.send(msg(P, "1357", null));
        assertResult(r, "OK", SMSTunnelEnum.NEWMXTONG);
        String sent = SMSServiceTest.standin("gateway=MXTONG2&phone=" + P);
        // The gateway's record for P must carry this send's jobId and the full message text built
        // around the code 1357.
        assertTrue(sent.contains("\"jobId\": \"" + r.getJobID() + "\"") && sent.contains("【示例】 您好，您本次的验证码为：1357"));
        r = mxtong2.send(msg(BAD, "1357", null));
        assertResult(r, "107", SMSTunnelEnum.NEWMXTONG);
        assertEquals("包含错误的手机号码", r.getMessage());
        // Boxed to Integer because assertEquals then compares objects with equals, so queryBalance
        // must return an equal Integer.
        assertEquals(Integer.valueOf(balance("MXTONG2")), mxtong2.queryBalance());

        r = zhizhen.send(msg(P, "8642", null));
        assertResult(r, "OK", SMSTunnelEnum.ZHIZHEN);
        assertTrue(SMSServiceTest.standin("gateway=ZHIZHEN&phone=" + P).contains("\"jobId\": \"" + r.getJobID() + "\""));
        assertEquals("04", zhizhen.send(msg(BAD, "8642", null)).getRetCode());
        assertEquals(Integer.valueOf(balance("ZHIZHEN")), zhizhen.queryBalance());
    }

    @Test
    public void bulkTunnels() throws Exception {
        SMSTunnelService[] tunnels = {mxtong, lmobile, lingwang};
        // Parallel arrays indexed by i: for i=1, lmobile must answer "0" for P and "-3" for BAD,
        // report HUIYUANTONG and be looked up under gateway LMOBILE.
        String[] ok = {"Sucess", "0", "Success"}, failed = {"Faild", "-3", "Faild"};
        SMSTunnelEnum[] names = {SMSTunnelEnum.MXTONG, SMSTunnelEnum.HUIYUANTONG, SMSTunnelEnum.LINGWANG};
        String[] gateways = {"MXTONG", "LMOBILE", "LINGWANG"};
        for (int i = 0; i < 3; i++) {
            SmsResult r = tunnels[i].send(msg(P, null, "w7 bulk " + i));
            assertResult(r, ok[i], names[i]);
            String sent = SMSServiceTest.standin("gateway=" + gateways[i] + "&phone=" + P);
            // The content carries i, so each iteration matches only its own send at the gateway.
            assertTrue(sent.contains("\"content\": \"w7 bulk " + i + "\"") && sent.contains("\"jobId\": \"" + r.getJobID() + "\""));
            assertResult(tunnels[i].send(msg(BAD, null, "w7 bulk")), failed[i], names[i]);
            assertNull(tunnels[i].queryBalance());
        }
    }
}
