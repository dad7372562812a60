/*
 * Exercises RegisterValidateLogService's identity check, its per-phone and per-IP daily limits,
 * the tagging done by preValidate and the registration callback, using phones that share the
 * prefix 137070700 and one fixed IP. setUp loads the settings into StaticConfigData and seeds the
 * identity record, then runs tearDown so each test starts with no log rows, no white-list entry
 * and no Redis counters for those phones or the IP. Log rows can appear after validateIdCard
 * returns, so row and targetRow poll instead of reading once. allowed releases many calls at the
 * same moment to count how many a limit lets through.
 */
package com.cf88.service.mis.impl;

import static org.junit.Assert.*;

import com.cf88.model.StaticConfigData;
import com.cf88.model.mysql.mis.po.RegisterValidateLog;
import com.cf88.model.mysql.mis.po.WhiteList;
import com.cf88.service.base.ContextTest;
import com.cf88.service.base.RedisCacheService;
import com.cf88.service.mis.increment.UserValidPropService;
import com.cf88.service.sms.SMSServiceTest;
import com.cf88.util.SqlConverter;
import com.gwghk.gts2.client.models.autogen.CustomerProposalParam;
import com.gwghk.persistence.detached.model.EncryptedString;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.*;

import org.junit.*;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;

/** Identity checks and their limits against the stand-in: phones 1370707003x (and 13707070038), IP 10.77.0.9, identity 赵七 / 11010119900307077X added to the stand-in. */
public class RegisterValidateLogServiceTest extends ContextTest {
    /**
     * IP is put on every log built by log, so all checks in a test share the one credit:user:<IP>
     * counter.
     */
    static final String ID = "11010119900307077X", NAME = "赵七", IP = "10.77.0.9";

    @Autowired RegisterValidateLogService registerValidateLogService;
    @Autowired WhiteListService whiteListService;
    @Autowired SettingConfigService settingConfigService;
    @Autowired RedisCacheService redisCacheService;
    @Autowired UserValidPropService userValidPropService;

    @Before
    public void setUp() throws Exception {
        // Loading the settings first makes the getMobileLimitTime and getIpLimitTime values read
        // later match the live config.
        StaticConfigData.setSettingConfig(settingConfigService.loadConfig());
        // The seeded record ties NAME and ID to phone 13707070031, which is why preValidate treats
        // other phones with the same identity differently.
        SMSServiceTest.standin("data/identity", "{\"name\":\"" + NAME + "\",\"idNo\":\"" + ID + "\",\"phone\":\"13707070031\"}");
        // Cleaning before the test as well removes leftovers from a run that stopped before its
        // own tearDown.
        tearDown();
    }

    @After
    public void tearDown() {
        // The like filter on the common prefix removes the rows of every phone used here,
        // 13707070031 to 13707070038.
        registerValidateLogService.deleteByParm(new SqlConverter().like("mobilePhone", "137070700").json());
        whiteListService.deleteByParm(new SqlConverter().eq("phone", "13707070033").json());
        // Clears the per-phone counters for the suffixes 1 to 8; the IP counter is cleared
        // separately on the next line.
        for (int i = 1; i <= 8; i++) redis().delete("credit:user:1370707003" + i);
        redis().delete("credit:user:" + IP);
    }

    RedisTemplate<String, Object> redis() {
        return redisCacheService.getRedisTemplate();
    }

    /**
     * validateIdCard returns Object; the tests read its code and ch_msg entries, so it is cast to
     * a Map.
     */
    Map<?, ?> check(String phone, String name, String id) {
        return (Map<?, ?>) registerValidateLogService.validateIdCard(log(phone, name, id));
    }

    static RegisterValidateLog log(String phone, String name, String id) {
        RegisterValidateLog l = new RegisterValidateLog();
        l.setMobilePhone(phone);
        l.setChineseName(name);
        l.setIdNumber(id);
        l.setIp(IP);
        return l;
    }

    public static CustomerProposalParam proposal(String phone, String name, String id, String gaCookie) {
        CustomerProposalParam p = new CustomerProposalParam();
        p.setMobilePhone(phone);
        p.setChineseName(name);
        EncryptedString e = new EncryptedString();
        e.setValue(id);
        p.setIdDocumentNumber(e);
        p.setGaCookie(gaCookie);
        return p;
    }

    /**
     * Polls at most 50 times, 100 ms apart (about 5 s), until the row exists and its target column
     * is filled; after that it returns the last read, which can be null or lack target.
     */
    Map<?, ?> targetRow(String phone) throws InterruptedException {
        Map<?, ?> row = null;
        for (int i = 0; i < 50 && (row == null || row.get("target") == null); i++) {
            Thread.sleep(100);
            row = row(phone);
        }
        return row;
    }

