/*
 * Runs each MySQL mapper statement against the live "dataSource" database and checks its results
 * against rows each test creates for itself. Most rows go in through ins, which builds a bound
 * INSERT from alternating column and value arguments, returns the generated id and queues a DELETE
 * for that id in the shared cleanup list. Tests that insert through a mapper, or into rows with no
 * id from ins, queue their own DELETE statements. The @After method runs every queued statement
 * after each test, whether it passed or failed. Phones 1340..., customer numbers 84000xxx and
 * names or topics starting "w5" are the filter values the tests query by.
 */
package com.cf88.mapper;

import static org.junit.Assert.*;

import com.cf88.mapper.m.KafakCMSMapper;
import com.cf88.mapper.mis.*;
import com.cf88.model.mysql.m.po.HXNews;
import com.cf88.model.mysql.mis.po.*;
import com.cf88.model.mysql.mis.vo.KeyValueDTO;
import com.cf88.model.mysql.mis.vo.TradeDetails;
import com.cf88.model.mysql.mis.vo.effectiveCustomer;
import com.cf88.service.base.ContextTest;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.*;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;

/** Each statement of the MySQL mappers once, on rows of its own (phones 1340..., customers 84000xxx, names w5...). */
public class MisMappersTest extends ContextTest {

    /**
     * The named bean used for direct JDBC setup, read-backs and cleanup beside the mappers.
     */
    @Resource(name = "dataSource") private DataSource dataSource;
    @Autowired private KafakCMSMapper kafakCMSMapper;
    @Autowired private ClientRecommendMapper clientRecommendMapper;
    @Autowired private LuckyActWinnerMapper luckyActWinnerMapper;
    @Autowired private OnlineResponseMapper onlineResponseMapper;
    @Autowired private TradeRecommendMapper tradeRecommendMapper;
    @Autowired private BiAppLogMapper biAppLogMapper;
    @Autowired private RegisterUserLogMapper registerUserLogMapper;
    @Autowired private RoleMapper roleMapper;
    @Autowired private SmsCustomerMapper smsCustomerMapper;
    @Autowired private MenuMapper menuMapper;
    @Autowired private LpPendingMapper lpPendingMapper;
    @Autowired private MessagesMapper messagesMapper;
    @Autowired private ShortMsgMapper shortMsgMapper;
    @Autowired private CustomerRelationMapper customerRelationMapper;
    @Autowired private TrackerMapper trackerMapper;
    @Autowired private CustomerDepositDetailsMapper customerDepositDetailsMapper;
    @Autowired private UserMapper userMapper;
    @Autowired private ShortMsgLogMapper shortMsgLogMapper;
    @Autowired private QuestionMapper questionMapper;

    /**
     * DELETE statements run in the order they were added; JUnit 4 builds a new test instance per
     * test method, so each test starts with an empty list.
     */
    private final List<String> cleanup = new ArrayList<String>();

    /**
     * A fresh template on each call, always over the same data source, so the setup, read-back and
     * cleanup statements all reach the database the mappers use.
     */
    private JdbcTemplate jdbc() {
        return new JdbcTemplate(dataSource);
    }

    /** Inserts one row (column, value, ...), registers its delete and returns the generated id. */
    private int ins(String table, Object... kv) {
        // c collects the column names and q one placeholder per column; for example ins("t", "a",
        // 1, "b", 2) gives "INSERT INTO t (a,b) VALUES (?,?)" with v = {1, 2}.
        StringBuilder c = new StringBuilder(), q = new StringBuilder();
        final Object[] v = new Object[kv.length / 2];
        for (int i = 0; i < kv.length; i += 2) {
            c.append(i > 0 ? "," : "").append(kv[i]);
            q.append(i > 0 ? ",?" : "?");
            v[i / 2] = kv[i + 1];
        }
        // Only the values are bound; the table and column names are written into the SQL text.
        final String sql = "INSERT INTO " + table + " (" + c + ") VALUES (" + q + ")";
        GeneratedKeyHolder k = new GeneratedKeyHolder();
        // Preparing with RETURN_GENERATED_KEYS makes the driver fill the key holder with the
        // auto-increment id; setObject binds each value at its 1-based position.
        jdbc().update(con -> {
            PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            for (int i = 0; i < v.length; i++) ps.setObject(i + 1, v[i]);
            return ps;
        }, k);
        int id = k.getKey().intValue();
        // The delete is queued only after the insert has succeeded, and it is keyed by the
        // generated id, so it removes just this row.
        cleanup.add("DELETE FROM " + table + " WHERE id = " + id);
        return id;
    }

