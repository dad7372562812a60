/*
 * Tests the verification-code tunnel setting kept in Redis and the database, the balance sync, and
 * the switch to backup tunnels, along with the code log and the handling of delivery reports.
 * syncSmsTunnelBanerce fills the setting's counts from gateway balances and syncSmsTunnelSetting
 * then picks the current tunnel, so the tests call them in that order. Balances and sent notices
 * are read and set through SMSServiceTest.standin. setUp saves the setting key and the
 * current-tunnel key, and tearDown restores them after deleting test phones and the main 5 /
 * backup 6 / backup 4 setting rows.
 */
package com.cf88.service.mis.impl;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.cf88.model.enums.SMSTunnelEnum;
import com.cf88.model.mysql.mis.po.SmsTunnelLog;
import com.cf88.model.mysql.mis.po.ValidateCodeLog;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.model.mysql.mis.vo.SmsResult;
import com.cf88.service.base.ContextTest;
import com.cf88.service.base.RedisCacheService;
import com.cf88.service.sms.SMSService;
import com.cf88.service.sms.SMSServiceTest;
import com.cf88.service.sms.impl.ZHIZHENSMSServiceImpl;
import com.cf88.util.SqlConverter;

import java.util.HashMap;
import java.util.Map;

import org.junit.*;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/** Code-tunnel settings, balances and failover; the code log (phones 1370707005x, rows of user w7). */
public class SmsTunnelLogServiceTest extends ContextTest {
    /**
     * SETTING holds the SmsTunnelLog object; CURRENT holds the current tunnel code as an integer.
     */
    static final String SETTING = "sms:cuser:tunnel:setting", CURRENT = "sms:cuser:current:tunnel";

    @Autowired SmsTunnelLogService smsTunnelLogService;
    @Autowired ValidateCodeLogService validateCodeLogService;
    @Autowired RedisCacheService redisCacheService;
    @Autowired SMSService smsService;
    @Autowired ZHIZHENSMSServiceImpl zhizhen;
    Object savedSetting, savedCurrent;