    /**
     * Returns null if no row shows up within about 5 s, so callers that call get on the result
     * then fail with a NullPointerException.
     */
    Map<?, ?> row(String phone) throws InterruptedException {
        Map<?, ?> row = null;
        for (int i = 0; i < 50 && row == null; i++) { // written on the task executor
            Thread.sleep(100);
            row = registerValidateLogService.getOnlyOne(new SqlConverter().eq("mobilePhone", phone).json());
        }
        return row;
    }

    @Test
    public void idCardCheckAtRegistration() throws Exception {
        // A matching name and ID pass and leave a row with validateStatus2 1 and remark set by the
        // validation.
        assertEquals(200, check("13707070031", NAME, ID).get("code"));
        Map<?, ?> row = row("13707070031");
        assertEquals(1, row.get("validateStatus2"));
        assertEquals("STANDIN", row.get("creditTunnel2"));
        assertEquals("一致", row.get("remark"));
        assertEquals(200, check("13707070031", NAME, ID).get("code")); // the stored result: not counted again
        // After two passing checks both counters read 1, so the second call did not reach the
        // counting step.
        assertEquals("1", String.valueOf(redis().opsForValue().get("credit:user:13707070031")));
        assertEquals("1", String.valueOf(redis().opsForValue().get("credit:user:" + IP)));
        // A positive TTL means the IP counter expires on its own instead of growing without end.
        assertTrue(redis().getExpire("credit:user:" + IP) > 0);

        // The wrong name with the right ID fails with code 500, and the failure is stored with
        // validateStatus2 0.
        Map<?, ?> wrong = (Map<?, ?>) registerValidateLogService.validateIdCard(log("13707070032", "钱八", ID));
        assertEquals(500, wrong.get("code"));
        assertEquals("证件信息不一致!", wrong.get("ch_msg"));
        assertEquals(0, row("13707070032").get("validateStatus2"));
        // A repeat of the failed check returns the same message.
        assertEquals("证件信息不一致!", check("13707070032", "钱八", ID).get("ch_msg"));

        // Setting the phone counter to exactly the configured limit makes the next check on that
        // phone refused.
        redis().opsForValue().set("credit:user:13707070036", (int) StaticConfigData.getSettingConfig().getMobileLimitTime());
        assertTrue(String.valueOf(check("13707070036", NAME, ID).get("ch_msg")).startsWith("当天身份证验证已达上限"));
        // With the IP counter at its limit, a fresh phone is refused for the IP, but its own
        // counter has already become 1.
        redis().opsForValue().set("credit:user:" + IP, (int) StaticConfigData.getSettingConfig().getIpLimitTime());
        assertTrue(String.valueOf(check("13707070037", NAME, ID).get("ch_msg")).startsWith("您的网络存在安全隐患"));
        assertEquals("1", String.valueOf(redis().opsForValue().get("credit:user:13707070037"))); // the phone try is used up first

        // A white-listed phone with status 1 passes even though the name does not match the ID.
        WhiteList white = new WhiteList();
        white.setPhone("13707070033");
        white.setStatus(1);
        whiteListService.insert(white);
        assertEquals(200, check("13707070033", "钱八", ID).get("code"));

        // Once an account is opened with an ID, a different phone that uses the same ID is
        // refused.
        SMSServiceTest.openAccount("13707070034", "李四", "440305198512310014");
        assertEquals("身份证已经存在，请更换身份证再注册!", check("13707070035", "李四", "440305198512310014").get("ch_msg"));
    }

