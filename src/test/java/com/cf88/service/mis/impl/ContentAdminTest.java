/*
 * Drives the admin content services through the Spring context: whitelist, banners, bank rates,
 * notices, questionnaire, online feedback, landing pages and ads. Each test binds a mock request
 * for its own w8 user with request() and usually ends by counting that user's operation-log rows
 * with logRows(), which poll because the log is written asynchronously. Test data carries a w8
 * name or a 136000080 phone prefix so clean() can delete it with LIKE conditions after each test,
 * while the inherited hook removes the log rows and unbinds the request.
 */
package com.cf88.service.mis.impl;

import static org.junit.Assert.*;

import com.cf88.model.enums.LogOpsEnum;
import com.cf88.model.mysql.mis.po.Advertising;
import com.cf88.model.mysql.mis.po.BannerInfo;
import com.cf88.model.mysql.mis.po.BrankRate;
import com.cf88.model.mysql.mis.po.LpPending;
import com.cf88.model.mysql.mis.po.Messages;
import com.cf88.model.mysql.mis.po.OnlineResponse;
import com.cf88.model.mysql.mis.po.WhiteList;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.service.base.MysqlDao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.multipart.MultipartFile;

/** Whitelist, banners, rates, notices, questionnaire, feedback, landing pages and ads, through the context. */
public class ContentAdminTest extends AdminContextTest {
    /**
     * NOW is taken once when the class loads, so windows such as NOW-DAY to NOW+DAY stay centred
     * on that instant; DAY is 24*60*60*1000 ms.
     */
    static final long NOW = System.currentTimeMillis(), DAY = 86400000L;
    @Autowired
    WhiteListService whiteListService;
    @Autowired
    BannerInfoService bannerInfoService;
    @Autowired
    BrankRateService brankRateService;
    @Autowired
    MessagesService messagesService;
    @Autowired
    QuestionService questionService;
    @Autowired
    OnlineResponseService onlineResponseService;
    @Autowired
    LpPendingService lpPendingService;
    @Autowired
    AdvertisingService advertisingService;

    @After
    public void clean() {
        del(whiteListService, "phone like '136000080%'");
        del(bannerInfoService, "name like 'w8%'");
        del(brankRateService, "name like 'w8%'");
        del(messagesService, "topic like 'w8%'");
        del(questionService, "questionInfo like '%w8%'");
        del(onlineResponseService, "loginname like 'w8%'");
        del(lpPendingService, "lpName like 'w8%'");
        del(advertisingService, "name like 'w8%'");
    }

    /**
     * Each pattern is passed as a where condition to deleteByParm, so it must match only rows this
     * class creates.
     */
    private void del(MysqlDao<?> dao, String sql) {
        JSONObject where = new JSONObject();
        where.put("complexCondition", sql);
        dao.deleteByParm(where);
    }

    @Test
    public void whiteList() throws Exception {
        MockHttpServletRequest req = request("w8white");
        WhiteList w = new WhiteList();
        w.setPhone("13600008001");
        w.setStatus(1);
        // Editing an entity without an id adds it, and the first log row records the Add
        // operation.
        assertEquals("操作成功", whiteListService.edit(w, req).getMsg());
        assertEquals(LogOpsEnum.Add.getLogOpType().getCode(), logRows("w8white", 1).get(0).get("logOpType"));
        assertTrue(whiteListService.validate("13600008001"));
        assertEquals("SUCCESS", whiteListService.validateWhiteList("13600008001", null, null).getStatus());
        assertEquals("SUCCESS", whiteListService.validateWhiteList(null, null, "a@company-a.example").getStatus());
        // With no phone, id or email to check, the result is FAIL.
        assertEquals("FAIL", whiteListService.validateWhiteList(null, null, null).getStatus());
        assertEquals(true, whiteListService.checkWhiteList("phone", "13600008001").get("phone"));
        WhiteList f = new WhiteList();
        f.setPhone("13600008001");
        assertEquals(1, whiteListService.page(f).getRecordsTotal());

        // Status 0 turns validation off for the same phone while the row stays listed; only delete
        // removes it from page results.
        w.setStatus(0);
        assertEquals("操作成功", whiteListService.edit(w, req).getMsg());
        assertFalse(whiteListService.validate("13600008001"));
        assertEquals("更新成功", whiteListService.delete(w.getId()).getMsg());
        assertEquals(0, whiteListService.page(f).getRecordsTotal());
    }

