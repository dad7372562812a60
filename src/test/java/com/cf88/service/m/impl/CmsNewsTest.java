/*
 * Runs the m-site news services end to end against HTTP stubs of the CMS and finance calendar, the
 * database and Redis. setUp reloads the m settings through InitService.initConfig and deletes the
 * news rows whose no is in NOS, so each test inserts its news again. Rows are reached through byNo
 * by CMS no, not by row id. Redis keys are named after the current day and are deleted when a test
 * finishes. One test points the shared CMS api setting at a port that does not answer and restores
 * it in finally.
 */
package com.cf88.service.m.impl;

import static org.junit.Assert.*;

import com.cf88.model.mysql.m.po.HXNews;
import com.cf88.model.mysql.m.vo.StaticConfig;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.service.base.ContextTest;
import com.cf88.service.base.RedisCacheService;
import com.cf88.service.mis.ini.InitService;
import com.cf88.util.date.DateUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.mock.web.MockHttpServletRequest;

/** The m-site news jobs against the CMS / finance-calendar stand-ins (stubs/http), MariaDB and Redis. */
public class CmsNewsTest extends ContextTest {
    // CMS ids of the stand-in's news (stubs/http/data.json) and this test's own ids (1009xxx)
    private static final String NOS = "1001,1002,1003,2001,2002,2003,1009001,1009002,1009101,1009102";
    @Autowired InitService initService;
    @Autowired SynCMSNewsService synCMSNewsService;
    @Autowired SynCMSNewsService_old synOld;
    @Autowired SynNewsService synNewsService;
    @Autowired SynKafkaNewsService synKafkaNewsService;
    @Autowired NewsCmsService newsCmsService;
    @Autowired NewsFlashService newsFlashService;
    @Autowired NewsForAppService newsForAppService;
    @Autowired CentralBanklService centralBanklService;
    @Autowired GraduateSchoolService graduateSchoolService;
    @Autowired RedisCacheService redisCacheService;

    @Before
    public void setUp() {
        initService.initConfig();   // the program's start loads the m settings too
        // Deleting by CMS no lets the sync counts below start from nothing on every run, since
        // modify counts 1001 and 1002 as new only when they are absent.
        newsCmsService.deleteByParm(where("complexCondition", "no in (" + NOS + ")"));
    }

    private static JSONObject where(String key, Object value) {
        JSONObject json = new JSONObject();
        json.put(key, value);
        return json;
    }

    /**
     * Resolves a CMS no to the row id with a one-column getOnlyOne, then loads the whole HXNews by
     * that id, so the assertions see what the services stored.
     */
    private HXNews byNo(int no) {
        return newsCmsService.queryById(((Number) newsCmsService.getOnlyOne(where("no", no), "id").get("id")).intValue());
    }