    @Before
    public void setUp() {
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest()));
        savedSetting = redisCacheService.getCache(SETTING);
        savedCurrent = redisCacheService.getCache(CURRENT);
        clean();
    }

    @After
    public void tearDown() {
        clean();
        SMSServiceTest.restore(redisCacheService, SETTING, savedSetting);
        SMSServiceTest.restore(redisCacheService, CURRENT, savedCurrent);
        RequestContextHolder.resetRequestAttributes();
    }

    void clean() {
        validateCodeLogService.deleteByParm(new SqlConverter().like("mobilePhone", "137070700").json());
        // Only setting rows with exactly this 5/6/4 combination, the one the test submits, are
        // deleted.
        smsTunnelLogService.deleteByParm(new SqlConverter().eq("mainTunnel", 5).eq("backup1", 6).eq("backup2", 4).json());
    }

    /**
     * When set is non-null, writes that balance first; then returns the gateway's value from the
     * "balances" object of the JSON reply.
     */
    static int standinBalance(String gateway, Integer set) throws Exception {
        if (set != null) SMSServiceTest.standin("balance?gateway=" + gateway + "&value=" + set, "");
        return JSON.parseObject(SMSServiceTest.standin("phone=none")).getJSONObject("balances").getIntValue(gateway);
    }

    /**
     * Counts occurrences of text in the messages recorded for 13800000000; the limit −1 keeps
     * trailing empty parts, so "xAyA" split on "A" gives 3 parts, which is 2 notices.
     */
    static int notices(String text) throws Exception {
        return SMSServiceTest.standin("gateway=ZHIZHEN&phone=13800000000").split(text, -1).length - 1;
    }

    SmsTunnelLog setting() {
        return (SmsTunnelLog) redisCacheService.getCache(SETTING);
    }

    @Test
    public void settingBalancesAndFailover() throws Exception {
        // With the key removed, getTunnelSetting returns an object with a null main tunnel, and
        // syncing does nothing.
        redisCacheService.getRedisTemplate().delete(SETTING);
        assertNull(((SmsTunnelLog) smsTunnelLogService.getTunnelSetting()).getMainTunnel());
        smsTunnelLogService.syncSmsTunnelSetting(); // the empty setting: nothing to switch
        SmsTunnelLog s = new SmsTunnelLog();
        s.setCompany(1);
        s.setMainTunnel(SMSTunnelEnum.NEWMXTONG.getCode());
        s.setBackup1(SMSTunnelEnum.ZHIZHEN.getCode());
        s.setBackup2(SMSTunnelEnum.JINDAO.getCode());
        // Submitting stores the setting, records the user and sets CURRENT to the main code, 5.
        assertEquals(200, ((Map<?, ?>) smsTunnelLogService.submitSmsTunnelSetting(s, "w7")).get("code"));
        assertEquals(5, redisCacheService.getCache(CURRENT));
        assertEquals("w7", smsTunnelLogService.getOnlyOne(new SqlConverter().eq("mainTunnel", 5).eq("backup1", 6).json()).get("updatedUser"));

        smsTunnelLogService.syncSmsTunnelBanerce();
        smsTunnelLogService.syncSmsTunnelSetting();
        assertEquals(Integer.valueOf(standinBalance("ZHIZHEN", null)), setting().getBackup1Count());
        assertEquals(5, redisCacheService.getCache(CURRENT)); // main tunnel has credit: no switch

        String text = "开户验证码主通道存在异常，已切换到第1备用通道，请查看原因";
        int before = notices(text);
        // The real balance is saved so the finally block restores it even when an assertion fails.
        int balance = standinBalance("MXTONG2", null);
        try {
            standinBalance("MXTONG2", 0);
            smsTunnelLogService.syncSmsTunnelBanerce();
            assertEquals(Integer.valueOf(0), setting().getMainTunnelCount());
            smsTunnelLogService.syncSmsTunnelSetting();
        } finally {
            standinBalance("MXTONG2", balance);
        }
        // A zero main balance moves the current tunnel to backup 1 (code 6), swaps the SMS service
        // bean and sends one notice.
        assertEquals(6, redisCacheService.getCache(CURRENT));
        assertEquals(Integer.valueOf(6), setting().getCurrentTunnel());
        assertSame(zhizhen, smsService.getSmsService());
        assertEquals(before + 1, notices(text));

        // the ten latest codes were all reported undelivered: switch on although backup 1 has credit
        for (int i = 0; i < 10; i++) {
            ValidateCodeLog row = new ValidateCodeLog();
            row.setMobilePhone("1370707005" + i);
            row.setOrderId("w7-bad-" + i);
            // 365 days ahead (86400000 × 365 ms) makes these rows the latest codes.
            row.setUpdatedDate(System.currentTimeMillis() + 86400000L * 365);
            validateCodeLogService.insert(row);
            // Each report in the "dxstr" form carries the phone and order id in a comma list and
            // updates exactly one row.
            assertEquals(1, validateCodeLogService.updateSmsCodeReceiveStatus(report("dxstr", "x,1370707005" + i + ",2,w7-bad-" + i)));
        }
        smsTunnelLogService.syncSmsTunnelSetting();
        // Ten undelivered latest codes move the current tunnel to backup 2 (code 4), even though
        // backup 1 has credit.
        assertEquals(4, redisCacheService.getCache(CURRENT));

        // back on the main tunnel, ten codes fail: one switch, and the same codes do not switch again
        clean();
        // Clearing the id makes the submit insert a new setting row rather than update the old
        // one.
        s.setId(null);
        smsTunnelLogService.submitSmsTunnelSetting(s, "w7");
        smsTunnelLogService.syncSmsTunnelBanerce();
        Thread.sleep(5);
        for (int i = 0; i < 10; i++) {
            ValidateCodeLog row = new ValidateCodeLog();
            row.setMobilePhone("1370707005" + i);
            // Status 4 is the one an UNDELIV report sets, as the next test shows.
            row.setCodeStatus(4);
            row.setUpdatedDate(System.currentTimeMillis());
            validateCodeLogService.insert(row);
        }
        smsTunnelLogService.syncSmsTunnelSetting();
        assertEquals(6, redisCacheService.getCache(CURRENT));
        // A second sync over the same failed rows does not switch again.
        smsTunnelLogService.syncSmsTunnelSetting();
        assertEquals(6, redisCacheService.getCache(CURRENT));
    }

    @Test
    public void codeLogAndDeliveryReports() {
        assertEquals(1, validateCodeLogService.saveValidateNo("13707070050", "1111", "w7"));
        // Saving a second code for the same phone sets the first code's status to 2.
        assertEquals(1, validateCodeLogService.saveValidateNo("13707070050", "2222", "w7"));
        SmsResult failed = new SmsResult("13707070051", "3333", "w7");
        // A return code of "04" stores status 3 and tunnel 6, which the filter at the end relies
        // on.
        failed.setRetCode("04");
        failed.setJobID("w7-j1");
        failed.setSmsTunnel(SMSTunnelEnum.ZHIZHEN);
        validateCodeLogService.saveValidateNo(failed);
        SmsResult sent = new SmsResult("13707070052", "4444", "w7");
        sent.setRetCode("OK");
        sent.setJobID("w7-j2");
        validateCodeLogService.saveValidateNo(sent);
        assertEquals("2", status("1111"));
        assertEquals("0", status("2222"));
        assertEquals("3", status("3333"));

        String[] r = {"receiver", "dlr-account", "pswd", "wrong", "status", "UNDELIV", "msgid", "w7-j2", "mobile", "13707070052"};
        // A report with the wrong password field updates no row.
        assertEquals(0, validateCodeLogService.updateSmsCodeReceiveStatus(report(r)));
        r[3] = "dlr-password";
        r[5] = "DELIVRD";
        // DELIVRD leaves the status at 0; the UNDELIV report below sets it to 4.
        assertEquals(1, validateCodeLogService.updateSmsCodeReceiveStatus(report(r)));
        assertEquals("0", status("4444"));
        r[5] = "UNDELIV";
        assertEquals(1, validateCodeLogService.updateSmsCodeReceiveStatus(report(r)));
        assertEquals("4", status("4444"));

        validateCodeLogService.ctrlSmsCodeStatus(); // "2222" is not in Redis: expired
        assertEquals("2", status("2222"));
        ValidateCodeLog filter = new ValidateCodeLog();
        filter.setMobilePhone("1370707005");
        filter.setCodeStatus(2);
        // The phone prefix plus status 2 finds "1111" and "2222".
        assertEquals(2, ((Page<?>) validateCodeLogService.pageList(filter)).getRecordsTotal());
        filter.setCodeStatus(null);
        filter.setSmsTunnel(6);
        assertEquals("3333", validateCodeLogService.getByList(filter).get(0).get("code"));
    }

    /**
     * Pairs consecutive arguments as key and value; an odd count throws
     * ArrayIndexOutOfBoundsException at kv[i + 1].
     */
    static Map<String, String> report(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    String status(String code) {
        // String.valueOf turns a null codeStatus into "null" instead of throwing.
        return String.valueOf(validateCodeLogService.getOnlyOne(new SqlConverter().eq("code", code).like("mobilePhone", "1370707005").json()).get("codeStatus"));
    }
}
