package com.cf88.service.sms;

import static org.junit.Assert.*;

import com.cf88.model.StaticConfigData;
import com.cf88.model.mysql.mis.vo.Result;
import com.cf88.service.base.ContextTest;
import com.cf88.service.base.RedisCacheService;
import com.cf88.service.mis.impl.RegisterValidateLogServiceTest;
import com.cf88.service.mis.impl.SettingConfigService;
import com.cf88.service.mis.impl.ValidateCodeLogService;
import com.cf88.service.sms.impl.*;
import com.cf88.util.SqlConverter;
import com.gwghk.gts2.client.LocalPlatform;
import com.gwghk.gts2.client.ManagerFactory;
import com.gwghk.gts2.client.models.ResultMap;
import com.gwghk.gts2.client.models.autogen.AccountInfoProposalParam;
import com.gwghk.gts2.client.models.autogen.CustomerProposalParam;
import com.gwghk.gts2.relatedaccount.client.interfaces.RelatedAccountManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.*;

import org.junit.*;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.mock.web.MockHttpServletRequest;

/** Verification codes through SMSService: phones 1370707000x, IP 10.77.0.7. */
public class SMSServiceTest extends ContextTest {
    /**
     * All three phones share the prefix 137070700, so a single like in clean reaches every
     * code-log row they produce.
     */
    static final String A = "13707070001", B = "13707070002", C = "13707070003", IP = "10.77.0.7";
    /**
     * The key holds the number of the current SMS tunnel. Tests overwrite it, so its earlier value
     * is kept in savedTunnel.
     */
    static final String TUNNEL = "sms:cuser:current:tunnel";

    @Autowired SMSService smsService;
    @Autowired ValidateCodeLogService validateCodeLogService;
    @Autowired SettingConfigService settingConfigService;
    @Autowired RedisCacheService redisCacheService;
    @Autowired JINDAOSMSServiceImpl jindao;
    @Autowired MXTONG2ServiceImpl mxtong2;
    @Autowired ZHIZHENSMSServiceImpl zhizhen;
    RedisTemplate<String, Object> redis;
    Object savedTunnel;

    @Before
    public void setUp() {
        // The limits the tests read from StaticConfigData come from this load, so they match the
        // settings table each time.
        StaticConfigData.setSettingConfig(settingConfigService.loadConfig());
        redis = redisCacheService.getRedisTemplate();
        // Saved before clean runs; clean never touches this key, and tearDown puts the value back
        // afterwards.
        savedTunnel = redisCacheService.getCache(TUNNEL);
        clean();
    }

    @After
    public void tearDown() {
        clean();
        restore(redisCacheService, TUNNEL, savedTunnel);
    }

    void clean() {
        for (String p : new String[] {A, B, C}) {
            redis.delete("sms:" + p);
            redis.delete("sms:cuser:code:" + p);
            // The day counter is one sorted set for all phones, so only this phone's member is
            // removed and other counts stay.
            redis.opsForZSet().remove(smsService.getDayMobileKey(), p);
            redis.opsForSet().remove("sms:white", p);
        }
        // The IP's own counter key and its entry in the "sms:ips" blacklist set are both cleared.
        redis.delete("sms:ips:" + IP);
        redis.opsForSet().remove("sms:ips", IP);
        validateCodeLogService.deleteByParm(new SqlConverter().like("mobilePhone", "137070700").json());
    }

    public static String standin(String query) throws Exception {
        return standin("sms?" + query, null);
    }