    /**
     * Inserts a customer with fixed levelType "A1", status "A", activetime 1000000000000 and
     * create_date, which later tests read back through joins; chinese_name is "w5" plus the
     * number, e.g. 84000070 gives "w584000070".
     */
    private int customer(int no, String phone, String level) {
        return ins("cf_customer", "customer_number", no, "mobile_phone", phone, "chinese_name", "w5" + no,
                "account_level_code", level, "levelType", "A1", "account_status_code", "A", "activetime", 1000000000000L,
                "ctime", 6L, "create_date", "2026-01-02 03:04:05", "is_demo", 0);
    }

    @After
    public void clean() {
        // Runs after every test, including failed ones.
        for (String sql : cleanup) jdbc().update(sql);
    }

    @Test
    public void kafakCMSMapper() {
        HXNews n = new HXNews();
        n.setNo(84000001);
        n.setTitle("w5 news");
        n.setCtime("0");
        // The news row is saved through the mapper rather than ins, so its delete is queued by
        // number, before the save, and runs even if the save fails.
        cleanup.add("DELETE FROM cf_hx_news WHERE no = 84000001");
        assertEquals(1, kafakCMSMapper.saveNews(n));
        assertNotNull(n.getId());
        // saveNews fills the generated id on the object, and a ctime of "0" is stored as NULL.
        assertNull(jdbc().queryForObject("SELECT ctime FROM cf_hx_news WHERE id = ?", Object.class, n.getId()));
        n.setTitle("w5 news 2");
        n.setCtime("2026-01-02 03:04:05");
        n.setDivision_category_id(3);
        assertEquals(1, kafakCMSMapper.updateNews(n));
        Map<String, Object> row = jdbc().queryForMap("SELECT title, ctime, division_category_id FROM cf_hx_news WHERE id = ?", n.getId());
        assertEquals("w5 news 2", row.get("title"));
        assertEquals(3, ((Number) row.get("division_category_id")).intValue());
        // startsWith accepts any extra fraction of a second in the column's string form.
        assertTrue(row.get("ctime").toString().startsWith("2026-01-02 03:04:05"));
    }

    /**
     * Inserts a rebate row with fixed actType 1 and mobilePhone; activeId is "w5act" plus actId,
     * e.g. 840010 gives "w5act840010", which the TradeDetails filter below uses.
     */
    private int rebate(long current, int excuteNum, int actId, int relationType, double rebate, long ctime, String phone) {
        return ins("cf_trade_recommend_rebate", "current", current, "excuteNum", excuteNum, "actId", actId, "actType", 1,
                "activeId", "w5act" + actId, "relationType", relationType, "currentRebete", rebate, "execVolume", 1.0,
                "ctime", ctime, "current_mobilePhone", phone, "mobilePhone", "13400000011", "current_chineseName", "w5c");
    }

