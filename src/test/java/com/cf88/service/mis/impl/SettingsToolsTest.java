/*
 * Drives admin services through the Spring context: operation and lottery settings, amount rules
 * and deposit alert texts kept in Redis, the deposit intercept switch and its log, image storage,
 * Excel export, the daily register report, the stock list and news. Tests that touch the four
 * Redis keys in KEYS call clearKeys first, which records their old values in saved, and restore
 * puts those values back after each test. restore also deletes the deposit switch, tracker and
 * report rows that the tests insert. Line is the sample export type whose @Column annotations
 * decide the sheet's columns.
 */
package com.cf88.service.mis.impl;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.cf88.model.StaticConfigData;
import com.cf88.model.annotation.Column;
import com.cf88.model.enums.LogOpsEnum;
import com.cf88.model.mysql.m.po.HXNews;
import com.cf88.model.mysql.mis.po.DayRegActReport;
import com.cf88.model.mysql.mis.po.DepositValidateLog;
import com.cf88.model.mysql.mis.po.SettingConfig;
import com.cf88.model.mysql.mis.po.Tracker;
import com.cf88.model.mysql.mis.vo.AmountSetting;
import com.cf88.model.mysql.mis.vo.KeyValueDTO;
import com.cf88.model.mysql.mis.vo.Result;
import com.cf88.model.mysql.mis.vo.SymbolStock;
import com.cf88.service.base.RedisCacheService;
import com.cf88.util.qrcode.Aes;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockMultipartFile;

/** Settings, Redis switches, files, export, report, symbols and m-site news, through the context. */
public class SettingsToolsTest extends AdminContextTest {
    @Autowired
    SettingConfigService settingConfigService;
    @Autowired
    AmountSettingService amountSettingService;
    @Autowired
    DepositSwitchService depositSwitchService;
    @Autowired
    ImageService imageService;
    @Autowired
    DownloadService downloadService;
    @Autowired
    DayRegActReportService dayRegActReportService;
    @Autowired
    TrackerService trackerService;
    @Autowired
    StockService stockService;
    @Autowired
    AdvertisingService advertisingService;
    @Autowired
    WorldNewsService worldNewsService;
    @Autowired
    RedisCacheService redis;

    /**
     * These keys are the ones clearKeys empties and restore writes back.
     */
    static final String[] KEYS = {"cf:mis:amount:setting", "cf:mis:amount:rule", "cf:mis:amountsetting:depositalert:msg",
            "cf:mis:deposit:intercept:switch"};
    /**
     * A key mapped to null was absent before the test, so restore deletes it; a key missing from
     * the map was never cleared and is left alone.
     */
    final Map<String, Object> saved = new HashMap<String, Object>();

    /** An exported row: the columns come from @Column, in index order. */
    public static class Line {
        /**
         * index orders the columns, so symbolType (1) comes first, amount (2) second and time (3)
         * third.
         */
        @Column(value = "金额", index = 2)
        private Double amount;
        /**
         * convertKey k10 turns the type code into text: codes 1 and 3 get words, while 9 has no
         * entry and is written as the number 9.
         */
        @Column(value = "品种", index = 1, convertKey = "k10")
        private Integer symbolType;
        /**
         * The millisecond Long is written as text in yyyy-MM-dd form.
         */
        @Column(value = "时间", index = 3, dateFormat = "yyyy-MM-dd")
        private Long time;
        private String hidden = "x";

        /**
         * amount and time may be null; a null amount is exported as an empty string.
         */
        Line(Integer symbolType, Double amount, Long time) {
            this.symbolType = symbolType;
            this.amount = amount;
            this.time = time;
        }
    }

    @After
    public void restore() {
        for (String key : KEYS) {
            if (saved.containsKey(key)) {
                if (saved.get(key) == null) {
                    redis.deleteCache(key);
                } else {
                    redis.setCache(key, saved.get(key));
                }
            }
        }
        // One JSONObject is reused, with complexCondition replaced before each delete.
        JSONObject where = new JSONObject();
        where.put("complexCondition", "loginName like 'w8%'");
        depositSwitchService.deleteByParm(where);
        where.put("complexCondition", "loginname like '_136008%'");
        trackerService.deleteByParm(where);
        where.put("complexCondition", "ctime = 20310808");
        dayRegActReportService.deleteByParm(where);
    }

    /**
     * Must run before the test changes a key, because it records each key's current value before
     * deleting it.
     */
    private void clearKeys() {
        for (String key : KEYS) {
            saved.put(key, redis.getCache(key));
            redis.deleteCache(key);
        }
    }