    /** GET (body null) or POST to a read-back or test path of the stand-in; the reply body. */
    public static String standin(String path, String body) throws Exception {
        // Each path is appended to this base. For example, standin("gateway=MXTONG2&phone=…")
        // reads what that gateway was sent for the phone.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/_standin/" + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The "\A" delimiter makes the whole body one token. An empty body makes next() throw
        // NoSuchElementException, and the Scanner closes the stream.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    /** Puts a shared Redis key back as it was before the test. */
    public static void restore(RedisCacheService cache, String key, Object value) {
        // A null value means the key was absent, so it is deleted rather than stored as null.
        if (value == null) cache.getRedisTemplate().delete(key); else cache.setCache(key, value);
    }

    List<Map<?, ?>> codeLogs(String phone) throws InterruptedException {
        List<Map<?, ?>> rows = Collections.emptyList();
        // Polls every 100 ms up to 50 times, about five seconds, and returns an empty list if no
        // row appears by then.
        for (int i = 0; i < 50 && rows.isEmpty(); i++) { // written on the task executor
            Thread.sleep(100);
            rows = validateCodeLogService.getByParm(new SqlConverter().eq("mobilePhone", phone).json());
        }
        return rows;
    }

    /** Done when: two phones get a code through the current tunnel (MXTONG2 at the stand-in), two code-log rows, and a third send inside the cooldown is refused. */
    @Test
    public void sendCodesThroughCurrentTunnelThenCooldown() throws Exception {
        redisCacheService.setCache(TUNNEL, 5); // NEWMXTONG
        assertEquals(200, smsService.send(A, null, null));
        assertEquals(200, smsService.send(B, null, null));
        for (String p : new String[] {A, B}) {
            Object code = redisCacheService.getCache("sms:cuser:code:" + p);
            assertTrue(standin("gateway=MXTONG2&phone=" + p).contains("验证码为：" + code));
            Map<?, ?> row = codeLogs(p).get(0);
            assertEquals(code, row.get("code"));
            // The log row records tunnel 5, the value just placed in the tunnel key.
            assertEquals(5, ((Number) row.get("smsTunnel")).intValue());
            assertEquals("OK", row.get("orderMsg"));
            // A positive TTL on "sms:" plus the phone is the cooldown that refuses the next send.
            assertTrue(redis.getExpire("sms:" + p) > 0);
        }
        // A second send to A while that key still lives is refused with 10002.
        assertEquals(10002, smsService.send(A, null, null));
        assertEquals(0, smsService.send(C, 1, null)); // receive tunnel 1 sends nothing
        assertNull(redisCacheService.getCache("sms:cuser:code:" + C));
    }

    @Test
    public void tunnelChoice() throws Exception {
        // With no tunnel key set, getSmsService falls back to the jindao bean.
        redis.delete(TUNNEL);
        assertSame(jindao, smsService.getSmsService());
        redisCacheService.setCache(TUNNEL, 6);
        assertSame(zhizhen, smsService.getSmsService());
        // getSmsService with a number picks by that number, ignoring the tunnel key, which here
        // says 6.
        assertSame(mxtong2, smsService.getSmsService(5));
        assertSame(jindao, smsService.getSmsService(2)); // MXTONG cannot be chosen: falls back to JINDAO
        // receive tunnel 2 forces ZHIZHEN with the YY account and the bare code
        assertEquals(200, smsService.send(C, 2, null));
        Object code = redisCacheService.getCache("sms:cuser:code:" + C);
        // The match is on the exact JSON text the server recorded, spaces included.
        assertTrue(standin("gateway=ZHIZHEN&phone=" + C).contains("\"content\": \"" + code + "\", \"account\": \"standin-zzyy\""));
    }

    @Test
    public void limitsIpBlacklistDailyCapAndRemoval() throws Exception {
        redisCacheService.setCache(TUNNEL, 4); // JINDAO, through the trading-platform client
        MockHttpServletRequest req = new MockHttpServletRequest();
        req.setParameter("ip", IP);
        long ipLimit = StaticConfigData.getSettingConfig().getIpLimitTime();
        // The IP's counter is preset to exactly the configured limit, so the next send is over it
        // and is refused with 10001.
        redis.opsForZSet().add("sms:ips:" + IP, IP, ipLimit);
        assertEquals(10001, smsService.send(A, null, req));
        // Going over the limit puts the IP into the "sms:ips" set, which getBlacks then finds by
        // the "10.77" prefix.
        assertTrue(redis.opsForSet().isMember("sms:ips", IP));
        assertEquals(IP, smsService.getBlacks("10.77").getData().get(0).getIp());
        assertEquals(10001, smsService.send(A, null, req)); // blacklisted stays blacklisted
        smsService.removeBlack(IP); // clears the list entry and the IP's counter
        assertFalse(redis.opsForSet().isMember("sms:ips", IP));
        // After removeBlack the counter starts again: one send leaves its score at 1.
        assertEquals(200, smsService.send(A, null, req));
        // The code stored in Redis must be the one the platform client last received for the phone
        // with the 86 prefix.
        assertEquals(redis.opsForValue().get("sms:cuser:code:" + A), LocalPlatform.getLastVerifyCode("86" + A));
        assertEquals(1D, redis.opsForZSet().score("sms:ips:" + IP, IP), 0);

        long dayLimit = StaticConfigData.getSettingConfig().getMobileLimitTime();
        // The phone's day count is set to the daily limit, so the next send is refused with 10000
        // until deletelMobile removes the member.
        redis.opsForZSet().add(smsService.getDayMobileKey(), B, dayLimit);
        assertEquals(10000, smsService.send(B, null, req));
        assertEquals("[" + smsService.getDayMobileKey() + ":1]", smsService.deletelMobile(B).toString());
        assertEquals(200, smsService.send(B, null, req));
        assertEquals(1D, redis.opsForZSet().score(smsService.getDayMobileKey(), B), 0);
    }

    /** Requests that arrive together get no more than the IP's and the phone's limits. */
    @Test
    public void parallelRequestsKeepTheLimits() throws Exception {
        MockHttpServletRequest req = new MockHttpServletRequest();
        req.setParameter("ip", IP);
        long ipLimit = StaticConfigData.getSettingConfig().getIpLimitTime(), dayLimit = StaticConfigData.getSettingConfig().getMobileLimitTime();
        // Each check is run the limit plus 15 times through
        // RegisterValidateLogServiceTest.allowed, and the count reported must equal the limit
        // exactly. So none of the 15 extra requests may slip through.
        assertEquals(ipLimit, RegisterValidateLogServiceTest.allowed((int) ipLimit + 15, () -> !smsService.sendIpInLimit(ipLimit, req, redis)));
        assertEquals(dayLimit, RegisterValidateLogServiceTest.allowed((int) dayLimit + 15, () -> !smsService.sendMobileInLimitDay(dayLimit, A, req, redis)));
    }

    @Test
    public void whiteList() {
        assertTrue(smsService.isInwhite("127.0.0.1"));
        assertFalse(smsService.isInwhite(C));
        // addWhite returns "[1]" for one new member added to the white set.
        assertEquals("[1]", smsService.addWhite(C).toString());
        assertTrue(smsService.isInwhite(C));
        smsService.removeWhite(C);
        assertFalse(smsService.isInwhite(C));
    }

    @Test
    public void createAndClearCode() throws Exception {
        Result r = (Result) smsService.createValidateNo(C, "w7");
        assertEquals(200, r.getCode());
        assertEquals(r.getData(), redisCacheService.getCache("sms:cuser:code:" + C));
        // codeLogs polls because the row is written on the task executor. A new code logs
        // codeStatus 0, and clearSmsCode changes it to 1.
        assertEquals("0", String.valueOf(codeLogs(C).get(0).get("codeStatus")));
        smsService.clearSmsCode(C, null);
        assertNull(redisCacheService.getCache("sms:cuser:code:" + C));
        assertEquals("1", String.valueOf(codeLogs(C).get(0).get("codeStatus")));
    }

    /** Opens a real account at the trading-platform stand-in; returns its number. */
    public static String openAccount(String phone, String name, String id) {
        CustomerProposalParam p = RegisterValidateLogServiceTest.proposal(phone, name, id, null);
        // The raw password is set here so that fxlogin below can log in with "w7-pass".
        p.setPasswordRaw("w7-pass");
        AccountInfoProposalParam info = new AccountInfoProposalParam();
        info.setPlatform("GTS2");
        // newCustomer's result is the new account number, which fxlogin then takes as a string.
        return ManagerFactory.getInstance().getManager(RelatedAccountManager.class, null)
                .newCustomer(null, p, null, null, null, null, Collections.singletonList(info), null, null).getResult();
    }

    @Test
    public void legacySendAndLiveChatLogin() {
        // The two-argument send passes the code straight to the platform client, which stores it
        // under "86" plus the phone.
        assertTrue(smsService.send("4321", C));
        assertEquals("4321", LocalPlatform.getLastVerifyCode("86" + C));
        assertFalse(smsService.send(" ", C)); // the platform refuses a blank code
        String number = openAccount(C, null, null);
        ResultMap<?> ok = (ResultMap<?>) smsService.fxlogin(number, "w7-pass", "GTS2");
        // A good login returns a ResultMap whose result is the account number as a Long; a wrong
        // password gives the code "FAIL".
        assertEquals(Long.valueOf(number), ok.getResult());
        assertEquals("FAIL", ((ResultMap<?>) smsService.fxlogin(number, "wrong", "GTS2")).getCode().getCode());
    }
}