    @Test
    public void newsFromCmsListDetailAndChangeRecord() {
        // Guards that setUp's initConfig loaded the test settings before any CMS call is made.
        assertEquals("standin-app", StaticConfig.getSettingConfig().getAppId());
        // 1001 and 1002 are new (inserted), 99999 is not in the CMS and not here (0 rows hidden)
        assertEquals(2, synCMSNewsService.modify("1001,1002|99999", 1));
        // Page 1 of size 10 with no filters is expected to include the title of the news just
        // synced.
        List<Map<?, ?>> list = newsCmsService.queryHxNewsList(1, 10, null, null);
        assertTrue(list.toString().contains("外汇评论：美元指数震荡"));
        HXNews n = byNo(1001);
        assertEquals("<p>美元指数今日窄幅震荡。</p>", n.getContent());
        assertEquals("forex", n.getTag());
        assertEquals("editor_a", n.getPublishedUser());
        // getNext with false on 1001 is expected to reach 1002, the other synced row.
        assertEquals(1002, newsCmsService.getNext(false, n).getNo().intValue());
        assertEquals(1, ((List<?>) synCMSNewsService.search(1001)).size());
        assertEquals(1, synCMSNewsService.modify("1001", 1));   // present: content refreshed

        // a pushed CMS change record updates, inserts and deletes
        assertNull(synKafkaNewsService.saveKafkaNews("{\"reason\":\"UPDATE\",\"data\":{\"id\":1001,\"title\":\"美元新版\","
                + "\"tags\":\"专家评论\",\"tagNames\":\"原油\",\"content\":\"<p>新内容</p>\"}}"));
        // saveKafkaNews returns null when it applies a record and a message otherwise. The UPDATE
        // replaces the title and content, and its tagNames value 原油 is stored as the tag oil.
        n = byNo(1001);
        assertEquals("美元新版", n.getTitle());
        assertEquals("<p>新内容</p>", n.getContent());
        assertEquals("oil", n.getTag());
        // An INSERT whose tags value is 环球新闻 is expected to file the new row under division
        // category 2.
        assertNull(synKafkaNewsService.saveKafkaNews("{\"reason\":\"INSERT\",\"data\":{\"id\":1009001,\"title\":\"t\",\"tags\":\"环球新闻\",\"content\":\"c\"}}"));
        assertEquals(2, byNo(1009001).getDivision_category_id().intValue());
        // A lower-case delete is still accepted. Deleting keeps the row and sets its status to 3.
        assertNull(synKafkaNewsService.saveKafkaNews("{\"reason\":\"delete\",\"data\":{\"id\":1002}}"));
        assertEquals(3, byNo(1002).getStatus().intValue());
        // records the code refuses
        assertEquals("数据reason格式不符合要求", synKafkaNewsService.saveKafkaNews("{\"reason\":\"MERGE\",\"data\":{\"id\":1001}}"));
        // Text that is not JSON returns the parser's exception message instead of throwing out of
        // saveKafkaNews.
        assertEquals("JSONObject text must begin with '{' at character 1", synKafkaNewsService.saveKafkaNews("abc"));
        // jsonData is called directly here. An UPDATE without content is refused with a message,
        // and the stored content stays as it was, as the read of 1001 below confirms.
        assertEquals("cms Kafka update content is null", synKafkaNewsService.jsonData("{\"reason\":\"UPDATE\",\"data\":{\"id\":1001}}"));
        assertEquals("cms Kafka json-tags is not I want", synKafkaNewsService.jsonData("{\"reason\":\"INSERT\",\"data\":{\"id\":1009002,\"tags\":\"其他\"}}"));
        // a tag that only ends in a keyword's name is no match
        assertEquals("cms Kafka json-tags is not I want", synKafkaNewsService.jsonData("{\"reason\":\"INSERT\",\"data\":{\"id\":1009002,\"tags\":\"机构专家评论,每日环球新闻\"}}"));
        assertEquals("<p>新内容</p>", byNo(1001).getContent());
        // A blank id string makes modify return -1 instead of a count.
        assertEquals(-1, synCMSNewsService.modify(" ", 1));
    }