    @Test
    public void banners() throws Exception {
        MockHttpServletRequest req = request("w8banner");
        BannerInfo live = new BannerInfo();
        live.setName("w8在播");
        live.setStatus(1);
        live.setSequence(1);
        // live's window contains NOW; over's window ended a day before NOW.
        live.setImgDate(NOW - DAY);
        live.setExpDate(NOW + DAY);
        assertEquals("更新成功", bannerInfoService.edit(live, req).getMsg());
        BannerInfo over = new BannerInfo();
        over.setName("w8过期");
        over.setStatus(1);
        over.setImgDate(NOW - 2 * DAY);
        over.setExpDate(NOW - DAY);
        bannerInfoService.edit(over, req);
        // only a banner whose window holds now is on show, and the cache is rebuilt after each write
        String shown = JSONArray.fromObject(bannerInfoService.getTopImg()).toString();
        assertTrue(shown.contains("w8在播"));
        assertFalse(shown.contains("w8过期"));
        // getBannerList is read from the cache rebuilt after writes, so it is polled for up to
        // about 5 s before the assert.
        for (int i = 0; i < 50 && !JSONArray.fromObject(bannerInfoService.getBannerList()).toString().contains("w8在播"); i++) {
            Thread.sleep(100);
        }
        assertTrue(JSONArray.fromObject(bannerInfoService.getBannerList()).toString().contains("w8在播"));

        live.setSequence(2);
        bannerInfoService.edit(live, req);
        assertEquals(Integer.valueOf(2), bannerInfoService.getEntity(live.getId()).getSequence());
        // delete(null) returns the failure message instead of throwing.
        assertEquals("更新失败", bannerInfoService.delete(null).getMsg());
        assertEquals("更新成功", bannerInfoService.delete(over.getId()).getMsg());
        // Five rows are expected after three edits and two delete calls.
        assertEquals(5, logRows("w8banner", 5).size());
    }

    @Test
    public void bankRates() throws Exception {
        request("w8rate");
        BrankRate r = new BrankRate();
        r.setName("w8联储");
        r.setRate("5.5");
        // The first add succeeds; adding the same name again returns code 300.
        assertEquals("添加成功1条数据", ((JSONObject) brankRateService.add(r)).get("message"));
        assertEquals(300, ((JSONObject) brankRateService.add(r)).get("code"));
        assertTrue(brankRateService.queryAll().contains("w8联储"));
        BrankRate edit = new BrankRate();
        // An update without an id returns code 300.
        assertEquals(300, ((JSONObject) brankRateService.update(edit)).get("code"));
        edit.setId(r.getId());
        edit.setName("w8联储");
        edit.setRate("4.5");
        assertEquals(200, ((JSONObject) brankRateService.update(edit)).get("code"));
        // another active entry's name is refused; an id matching no row fails
        BrankRate other = new BrankRate();
        other.setName("w8央行");
        brankRateService.add(other);
        edit.setName("w8央行");
        assertEquals("修改失败，央行名称已存在", ((JSONObject) brankRateService.update(edit)).get("message"));
        // -8 matches no row, so even a free name fails.
        edit.setId(-8);
        edit.setName("w8无行");
        assertEquals(300, ((JSONObject) brankRateService.update(edit)).get("code"));
        // Deleting with a null id or an id matching no row both return 300.
        assertEquals(300, ((JSONObject) brankRateService.delete(null)).get("code"));
        assertEquals(300, ((JSONObject) brankRateService.delete(-8)).get("code"));
        assertEquals(200, ((JSONObject) brankRateService.delete(r.getId())).get("code"));
        assertFalse(brankRateService.queryAll().contains("w8联储"));
        // a deleted name may be added again
        r.setId(null);
        assertEquals(200, ((JSONObject) brankRateService.add(r)).get("code"));
        // One log row for each add, update and delete call, failed ones included: 4 adds, 4
        // updates and 3 deletes make 11.
        assertEquals(11, logRows("w8rate", 11).size());
    }

    @Test
    public void notices() throws Exception {
        MockHttpServletRequest req = request("w8notice");
        Messages m = new Messages();
        m.setType(8);
        m.setTopic("w8公告");
        m.setMessage("w8");
        m.setStartDate(NOW - DAY);
        m.setUpdateUser("w8notice");
        // edit returns the number of rows written, here 1.
        assertEquals(1, messagesService.edit(m, req));
        Messages f = new Messages();
        f.setTopic("w8公");
        // A partial topic is enough to find the notice, and the creator is the request's user.
        assertEquals("w8notice", messagesService.queryPage(f).getData().get(0).getCreateUser());
        m.setMessage("w8改");
        messagesService.edit(m, req);
        f.setType(8);
        assertEquals("w8改", messagesService.findByType(f, 0, 10).getData().get(0).getMessage());
        // Disabling sets the end date to now or earlier, so findByStartDateAfter no longer lists
        // the notice.
        assertEquals("操作成功", messagesService.diableData(m.getId()).getMessage());
        assertTrue(messagesService.getEntity(m.getId()).getEndDate() <= System.currentTimeMillis());
        assertFalse(messagesService.findByStartDateAfter(-1, 0, 1000).stream().anyMatch(x -> x.getId().equals(m.getId())));
        // Two edits and the disable make three log rows.
        assertEquals(3, logRows("w8notice", 3).size());
    }