    @Test
    public void clientRecommendMapper() {
        // Three rows with relationType 0, 1 and 3; the count of 2 and the rebate total 4.0 = 1.5 +
        // 2.5 show that the relationType 3 row (rebate 9) is left out.
        rebate(84000010, 84000011, 840010, 0, 1.5, 1000, "13400000010");
        rebate(84000010, 84000011, 840010, 1, 2.5, 2000, "13400000010");
        rebate(84000010, 84000011, 840010, 3, 9, 3000, "13400000010");
        ins("cf_product", "recommendactive_id", 840010, "type", "w5");
        TradeDetails d = new TradeDetails();
        d.setActiveId("w5act840010");
        assertEquals(2, clientRecommendMapper.selectCount(d));
        assertEquals(2, clientRecommendMapper.getTradeDetails(d).size());
        // With length 1, one row comes back, with ttime "2000", the newer of the two counted rows.
        d.setLength(1);
        List<TradeDetails> page = clientRecommendMapper.getTradeDetails(d);
        assertEquals(1, page.size());
        assertEquals("2000", page.get(0).getTtime());
        assertEquals("84000010", page.get(0).getCustomerNumber());
        // The no-page query ignores length and returns both counted rows.
        assertEquals(2, clientRecommendMapper.getTradeDetailsNoPage(d).size());
        Map<String, String> total = clientRecommendMapper.getTotalAmount(d);
        assertEquals(4.0, Double.parseDouble(total.get("currentRebete")), 0);
        assertEquals("2", total.get("total"));
        // Both counted rows belong to trading customer 84000011, and they come back as a single
        // entry carrying ctime 1000, the first row's value.
        effectiveCustomer c = new effectiveCustomer();
        c.setActiveId("w5act840010");
        List<effectiveCustomer> eff = clientRecommendMapper.geteffectiveCustomerByPage(c);
        assertEquals(1, eff.size());
        assertEquals("84000011", eff.get(0).getCustomerNumber());
        assertEquals("1000", eff.get(0).getCtime());
        assertEquals(1, clientRecommendMapper.selecteffectiveCustomerCount(c));
        // Products are found through their recommendactive_id, which holds the act id 840010.
        List<Map<String, Object>> products = clientRecommendMapper.getByAid(840010);
        assertEquals(1, products.size());
        assertEquals("w5", products.get(0).get("type"));
    }

    @Test
    public void luckyActWinnerMapper() {
        customer(84000020, "13400000020", "STD");
        // Three winners with status 0, 1 and -1; the counts of 2 show that one status is filtered
        // out.
        for (int status : new int[] {0, 1, -1})
            ins("cf_lucky_act_winner", "prizeName", "w5prize", "customerNum", 84000020, "status", status, "aId", 840020);
        LuckyActWinner w = new LuckyActWinner();
        w.setaId(840020);
        // A page of one returns the status 1 winner first, with phone and level joined from the
        // customer row; a length of 0 in the next call returns every matching row.
        List<LuckyActWinner> page = luckyActWinnerMapper.queryPage(w, 0, 1);
        assertEquals(1, page.size());
        assertEquals(Integer.valueOf(1), page.get(0).getStatus());
        assertEquals("13400000020", page.get(0).getPhone());
        assertEquals("STD", page.get(0).getLevel());
        assertEquals(2, luckyActWinnerMapper.queryPage(w, 0, 0).size());
        assertEquals(2, luckyActWinnerMapper.selectCount(w));
        assertEquals(2, luckyActWinnerMapper.queryAll(w).size());
    }

    @Test
    public void onlineResponseMapper() {
        // Two responses differ only in createdDate; the page of one returns "w5 b", the newer one.
        ins("cf_online_response", "loginname", "w5ol", "phone", "13400000030", "content", "w5 a", "createdDate", 1L);
        ins("cf_online_response", "loginname", "w5ol", "phone", "13400000030", "content", "w5 b", "createdDate", 2L);
        OnlineResponse r = new OnlineResponse();
        r.setLoginname("w5ol");
        List<OnlineResponse> page = onlineResponseMapper.queryPage(r, 0, 1);
        assertEquals("w5 b", page.get(0).getContent());
        assertEquals(1, page.size());
        assertEquals(2, onlineResponseMapper.queryPage(r, 0, 0).size());
        assertEquals(2, onlineResponseMapper.selectCount(r));
    }