    @Test
    public void settingConfig() throws Exception {
        // The settings read before the changes are written back in finally, even when an assertion
        // fails.
        request("w8conf");
        SettingConfig before = settingConfigService.loadConfig();
        try {
            JSONObject ok = (JSONObject) settingConfigService.updateOperationData("{\"w8rate\":0.9}");
            assertEquals(200, ok.get("code"));
            assertEquals(0.9, ((JSONObject) settingConfigService.getOperationData()).getDouble("w8rate"), 0);
            // Malformed JSON is refused with 500 and the stored value stays as it was.
            assertEquals(500, ((JSONObject) settingConfigService.updateAppLottery("{bad")).get("code"));
            assertEquals(200, ((JSONObject) settingConfigService.updateAppLottery("{\"regAwardMoney\":88}")).get("code"));
            assertEquals(88, ((JSONObject) settingConfigService.getAppLottery()).get("regAwardMoney"));
            assertEquals(88, advertisingService.queryAppLotterty("").get("regAwardMoney"));
            assertEquals(0L, advertisingService.queryAppLotterty("").get("countDownTime")); // a visitor has no countdown
            assertEquals(LogOpsEnum.Update.getLogOpType().getCode(), logRows("w8conf", 3).get(2).get("logOpType"));
        } finally {
            settingConfigService.updateOperationData(before.getOperationsData());
            settingConfigService.updateAppLottery(before.getAppLottery());
        }
    }

    @Test
    public void amounts() {
        request("w8amount");
        // With the keys cleared, edit and getAmountsetting fail; getFullList then fills them, so
        // the later calls succeed only because of this order.
        clearKeys();
        AmountSetting dto = new AmountSetting("MIN", 0, 0, "w8amount", null, new KeyValueDTO[] {new KeyValueDTO(300, 1)});
        assertEquals("操作失败,请刷新页面重试", ((Result) amountSettingService.edit(dto)).getMsg());
        assertEquals("操作失败,请重试", amountSettingService.getAmountsetting("MIN", 0, 0).getMsg());
        JSONObject full = (JSONObject) amountSettingService.getFullList();
        assertEquals(16, full.getJSONArray("list").size());
        assertEquals("MIN,STD,PLA", full.getJSONObject("rule").get("userLevel"));

        Result r = amountSettingService.getAmountsetting("MIN", 0, 0);
        assertEquals(1, r.getCode());
        // MIN has five rules and ZER has none until editRule adds one.
        assertEquals(5, ((List<?>) ((Map<?, ?>) r.getData()).get("rule")).size());
        assertNull(((Map<?, ?>) amountSettingService.getAmountsetting("ZER", 0, 0).getData()).get("rule"));
        // the AGT level is served the STD rows
        assertEquals("STD", ((AmountSetting) ((Map<?, ?>) amountSettingService.getAmountsetting("AGT", 1, 1).getData()).get("amount")).getUserLevel());
        // A null argument is refused with a message and no lookup is done.
        assertEquals("缺少参数!", amountSettingService.getAmountsetting("MIN", null, 0).getMsg());

        // The same dto that failed earlier now saves, and its first amount key, 300, is read back.
        assertEquals("操作成功", ((Result) amountSettingService.edit(dto)).getMsg());
        AmountSetting row = (AmountSetting) ((Map<?, ?>) amountSettingService.getAmountsetting("MIN", 0, 0).getData()).get("amount");
        assertEquals(Integer.valueOf(300), row.getAmounts()[0].getKey());
        AmountSetting rule = new AmountSetting();
        rule.setUserLevel("ZER");
        rule.setAountRule(Collections.singletonList(JSONObject.fromObject("{activeStatus:0,gt:0,amount:8}")));
        amountSettingService.editRule(rule);
        assertEquals(1, ((List<?>) ((Map<?, ?>) amountSettingService.getAmountsetting("ZER", 0, 0).getData()).get("rule")).size());

        // No alert text exists until editDepositAlert: 1 then selects the actived text, 0 the
        // noActived text, and an empty string returns null.
        assertNull(amountSettingService.depositAlertList("1"));
        Map<String, String> msg = new HashMap<String, String>();
        msg.put("actived", "w8A");
        msg.put("noActived", "w8B");
        assertEquals(1, amountSettingService.editDepositAlert(msg));
        assertEquals("w8A", ((Map<?, ?>) amountSettingService.depositAlertList("1")).get("ch_msg"));
        assertEquals("w8B", ((Map<?, ?>) amountSettingService.depositAlertList("0")).get("ch_msg"));
        assertNull(amountSettingService.depositAlertList(""));
    }

