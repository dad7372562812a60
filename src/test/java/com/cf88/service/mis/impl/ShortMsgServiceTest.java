/*
 * Exercises the SMS back-office services against the Spring context: templates and the rule that
 * keeps a linked template from being deleted, timed bulk sends that merge typed phones with an
 * uploaded spreadsheet, tunnel choice and failed sends, warning messages and their switch, and
 * rule-driven sends to SMS customers. Each test runs clean() before and after, and clean() deletes
 * only rows tagged with user w7, phones starting 137070700 and customer numbers 77070700 to
 * 77070799. setUp saves two Redis keys before anything changes, and tearDown puts them back,
 * because the tests overwrite the tunnel key and the switch key.
 */
package com.cf88.service.mis.impl;

import static org.junit.Assert.*;

import com.cf88.model.StaticConfigData;
import com.cf88.model.mysql.mis.po.*;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.model.mysql.mis.vo.Result;
import com.cf88.service.base.ContextTest;
import com.cf88.service.base.RedisCacheService;
import com.cf88.service.sms.SMSServiceTest;
import com.cf88.service.sms.impl.LingWangSMSServiceImpl;
import com.cf88.util.SqlConverter;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.*;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.*;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.*;
import org.springframework.web.context.request.*;

/** Templates, timed and rule SMS, send log, SMS customers: phones 1370707002x, customers 7707070x, rows of user w7. */
public class ShortMsgServiceTest extends ContextTest {
    /**
     * TIME_KEY holds the bulk tunnel code that getSmsTunnel(1) and syncSendMsg read, and
     * editSmsTunnel changes it. SWITCH holds the warning switch value that
     * setWarningMsgPhonesSwitch writes.
     */
    static final String TIME_KEY = "cf:mis:sms:tunnel:time", SWITCH = "cf:mis:notify:switch";
    /**
     * One day in milliseconds (24 * 60 * 60 * 1000), used to shift customer ctime and rule time
     * windows.
     */
    static final long DAY = 86400000L;

    @Autowired ShortMsgService shortMsgService;
    @Autowired ShortMsgLogService shortMsgLogService;
    @Autowired MsgTemplateService msgTemplateService;
    @Autowired SmsCustomerService smsCustomerService;
    @Autowired ShortMsgRuleService shortMsgRuleService;
    @Autowired CustomerSerivce customerSerivce;
    @Autowired RedisCacheService redisCacheService;
    @Autowired LingWangSMSServiceImpl lingwang;
    @Autowired SettingConfigService settingConfigService;
    /**
     * One mock request is shared by the request context and every edit call, so services that read
     * the current request see the same object.
     */
    MockHttpServletRequest req = new MockHttpServletRequest();
    /**
     * Values the two Redis keys held before the test; either may be null.
     */
    Object savedTime, savedSwitch;

    @Before
    public void setUp() {
        // Binds req to the current thread so code that reads RequestContextHolder finds it;
        // tearDown resets the binding.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(req));
        // The static setting config must be loaded before the services that read it are called.
        StaticConfigData.setSettingConfig(settingConfigService.loadConfig());
        // Captured before clean() and before any test writes the keys.
        savedTime = redisCacheService.getCache(TIME_KEY);
        savedSwitch = redisCacheService.getCache(SWITCH);
        // Cleaning first also removes rows left by an earlier run that failed before tearDown.
        clean();
    }

    @After
    public void tearDown() {
        clean();
        // Keys are restored after the rows are gone, through the same helper SMSServiceTest uses.
        SMSServiceTest.restore(redisCacheService, TIME_KEY, savedTime);
        SMSServiceTest.restore(redisCacheService, SWITCH, savedSwitch);
        RequestContextHolder.resetRequestAttributes();
    }

    void clean() {
        msgTemplateService.deleteByParm(new SqlConverter().eq("createdUser", "w7").json());
        shortMsgService.deleteByParm(new SqlConverter().eq("createdUser", "w7").json());
        shortMsgLogService.deleteByParm(new SqlConverter().like("mobilePhone", "137070700").json());
        // The inclusive range covers every customer number used below (77070701 to 77070706).
        smsCustomerService.deleteByParm(new SqlConverter().gte("customerNumber", 77070700).lte("customerNumber", 77070799).json());
        // The customer table is filtered by the snake_case column name, while the SMS tables use
        // camelCase names.
        customerSerivce.deleteByParm(new SqlConverter().eq("customer_number", 77070701).json());
    }