    @Test
    public void questionnaire() throws Exception {
        request("w8quest");
        // An empty string returns 300, text that is not JSON returns 500, and a JSON object of
        // answers keyed by question number returns 200.
        assertEquals(300, ((Map<?, ?>) questionService.saveData("")).get("code"));
        assertEquals(500, ((Map<?, ?>) questionService.saveData("abc")).get("code"));
        assertEquals(200, ((Map<?, ?>) questionService.saveData("{\"1\":\"w8张三\",\"2\":\"13600008002\",\"13\":\"A\"}")).get("code"));
        assertTrue(((Page<?>) questionService.queryPage()).getRecordsTotal() >= 1);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        questionService.downLoad().write(file);
        XSSFSheet sheet = new XSSFWorkbook(new ByteArrayInputStream(file.toByteArray())).getSheetAt(0);
        // The export has 14 columns, and answer key n lands in column n: key 1 in cell 1, key 13
        // in cell 13.
        assertEquals(14, sheet.getRow(0).getLastCellNum());
        assertEquals("w8张三", sheet.getRow(1).getCell(1).getStringCellValue());
        assertEquals("A", sheet.getRow(1).getCell(13).getStringCellValue());
        // Only the download is expected in this user's log.
        assertEquals(LogOpsEnum.download.getLogOpType().getCode(), logRows("w8quest", 1).get(0).get("logOpType"));
    }

    @Test
    public void feedback() {
        MockHttpServletRequest req = request("w8fb");
        // A null result means the feedback was saved; text alone is enough.
        assertNull(onlineResponseService.saveMutil(null, "w8登录不了", "13600008003", "w8fb", req));
        // Whitespace-only text without files is refused, and so is an empty file with empty text.
        assertEquals("没有提交图片或内容", onlineResponseService.saveMutil(null, " ", "13600008003", "w8fb", req));
        MultipartFile empty = new MockMultipartFile("f", new byte[0]);
        assertEquals("没有提交图片或内容", onlineResponseService.saveMutil(new MultipartFile[] {empty}, "", "13600008003", "w8fb", req));
        MultipartFile img = new MockMultipartFile("f", "a.jpg", "image/jpeg", "w8-image".getBytes());
        assertNull(onlineResponseService.saveMutil(new MultipartFile[] {img, empty}, "w8看图", "13600008003", "w8fb", req));

        OnlineResponse f = new OnlineResponse();
        f.setLoginname("w8fb");
        List<OnlineResponse> page = onlineResponseService.queryPage(f, 0, 10).getData();
        // Both saved entries are listed, the image entry first.
        assertEquals(2, page.size());
        String content = page.get(0).getContent();
        // The uploaded image's link is appended to the text after a line break.
        assertTrue(content, content.startsWith("w8看图<br><a target=\"_blanck\" href=\"http://127.0.0.1:18080/qiniu/standin-bucket/"));
        assertEquals("w8登录不了", ((Map<?, ?>) onlineResponseService.searchResponseByID(page.get(1).getId())).get("content"));
        assertTrue(onlineResponseService.searchResponse(f).size() >= 2);
    }