    @Test
    public void tradeRecommendMapper() {
        // Two relationType 0 rows and one relationType 3 row; paging and counting see only the two
        // relationType 0 rows, newest ctime first.
        rebate(84000040, 84000041, 840040, 0, 1, 840040000L, "13400000040");
        rebate(84000040, 84000041, 840040, 0, 2, 840040001L, "13400000040");
        rebate(84000040, 84000041, 840040, 3, 5, 840040001L, "13400000040");
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("phone", "13400000040");
        p.put("start", "0");
        p.put("length", "1");
        List<TradeRecommendRebate> page = tradeRecommendMapper.getTradeRecommendRebate(p);
        assertEquals(1, page.size());
        assertEquals(Long.valueOf(840040001L), page.get(0).getCtime());
        // An empty length string, like 0 elsewhere, returns every matching row.
        p.put("length", "");
        assertEquals(2, tradeRecommendMapper.getTradeRecommendRebate(p).size());
        assertEquals(2, tradeRecommendMapper.getTradeRecommendRebateCount(p));
        Map<?, ?> mine = null;
        // The day window may hold other rows, so the loop picks the entry for current 84000040;
        // its amount 3.0 = 1 + 2 leaves out the relationType 3 rebate of 5.
        for (Map<?, ?> m : tradeRecommendMapper.dayActAmount(840040000L, 840040002L))
            if (((Number) m.get("current")).longValue() == 84000040L) mine = m;
        assertEquals(3.0, ((Number) mine.get("amount")).doubleValue(), 0);
        assertEquals("13400000040", mine.get("mobile_phone"));
        assertEquals(1, ((Number) mine.get("actType")).intValue());
    }

    @Test
    public void biAppLogMapper() {
        List<BiAppLog> logs = new ArrayList<BiAppLog>();
        for (long t : new long[] {840050000L, 840050001L}) {
            BiAppLog l = new BiAppLog();
            l.setAccount(84000050L);
            l.setOperationTime(t);
            l.setEventCategory("w5");
            logs.add(l);
        }
        Map<String, Object> save = new HashMap<String, Object>();
        // batchSave writes into the table named in the map; these rows get no ids from ins, so
        // their delete by account is queued before the insert.
        save.put("table", "cf_bi_applog_0001");
        save.put("list", logs);
        cleanup.add("DELETE FROM cf_bi_applog_0001 WHERE account = 84000050");
        assertEquals(2, biAppLogMapper.batchSave(save));
        Map<String, Object> where = new HashMap<String, Object>();
        where.put("tableName", "cf_bi_applog_0001");
        where.put("account", 84000050L);
        where.put("operationTime", 840050000L);
        where.put("operationEndTime", 840050002L);
        where.put("start", 0);
        where.put("length", 1);
        // The page of one holds the earlier operationTime 840050000, and a length of 0 later
        // returns both rows.
        List<Map<String, Object>> page = biAppLogMapper.selectByPage(where);
        assertEquals(1, page.size());
        assertEquals(840050000L, ((Number) page.get(0).get("operationTime")).longValue());
        assertEquals("w5", page.get(0).get("eventCategory"));
        assertEquals(2, biAppLogMapper.selectcount(where));
        where.put("length", 0);
        assertEquals(2, biAppLogMapper.selectByPage(where).size());
    }

    @Test
    public void registerUserLogMapper() {
        // Two logs with the same phone and dataType; the page of one returns createdDate 2, the
        // newer one, and getByType matches both by dataType 84060.
        ins("cf_register_user_log", "phone", "13400000060", "dataType", 84060, "userName", "w5reg", "createdDate", 1L);
        ins("cf_register_user_log", "phone", "13400000060", "dataType", 84060, "userName", "w5reg", "createdDate", 2L);
        RegisterUserLog log = new RegisterUserLog();
        log.setPhone("13400000060");
        List<RegisterUserLog> page = registerUserLogMapper.queryPage(log, 0, 1);
        assertEquals(1, page.size());
        assertEquals(Long.valueOf(2), page.get(0).getCreatedDate());
        assertEquals(2, registerUserLogMapper.queryPage(log, 0, 0).size());
        assertEquals(2, registerUserLogMapper.selectCount(log));
        assertEquals(2, registerUserLogMapper.getByType(84060).size());
    }