    /**
     * Creates a send-type-1 template through editMsgTemplate with no id, asserts the success
     * message, and returns the id the service set on the object.
     */
    long template(String content) {
        MsgTemplate t = new MsgTemplate();
        t.setSendType(1);
        t.setContent(content);
        t.setUpdatedUser("w7");
        assertEquals("更新成功", ((Result) msgTemplateService.editMsgTemplate(t, req)).getMsg());
        return t.getId();
    }

    /**
     * In this file type 0 builds rule messages and type 1 builds bulk sends; phones are
     * '#'-separated when given.
     */
    static ShortMsg msg(int type, long templateId, String phones) {
        ShortMsg m = new ShortMsg();
        m.setMsgType(type);
        m.setTemplateId(templateId);
        m.setPhones(phones);
        m.setUpdatedUser("w7");
        return m;
    }

    /**
     * Send-log rows for one phone, in the order getList returns them, which later tests index with
     * get(0) and get(1).
     */
    List<ShortMsgLog> logs(String phone) {
        ShortMsgLog f = new ShortMsgLog();
        f.setMobilePhone(phone);
        return shortMsgLogService.getList(f);
    }

    @Test
    public void templatesWithInUseCheck() {
        long id = template("w7 模板 A");
        MsgTemplate t = new MsgTemplate();
        t.setContent("w7 模板");
        // The content filter matches only the template just made, so the page total is 1.
        assertEquals(1, ((Page<?>) msgTemplateService.getMsgTemplateByPage(t)).getRecordsTotal());
        assertTrue(((List<?>) msgTemplateService.fullList(1)).stream().anyMatch(o -> ((MsgTemplate) o).getId() == id));
        // Setting the id makes the next editMsgTemplate an update of the same row.
        t.setId((int) id);
        t.setContent("w7 模板 B");
        msgTemplateService.editMsgTemplate(t, req);
        assertEquals("w7 模板 B", msgTemplateService.getById(id).get("content"));

        // A type-0 rule that refers to the template makes del refuse it.
        ShortMsg rule = msg(0, id, null);
        rule.setRuleName("w7 in use");
        shortMsgService.editShortMsg(rule, req);
        assertEquals("该模板还有被关联、无法删除！！", ((Result) msgTemplateService.del(id, "w7")).getMsg());
        List<?> rules = ((Page<?>) shortMsgService.pageList(rule)).getData();
        assertEquals(1, rules.size());
        // Deleting the only linked rule frees the template, and del then returns code 1.
        shortMsgService.delShortMsgById(((ShortMsg) rules.get(0)).getId().longValue(), "w7");
        assertEquals(1, ((Result) msgTemplateService.del(id, "w7")).getCode());
        // del keeps the row and sets its status to 0, so getById still finds it.
        assertEquals(0, msgTemplateService.getById(id).get("status"));
        // With the rule deleted, getMsgRule yields an empty JSON object.
        assertEquals("{}", shortMsgService.getMsgRule());
    }

    /** Done when: a bulk SMS by template (typed phones plus an Excel list) reaches the stand-in and the send log. */
    @Test
    public void timedBulkSmsByTemplate() throws Exception {
        // Builds an in-memory one-column workbook: a header row, then one phone stored as a
        // number.
        XSSFWorkbook wb = new XSSFWorkbook();
        wb.createSheet().createRow(0).createCell(0).setCellValue("手机号码");
        wb.getSheetAt(0).createRow(1).createCell(0).setCellValue(13707070023D); // read back as 1.3707070023E10
        ByteArrayOutputStream xlsx = new ByteArrayOutputStream();
        wb.write(xlsx);
        ShortMsg m = msg(1, template("w7 定时通知"), "13707070021#13707070022");
        // The send time is formatted to the current hour, so syncSendMsgByHour picks up this row
        // in the same run.
        m.setSendTimeView(new SimpleDateFormat("yyyy-MM-dd HH点").format(new Date()));
        // The workbook bytes travel as a multipart file; code 200 means the row was stored.
        Map<?, ?> saved = (Map<?, ?>) shortMsgService.saveShortMsgByTime(m, new MockMultipartFile("f", xlsx.toByteArray()), req);
        assertEquals(200, saved.get("code"));

        shortMsgService.syncSendMsgByHour();
        Map<?, ?> row = shortMsgService.getOnlyOne(new SqlConverter().eq("createdUser", "w7").json());
        // The stored list puts the spreadsheet phone first, then ";;", then the typed phones with
        // '#' replaced by ';': "13707070021#13707070022" plus the file gives
        // "13707070023;;13707070021;13707070022".
        assertEquals("13707070023;;13707070021;13707070022", row.get("phones"));
        assertEquals(1, row.get("sendStatus"));
        // Selects tunnel code 2 before syncSendMsg sends the pending log rows, so each row records
        // smsTunnel 2.
        redisCacheService.setCache(TIME_KEY, 2); // MXTONG
        shortMsgService.syncSendMsg();
        for (String p : new String[] {"13707070021", "13707070022", "13707070023"}) {
            ShortMsgLog log = logs(p).get(0);
            assertEquals("w7 定时通知", log.getContent());
            assertEquals(Integer.valueOf(1), log.getSendStatus());
            assertEquals(Integer.valueOf(2), log.getSmsTunnel());
            // The job id stored in the log must equal the jobId the gateway record shows for the
            // same phone.
            assertTrue(SMSServiceTest.standin("gateway=MXTONG&phone=" + p).contains("\"jobId\": \"" + log.getJobID() + "\""));
        }
        ShortMsgLog f = new ShortMsgLog();
        f.setMobilePhone("13707070021");
        assertEquals(1, shortMsgLogService.pageByMsgLog(f).getRecordsTotal());
        // a list too long to be stored: the save is reported as failed
        ShortMsg big = msg(1, m.getTemplateId(), String.join("#", Collections.nCopies(6000, "13707070029")));
        assertEquals("操作失败", ((Map<?, ?>) shortMsgService.saveShortMsgByTime(big, null, req)).get("ch_msg"));
    }