    @Test
    public void depositSwitchAndLog() {
        // The intercept switch key is removed, so getInterceptSwitch reads 0; the settings are
        // reloaded because the log cipher uses the key from getQrcode.
        clearKeys();
        StaticConfigData.setSettingConfig(settingConfigService.loadConfig());
        assertEquals(0, depositSwitchService.getInterceptSwitch());
        assertEquals(200, ((Map<?, ?>) depositSwitchService.setInterceptSwitch(1)).get("code"));
        assertEquals(1, depositSwitchService.getInterceptSwitch());

        DepositValidateLog log = new DepositValidateLog();
        log.setLoginName("w8800123");
        log.setMobilePhone("13600008004");
        log.setValidateResult("1");
        String cipher = Aes.encrypt(JSON.toJSONString(log), StaticConfigData.getSettingConfig().getQrcode());
        // saveLog still accepts the cipher after every '+' has been turned into a space.
        assertEquals(200, ((Map<?, ?>) depositSwitchService.saveLog(cipher.replace('+', ' '))).get("code"));
        assertEquals(500, ((Map<?, ?>) depositSwitchService.saveLog("w8-not-a-cipher")).get("code"));
        DepositValidateLog f = new DepositValidateLog();
        // The login prefix w8800 and a creation time within the last minute match only the log
        // saved above.
        f.setLoginName("w8800");
        f.setCreatedDate(System.currentTimeMillis() - 60000);
        assertEquals(1, ((com.cf88.model.mysql.mis.vo.Page<?>) depositSwitchService.pageListByLog(f)).getRecordsTotal());
        assertEquals("13600008004", depositSwitchService.getListByLog(f).get(0).get("mobilePhone"));
        // The saved log has validateResult 1, so filtering on 0 finds nothing.
        f.setValidateResult("0");
        assertTrue(depositSwitchService.getListByLog(f).isEmpty());
    }

    @Test
    public void images() throws Exception {
        File root = Files.createTempDirectory("w8img").toFile();
        // The save fails with an empty map until the tmp subfolder exists.
        assertTrue(imageService.saveImage(new MockMultipartFile("f", "a.jpg", "image/jpeg", new byte[] {1}), root.getPath()).isEmpty());
        new File(root, "tmp").mkdir();
        // The directory parts of the given name are dropped, and the file is stored under tmp as
        // digits followed by w8.jpg.
        Map<String, Object> saved = imageService.saveImage(new MockMultipartFile("f", "../../w8.jpg", "image/jpeg", new byte[] {8, 8}), root.getPath());
        assertEquals("SUCCESS", saved.get("state"));
        String name = (String) saved.get("name");
        assertTrue(name.matches("\\d+w8\\.jpg"));
        // With a leading ../ the saved bytes are still returned, while a missing name gives null.
        assertArrayEquals(new byte[] {8, 8}, imageService.getImage(root.getPath(), "../" + name));
        assertNull(imageService.getImage(root.getPath(), "w8-missing.jpg"));
        // a page is no image: refused, nothing stored
        assertTrue(imageService.saveImage(new MockMultipartFile("f", "w8.jsp", "text/plain", new byte[] {1}), root.getPath()).isEmpty());
        // tmp still holds only the jpg, which shows the refused file was never written.
        assertEquals(1, new File(root, "tmp").list().length);
    }

    @Test
    public void excelExport() throws Exception {
        request("w8down");
        // One full row and one with nulls show both the converted values and the empty output for
        // missing values.
        XSSFWorkbook book = downloadService.download(Arrays.asList(new Line(1, 2.5, 1700049600000L), new Line(9, null, null)));
        Row head = book.getSheetAt(0).getRow(0);
        assertEquals(3, head.getLastCellNum());
        assertEquals("品种", head.getCell(0).getStringCellValue());
        Row one = book.getSheetAt(0).getRow(1);
        assertEquals("贵金属", one.getCell(0).getStringCellValue());
        assertEquals("2023-11-15", one.getCell(2).getStringCellValue());
        Row two = book.getSheetAt(0).getRow(2);
        assertEquals("9", two.getCell(0).getStringCellValue());
        assertEquals("", two.getCell(1).getStringCellValue());

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("symbolType", 3);
        map.put("time", 1700049600000L);
        List<Map<?, ?>> rows = Collections.<Map<?, ?>>singletonList(map);
        // The map overload fills Line's columns from map keys that match the field names; amount
        // is absent and comes out empty.
        Row mapped = downloadService.download(rows, Line.class).getSheetAt(0).getRow(1);
        assertEquals("原油", mapped.getCell(0).getStringCellValue());
        assertEquals("", mapped.getCell(1).getStringCellValue());
        // An empty list yields null rather than a workbook.
        assertNull(downloadService.download(Collections.emptyList()));
        assertEquals(LogOpsEnum.download.getLogOpType().getCode(), logRows("w8down", 3).get(2).get("logOpType"));
    }