    @Test
    public void pullSyncOfTheOlderServices() {
        // empty categories: the sync starts above no 0 and takes every CMS item of the tag
        synOld.insertNews(1);
        assertEquals(3, newsCmsService.selectCount(where("complexCondition", "division_category_id=1 and no in (1001,1002,1003)")));
        synNewsService.insertNews(2);
        assertEquals(3, newsCmsService.selectCount(where("complexCondition", "division_category_id=2 and no in (2001,2002,2003)")));
        assertEquals(1, synOld.modify("1003"));
        // The _x suffix still leads to one refreshed item.
        assertEquals(1, synNewsService.modify("2003_x"));
        // fromRequestData reads the change record from the POST body and returns null once it has
        // applied it. The DELETE then leaves 2003 at status 3.
        MockHttpServletRequest req = new MockHttpServletRequest("POST", "/cms");
        req.setContent("{\"reason\":\"DELETE\",\"data\":{\"id\":2003}}".getBytes());
        assertNull(synNewsService.fromRequestData(req));
        assertEquals(3, byNo(2003).getStatus().intValue());
        assertEquals("数据reason格式不符合要求", synNewsService.jsonData("{\"reason\":\"X\",\"data\":{}}"));
        // The two tags of the refused case in the other service, in reverse order, are refused
        // here too.
        assertEquals("cms Kafka json-tags is not I want", synNewsService.jsonData("{\"reason\":\"INSERT\",\"data\":{\"id\":1009002,\"tags\":\"每日环球新闻,机构专家评论\"}}"));
        // A content length of -1 means the length is unknown, as with a chunked body.
        // fromRequestData must still read the whole body and delete 2002.
        MockHttpServletRequest chunked = new MockHttpServletRequest("POST", "/cms") {
            @Override
            public int getContentLength() {
                return -1;   // sent chunked
            }
        };
        chunked.setContent("{\"reason\":\"DELETE\",\"data\":{\"id\":2002}}".getBytes());
        assertNull(synNewsService.fromRequestData(chunked));
        assertEquals(3, byNo(2002).getStatus().intValue());

        // The api URL lives in the shared static settings, so it is saved and put back in finally;
        // otherwise later tests would call the dead address.
        String api = StaticConfig.getSettingConfig().getApi(), today = DateUtil.date2String(new Date(), "yyyy-MM-dd");
        StaticConfig.getSettingConfig().setApi("http://127.0.0.1:1");   // the CMS does not answer
        try {
            // With the CMS unreachable, the finance fetches and the ad cache are expected to
            // return null rather than throw.
            assertNull(synCMSNewsService.getFinalce(today, null, null));
            assertNull(synOld.getFinalce(today, null, null));
            assertNull(synOld.cacheAdvisers(1, true));
        } finally {
            StaticConfig.getSettingConfig().setApi(api);
        }
    }

    @Test
    public void financeCalendarFetchedAndCached() {
        String today = DateUtil.date2String(new Date(), "yyyy-MM-dd");
        // The key drops the dashes from the yyyy-MM-dd day, leaving eight digits after
        // finance:calender:. Deleting it first forces a fetch from the stub.
        String key = "finance:calender:" + today.replace("-", "");
        RedisTemplate<String, Object> redis = redisCacheService.getRedisTemplate();
        redis.delete(key);
        // A null day is expected to mean today, and the result's JSON text is stored in that day's
        // hash under field 1, as the next assertions read back.
        com.alibaba.fastjson.JSONObject got = (com.alibaba.fastjson.JSONObject) newsCmsService.getCmsFinanceData(1, null, null, null, null, null);
        assertEquals(0, got.getIntValue("result"));
        assertFalse(got.getJSONObject("data").getJSONArray("financeData").isEmpty());
        assertEquals(got.toJSONString(), com.alibaba.fastjson.JSON.parse((String) redis.opsForHash().get(key, 1)).toString());
        assertEquals(got, newsCmsService.getCmsFinanceData(1, today, null, null, null, null));   // from the cache
        // The app variant returns financeVacation and financeEvent as empty arrays while only the
        // type 1 data has been cached.
        Map<String, Object> app = newsForAppService.getCmsFinanceData(null);
        assertFalse(JSONArray.fromObject(app.get("financeData")).isEmpty());
        assertEquals(0, ((Object[]) app.get("financeVacation")).length + ((Object[]) app.get("financeEvent")).length);

        JSONObject cms = synCMSNewsService.getFinalce(today, null, null);
        assertTrue(cms.containsKey("financeData") && cms.containsKey("financeEvent"));
        // Type 2 caches the day's events. Afterwards the app variant returns financeEvent as a
        // JSONArray instead of the empty array seen above.
        JSONObject event = (JSONObject) newsCmsService.cacheFinanceCMS(2, today, null, null, null, true, null);
        assertTrue(event.getJSONObject("data").containsKey("financeEvent"));
        assertTrue(newsForAppService.getCmsFinanceData(null).get("financeEvent") instanceof JSONArray);
        redis.delete(key);
    }