    @Test
    public void roleMapper() {
        // The role-menu links created below have no ids from ins, so their delete by roleId is
        // queued before they exist.
        int roleId = ins("cf_role", "name", "w5role", "roleType", 1);
        cleanup.add("DELETE FROM cf_role_menu WHERE roleId = " + roleId);
        Role role = new Role();
        role.setName("w5role");
        assertEquals(1, roleMapper.page(role, 0, 0).size());
        assertEquals(1, roleMapper.page(role, 1, 0).size());
        assertEquals(1, roleMapper.totalCount(role));
        // Two role-menu pairs are inserted; selectRoleRel returns their menu ids [1, 2], and an
        // empty role list returns an empty list.
        assertEquals(2, roleMapper.insertRoleMenuRel(Arrays.asList(new KeyValueDTO(roleId, 1), new KeyValueDTO(roleId, 2))));
        assertEquals(2, roleMapper.selectRoleMenuCount(roleId));
        assertEquals(Arrays.asList(1, 2), roleMapper.selectRoleRel(Arrays.asList(roleId)));
        assertTrue(roleMapper.selectRoleRel(new ArrayList<Integer>()).isEmpty());
        // deleteRoleMenuRel returns the number of links removed, so the count drops from 2 to 0.
        assertEquals(2, roleMapper.deleteRoleMenuRel(roleId));
        assertEquals(0, roleMapper.selectRoleMenuCount(roleId));
    }

    @Test
    public void smsCustomerMapper() {
        // The SMS row is given phone 13400000070, while the customer has 13400000071.
        customer(84000070, "13400000071", "AGT");
        cleanup.add("DELETE FROM cf_sms_customers WHERE customerNumber = 84000070");
        // After updateSmsCustomerLeftJoinCustomer the row shows the customer's phone, level A1,
        // status A and active time, so the update copies those customer fields onto the SMS row.
        assertEquals(1, smsCustomerMapper.insertBatchs(Arrays.asList(new SmsCustomer(84000070, 0, 0, "", 0, "13400000070", "N", 0))));
        assertTrue(smsCustomerMapper.updateSmsCustomerLeftJoinCustomer() >= 1);
        // getList and selectCount take a raw SQL fragment that begins with " and" and is added to
        // their conditions.
        String sql = " and cf_sms_customers.customerNumber = 84000070";
        List<Map<String, Object>> list = smsCustomerMapper.getList(sql, 0, 0);
        assertEquals(1, list.size());
        Map<String, Object> row = list.get(0);
        assertEquals("13400000071", row.get("phone"));
        assertEquals("A1", row.get("userLevel"));
        assertEquals("A", row.get("acountStatus"));
        assertEquals(1000000000000L, ((Number) row.get("activeTime")).longValue());
        assertEquals("w584000070", row.get("chinese_name"));
        assertEquals(Integer.valueOf(1), smsCustomerMapper.selectCount(sql));
    }

    @Test
    public void menuMapper() {
        int id = ins("cf_menu", "name", "w5menu", "url", "/w5", "menuType", 1, "parentid", 0);
        Menu mine = null;
        // getMenuList returns all menus, so the loop finds the inserted one by its generated id.
        for (Menu m : menuMapper.getMenuList())
            if (m.getId() == id) mine = m;
        assertEquals("w5menu", mine.getName());
        assertEquals("/w5", mine.getUrl());
    }

    @Test
    public void lpPendingMapper() {
        ins("cf_lp_pending", "lpName", "w5lp", "lpstatus", 1);
        // Two identical rows; the page of one returns the one inserted second, which has the
        // larger id.
        int newest = ins("cf_lp_pending", "lpName", "w5lp", "lpstatus", 1);
        LpPending lp = new LpPending();
        lp.setLpName("w5lp");
        List<LpPending> page = lpPendingMapper.pageList(lp, 0, 1);
        assertEquals(1, page.size());
        assertEquals(Integer.valueOf(newest), page.get(0).getId());
        assertEquals(2, lpPendingMapper.pageList(lp, 0, 0).size());
        assertEquals(Integer.valueOf(2), lpPendingMapper.selectCount(lp));
    }