    @Test
    public void tunnelsAndFailedSends() {
        // getSmsTunnelByPage returns the six known tunnels under "list" and the current code under
        // "current".
        assertEquals(6, ((List<?>) ((Map<?, ?>) shortMsgService.getSmsTunnelByPage(1)).get("list")).size());
        // After the current tunnel is set to 3, getSmsTunnel(1) returns the autowired bean for
        // code 3.
        assertEquals(1, ((Result) shortMsgService.editSmsTunnel(1, 3)).getCode());
        assertEquals(3, ((Map<?, ?>) shortMsgService.getSmsTunnelByPage(1)).get("current"));
        assertSame(lingwang, shortMsgService.getSmsTunnel(1));
        redisCacheService.setCache(TIME_KEY, 4); // JINDAO is no bulk tunnel
        assertNull(shortMsgService.getSmsTunnel(1));

        ShortMsgLog log = new ShortMsgLog();
        log.setMobilePhone("13707070024");
        shortMsgLogService.saveMsg(log, msg(1, -1, null)); // no such template: no content
        // syncSendMsg marks the row with sendStatus 2 and the message that no tunnel is set.
        shortMsgService.syncSendMsg(); // no tunnel: the row fails
        ShortMsgLog row = logs("13707070024").get(0);
        assertEquals(Integer.valueOf(2), row.getSendStatus());
        assertEquals("短信通道未设置", row.getJobMsg());
        // ctrlResultLog writes a direct send's result into the same row: the empty-content message
        // and tunnel 3 replace the earlier values.
        shortMsgLogService.ctrlResultLog(row, lingwang.send(log));
        row = logs("13707070024").get(0);
        assertEquals("短信内容为空", row.getJobMsg());
        assertEquals(Integer.valueOf(3), row.getSmsTunnel());
    }

    @Test
    public void warningSms() throws Exception {
        // A unique time string lets the assertion find this exact message in the gateway record.
        String time = "w7-" + System.currentTimeMillis();
        Object phones = redisCacheService.getCache("cf:mis:notify:phones");
        assertEquals("Sucess", ((com.cf88.model.mysql.mis.vo.SmsResult) shortMsgService.sendWarningMsg(time)).getRetCode());
        // When the notify phones key is absent or empty, the test expects the message to go to
        // 13800000000.
        String sent = SMSServiceTest.standin("gateway=MXTONG&phone=" + (phones == null || "".equals(phones) ? "13800000000" : phones));
        assertTrue(sent.contains("【开户异常提醒】 " + time + " 开始"));
        // "off" is stored under SWITCH, and an empty value removes the key.
        assertEquals(Boolean.TRUE, shortMsgService.setWarningMsgPhonesSwitch("off"));
        assertEquals("off", redisCacheService.getCache(SWITCH));
        shortMsgService.setWarningMsgPhonesSwitch("");
        assertNull(redisCacheService.getCache(SWITCH));
    }