    @Test
    public void preValidateTagsAndCallBack() throws Exception {
        // preValidate reads the stored check, so a passing check and its row must exist first.
        registerValidateLogService.validateIdCard(log("13707070031", NAME, ID));
        row("13707070031");
        // The utm_source value inside gaCookie is what ends up in the row's channel column.
        CustomerProposalParam p = proposal("13707070031", NAME, ID, "a=1&utm_source=w7src");
        registerValidateLogService.preValidate(p);
        // The phone that owns the identity is tagged P2, and the tag is also written to the row's
        // target column.
        assertEquals("P2", p.getPaySwitchFlowTagCode());
        Map<?, ?> row = null;
        for (int i = 0; i < 50 && (row == null || row.get("target") == null); i++) {
            Thread.sleep(100);
            row = row("13707070031");
        }
        assertEquals("P2", row.get("target"));
        assertEquals("w7src", row.get("channel"));
        assertEquals(1, row.get("validateStatus3"));

        // The same identity on another phone is tagged P4; with utm_target in the cookie, its
        // value (P9) is used as the tag instead.
        CustomerProposalParam other = proposal("13707070032", NAME, ID, null); // the phone is not 赵七's
        registerValidateLogService.preValidate(other);
        assertEquals("P4", other.getPaySwitchFlowTagCode());
        CustomerProposalParam target = proposal("13707070032", NAME, ID, "utm_target=P9");
        registerValidateLogService.preValidate(target);
        assertEquals("P9", target.getPaySwitchFlowTagCode());

        // The callback stores the login number as the text 80012 and sets registerStatus to 1 on
        // the phone's row.
        registerValidateLogService.validateCallBack(p, 80012);
        row = row("13707070031");
        assertEquals("80012", row.get("loginName"));
        assertEquals(1, row.get("registerStatus"));
        RegisterValidateLog filter = new RegisterValidateLog();
        filter.setMobilePhone("13707070031");
        filter.setTarget("P2");
        // Filtering on phone plus target finds exactly the one row through both getList and
        // pageList.
        assertEquals(1, registerValidateLogService.getList(filter).size());
        assertEquals(1, ((com.cf88.model.mysql.mis.vo.Page<?>) registerValidateLogService.pageList(filter)).getRecordsTotal());
    }

    /** The credit service answers with an empty body, then is down: the check fails, and is logged and tagged. */
    @Test
    public void creditServiceEmptyOrDown() throws Exception {
        // The real URL is kept and put back in finally so later tests do not call the local
        // server.
        String url = StaticConfigData.validateUrl;
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 lets the OS choose a free port; sendResponseHeaders with length -1 answers 200
        // with no body.
        empty.createContext("/", x -> { x.sendResponseHeaders(200, -1); x.close(); });
        empty.start();
        StaticConfigData.validateUrl = "http://127.0.0.1:" + empty.getAddress().getPort() + "/";
        try {
            // An empty answer makes validate return code -1.
            assertEquals(-1, registerValidateLogService.validate(ID, NAME, null).getCode());
            // Once stopped, requests to the port fail, covering the case where the service is
            // unreachable.
            empty.stop(0);
            assertEquals("证件信息不一致!", check("13707070038", NAME, ID).get("ch_msg"));
            // preValidate on the failed phone then tags it P4, and targetRow waits until that tag
            // reaches the row.
            assertEquals(0, row("13707070038").get("validateStatus2")); // not stored as passed
            CustomerProposalParam p = proposal("13707070038", NAME, ID, null);
            registerValidateLogService.preValidate(p);
            assertEquals("P4", p.getPaySwitchFlowTagCode());
            assertEquals("P4", targetRow("13707070038").get("target"));
        } finally {
            StaticConfigData.validateUrl = url;
        }
    }

    /** Tries that arrive together get no more than the phone's and the IP's limits. */
    @Test
    public void parallelTriesKeepTheLimits() throws Exception {
        // Each check runs the limit plus 15 calls at once; the count equals the limit only if
        // concurrent calls never read the same counter value, so no more than the limit pass.
        long phoneLimit = StaticConfigData.getSettingConfig().getMobileLimitTime();
        int ipLimit = (int) StaticConfigData.getSettingConfig().getIpLimitTime();
        assertEquals(phoneLimit, allowed((int) phoneLimit + 15, () -> userValidPropService.getKeyLeftTime("13707070038", phoneLimit, redis()) >= 0));
        assertEquals(ipLimit, allowed(ipLimit + 15, () -> userValidPropService.checkIpInLimit(IP, redis()) == null));
    }

    /**
     * Runs tries copies of call at the same moment and returns how many answered true; tries must
     * be at least 1, since newFixedThreadPool rejects 0.
     */
    public static int allowed(int tries, Callable<Boolean> call) throws Exception {
        // One thread per task keeps every task blocked on the latch together, so countDown
        // releases them all at once.
        ExecutorService pool = Executors.newFixedThreadPool(tries);
        CountDownLatch go = new CountDownLatch(1);
        List<Future<Boolean>> all = new ArrayList<>();
        for (int i = 0; i < tries; i++) all.add(pool.submit(() -> { go.await(); return call.call(); }));
        go.countDown();
        int ok = 0;
        // get waits for each task; an exception inside call is rethrown here as ExecutionException
        // and fails the test.
        for (Future<Boolean> f : all) ok += f.get() ? 1 : 0;
        pool.shutdown();
        return ok;
    }
}