    private void tracker(String loginname, String source, String created, String activated) {
        Tracker t = new Tracker();
        t.setLoginname(loginname);
        t.setUtm_source(source);
        t.setCreatedDate(created);
        t.setActivatedDate(activated);
        trackerService.insert(t);
    }

    @Test
    public void dayReport() {
        // In these rows, names starting with 8 count as real accounts and names starting with 1 as
        // demo accounts; the activation of 81360084 is counted even though it registered the day
        // before.
        tracker("81360081", "app", "2031-08-08 09:10:00", "2031-08-08 10:00:00");
        tracker("81360082", "w8lp", "2031-08-08 09:20:00", null);
        tracker("11360083", "", "2031-08-08 23:00:00", null);
        tracker("81360084", "", "2031-08-07 08:00:00", "2031-08-08 10:30:00");
        DayRegActReport r = dayRegActReportService.statisticsByDay("2031-08-08");
        // Two real sign-ups happen on the report day, one of them from w8lp; two activations
        // happen that day, but only 81360081 both registered and activated on it.
        assertEquals(2, r.getReal_total());
        assertEquals(1, r.getReal_lp());
        assertEquals(2, r.getAct_total());
        assertEquals(1, r.getAct_other());
        assertEquals(1, r.getAct_reg_total());
        // Both real sign-ups fall in hour 9 and both activations in hour 10, which fill those
        // slots of the 24 comma-separated hourly counts.
        assertEquals("0,0,0,0,0,0,0,0,0,2,0,0,0,0,0,0,0,0,0,0,0,0,0,0", r.getReal_24());
        assertEquals("0,0,0,0,0,0,0,0,0,0,2,0,0,0,0,0,0,0,0,0,0,0,0,0", r.getAct_24());
        tracker("11360085", "app", "2031-08-08 23:10:00", null);
        // After a second demo row in hour 23, the report is run again and the stored row, read
        // back by its ctime value, has demo total 2 in the last hourly slot.
        dayRegActReportService.statisticsByDay("2031-08-08");
        DayRegActReport stored = dayRegActReportService.getEntity(JSONObject.fromObject("{ctime:20310808}"));
        assertEquals(2, stored.getDemo_total());
        assertEquals("0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,2", stored.getDemo_24());
        // last week's reports end today
        assertTrue(((List<?>) dayRegActReportService.queryByWeek()).stream().noneMatch(m -> m.toString().contains("20310808")));
    }

    @Test
    public void stocks() {
        List<SymbolStock> stocks = stockService.getStocks();
        // The list holds 30 symbols; the entry at index 28 is USOil with type 1.
        assertEquals(30, stocks.size());
        SymbolStock oil = stocks.get(28);
        assertEquals("USOil", oil.getSymbol());
        assertEquals(1, oil.getType());
    }

    @Test
    public void worldNews() {
        MockHttpServletRequest req = request("w8news");
        // Id 1001 returns a news item, while id 8 returns none, and syncing from 8 reports zero
        // rows.
        List<HXNews> found = worldNewsService.queryById(1001, req);
        assertEquals("外汇评论：美元指数震荡", found.get(0).getTitle());
        assertTrue(worldNewsService.queryById(8, req).isEmpty());
        assertEquals("同步成功0条数据", worldNewsService.syschron("8", req).get("message"));
        // Pointing domain.m at port 1 on localhost, where nothing listens, makes the lookup return
        // empty and the sync return code 2; the property is cleared in finally.
        System.setProperty("domain.m", "http://127.0.0.1:1");
        try {
            assertTrue(worldNewsService.queryById(1001, req).isEmpty());
            assertEquals(2, worldNewsService.syschron("8", req).get("code"));
        } finally {
            System.clearProperty("domain.m");
        }
    }
}