    @Test
    public void financeCacheKeepsDayAndFilter() {
        RedisTemplate<String, Object> redis = redisCacheService.getRedisTemplate();
        String today = DateUtil.date2String(new Date(), "yyyy-MM-dd");
        // Steps to the next weekday. DAY_OF_WEEK % 7 is 0 for Saturday and 1 for Sunday, so the
        // loop goes on while it is below 2; from a Friday, Saturday and Sunday are skipped and
        // Monday is taken.
        Calendar c = Calendar.getInstance();
        do {
            c.add(Calendar.DATE, 1);
        } while (c.get(Calendar.DAY_OF_WEEK) % 7 < 2);   // the next weekday, which has data
        String day = DateUtil.date2String(c.getTime(), "yyyy-MM-dd"), key = "finance:calender:" + day.replace("-", "");
        redis.delete(key);
        // A refresh with filter values must not shrink the stored day: the unfiltered read after
        // it still contains 欧元区.
        newsCmsService.cacheFinance(1, day, 1, "中国", "2", true, null);   // a filtered refresh
        Object full = newsCmsService.getCmsFinanceData(1, day, null, null, null, null);
        assertTrue(full.toString().contains("欧元区"));
        // Today's refresh with limit 4 writes keys for today, one of them with :limit appended.
        // The other day's entry therefore reads back unchanged even when asked with the same
        // limit.
        newsCmsService.cacheFinance(1, today, 1, null, null, true, 4);    // today's trimmed list
        assertEquals(full, newsCmsService.getCmsFinanceData(1, day, null, null, null, 4));
        newsCmsService.cacheFinanceCMS(1, day, null, "中国", "2", true, null);
        // With false as the flag, the type 2 call on that day is still expected to hold the 美联储
        // events.
        assertTrue(newsCmsService.cacheFinanceCMS(2, day, null, null, null, false, null).toString().contains("美联储"));
        String t = "finance:calender:" + today.replace("-", "");
        // Removes the day's key, today's key and today's :limit key, which are all the keys this
        // test may have written.
        redis.delete(Arrays.asList(key, t, t + ":limit"));
    }

    @Test
    public void adsFlashNewsAndAppHome() {
        RedisTemplate<String, Object> redis = redisCacheService.getRedisTemplate();
        JSONArray big = JSONArray.fromObject(synCMSNewsService.cacheAdvisers(1, true));   // bigPnId 21
        assertEquals(2, big.size());
        // The ad list is cached in the cms:ad hash under the position argument, and calling again
        // with false returns that cached text unchanged.
        assertEquals(big.toString(), redis.opsForHash().get("cms:ad", 1));
        assertEquals(big.toString(), synCMSNewsService.cacheAdvisers(1, false));
        // cacheAdviser is expected to return an array whose first ad is titled 广告位.
        assertEquals("广告位", JSONArray.fromObject(synCMSNewsService.cacheAdviser(3, true)).getJSONObject(0).getString("title"));
        assertEquals("", synCMSNewsService.getId(13));

        // getFlashNews returns the flash items as JSON text; the stub serves four, with CMS ids
        // 9001 to 9004.
        String flash = synCMSNewsService.getFlashNews();
        assertEquals(4, JSONArray.fromObject(flash).size());
        // Removing the rows and today's flash id set lets the first save insert all four. The
        // second save finds the ids already recorded and adds nothing, so the count stays 4.
        newsFlashService.deleteByParm(where("complexCondition", "cmsid in ('9001','9002','9003','9004')"));
        redis.delete("news:flash:ids:" + DateUtil.date2String(new Date(), "yyyyMMdd"));
        newsFlashService.save(flash);
        newsFlashService.save(flash);   // seen before: skipped
        assertEquals(4, newsFlashService.selectCount(where("complexCondition", "cmsid in ('9001','9002','9003','9004')")));
        assertEquals(3, ((Number) newsFlashService.getOnlyOne(where("cmsid", "9003"), "seedId").get("seedId")).intValue());
        // An item with only an id and a pubDate is turned into null.
        assertNull(newsFlashService.jsonToObject(JSONObject.fromObject("{\"id\":\"9\",\"pubDate\":\"2024-05-01 10:00:00\"}")));
        assertTrue(newsFlashService.getFlashListByCtime(null, 1).toString().contains("黄金短线拉升"));
        assertTrue(newsFlashService.cacheTops(true, 3).toString().contains("美国初请失业金人数低于预期"));

        // modify makes sure 1001 is held. Deleting today's news:calender key makes
        // multipleTop4(true) rebuild the home blocks, which must include all three appTypeName
        // blocks checked below.
        synCMSNewsService.modify("1001", 1);
        redis.delete("news:calender:" + DateUtil.date2String(new Date(), "yyyy-MM-dd"));
        String home = newsForAppService.multipleTop4(true).toString();
        assertTrue(home, home.contains("appTypeName=日历") && home.contains("appTypeName=快讯") && home.contains("appTypeName=评论"));
    }