    @Test
    public void messagesMapper() {
        // Start dates are set relative to the current time; the row named ended also has an
        // endDate half a second before now.
        long now = System.currentTimeMillis();
        int first = ins("cf_messages", "type", 84, "topic", "w5msg", "startDate", now - 3000);
        int second = ins("cf_messages", "type", 84, "topic", "w5msg", "startDate", now - 2000);
        int ended = ins("cf_messages", "type", 84, "topic", "w5msg", "startDate", now - 1000, "endDate", now - 500);
        Messages m = new Messages();
        m.setTopic("w5msg");
        List<Messages> byType = messagesMapper.findByType(m, 0, 0);
        assertEquals(3, byType.size());
        // findByType lists all three rows, with ended first because it has the latest startDate,
        // even though its endDate has passed.
        assertEquals(Integer.valueOf(ended), byType.get(0).getId());
        assertEquals(3, messagesMapper.selectCount(m));
        assertEquals(Integer.valueOf(ended), messagesMapper.queryPage(m, 0, 1).get(0).getId());
        List<Integer> after = new ArrayList<Integer>();
        // The first message's id is the reference: second is returned, while the reference row
        // itself and the ended row are not.
        for (Messages x : messagesMapper.findByStartDateAfter(first, 0, 0)) after.add(x.getId());
        assertTrue(after.contains(second));
        assertFalse(after.contains(first));
        assertFalse(after.contains(ended));
    }

    @Test
    public void shortMsgMapper() {
        ins("cf_msg_template", "pushType", "w5push", "sendType", 1, "status", 1, "content", "w5 tpl");
        // The status 0 template is left out of both the list and the count.
        ins("cf_msg_template", "pushType", "w5push", "sendType", 1, "status", 0, "content", "w5 deleted");
        MsgTemplate t = new MsgTemplate();
        t.setPushType("w5push");
        List<MsgTemplate> tpl = shortMsgMapper.getMsgTemplateList(t, 0, 0);
        assertEquals(1, tpl.size());
        assertEquals("w5 tpl", tpl.get(0).getContent());
        assertEquals(Integer.valueOf(1), shortMsgMapper.getMsgTemplateCount(t));
        // hour is 84000 hours in milliseconds, i.e. 302400000000.
        long hour = 84000L * 3600000L;
        // A send time one minute after hour is returned by getList, while one a full hour after is
        // not.
        int due = ins("cf_short_msg", "msgType", 1, "sendStatus", 0, "status", 1, "sendTime", hour + 60000, "ruleName", "w5rule");
        ins("cf_short_msg", "msgType", 1, "sendStatus", 0, "status", 1, "sendTime", hour + 3600000, "ruleName", "w5rule");
        ShortMsg msg = new ShortMsg();
        msg.setMsgType(1);
        msg.setSendStatus(0);
        msg.setSendTime(hour);
        List<ShortMsg> dueList = shortMsgMapper.getList(msg);
        assertEquals(1, dueList.size());
        assertEquals(Integer.valueOf(due), dueList.get(0).getId());
        ShortMsg filter = new ShortMsg();
        filter.setRuleName("w5rule");
        assertEquals(2, shortMsgMapper.getShortMsgList(filter, 0, 0).size());
        // getShortMsgList pages both rows that match ruleName "w5rule"; a length of 0 returns both
        // and a length of 1 returns one.
        assertEquals(1, shortMsgMapper.getShortMsgList(filter, 0, 1).size());
        assertEquals(Integer.valueOf(2), shortMsgMapper.getShortMsgCount(filter));
    }

