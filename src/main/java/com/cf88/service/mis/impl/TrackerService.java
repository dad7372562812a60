/*
 * Keeps the user tracking table, where each row ties an account (loginname, phone, userType real
 * or demo) to the marketing data of its sign-up (href and the utm fields parsed from it), plus
 * dates, channel and related-account links. Rows are written by saveNewTracker (often through
 * saveNewTrackerAsync after an account application), updateCustomerNoByPhone(Customer) and
 * addTrackerByRelatedAccount. saveNewTracker and addTrackerByRelatedAccount delete any row with
 * the same loginname before inserting, and real and demo rows that share a phone are cross-linked
 * through relatedAccount. Paged lists and the phone-based update go through TrackerMapper; every
 * other read and write uses the inherited MysqlDao helpers with JSON where/update objects built by
 * hand or by SqlConverter. getCondition and getTractersJSONStrCond serve an agent query guarded by
 * an MD5 of the configured agentKey.
 */
package com.cf88.service.mis.impl;

import com.alibaba.fastjson.JSON;
import com.cf88.mapper.mis.TrackerMapper;
import com.cf88.model.annotation.LoggingType;
import com.cf88.model.enums.LogOpsEnum;
import com.cf88.model.mysql.mis.po.Customer;
import com.cf88.model.mysql.mis.po.Tracker;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.model.mysql.mis.vo.Result;
import com.cf88.service.base.MysqlDao;
import com.cf88.service.base.RedisCacheService;
import com.cf88.service.datasource.ReadOnlyConnection;
import com.cf88.service.mis.impl.mq.TrackerMqServcie;
import com.cf88.service.mis.postgre.GtsDataChange;
import com.cf88.util.AddressUtils;
import com.cf88.util.GlobalParamUtil;
import com.cf88.util.IdcardInfoExtractor;
import com.cf88.util.PatternUtil;
import com.cf88.util.SecretUtil;