    @Test
    public void landingPages() throws Exception {
        MockHttpServletRequest req = request("w8lp");
        LpPending lp = new LpPending();
        lp.setLpName("w8落地");
        lp.setPendingUrl("https://w8.example/lppending.html");
        lp.setRealUrl("https://w8.example/real.html");
        lp.setUpdatedUser("w8lp");
        // edit assigns a pageNum and appends it to the pending URL as a query parameter.
        assertEquals("更新成功", lpPendingService.edit(lp, req).getMsg());
        String pageNum = String.valueOf(lp.getPageNum());
        assertEquals("https://w8.example/lppending.html?pageNum=" + pageNum, lp.getPendingUrl());
        // Before the status switch, getRealUrl serves the pending page under the /zt/hy/ path.
        assertEquals("https://w8.example/zt/hy/lppending.html?pageNum=" + pageNum, lpPendingService.getRealUrl(pageNum));
        // After the first switch getRealUrl returns the real URL; with is_add removed from the
        // request, the second switch leaves lpstatus 0.
        assertEquals("操作成功!!", lpPendingService.editLpStatus(lp.getId(), "w8lp", req).getMsg());
        assertEquals("https://w8.example/real.html", lpPendingService.getRealUrl(pageNum));
        req.removeAttribute("is_add");
        lpPendingService.editLpStatus(lp.getId(), "w8lp", req);
        assertEquals(Integer.valueOf(0), lpPendingService.getEntity(lp.getId()).getLpstatus());
        // A pageNum matching no landing page gives null.
        assertNull(lpPendingService.getRealUrl("-8"));
        assertEquals("参数错误", lpPendingService.editLpStatus(null, "w8lp", req).getMsg());
        assertEquals("数据不存在", lpPendingService.editLpStatus(-8, "w8lp", req).getMsg());
        // An empty entity fails with the update-failure message.
        assertEquals("更新失败", lpPendingService.edit(new LpPending(), request("w8lp")).getMsg());
        LpPending f = new LpPending();
        f.setLpName("w8落");
        assertEquals(1, lpPendingService.page(f).getRecordsTotal());
        // Six log rows are expected from the writes above.
        List<Map<?, ?>> rows = logRows("w8lp", 6);
        assertEquals(6, rows.size());
        // the log is written on the executor's threads, so the rows' order is not the calls' order
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> "用户：w8lp，页面：后台管理，操作：关闭".equals(r.get("op"))));
    }

    /**
     * Builds an ad for both app platforms and two account types, with a time window and JSON info
     * whose sort field orders entries within a slot.
     */
    private Advertising ad(String name, int position, long start, long end, String info) {
        Advertising a = new Advertising();
        a.setName(name);
        a.setPosition(position);
        a.setPlatform("IOS,Android");
        a.setAccountType("游客,模拟");
        a.setStartTime(start);
        a.setEndTime(end);
        a.setAdverInfo(info);
        return a;
    }

    @Test
    public void ads() throws Exception {
        MockHttpServletRequest req = request("w8ad");
        Advertising a = ad("w8首页", 8801, NOW - DAY, NOW + DAY, "{\"imgUrl\":\"i1\",\"sort\":2}");
        assertEquals(200, ((Map<?, ?>) advertisingService.save(a)).get("code"));
        advertisingService.save(ad("w8次页", 8801, NOW - DAY, NOW + DAY, "{\"imgUrl\":\"i2\",\"sort\":1}"));
        advertisingService.save(ad("w8明天", 8802, NOW + DAY, NOW + 2 * DAY, "{}"));
        Advertising f = new Advertising();
        f.setName("w8");
        // The second argument of quetyPage picks ads by time state: 1 counts the two running ads,
        // 0 the one that starts tomorrow.
        assertEquals(2, advertisingService.quetyPage(f, 1).getRecordsTotal());
        assertEquals(1, advertisingService.quetyPage(f, 0).getRecordsTotal());

        // The slot list is split on the pipe sign. Slot 8802 has no running ad, so its key is
        // absent, and in 8801 the entry with sort 1 comes before the one with sort 2.
        JSONObject feed = (JSONObject) advertisingService.packDataForApp("Android", "", "8801|8802");
        JSONArray slot = feed.getJSONArray("8801");
        assertEquals("w8次页", slot.getJSONObject(0).get("name"));
        assertFalse(feed.containsKey("8802"));
        // An empty platform returns the number 30000 instead of a feed.
        assertEquals(30000, advertisingService.packDataForApp("", "", "8801"));

        Advertising edit = new Advertising();
        edit.setId(a.getId());
        // Ending the ad one millisecond before NOW takes it out of the running state, so states 2
        // and 0 together count two ads.
        edit.setEndTime(NOW - 1);
        assertEquals(200, ((Map<?, ?>) advertisingService.update(edit)).get("code"));
        assertEquals(2, advertisingService.quetyPage(f, 2).getRecordsTotal() + advertisingService.quetyPage(f, 0).getRecordsTotal());
        edit.setId(-8);
        // An id matching no row returns 500.
        assertEquals(500, ((Map<?, ?>) advertisingService.update(edit)).get("code"));
        assertEquals(200, ((Map<?, ?>) advertisingService.delecte(a.getId())).get("code"));
        // After the delete, a null state counts both remaining ads.
        assertEquals(2, advertisingService.quetyPage(f, null).getRecordsTotal());

        // saveMutil returns a message for a missing or empty upload and an img tag for a stored
        // file.
        assertEquals("没有获取到上传文件", advertisingService.saveMutil(null, req));
        assertEquals("没有提交图片", advertisingService.saveMutil(new MultipartFile[] {new MockMultipartFile("f", new byte[0])}, req));
        String img = advertisingService.saveMutil(new MultipartFile[] {new MockMultipartFile("f", "w8".getBytes())}, req);
        assertTrue(img, img.startsWith("<img style=\"width:300px\" src=\"http://127.0.0.1:18080/qiniu/standin-bucket/advser/"));
        // One log row per save, update, delecte and saveMutil call: 3+2+1+3 make 9.
        assertEquals(9, logRows("w8ad", 9).size());
    }
}