    /**
     * Builds a source row with the snake_case keys insertBatchs reads; ctime is set 5 days back
     * (432,000,000 ms), inside the 10-day window used below.
     */
    static Map<String, Object> gtsRow(int number, String phone, String level, String levelType, String status) {
        Map<String, Object> m = new HashMap<>();
        m.put("customer_number", number);
        m.put("mobile_phone", phone);
        m.put("account_level_code", level);
        m.put("levelType", levelType);
        m.put("account_status_code", status);
        m.put("ctime", System.currentTimeMillis() - 5 * DAY);
        return m;
    }

    @Test
    public void smsCustomersAndRuleSms() {
        long now = System.currentTimeMillis();
        // Three rows: level W7LVL, an AGT row whose levelType is W7LVL, and a W7LVL row with
        // status BL.
        assertEquals(3, smsCustomerService.insertBatchs(Arrays.asList(gtsRow(77070701, "13707070025", "W7LVL", null, "A"),
                gtsRow(77070702, "13707070026", "AGT", "W7LVL", "A"), gtsRow(77070703, "13707070027", "W7LVL", null, "BL"))));
        // filterSmsCustomerNotInDb keeps only the numbers not yet stored: of 77070701 and
        // 77070704, only 77070704.
        assertEquals(Arrays.asList(77070704), smsCustomerService.filterSmsCustomerNotInDb(Arrays.asList(77070701, 77070704)));
        assertEquals(Arrays.asList(77070705), smsCustomerService.filterSmsCustomerNotInDb(Arrays.asList(77070705)));
        assertEquals(1, smsCustomerService.saveTradeTime("2026-01-02 10:00:00", 77070701));
        // For an unknown number, saveTradeTime inserts a row and still reports 1.
        assertEquals(1, smsCustomerService.saveTradeTime("2026-01-02 10:00:00", 77070706)); // a new row
        String rule = "{\"activeTime\":{\"key\":0,\"value\":3}}";
        assertEquals(3, ((Page<?>) smsCustomerService.pageList("W7LVL", rule, now - 10 * DAY)).getRecordsTotal());
        Customer c = new Customer();
        c.setCustomer_number(77070701);
        c.setMobile_phone("13707070028");
        c.setAccount_level_code("W7LVL");
        // A customer row for 77070701 with a different phone, so the next join update can be
        // checked.
        customerSerivce.insert(c);
        // The join update copies the customer's phone into the SMS customer row, checked on the
        // next line.
        assertTrue(smsCustomerService.updateSmsCustomerLeftJoinCustomer() >= 1);
        assertEquals("13707070028", smsCustomerService.getOnlyOne(new SqlConverter().eq("customerNumber", 77070701).json()).get("phone"));

        long id = template("w7 规则短信");
        ShortMsg m = msg(0, id, null);
        m.setMsgStatus(1);
        m.setRuleName("w7 rule");
        m.setUserLevel("W7LVL");
        m.setRuleInfo(rule);
        m.setStartTime(now - 10 * DAY);
        m.setEndTime(now + DAY);
        ShortMsg noLevel = msg(0, id, null); // an active rule with no user level, before the one above
        noLevel.setMsgStatus(1);
        noLevel.setRuleInfo(rule);
        noLevel.setStartTime(now - 10 * DAY);
        noLevel.setEndTime(now + DAY);
        shortMsgService.editShortMsg(noLevel, req);
        // The rule with no level is saved first, so ctrlShortMsgRule meets it before the W7LVL
        // rule.
        shortMsgService.editShortMsg(m, req);
        shortMsgService.ctrlShortMsgRule();
        shortMsgService.ctrlShortMsgRule(); // customers already sent are skipped
        ShortMsgLog sent = logs("13707070028").get(0);
        assertEquals("w7 规则短信", sent.getContent());
        assertEquals("w7 rule", sent.getRuleName());
        // loginName holds the customer number as a string.
        assertEquals("77070701", sent.getLoginName());
        // The AGT row matches by levelType and gets exactly one message, even though the rule ran
        // twice.
        assertEquals(1, logs("13707070026").size());
        assertEquals(0, logs("13707070027").size()); // blacklisted account
        assertEquals(0, shortMsgRuleService.todayNotActiveUser(sent));

        shortMsgLogService.saveMsgLog(msg(1, id, "13707070028")); // a customer's phone: type 1 with the number
        // get(1) is the second row for this phone, after the one the rule wrote.
        assertEquals(Integer.valueOf(1), logs("13707070028").get(1).getUserType());
        assertEquals("77070701", logs("13707070028").get(1).getLoginName());
    }
}