    @Test
    public void customerRelationMapper() {
        customer(84000140, "13400000140", "STD");
        customer(84000141, "13400000141", "STD");
        customer(84000142, "13400000142", "STD");
        // Customer 84000140 has 84000141 as direct and 84000142 as indirect relation; the query
        // fills each side's phone from its customer row.
        ins("cf_customer_relation", "customerNum", 84000140L, "direct", 84000141L, "indirect", 84000142L, "dataType", 0);
        CustomerRelationDetail rel = new CustomerRelationDetail();
        rel.setCustomerNum(84000140L);
        List<CustomerRelationDetail> rels = customerRelationMapper.getRelationByPage(rel, 0, 0);
        assertEquals(1, rels.size());
        CustomerRelationDetail r = rels.get(0);
        assertEquals("13400000141", r.getDirectPhone());
        assertEquals("13400000142", r.getIndirectPhone());
        assertEquals("13400000140", r.getMobilePhone());
        assertEquals("w584000140", r.getUserName());
        assertEquals("2026-01-02 03:04:05", r.getCreateDate());
        assertEquals(Integer.valueOf(1), customerRelationMapper.selectRelationByPageCount(rel));
        // Two rebates with current 84000141 and trading customer 84000140, relationType 1 (3.0)
        // and 2 (1.0); the tracker row links loginname 84000140 to host w5.example.
        rebate(84000141, 84000140, 840140, 1, 3, 1000, "13400000141");
        rebate(84000141, 84000140, 840140, 2, 1, 2000, "13400000141");
        ins("cf_tracker", "loginname", "84000140", "hostname", "w5.example", "phone", "13400000140");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("customerNum", 84000141L);
        map.put("start", "0");
        map.put("length", "0");
        // Both rebates are listed and counted; the host query groups them into one w5.example
        // entry with total 2.
        assertEquals(2, customerRelationMapper.queryRelationByPage(map).size());
        assertEquals(Integer.valueOf(2), customerRelationMapper.queryRebateSum(map));
        List<Map<String, Object>> www = customerRelationMapper.queryRebateBywww(map);
        assertEquals(1, www.size());
        assertEquals("w5.example", www.get(0).get("hostname"));
        assertEquals(2, ((Number) www.get(0).get("total")).intValue());
        assertEquals(Integer.valueOf(1), customerRelationMapper.queryRebateBywwwCount(map));
        // isDirect 1 narrows the results to the relationType 1 rebate, so the list and the host
        // sum both give 3.0.
        map.put("isDirect", 1);
        List<Map<String, Object>> direct = customerRelationMapper.queryRelationByPage(map);
        assertEquals(1, direct.size());
        assertEquals(3.0, ((Number) direct.get(0).get("currentRebete")).doubleValue(), 0);
        assertEquals(3.0, customerRelationMapper.queryRebateSumBywww(map), 0);
    }

    @Test
    public void trackerMapper() {
        customer(84000150, "13400000150", "STD");
        int id = ins("cf_tracker", "phone", "13400000150", "hostname", "w5host", "dataType", 1);
        // The first call sets loginname and createdDate on the tracker row; a second call for the
        // same phone updates no row.
        assertEquals(1, trackerMapper.updateCustomerNoByPhone("13400000150", "84000150", "2026-01-01 00:00:00"));
        assertEquals(0, trackerMapper.updateCustomerNoByPhone("13400000150", "84000151", null));
        // updateTrackerByCustomer fills userLevel and activatedDate from the customer row;
        // startsWith checks only the year and month of the formatted activetime 1000000000000, not
        // the day or time.
        assertTrue(trackerMapper.updateTrackerByCustomer() >= 1);
        Map<String, Object> row = jdbc().queryForMap("SELECT loginname, userLevel, activatedDate, createdDate FROM cf_tracker WHERE id = ?", id);
        assertEquals("84000150", row.get("loginname"));
        assertEquals("STD", row.get("userLevel"));
        assertEquals("2026-01-01 00:00:00", row.get("createdDate"));
        assertTrue(((String) row.get("activatedDate")).startsWith("2001-09-"));
        Tracker t = new Tracker();
        t.setPhone("13400000150");
        // insArr keeps only rows whose hostname is listed, and notInArr drops them, so the count
        // falls from 1 to 0.
        t.setInsArr(new String[] {"w5host"});
        List<Tracker> list = trackerMapper.queryByPage(0, 0, t);
        assertEquals(1, list.size());
        assertEquals(Long.valueOf(1000000000000L), list.get(0).getActiveTime());
        assertEquals(1, trackerMapper.queryByPage(0, 1, t).size());
        assertEquals(Integer.valueOf(1), trackerMapper.selectCount(t));
        t.setInsArr(null);
        t.setNotInArr(new String[] {"w5host"});
        assertEquals(Integer.valueOf(0), trackerMapper.selectCount(t));
    }