    @Test
    public void centralBankAndAcademy() {
        // With this keyword, queryCentralBank(2) is expected to list the row and
        // queryCentralBank(1) not to.
        HXNews bank = new HXNews();
        bank.setNo(1009101);
        bank.setTitle("w10欧央行");
        bank.setKeyword("创富-央行动态-欧央行");
        bank.setStatus(1);
        bank.setVisibility(1);
        newsCmsService.insert(bank);
        assertTrue(centralBanklService.queryCentralBank(2).toString().contains("w10欧央行"));
        assertFalse(centralBanklService.queryCentralBank(1).toString().contains("w10欧央行"));

        // setCfAnalystInfo answers with a JSON object. The first call gets code 500, text that is
        // not JSON gets a format message, and a list with no and name gets code 200 and is then
        // found by getAnalystByNo.
        assertEquals(500, ((JSONObject) graduateSchoolService.setCfAnalystInfo("[]", "someone")).getInt("code"));
        assertEquals("分析师信息格式不合法", ((JSONObject) graduateSchoolService.setCfAnalystInfo("{bad", "editor_b")).getString("message"));
        assertEquals(200, ((JSONObject) graduateSchoolService.setCfAnalystInfo("[{\"no\":\"w10A\",\"name\":\"Li\"}]", "editor_a")).getInt("code"));
        assertEquals("Li", graduateSchoolService.getAnalystByNo("w10A").getString("name"));
        HXNews lesson = new HXNews();
        lesson.setNo(1009102);
        lesson.setTitle("w10入门");
        lesson.setKeyword("创富-创富教学-投资入门");
        lesson.setPublishedUser("w10A");
        lesson.setTag("gold");
        lesson.setStatus(1);
        lesson.setVisibility(1);
        lesson.setContent("<p>入门</p>");
        newsCmsService.insert(lesson);
        // The analyst no and the parentKeyword in the JSON narrow the list to the lesson alone,
        // and its data is expected to carry a path built from the tag gold.
        Page<?> page = (Page<?>) graduateSchoolService.queryForexList(1, 10, "w10A", null, "{\"parentKeyword\":\"创富-创富教学-投资入门\"}");
        assertEquals(1, page.getRecordsTotal());
        assertTrue(page.getData().toString().contains("/source/public/info/gold/"));
        assertTrue(graduateSchoolService.mqueryIndex(null).get("introduction").toString().contains("w10入门"));
        // No analyst is attached for an unknown no or a null no, in either the plain or the m
        // variant.
        assertNull(graduateSchoolService.queryAnalysDetail("w18none", lesson.getId(), null).get("analyst"));
        assertNull(graduateSchoolService.querymAnalysDetail(null, lesson.getId(), null).get("analyst"));
        assertNull(graduateSchoolService.queryAnalysDetail(null, lesson.getId(), null).get("analyst"));
        assertNull(graduateSchoolService.queryDetail(0, 2, null).get("detail"));   // no such article
        // Type 2 fits the lesson's keyword, so the map holds the article itself and a typeStr
        // equal to the keyword's last part.
        Map<String, Object> detail = graduateSchoolService.queryDetail(lesson.getId(), 2, null);
        assertEquals("投资入门", detail.get("typeStr"));
        assertEquals("w10入门", ((HXNews) detail.get("detail")).getTitle());
        assertTrue(graduateSchoolService.queryDetail(lesson.getId(), 0, null).isEmpty());   // no such type
        // mqueryDetail with type 8 is expected to give an empty map as well.
        assertTrue(graduateSchoolService.mqueryDetail(lesson.getId(), 8, null).isEmpty());
        // The analyst list stored by setCfAnalystInfo is expected under cf_analyst_info, so it is
        // removed for later runs.
        redisCacheService.getRedisTemplate().delete("cf_analyst_info");
    }
}