import com.cf88.util.SqlConverter;
import com.cf88.util.date.DateUtil;
import com.cf88.util.http.Printer;
import com.gwghk.gts2.client.enums.ResultCode;
import com.gwghk.gts2.client.models.ResultMap;
import com.gwghk.gts2.client.models.autogen.CustomerProposalParam;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TrackerService extends MysqlDao<Tracker>{

    @Autowired
    private TrackerMapper trackerMapper;

    @Autowired
    TaskExecutor taskExecutor;
    @Autowired
    RegisterUserLogService registerUserLogService;
    @Autowired
    RedisCacheService redisCacheService;
    @Autowired
    TrackerMqServcie trackerMqServcie;
    @Autowired
    CustomerSerivce customerSerivce;

    @Autowired
    private ShortMsgService shortMsgService;

    @Value("${tracker.agentKey}")
    private String agentKey;

    /**
     * Serves the start/length paged list. convertDate normalises the filter first, and the
     * comma-separated ins and notIn strings become arrays for the mapper. The same filter object
     * feeds both the page query and the count, so recordsTotal and recordsFiltered always hold the
     * same number.
     */
    public Page<Tracker> queryByPage(Tracker tracker) {
        Page<Tracker> result = new Page<Tracker>();
        convertDate(tracker);
        //set ins
        if(StringUtils.isNotEmpty(tracker.getIns())) {
            tracker.setInsArr(tracker.getIns().split(","));
        }
        if(StringUtils.isNotEmpty(tracker.getNotIn())) {
            tracker.setNotInArr(tracker.getNotIn().split(","));
        }
        // Paging values come from GlobalParamUtil rather than from the Tracker filter, and they
        // are echoed back in the page so the caller sees which window was returned.
        List<Tracker> list = trackerMapper.queryByPage(GlobalParamUtil.getStart(), GlobalParamUtil.getLength(), tracker);

        Integer  count = trackerMapper.selectCount(tracker);
        result.setData(list);
        result.setStart(GlobalParamUtil.getStart());
        result.setLength(GlobalParamUtil.getLength());
        result.setRecordsTotal(count);
        result.setRecordsFiltered(count);
        return result;
    }

    /**
     * Page-numbered variant with a 1-based page: page 3 with length 20 gives start (3-1)*20 = 40.
     * Unlike queryByPage it skips convertDate and the ins/notIn split, so those filters reach the
     * mapper as given, and only recordsTotal is set.
     */
    @ReadOnlyConnection
    public Page<Tracker> queryByPageByLayUi(Tracker tracker) {
        Page<Tracker> result = new Page<Tracker>();
        int start = (GlobalParamUtil.getPage()-1)*GlobalParamUtil.getLength();
        List<Tracker> list = trackerMapper.queryByPage(start, GlobalParamUtil.getLength(), tracker);

        Integer  count = trackerMapper.selectCount(tracker);
        result.setData(list);
        result.setRecordsTotal(count);

        return result;
    }

    /**
     * Rewrites the filter in place before querying. A lookup by loginname, hostname or phone drops
     * the startDate/endDate range, so a single account is found whatever its date. The
     * activated-date bounds are turned from "yyyy-MM-dd HH:mm:ss" text into epoch milliseconds
     * held as strings.
     */
    private void convertDate(Tracker tracker) {
        try {
            if(StringUtils.isNotEmpty(tracker.getLoginname()) || StringUtils.isNotEmpty(tracker.getHostname())  || StringUtils.isNotEmpty(tracker.getPhone()))  {
                tracker.setStartDate(null);
                tracker.setEndDate(null);
            }
            // A new SimpleDateFormat is made per call, since that class keeps mutable parsing
            // state and cannot be shared across threads.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if(StringUtils.isNotEmpty(tracker.getActivatedstartDate())){
                long d = format.parse(tracker.getActivatedstartDate()).getTime();
                tracker.setActivatedstartDate(String.valueOf(d));
            }
            if(StringUtils.isNotEmpty(tracker.getActivatedendDate())){
                long d = format.parse(tracker.getActivatedendDate()).getTime();
                tracker.setActivatedendDate(String.valueOf(d));
            }
        }catch (Exception e){
            // A parse failure is only logged: the bound that failed keeps its original text, and
            // any changes already made stay in place.
            log.error("日期转换失败",e);
        }
    }

    /**
     * Export runs the normalised filter through the page query with 0 as both start and length,
     * without the ins/notIn split and without a count.
     */
    @ReadOnlyConnection
    public List<Tracker> exportExcel(Tracker tracker) {
        convertDate(tracker);

        List<Tracker> list = trackerMapper.queryByPage(0, 0, tracker);
        log.info("查到当前用户追踪记录数："+list.size());
        return list;
    }

    /**
     * Reads the entry under cf:mis:tracker:hrefs: plus the user name, which addHrefToCache stores
     * as a list of strings.
     */
    public Object getHrefListByCache(String userName){
        return redisCacheService.getCache("cf:mis:tracker:hrefs:"+userName);
    }

    /**
     * 向缓存中添加推广地址
     * @param href
     * @param userName
     * @return
     */
    @LoggingType(opType = LogOpsEnum.AddSource)
    public Result addHrefToCache(String href,String userName){
        try {
            // Appends to the user's existing list rather than replacing it: adding href "b,c" to a
            // cached ["a"] stores ["a","b","c"]. Repeated hrefs are appended again, not merged.
            Object o = redisCacheService.getCache("cf:mis:tracker:hrefs:"+userName);
            List<String> list = new ArrayList<String>();
            String [] array = href.split(",");
            // With nothing cached yet, the fresh empty list starts the entry.
            if(o != null){
                list = (List<String>)o;
            }
            for(int i=0;i<array.length;i++){
                list.add(array[i]);
            }
            redisCacheService.setCache("cf:mis:tracker:hrefs:"+userName,list);
            return Result.info("操作成功");
        } catch (Exception e) {
            // Any failure, including a cached value that is not a List, is logged and reported as
            // an error Result instead of being thrown.
            log.error("操作失败",e);
            return Result.error("操作失败");
        }
    }

    /**
     * 根据手机号更新用户追踪表
     *
     * @param phone
     */
    public void updateCustomerNoByPhone(String phone, String account) {

        // Passes null as the created date, so the mapper gets only the phone and the account.
        // Failures are logged and swallowed, and the caller gets no sign of them.
        try {
            log.info("开始更新用户追踪信息，phone:{},account:{}", phone, account);
            int count = trackerMapper.updateCustomerNoByPhone(phone, account,null);
            log.info("更新用户追踪信息成功，phone:{},account:{},count:{}", phone, account, count);
        } catch (Exception e) {
            log.error("更新用户追踪账号信息失败", e);
        }

    }


    /**
     * 根据手机号更新用户追踪表
     *
     * @param
     */
    public long updateCustomerNoByPhone(Customer customer) {

        // Returns 1 when a row with this loginname already exists. It returns the new row's id
        // when the phone matched no row and one was inserted, and 0 when existing phone-matched
        // rows were updated or when any exception occurs. For example, customer 8001 with no
        // tracker row and an unknown phone gets an update count of 0, then addNewTracker runs and
        // its id is returned.
        try {
            long id = 0;
            String account = customer.getCustomer_number()+"";
            String phone = customer.getMobile_phone();
            log.info("开始更新用户追踪信息，phone:{},account:{}", phone, account);
            SqlConverter wh = new SqlConverter().eq("loginname", account);
            Map<?, ?> onlyOne = getOnlyOne(wh.json());
            // The loginname check comes first so that an account already tracked is left alone: no
            // update, no related-account linking and no register-log cleanup.
            if(onlyOne!=null){
                log.info("用户追踪信息已存在,无需update，{}", account);
                return 1 ;
            }
            String createdDate = null;
            if (customer.getCreate_date() != null) {
                createdDate = DateUtil.date2String(customer.getCreate_date(), "yyyy-MM-dd HH:mm:ss");
            }

            // Phone-matched rows get the account number and, when the customer has a create date,
            // that date as text. The returned count decides whether a fresh row must be inserted.
            int count = trackerMapper.updateCustomerNoByPhone(phone, account,createdDate);
            if(count<1){
                log.info("用户追踪信息不存在,直接insert，phone:{},account:{},count:{}", phone, account, count);
                id = addNewTracker(customer);
                // count is bumped only so the log line below reports one affected row after the
                // insert.
                count++;
            }
            log.info("更新用户追踪信息成功，phone:{},account:{},count:{}", phone, account, count);
            // Linking and register-log cleanup run on both the update path and the insert path.
            updateRelatedAccount(phone, account);
            int dCount = registerUserLogService.deleteByPhone(phone);
            log.info("delete sync 原始客户名单里的数据 suc:{},{}",phone,dCount);
            return id;
        } catch (Exception e) {
            log.error("更新用户追踪账号信息失败", e);
            return 0 ;
        }

    }

    /**
     * Cross-links the real account with a demo row of the same phone. The real row, matched by
     * loginname, gets the demo's loginname as relatedAccount; the demo row, matched by its id,
     * then gets the real account number. The where builder is cleared and reused between steps, so
     * each clear has to come before the next condition. Nothing happens when no demo row has this
     * phone.
     */
    private void updateRelatedAccount(String phone, String account) {
        SqlConverter where = new SqlConverter();
        SqlConverter update = new SqlConverter();
        where.eq("phone", phone).eq("userType", "demo");
        Map<?, ?> demo = getOnlyOne(where.json());
        if(demo!=null) {
            update.eq("relatedAccount", demo.get("loginname"));
            where.clear().eq("loginname", account);
            updateByPram(update.json(), where.json());
            where.clear().eq("id", demo.get("id"));
            update.clear().eq("relatedAccount", account);
            updateByPram(update.json(), where.json());
        }
    }

    /***
     * 根据客户信息新增一条用户追踪记录
     * @param customer
     * @return
     */
    private long addNewTracker(Customer customer) {
        // Builds a real CFD row from the customer record: the account number as loginname, plus
        // Chinese name, phone, email and account level. The create date is formatted with the
        // tracker's own simpleDateFormat.
        String account = customer.getCustomer_number()+"";
        String phone = customer.getMobile_phone();
        Tracker tracker = new Tracker();
        tracker.setLoginname(account);
        tracker.setUserName(customer.getChinese_name());
        tracker.setUserType("real");
        tracker.setCategory("CFD");
        tracker.setPhone(phone);
        tracker.setEmail(customer.getEmail());
        tracker.setUserLevel(customer.getAccount_level_code());
        if (customer.getCreate_date() != null) {
            tracker.setCreatedDate(tracker.simpleDateFormat.format(customer.getCreate_date()));
        }
        tracker.setChannel(2);//默认
        // Channel defaults to 2. A customer whose remark is exactly "天周转移客户" is stored instead
        // with dataType 3, channel 1 and pay-switch tag "P2".
        if("天周转移客户".equals(customer.getRemark())){
            tracker.setDataType(3);
            tracker.setChannel(1);
            tracker.setPaySwitchFlowTagCode("P2");
        }
        insert(tracker);
        // Returns the tracker's id as read after insert, taken through intValue and widened to
        // long.
        return tracker.getId().intValue();
    }

    /**
     * 异步保存GTS2新开户信息，不影响主流程
     * @param t
     * @param form
     * @param userType
     * @param resultMap
     */
    public void saveNewTrackerAsync(final Tracker t, final CustomerProposalParam form, final String userType, final ResultMap<String> resultMap) {
        // 线程池异步方法
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The Runnable only delegates. saveNewTracker catches its own exceptions, so
                // failures end up in the log and never reach the caller, which has already
                // returned.
                saveNewTracker(t, form, userType, resultMap);
            }
        });
    }

    /**
     * 
     * @describe：保存gts2用户追踪信息
     */
    public void saveNewTracker(Tracker t, CustomerProposalParam form, String userType, ResultMap<String> resultMap) {
        try {
            // Skips recording only when a result exists and its code is none of OK, ManulApprove,
            // RpcError, RpcTimeoutError or FAIL. A null result, or any of those five codes, goes
            // on to be saved, so failed and timed-out applications are tracked too.
            if (null != resultMap && !ResultCode.OK.equals(resultMap.getCode())
                    && !ResultCode.ManulApprove.equals(resultMap.getCode())
                    && !ResultCode.RpcError.equals(resultMap.getCode())
                    && !ResultCode.RpcTimeoutError.equals(resultMap.getCode())
                    && !ResultCode.FAIL.equals(resultMap.getCode())) {
                log.info("当前无需记录用户追踪，{}",JSON.toJSONString(resultMap));
                return;
            }
            // Order matters: setTrackerBaseParam fills loginname, phone, userType and dataType.
            // relateToOtherTypeAccount then uses these to find the opposite-type row with the same
            // phone.
            setTrackerBaseParam(t,form,userType,resultMap);
            relateToOtherTypeAccount(t);

            // Deleting any row with the same loginname before the insert keeps one row per account
            // when an application is saved again. Without a loginname, meaning no customer number
            // in the result, nothing is deleted and repeated saves add more rows.
            if (StringUtils.isNotEmpty(t.getLoginname())) {
                SqlConverter wh = new SqlConverter().eq("loginname", t.getLoginname());
                deleteByParm(wh.json());
            }
            int count = insert(t);
            log.info("insert success:{},{}",count,t.getPhone());
            // Register-log entries for the phone are removed only for an OK result, so
            // applications under manual approval and failed ones keep theirs.
            if(null != resultMap && ResultCode.OK.equals(resultMap.getCode())){
                int dCount = registerUserLogService.deleteByPhone(t.getPhone());
                log.info("delete 原始客户名单里的数据 suc:{},{}",t.getPhone(),dCount);
            }
        } catch (Exception e) {
            log.error("保存用户追踪异常",e);
        }
    }

    //与同手机号的另一类型账户互相关联，并沿用其推广追踪数据
    private void relateToOtherTypeAccount(Tracker t) {
        // Runs only for a non-zero dataType and a known loginname. A real account looks for a demo
        // row, and the reverse. When one is found, its href, utm fields, hostname and uniques
        // replace the values that setTrackerBaseParam parsed from this tracker's own href.
        if(0!=t.getDataType() &&StringUtils.isNotEmpty(t.getLoginname())){
            JSONObject where = new JSONObject();
            where.put("phone",t.getPhone());
            where.put("userType","real".equals(t.getUserType())?"demo":"real");
            Map rs = this.getOnlyOne(where);
            if(rs!=null){
                JSONObject update = new JSONObject();
                update.put("relatedAccount",t.getLoginname());
                // The where object from the lookup also filters this update, so the update targets
                // rows by phone and type, not just the single row that was read.
                this.updateByPram(update,where);
                Tracker tracker = new Tracker();
                this.mapToEntity(rs,tracker);
                t.setRelatedAccount(tracker.getLoginname());
                t.setHref(tracker.getHref());//把关联账户中的跟踪数据取出来，存到当前用户追踪中
                t.setUtm_source(tracker.getUtm_source());
                t.setUtm_medium(tracker.getUtm_medium());
                t.setUtm_campaign(tracker.getUtm_campaign());
                t.setUtm_content(tracker.getUtm_content());
                t.setUtm_term(tracker.getUtm_term());
                t.setHostname(tracker.getHostname());
                t.setUniques(tracker.getUniques());
            }
        }
    }

    /**
     * Fills the tracker from the account application form and the GTS2 result. dataType becomes 1
     * when the form names a related customer uuid; otherwise it keeps whatever value the caller
     * set.
     */
    private void setTrackerBaseParam(Tracker tracker,CustomerProposalParam form,String userType, ResultMap<String> result ){
        if(StringUtils.isNotEmpty(form.getRelateCustomerUuid())){//有关联账户
            tracker.setDataType(1);
        }
        if(result!=null){
            // String.valueOf on a missing customerNumber yields the text "null", hence the extra
            // check. In that case the loginname is left unchanged.
            String customerNumber = String.valueOf(result.getContext().get("customerNumber"));
            if(StringUtils.isNotEmpty(customerNumber) && !"null".equals(customerNumber)){
                tracker.setLoginname(customerNumber);
            }
        }

        tracker.setPaySwitchFlowTagCode(form.getPaySwitchFlowTagCode());//支付模式
        tracker.setIdCard(form.getIdDocumentNumber().getValue());
        tracker.setPhone(form.getMobilePhone());
        tracker.setCategory("CFD");
        tracker.setUserType(userType);
        tracker.setEmail(form.getEmail());
        tracker.setUserName(form.getChineseName());

        //url参数处理
        if (tracker.getHref() != null) {
            //对url进行解析
            tracker.setUtm_source(PatternUtil.url("utm_source=",tracker.getHref()));
            tracker.setUtm_medium(PatternUtil.url("utm_medium=",tracker.getHref()));
            tracker.setUtm_campaign(PatternUtil.url("utm_campaign=",tracker.getHref()));
            tracker.setUtm_content(PatternUtil.url("utm_content=",tracker.getHref()));
            tracker.setUtm_term(PatternUtil.url("utm_term=",tracker.getHref()));
        }
        //根据ip获取归属地
        if(StringUtils.isNotEmpty(tracker.getIp())) {
            // A failed IP lookup is logged and stores an empty ipAddress rather than stopping the
            // save.
            String address  = "";
            try {
                address = AddressUtils.getIPRegionCity(tracker.getIp());
            } catch (Exception e) {
                log.error("getId ->{}", e);
            }
            tracker.setIpAddress(address);
        }
        //根据身份证号  计算 性别 、年龄、生日信息
        if(tracker.getIdCard()!=null && !"".equals(tracker.getIdCard())) {
            // Age, gender and birthday all come from the id card number through
            // IdcardInfoExtractor. The birthday is set only when the extractor yields one, and it
            // is formatted with the tracker's simpleDateFormat.
            IdcardInfoExtractor idcardInfoExtractor=new IdcardInfoExtractor(tracker.getIdCard());
            tracker.setUserAge(Integer.toString(idcardInfoExtractor.getAge()));
            tracker.setGender(idcardInfoExtractor.getGender());
            if(idcardInfoExtractor.getBirthday()!=null) {
                tracker.setBirthday(tracker.simpleDateFormat.format(idcardInfoExtractor.getBirthday()));
            }
        }
    }

    /**
     * 关联账户 用户追踪数据处理
     * @param customerNo
     * @param dataType 数据类型，为1时记为实盘，否则记为专业账号
     */
    public void addTrackerByRelatedAccount(String phone, Long customerNo, int dataType) {
        // Creates a row for a newly opened related account by cloning the real row with the same
        // phone. The real row gets relatedAccount = customerNo. The clone gets loginname
        // customerNo, the real row's loginname as relatedAccount, no activatedDate and the given
        // dataType, with userType "real" for dataType 1 and "demo" otherwise. Nothing is written
        // when the phone has no real row.
        try {
            log.info("addTrackerByRelatedAccount start:{},{},{}",customerNo,phone,dataType);
            JSONObject where = new JSONObject();
            where.put("phone",phone);
            where.put("userType","real");
            Map rs = this.getOnlyOne(where);
            if(rs!=null){
                JSONObject update = new JSONObject();
                update.put("relatedAccount",customerNo);
                this.updateByPram(update,where);
                Tracker tracker = new Tracker();
                this.mapToEntity(rs,tracker);
                tracker.setRelatedAccount(tracker.getLoginname());
                if(customerNo!=null)
                tracker.setLoginname(String.valueOf(customerNo));
                else tracker.setLoginname(null);
                // createdDate is the server's current time, not the customer's create date.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                tracker.setCreatedDate(format.format(new Date()));
                // Clearing the copied id makes insert add a new row instead of carrying the real
                // row's key.
                tracker.setId(null);
                tracker.setDataType(dataType);
                if(dataType==1)
                tracker.setUserType("real");
                else
                tracker.setUserType("demo");
                tracker.setActivatedDate(null);
                // As in saveNewTracker, an existing row with the new loginname is deleted first.
                // With a null customerNo the loginname is null, no delete happens, and the clone
                // is inserted without a loginname.
                if (StringUtils.isNotEmpty(tracker.getLoginname())) {
                    SqlConverter wh = new SqlConverter().eq("loginname", tracker.getLoginname());
                    deleteByParm(wh.json());
                }
                this.insert(tracker);
                log.info("addTrackerByRelatedAccount success:"+customerNo);
            }
        }catch (Exception e){
            log.error("关联账户用户追踪数据处理失败",e);
        }

    }

    /**
     * Fetches only the utm_medium, utm_source and utm_campaign columns of the row whose loginname
     * is this customer number.
     */
    public Map<?, ?> getByCustomerNum(long customerNum) {

        JSONObject json = new JSONObject();
        json.put("loginname", customerNum);
        return getOnlyOne(json, new String[]{"utm_medium", "utm_source","utm_campaign"});
    }


    /**
     * Marks the account as an agent by setting agent to 1 on rows with its loginname, and returns
     * updateByPram's result.
     */
    public int updateUserLevelToAGT(int customerNum) {
        JSONObject update = new JSONObject();
        update.put("agent", 1);
        JSONObject where = new JSONObject();
        where.put("loginname", customerNum + "");
        return updateByPram(update, where);
    }


    /**
     * Turns the agent's JSON filter into a SQL fragment, or returns the Integer 0 when agentId is
     * not the MD5 of agentKey; getTractersJSONStrCond tells the two apart by type. Each non-blank
     * key adds " and column<op>'value'" with the value escaped. Date bounds and loginname are used
     * as given, while utm values are trimmed first.
     */
    public Object getCondition(JSONObject condition) {
        JSONObject json = JSONObject.fromObject(condition);

        String agentId = json.optString("agentId", "");
        if (!(SecretUtil.Md5(agentKey).equals(agentId))) {
            return 0;
        }
        StringBuffer sb = new StringBuffer();

        String ctime_start = json.optString("ctime_start", "");
        String ctime_end = json.optString("ctime_end", "");
        if (StringUtils.isNoneBlank(ctime_start)) {
            sb.append(" and createdDate>='").append(escapeSqlLiteral(ctime_start)).append("'");
        }
        if (StringUtils.isNoneBlank(ctime_end)) {
            sb.append(" and createdDate<='").append(escapeSqlLiteral(ctime_end)).append("'");
        }

        String acttime_start = json.optString("acttime_start", "");
        String acttime_end = json.optString("acttime_end", "");
        if (StringUtils.isNoneBlank(acttime_start)) {
            sb.append(" and activatedDate>='").append(escapeSqlLiteral(acttime_start)).append("' ");
        }
        if (StringUtils.isNoneBlank(acttime_end)) {
            sb.append(" and activatedDate<='").append(escapeSqlLiteral(acttime_end)).append("' ");
        }

        String loginname = json.optString("loginname", "");
        if (StringUtils.isNoneBlank(loginname)) {
            sb.append(" and loginname='").append(escapeSqlLiteral(loginname)).append("' ");
        }
        String utm_source = json.optString("utm_source", "").trim();
        if (StringUtils.isNoneBlank(utm_source)) {
            sb.append(" and utm_source='").append(escapeSqlLiteral(utm_source)).append("' ");
        }
        String utm_medium = json.optString("utm_medium", "").trim();
        if (StringUtils.isNoneBlank(utm_medium)) {
            sb.append(" and utm_medium='").append(escapeSqlLiteral(utm_medium)).append("' ");
        }

        String utm_campaign = json.optString("utm_campaign", "").trim();
        if (StringUtils.isNoneBlank(utm_campaign)) {
            sb.append(" and utm_campaign='").append(escapeSqlLiteral(utm_campaign)).append("' ");
        }

        String utm_content = json.optString("utm_content", "").trim();
        if (StringUtils.isNoneBlank(utm_content)) {
            sb.append(" and utm_content='").append(escapeSqlLiteral(utm_content)).append("' ");
        }

        String utm_term = json.optString("utm_term", "").trim();
        if (StringUtils.isNoneBlank(utm_term)) {
            sb.append(" and utm_term='").append(escapeSqlLiteral(utm_term)).append("' ");
        }

        // Every clause begins with " and ", so replacing the first "and" removes the leading
        // connector. For example, loginname "123" and utm_source "abc" build " and loginname='123'
        // and utm_source='abc' ", which is returned as "   loginname='123'  and utm_source='abc'
        // ". With no filters the result is an empty string.
        String result = sb.toString().replaceFirst("and", " ");
        log.info(result);
        return result;
    }

    /**
     * Doubles backslashes and single quotes so the value stays inside its quoted literal: it's
     * becomes it''s.
     */
    private static String escapeSqlLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * 根据条件查询tracter
     *
     * @param condition
     * @return
     */
    @ReadOnlyConnection
    @Transactional(readOnly = true)
    public Object getTractersJSONStrCond(JSONObject condition) {

        // A non-matching agentId comes back from getCondition as an Integer and ends the call with
        // the no-permission text.
        Object object = getCondition(condition);
        if (object instanceof Integer) {
            return "没有权限";
        }
        String con = object.toString();
        JSONObject json = new JSONObject();

        // Only agent rows are returned, and the built fragment is added as complexCondition only
        // when it is non-empty.
        json.put("agent", 1);
        if (StringUtils.isNoneBlank(con)) {
            json.put("complexCondition", con);
        }
        // The first two entries are constant SQL literals, so every returned row carries agent
        // AGENT01 and platform GTS2 alongside the stored columns.
        String[] displayColumns = {"'AGENT01' as 'agent' ", "'GTS2' as 'platform'",
                "category", "userName", "createdDate",
                "activatedDate", "loginname",
                "utm_source", "utm_medium", "utm_campaign",
                "utm_content", "utm_term"};

        return getByPage(json, displayColumns);
    }

    /**
     * Sets activatedDate on rows with this loginname; the date text is stored unchanged.
     */
    public int updateActTime(String loginname, String activatedDate) {
        JSONObject update = new JSONObject();
        JSONObject where = new JSONObject();
        where.put("loginname", loginname);
        update.put("activatedDate", activatedDate);
        return updateByPram(update, where);
    }

    /**
     * Generic update by id from a request map. Every key other than id and sign is written as the
     * column of the same name, so apart from those two the map may hold only real column names. A
     * missing or empty id returns an error message without touching the table, and an exception
     * becomes a 500 error code.
     */
    public Object updateTrackerByMap(Map<String, String> map) {
        try {
            String id = map.get("id");
            if(StringUtils.isEmpty(id)){
                return Printer.printConstsErrorMsg("error,id is not empty");
            }
            JSONObject where = new JSONObject();
            JSONObject update = new JSONObject();
            where.put("id", id);
            for (String key : map.keySet()) {
                if (!"id".equals(key) && !"sign".equals(key)) {
                    update.put(key, map.get(key));
                }
            }
            int count = updateByPram(update, where);
            return Printer.print(count,200);
        } catch (Exception e) {
            log.error("操作失败",e);
            //如果异常返回接口错误
            return Printer.printConstsErrorCode(500);
        }

    }

    /**
     * Returns the account's userLevel as a string, looking only at rows where userLevel is set;
     * returns null when no such row exists.
     */
    public String getAGTtype(String customerNum) {

        JSONObject json = new JSONObject();

        json.put("loginname", customerNum);
        json.put("complexCondition", "userLevel is not null");

        Map<?, ?> map = getOnlyOne(json, new String[]{"userLevel"});
        if (map != null && !map.isEmpty()) {
            return GtsDataChange.obToString(map.get("userLevel"));
        }
        return null;
    }

    /**
     * 根据客户信息更新用户开户信息追踪
     *
     * @return
     */
    public int updateTrackerByCustomer() {
        // Delegates the bulk refresh from customer data to the mapper and returns its count.
        return trackerMapper.updateTrackerByCustomer();
    }

    /**
     * Returns relatedAccount for the account's row, looking only at rows with dataType set.
     * Returns an empty string when none is found, where getAGTtype returns null.
     */
    public String getRelatedAccount(String customerNum) {
        JSONObject json = new JSONObject();
        json.put("loginname",customerNum);
        json.put("complexCondition","dataType is not null");
        Map<?, ?> map = getOnlyOne(json, new String[]{"relatedAccount"});
        if (map != null && !map.isEmpty()) {
            return GtsDataChange.obToString(map.get("relatedAccount"));
        }
        return "";
    }


    /**
     *
     * 描述：补录用户追踪信息接口
     * @param start
     * @param end
     * @return
     */
    public Object fillTrackerData(Integer  start ,Integer end){
        // Backfill over the range [start, end). For each number that has no tracker row but does
        // have a customer record, it runs updateCustomerNoByPhone and appends the returned value
        // plus a comma. For start 100 and end 103 it checks 100, 101 and 102; if only 101 needs
        // filling and gets a new row with id 57, the result holds count 1 and "57,". A 0 in the
        // list marks existing phone-matched rows that were updated. An exception stops the loop
        // and returns the count so far with "fail".
        int count = 0;
        StringBuilder  idInfo = new StringBuilder();
        try {
            SqlConverter where = new SqlConverter();
            for (Integer i = start; i < end; i++) {
                where.clear().eq("loginname",i);
                Map<?, ?> map = getOnlyOne(where.json());
                if(map==null || map.size()<=0 ){
                    where.clear().eq("customer_number",i);
                    Map<?, ?> customerMap = customerSerivce.getOnlyOne(where.json());
                    if(null != customerMap && customerMap.size()>0){
                        Customer customer = new Customer();
                        customerSerivce.mapToEntity(customerMap,customer);
                        long id = updateCustomerNoByPhone(customer);
                        idInfo.append(id).append(",");
                        count++;
                    }
                }
            }
            log.info("data insert over! :{}",count);
            return new Result(count,idInfo.toString());
        } catch (Exception e){
            log.error("操作失败",e);
            return new Result(count,"fail");
        }
    }

    /**
     * Deletes every row whose id is among ids, handing the string to SqlConverter.in as given.
     */
    public Object deleteBatch(String ids) {
        SqlConverter where = new SqlConverter().in("id",ids);
        return deleteByParm(where.json());
    }

    /**
     * Monitoring is on while the cf:mis:notify:switch cache value is absent or empty; any
     * non-empty value turns it off. When on, it counts rows created after the time from
     * DateUtil.getBoreHour(-1). If there are none, it sends a warning message carrying that time.
     */
    public void monitorNewCustomerException() {
        Object switchs = redisCacheService.getCache("cf:mis:notify:switch");
        if(switchs==null || StringUtils.isEmpty(switchs.toString())){
            log.info("监控开户异常 start----------");
            Calendar hourBefore = DateUtil.getBoreHour(-1);
            Date beforeTime = hourBefore.getTime();//前一小时时间
            String beforeDate = DateUtil.date2String(beforeTime, "yyyy-MM-dd HH:mm:ss");
            SqlConverter where = new SqlConverter().gt("createdDate","'"+beforeDate+"'");
            int count = this.selectCount(where.json());
            if(count<1){
                //超过一小时没有开户
                shortMsgService.sendWarningMsg(beforeDate);
            }
        }else{
            log.info("当前监控已关闭--------");
        }
    }

    /**
     * Sets paySwitchFlowTagCode on every row whose loginname is in the list, with each number
     * converted to String for the match. Returns -1 without touching the table when the tag is
     * blank; otherwise returns updateByPram's result.
     */
    public int updatePaySwitchFlowTagCode(List<Object> customerNumberList,String paySwitchFlowTagCode) {
        if(StringUtils.isNoneBlank(paySwitchFlowTagCode)){
            JSONObject update = new JSONObject();
            update.put("paySwitchFlowTagCode",paySwitchFlowTagCode);
            JSONObject where = new SqlConverter().inList("loginname",customerNumberList, String.class).json();
            return this.updateByPram(update,where);
        }
        return -1;
    }
}