    @Test
    public void customerDepositDetailsMapper() {
        // Two identical deposits: amount totals 3.0 = 2 × 1.5 and finalAmount 4.0 = 2 × 2.0.
        for (int i = 0; i < 2; i++)
            ins("cf_customer_deposit_details", "loginName", "w5dep", "mobile", "13400000160", "amount", 1.5,
                    "correctionAmount", 0.5, "finalAmount", 2.0, "status", 1, "createdDate", new Date());
        CustomerDepositDetails p = new CustomerDepositDetails();
        p.setLoginName("w5dep");
        // With status -1 and acountStatus "-1" both rows are summed; a login with no rows yields
        // "0" rather than null.
        p.setStatus(-1);
        p.setAcountStatus("-1");
        Map<String, String> total = customerDepositDetailsMapper.gettotalamount2(p);
        assertEquals(3.0, Double.parseDouble(total.get("amount")), 0);
        assertEquals(4.0, Double.parseDouble(total.get("finalAmount")), 0);
        p.setLoginName("w5none");
        assertEquals("0", customerDepositDetailsMapper.gettotalamount2(p).get("correctionAmount"));
    }

    @Test
    public void userMapper() {
        // Only the userType 1 row has a password; page returns that row with getPassword() null.
        ins("cf_user", "username", "w5user", "password", "secret", "userType", 1);
        ins("cf_user", "username", "w5admin", "userType", 0);
        User u = new User();
        u.setUsername("w5");
        // The name "w5" matches both users; the userType argument 1 keeps only w5user, and 0
        // returns both.
        List<User> page = userMapper.page(u, 1, 0, 0);
        assertEquals(1, page.size());
        assertEquals("w5user", page.get(0).getUsername());
        assertNull(page.get(0).getPassword());
        assertEquals(2, userMapper.page(u, 0, 0, 0).size());
        assertEquals(1, userMapper.page(u, 0, 1, 0).size());
        assertEquals(1, userMapper.totalCount(u, 1));
        assertEquals(1, userMapper.totalCount(u, null));
    }

    @Test
    public void shortMsgLogMapper() {
        int pending = ins("cf_short_msg_log", "mobilePhone", "13400000180", "sendStatus", 0, "createdDate", 1L);
        ins("cf_short_msg_log", "mobilePhone", "13400000180", "sendStatus", 1, "createdDate", 2L);
        ShortMsgLog log = new ShortMsgLog();
        log.setMobilePhone("13400000180");
        // The page of one returns the sendStatus 1 row, the newer by createdDate, while getList
        // with sendStatus 0 returns only the pending row.
        assertEquals(2, shortMsgLogMapper.pageList(log, 0, 0).size());
        assertEquals(Integer.valueOf(1), shortMsgLogMapper.pageList(log, 0, 1).get(0).getSendStatus());
        assertEquals(Integer.valueOf(2), shortMsgLogMapper.totalCount(log));
        log.setSendStatus(0);
        List<ShortMsgLog> list = shortMsgLogMapper.getList(log);
        assertEquals(1, list.size());
        assertEquals(Integer.valueOf(pending), list.get(0).getId());
    }

    @Test
    public void questionMapper() {
        Question q = new Question();
        q.setQuestionInfo("{\"w5\":1}");
        q.setCtime(1L);
        assertEquals(1, questionMapper.save(q));
        // save fills the generated id on the object, so the delete can only be queued after it
        // returns.
        cleanup.add("DELETE FROM cf_question WHERE id = " + q.getId());
        assertEquals("{\"w5\":1}", jdbc().queryForObject("SELECT questionInfo FROM cf_question WHERE id = ?", String.class, q.getId()));
    }
}
