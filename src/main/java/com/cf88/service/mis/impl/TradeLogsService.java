/*
 * Pulls deal records from GTS2DataService page by page and inserts into the trade log table only
 * those whose ids are not already stored. Each stored row is classified by its reason code into an
 * ordertype and dostatus. synRebeate, guarded by a version flag in SysConfigService, then takes
 * one row with ordertype 0 and dostatus 0 and marks it processed. It runs that row through every
 * cached recommendation activity, checking deposit data in Redis hashes, adding up volume in a
 * Redis sorted set, and recording rebates or not-enough entries. Admin table queries, paging and
 * an Excel export with code-to-label mapping round it out.
 */
package com.cf88.service.mis.impl;

import com.cf88.model.annotation.LoggingType;
import com.cf88.model.enums.LogOpsEnum;
import com.cf88.model.enums.UserLevel;
import com.cf88.model.mysql.mis.po.ClientRecommend;
import com.cf88.model.mysql.mis.po.Customer;
import com.cf88.model.mysql.mis.po.CustomerRelation;
import com.cf88.model.mysql.mis.po.Product;
import com.cf88.model.mysql.mis.po.TradeLogs;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.service.base.MysqlDao;
import com.cf88.service.base.RedisCacheService;
import com.cf88.service.base.SynDataService;
import com.cf88.service.base.SysConfigService;
import com.cf88.service.datasource.ReadOnlyConnection;
import com.cf88.service.exception.CFException;
import com.cf88.service.mis.ini.InitService;
import com.cf88.service.mis.postgre.GTS2DataService;
import com.cf88.service.mis.postgre.GtsDataChange;
import com.cf88.util.ExcelUtils;
import com.cf88.util.SecretUtil;
import com.cf88.util.SqlBuilder;
import com.cf88.util.consts.CacheKey;
import com.cf88.util.date.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.HashOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ZSetOperations;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The inherited MysqlDao helpers used below (insert, getOnlyOne, getEntity, updateByPram,
 * getByPage, getByParm) read and write TradeLogs rows; synData is the SynDataService entry point.
 */
@Service
public class TradeLogsService extends MysqlDao<TradeLogs> implements SynDataService {

    @Autowired
    GTS2DataService gTS2DataService;

    @Autowired
    SysConfigService sysConfigService;

    @Autowired
    RedisCacheService redisCacheService;

    @Autowired
    ClientRecommendService clientRecommendService;

    @Autowired
    TradeRecommendRebateService tradeRecommendRebateService;

    @Autowired
    CustomerRelationService customerRelationService;

    @Autowired
    InitService initService;

    @Autowired
    CustomerSerivce customerSerivce;

    @Autowired
    SmsCustomerService smsCustomerService;

    /**
     * Page size for each getDealData call, and also the stop test: a page with fewer than 50 rows
     * is treated as the last one.
     */
    int perLimit = 50;

    // 同步交易记录细节
    @Override
    public int synData() {
        // 同步交易数据
        synTradeLog(30);
        return 0;
    }

    @Transactional
    public int synRebeate(){
        int total = 0;
        if(log.isDebugEnabled()){
            log.debug("交易数据同步开始时间...."+System.currentTimeMillis());
        }
        if(sysConfigService.updateVersion(0,1,1) <= 0 ){
            log.info("目前已经有线程在跑任务，直接跳出");
            return 0;
        }
        // doneWithtradeLogs() loads a single entity, so one call handles at most one trade log and
        // total is 0 or 1.
        total = doneWithtradeLogs();
        if(sysConfigService.updateVersion(1,0,1) <= 0){
            log.info("在更新版本时出现问题，事务回滚");
            throw new CFException("在更新版本时出现问题，回滚事务");
        }
        if(log.isDebugEnabled()){
            log.debug("交易数据同步结束时间...."+System.currentTimeMillis());
        }
        return total;
    }



    /**
     * 同步,start,end时间内的交易日志
     * @param start 毫秒形式
     * @param end 毫秒形式
     * @return 返回最大tradeId
     */
    public long synTradeLog(long start, long end){

        // Both millisecond bounds are turned into Date objects because getDealData takes dates
        // plus a tradeId cursor.
        Date startDate = DateUtil.getCalendar(start).getTime();
        Date endDate = DateUtil.getCalendar(end).getTime();
        long tradeId = 0;

        // The Integer.MAX_VALUE bound plays no practical role; the loop ends only through the two
        // breaks below.
        for(int i=0; i < Integer.MAX_VALUE; i++){
            // 每次取perLimit条
            List<Map<?,?>> tradeList = gTS2DataService.getDealData(startDate, endDate, perLimit,tradeId);
            if (tradeList == null || tradeList.size() <= 0) {
                break;
            }
            // saveTradeLogPage returns -1 for a short page, so with 120 deals the pages are 50, 50
            // and 20, the third sets tradeId to -1 and the method returns -1; the max id is
            // returned only when an empty page ends the loop.
            tradeId = saveTradeLogPage(tradeList, tradeId); // 本轮交易日志保存执行

            if(tradeId <= 0){
                break;
            }
        }
        return tradeId;
    }


    /**
     * 往前推【minutes】分钟
     */
    public long synTradeLog(int minutes){
        // The arithmetic is int; for 30 minutes it gives 1,800,000 ms, so the window is
        // [now-30min, now-4min] and the newest four minutes are left for a later run.
        long start = System.currentTimeMillis() - minutes * 60 * 1000;
        long end = System.currentTimeMillis() - 4 * 60 * 1000;
        return synTradeLog(start, end);
    }



    // 保存交易记录
    private long saveTradeLogPage(List<Map<?, ?>> tradeList, long tradeId){
        if (tradeList != null && tradeList.size() > 0) {
            tradeId = saveTradeLog(tradeList);
            if(tradeList.size() < perLimit){
                if (log.isDebugEnabled()) {
                    log.debug("syn trade log id【{}】is end", tradeId);
                }
                return -1;
            }
        } else {
            if (log.isDebugEnabled()) {
                log.debug("syn trade log id【{}】,but get none data");
            }
            return -1;
        }
        return tradeId;
    }







    /**
     * 保存交易日志,返回最大tradeId中的tradeId
     *
     * @param tradeList
     */
    public int saveTradeLog(final List<Map<?, ?>> tradeList) {

        // The max id is taken before existing ids are filtered out, so the cursor still advances
        // when every row of the page is already stored; a missing id counts as 0.
        int maxTradeId = GtsDataChange.obToInt(getMaxTradeId(tradeList).get("id"), 0); // 最大tradeId

        // 去掉存在的tradeLog
        saveLeftNotInDbLogs(tradeList);

        log.info("maxTradeId->{}", maxTradeId);
        return maxTradeId;
    }

    /**
     * 不存在才保存的
     *
     * @param tradeList
     * @return
     */
    private long saveLeftNotInDbLogs(List<Map<?, ?>> tradeList) {
        // One query finds which of the page's ids already exist, instead of a lookup per row;
        // synTradeLog(list) still checks each remaining row with hasIt.
        String ids = getTradeLogByIds(getAllIds(tradeList));

        if (StringUtils.isNoneBlank(ids)) {

            if (log.isDebugEnabled()) {
                log.debug("ids->{}", ids);
            }
            // 要过滤的数据
            final List<String> idList = Arrays.asList(ids.split(","));
            List<Map<?, ?>> list = tradeList.stream().filter(t -> {
                int id = getMapKeyId(t);
                if (idList.contains(String.valueOf(id))) {
                    return false;
                }
                return true;
            }).collect(Collectors.toList());
            tradeList = list;
        }
        // The list here comes from a stream or the caller and is not null; when every id already
        // existed the size is 0 and nothing is inserted.
        int size = tradeList == null ? 0 : tradeList.size();
        log.info("tradeList.size()->{}", size);
        return size > 0 ? synTradeLog(tradeList) : 0;
    }

    /**
     * Joins the ids with commas for the IN clause, e.g. rows with ids 5 and 9 give "5,9"; a row
     * without an id contributes "0".
     */
    private String getAllIds(List<Map<?, ?>> tradeList){
        return tradeList.stream().map(new Function<Map<?, ?>, String>() {
            @Override
            public String apply(Map<?, ?> t) {
                return getMapKeyId(t) + "";
            }
        }).collect(Collectors.joining(","));
    }

    /**
     * Compares rows by their integer id and picks the largest; Optional.get() throws
     * NoSuchElementException on an empty list, so callers must pass at least one row.
     */
    private Map<?, ?> getMaxTradeId(List<Map<?, ?>> tradeList){
        return tradeList.stream().max(new Comparator<Map<?, ?>>() {
            @Override
            public int compare(Map<?, ?> o1, Map<?, ?> o2) {
                int v1 = getMapKeyId(o1);
                int v2 = getMapKeyId(o2);
                return v1 - v2;
            }
        }).get();
    }

    private int getMapKeyId(Map<?, ?> map){
        // obToInt with default 0 means a missing or unparsable id is treated as 0.
        return GtsDataChange.obToInt(map.get("id"), 0);
    }


    /**
     * 获取tradelog
     * @param ids
     * @return
     */
    public String getTradeLogByIds(String ids){ // id, id,
        // Builds "id in (5,9)" as a raw condition and asks for GROUP_CONCAT(id) under the alias
        // id; if only 5 is stored the result is "5". No row, or a null concatenation, gives "".
        JSONObject json = new JSONObject();
        json.put("complexCondition", " id in ("+ids+")");
        Map<?,?> map = getOnlyOne(json, new String[]{"GROUP_CONCAT(id) id"});
        if(map == null){
            return "";
        }
        return GtsDataChange.obToString(map.get("id"), "");
    }



    /**
     * 保存交易记录
     *
     * @param tradeList 交易记录
     * @return 返回本次插入的条数
     */
    public long synTradeLog(List<Map<?, ?>> tradeList) {
        // Returns the sum of insert results; rows already present are skipped and do not count.
        long total = 0;
        StringBuffer sb = new StringBuffer();
        for (Map<?, ?> map : tradeList) {
            // Unlike getMapKeyId this reads the id directly, so a row without an id throws instead
            // of defaulting to 0.
            long tradeId = Long.parseLong(map.get("id").toString());

            // 重复 过滤
            if (hasIt(tradeId)) {
                log.info("trade.log.id【{}】areadly in DB", tradeId);
                continue;
            }

            // Collects the inserted ids joined by "/" only for the log line after the loop.
            sb.append(tradeId).append("/");
            TradeLogs tradeLogs = new TradeLogs();
            mapToEntity(map, tradeLogs); // bean映射

            // A missing symboltype becomes -1; trades may later change the in-memory value to 3.
            tradeLogs.setSymbolType(GtsDataChange.obToInt(map.get("symboltype"), -1)); // 0外汇，1贵金属，2指数,3原油

            // 开仓的标记为已处理，平仓的待计算佣金，其他原因的不做区分
            if(isKaiCang(tradeLogs.getReason())){
                tradeLogs.setOrdertype(1);
                tradeLogs.setDostatus(1);
            }else if(isPingCang(tradeLogs.getReason())){
                tradeLogs.setOrdertype(0);
                tradeLogs.setDostatus(0);
            }else{
                // dostatus is not set in this branch, so it keeps whatever mapToEntity copied from
                // the map or the entity's default.
                tradeLogs.setOrdertype(-1);
            }

            // 数据保存
            total += insert(tradeLogs);

            // 保存交易时间
            smsCustomerService.saveTradeTime(tradeLogs.getExectime(),tradeLogs.getAccountid());
        }
        log.info("trade.log.ids【{}】", sb.toString());
        return total;
    }

    /**
     * 是否已经存在
     *
     * @param tradeId
     * @return
     */
    public boolean hasIt(long tradeId) {
        // A lookup by primary id; any returned map means the trade is already stored.
        JSONObject json = new JSONObject();
        json.put("id", tradeId);
        Map<?, ?> map = getOnlyOne(json, new String[]{"id"});
        if (map == null) {
            return false;
        }
        return true;
    }



    /**
     * 平仓原因
     *
     * @return
     */
    private boolean isPingCang(long reason) {
        // Linear scan over pingcang; the long reason is compared with each int after widening.
        for (int item : pingcang) {
            if (item == reason) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reason codes used for classification in synTradeLog; no value appears in both arrays.
     */
    private static final int[] pingcang = new int[]{8, 16, 32, 64, 128, 160, 161, 162};
    private static final int[] kaicang = new int[]{1, 2, 4, 81};
    /**
     * Symbol fragments that isCoin matches case-insensitively.
     */
    private static final String[] coins = new String[]{"BCHUSD", "BTCUSD", "LTCUSD", "ETHUSD"};

    public boolean isCoin(String symbol) {
        // Matching is a case-insensitive substring test, so "BTCUSDm" matches; a null symbol
        // throws NullPointerException.
        symbol = symbol.toLowerCase();
        for (String elem : coins) {
            if (symbol.indexOf(elem.toLowerCase())>=0){
                return true;
            }
        }
        return false;
    }

    /**
     * 开仓原因
     *
     * @return
     */
    private boolean isKaiCang(long reason) {
        // Same linear scan as isPingCang, over kaicang.
        for (int item : kaicang) {
            if (item == reason) {
                return true;
            }
        }
        return false;
    }




    public int doneWithtradeLogs() {
        JSONObject json = new JSONObject();
        json.put("ordertype", 0);
        json.put("dostatus", 0);
        // getEntity returns one matching row or null, and the overload below treats null as
        // nothing to do.
        return doneWithtradeLogs(getEntity(json));
    }

    /**
     * 1客户是否存在
     * 2是否是平仓的
     * 3是否在更新版本,在事务里面做吧
     * 4检查活动。活动在缓存中
     *
     * @return 0 不被修复的,1成功修复
     */
    public int doneWithtradeLogs(TradeLogs tradeLogs) {
        // Returns 1 when the trade was passed to trades, even if no activity then applied to it.
        if (tradeLogs == null) {
            return 0;
        }
        // The conditional update works as a claim: if the row is no longer ordertype 0 with
        // dostatus 0, no row changes and processing stops. The row stays marked even when the
        // customer is missing below, unless the surrounding transaction is rolled back.
        if (updateRebeated(tradeLogs.getId()) <= 0) {
            log.info("tradeLogs.getId({}) update 0", tradeLogs.getId());
            return 0;
        }
        Customer customer = customerSerivce.getCustomerByNo(tradeLogs.getAccountid());
        if (customer == null) {
            log.info("customer is null _id[{}]", tradeLogs.getAccountid());
            return 0;
        }
        trades(tradeLogs, customer);
        return 1;
    }


    /**
     * 更新交易记录已经算过佣金
     * @param id
     * @return
     */
    public int updateRebeated(long id){
        // dostatus goes to 1 only where the row is still pending (ordertype 0, dostatus 0); the
        // returned count from updateByPram tells the caller whether this call made the change.
        JSONObject update = new JSONObject();
        update.put("dostatus", 1);
        JSONObject where = new JSONObject();
        where.put("id", id);
        where.put("ordertype", 0);
        where.put("dostatus", 0);
        return updateByPram(update, where);
    }

    /**
     *
     * 1活动有分组
     * 1.1 现金奖励
     * 12 交易手数
     * 注：1,2只能二选一出现
     */
    private void trades(TradeLogs tradeLogs, Customer customer) {

        // Each activity in the cached list goes through a chain of checks; a failed check moves on
        // to the next activity with continue, and a passing trade adds its volume to the
        // activity's sorted set at the end.
        RedisTemplate<String, Object> redisTemplate = redisCacheService.getRedisTemplate();
        HashOperations<String, Object, Object> hashOperations = redisTemplate.opsForHash();
        ZSetOperations<String, Object> zSetOperations = redisTemplate.opsForZSet();
        List<ClientRecommend> list = clientRecommendService.cacheAct();

        CustomerRelation customerRelation = customerRelationService.getRelationByCustomerNum(tradeLogs.getAccountid());
        // The relation status must contain "11" as a substring, so "0,11" passes while "1" or a
        // blank status skips the whole trade.
        if (customerRelation == null
                ||StringUtils.isBlank(customerRelation.getRestatus())
                ||customerRelation.getRestatus().indexOf("11")<0) {
            log.info("trade.log.id【{}】 but[{}] no relation!", tradeLogs.getId(),tradeLogs.getAccountid());
            return;
        }

        // The branches below overwrite execvolume with a running total, so the traded volume is
        // kept here and restored at the start of each activity.
        double originalVolume = tradeLogs.getExecvolume();

        for (ClientRecommend clientRecommend : list) {
            tradeLogs.setExecvolume(originalVolume);
            long expireTimes = 0;
            // 条件验证是否通过,
            if(clientRecommend.getExpDay() != null){
                // Days become milliseconds with long arithmetic, e.g. 7 days gives 604,800,000. A
                // null expDay leaves 0, which makes the validity check further down reject any
                // trade executed at or after the deposit time.
                expireTimes = clientRecommend.getExpDay() * 24L * 60 * 60 * 1000;
            }
            if(!gTS2DataService.condition(clientRecommend, expireTimes)){
                continue;
            }

            // execTime是否在当前活动时间内
            long execTime = DateUtil.string2Date(tradeLogs.getExectime(), "yyyy-MM-dd HH:mm:ss").getTime();
            if( execTime < clientRecommend.getBeginDate().getTime()){
                log.info("execttime:{}:交易数据时活动还没开始;ID:{}", execTime, clientRecommend.getId());
                continue;
            }

            // 入金缓存中寻找符合条件的用户
            String firstInKey = CacheKey.getActKey(tradeLogs.getAccountid());
            // The per-account hash under this key supplies the fields cretetime, profit and
            // customer:lelve read below.
            if(!redisTemplate.hasKey(firstInKey)){
                log.info("{}对应的用户还没有达到入金条件 ID:{}",firstInKey,clientRecommend.getId());
                continue;
            }

            // 入金时间是否在活动时间内？
            Object ob = hashOperations.get(firstInKey,"cretetime");
            if(ob == null){
                log.info("入金时间不空，说明还没入金ID:{}",clientRecommend.getId());
                continue;
            }
            long depositTime = Long.valueOf(ob.toString());
            // The deposit time must fall inside the activity's begin and end dates, both ends
            // inclusive.
            if(
                    depositTime <  clientRecommend.getBeginDate().getTime()
                    ||
                    depositTime > clientRecommend.getEndDate().getTime()){
                log.info("rjtime:{};入金时间不在活动时间内 ID:{}",depositTime,clientRecommend.getId());
                continue;
            }

            // 入金要求是否满足
            ob = hashOperations.get(firstInKey,"profit");
            if(ob == null){
                log.info("firstInKey:{};入金为空ID:{}",firstInKey,clientRecommend.getId());
                continue;
            }
            double profit = Double.valueOf(ob.toString());

            // The deposited amount must reach the activity minimum, e.g. profit 500 against
            // lowAmount 1000 skips this activity.
            if(profit < clientRecommend.getLowAmount()){
                log.info("入金条件({})没在达到要求;ID:{}",profit,clientRecommend.getLowAmount());
                continue;
            }

            // 交易时间是否超出入金后的有效期
            ob = hashOperations.get(firstInKey,"cretetime");
            // cretetime was found non-null above; a trade counts only before deposit time plus
            // expireTimes, so with a 7-day validity a trade 8 days after the deposit is skipped.
            if(Long.valueOf(ob.toString()) + expireTimes <= execTime){
                log.info("execttime{};稍晚了一点点时间;ID：{}",execTime,clientRecommend.getId());
                continue;
            }

            // 原油提货的，特殊处理一下
            if(tradeLogs.getSymbolType() == 2 && tradeLogs.getSymbol().toLowerCase().indexOf("oil")>0 ){
                tradeLogs.setSymbolType(3);
            }
            // 原油+ NGAS
            if(tradeLogs.getSymbol().toLowerCase().indexOf("ngas")>=0 ){
                tradeLogs.setSymbolType(3);
            }

            if(isCoin(tradeLogs.getSymbol().toLowerCase())){
                tradeLogs.setSymbolType(3);
            }

            // 检账户类型
            Object customerLevel = hashOperations.get(firstInKey,"customer:lelve");
            // The cached level decides which product applies; without it the activity is skipped.
            if(customerLevel == null){
                log.info("{}:对应的用户类型没有找到", clientRecommend.getId());
                continue;
            }

            // A blank level on the Customer object is filled from the cache so insertRebate gets a
            // level.
            if(StringUtils.isBlank(customer.getAccount_level_code()) ){
                log.info("customer[]'s level_code is null",customer.getAcountid());
                customer.setAccount_level_code(customerLevel.toString());
            }

            // 缓存中验证产品是否通过
            Product product = getProduct(clientRecommend,tradeLogs.getSymbolType(),customerLevel.toString());
            if(product == null){
                log.info("ID：{}用户的类型对应的产品没有找到", clientRecommend.getId());
                continue;
            }
            //  活动的交易手数
            String amountKey = CacheKey.getActAllKey(clientRecommend.getId());
            // Both keys are members of the activity's sorted set: actAmountKey's score is the
            // volume this account has traded before this trade for the product type, and the
            // already-rebated marker sits in the same set.
            String actAmountKey = CacheKey.getActAmountKey(product.getProductType(),tradeLogs.getAccountid());
            // 进入缓存需要计算该Key对应的Score的时候，需要加锁，否则计算可能会出错或者不精确。
            Double amount = zSetOperations.score(amountKey,actAmountKey);
            amount = amount==null?0:amount;

            // 手数超标计算
            if(amount + originalVolume >= product.getQuantity()){


                // 缓存中计算，真金是否已经领取过了
                String alreadyRebateKey = CacheKey.getAlreadRebateKey(tradeLogs.getAccountid(),product.getProductType());
                // Activity type 1 keys the marker with product type 0, so an account gets one
                // reward per activity across all product types; type 0 keeps a marker per product
                // type.
                if(clientRecommend.getActiveType() == 1){
                    alreadyRebateKey = CacheKey.getAlreadRebateKey(tradeLogs.getAccountid(),0);
                }
                Map tradeLogMap = null;
                Double alreadyRebated = zSetOperations.score(amountKey,alreadyRebateKey);
                alreadyRebated = alreadyRebated==null?0:alreadyRebated;
                // For type 1 the reward is recorded only the first time: pending not-enough
                // records are cleared through deleteByIdNotEnuf and the rebate is saved with the
                // total volume. Later trades record nothing.
                if(clientRecommend.getActiveType() == 1 && alreadyRebated <= 0){
                    tradeLogMap = tradeRecommendRebateService.deleteByIdNotEnuf(tradeLogs,clientRecommend);

                    tradeLogs.setExecvolume(amount + originalVolume);
                    // 插入用户领取记录
                    tradeRecommendRebateService.insertRebate(customerRelation,customer,product,clientRecommend,tradeLogs,tradeLogMap);
                    log.info("ACTIVE_TYPE_GIFT【{}】,amount【{}】,Execvolume【{}】,tradeId【{}】,ProductType【{}】",clientRecommend.getId(),amount,tradeLogs.getExecvolume(),tradeLogs.getId(),product.getProductType());
                }
                // For type 0 a rebate record is inserted for every qualifying trade; only the
                // first one carries the total volume, complianceStatus 1 and the map from
                // deleteByIdNotEnuf, while later ones pass a null map and the trade's own volume.
                if(clientRecommend.getActiveType() == 0){
                    if(alreadyRebated <= 0){

                        tradeLogs.setExecvolume(amount + originalVolume);
                        tradeLogs.setComplianceStatus(1);
                        tradeLogMap = tradeRecommendRebateService.deleteByIdNotEnuf(tradeLogs, clientRecommend);
                    }
                    // 插入用户领取记录
                    tradeRecommendRebateService.insertRebate(customerRelation,customer,product,clientRecommend,tradeLogs,tradeLogMap);
                    log.info("ACTIVE_TYPE_TRADE【{}】,amount【{}】,Execvolume【{}】,tradeId【{}】,ProductType【{}】",clientRecommend.getId(),amount,tradeLogs.getExecvolume(),tradeLogs.getId(),product.getProductType());
                }

                // redis标识记录
                if(alreadyRebated <= 0){
                    // The marker is raised only once, so the next trade reads alreadyRebated as 1
                    // and skips the first-time steps.
                    zSetOperations.incrementScore(amountKey,alreadyRebateKey,1);
                }
            }
            else {
                log.info("NOT_ENUF CACHE AGEIN 【{}】,amount【{}】,Execvolume【{}】,tradeId【{}】,ProductType【{}】",
                        clientRecommend.getId(), amount, tradeLogs.getExecvolume(),tradeLogs.getId(),product.getProductType());
                // Below the threshold the trade is stored as a not-enough record, which is the
                // kind deleteByIdNotEnuf clears once the threshold is reached.
                tradeRecommendRebateService.saveNotEnuf(customer,product,clientRecommend,tradeLogs);
            }

            // The volume is added after the decision and in both branches, so the next trade's
            // amount already includes this one.
            zSetOperations.incrementScore(amountKey,actAmountKey,originalVolume);

        }
    }

    /**
     * 产品需要时二个type的，需要组合起来验证
     * @param clientRecommend
     * @param tradeType
     * @return
     */
    public Product getProduct(ClientRecommend clientRecommend, int tradeType,String customerLevel){
        // Type 1 needs a QUANTITY product that matches the trade type and level, plus a CASH
        // product for the level whose three amounts are copied onto it. This changes the Product
        // instance held in the activity's list, and the result is null without a matching CASH
        // product. Type 0 returns the first product matching type and level, and any other type
        // returns null. customerLevel must not be null.
        List<Product> products = clientRecommend.getProducts();
        if(products != null && products.size() > 0 ){
            if(clientRecommend.getActiveType() == 1){
                Product quantityProduct = null;
                for(Product product:products){
                    if("QUANTITY".equalsIgnoreCase(product.getType())
                            && tradeType == product.getProductType()
                            && customerLevel.equals(product.getUserLevel())){
                        quantityProduct = product;
                        break;
                    }
                }
                if(quantityProduct == null){
                    if(log.isDebugEnabled()){
                        log.debug("用户的类型对应的产品没有找到");
                    }
                    return null;
                }
                for(Product product:products){
                    if("CASH".equalsIgnoreCase(product.getType())
                            && customerLevel.equals(product.getUserLevel())) {
                        quantityProduct.setClintAmount(product.getClintAmount());
                        quantityProduct.setDirectAmount(product.getDirectAmount());
                        quantityProduct.setIndirectAmount(product.getIndirectAmount());
                       return quantityProduct;
                    }
                }
                return null;
            }
            else if(clientRecommend.getActiveType() == 0){
                for(Product product:products){
                    if(tradeType == product.getProductType()
                            && customerLevel.equals(product.getUserLevel())) {
                       return product;
                    }
                }
            }
            return null;
        }
        return null;
    }




    public long getMaxId(){
        // Reads max(id) over all rows; 0 is returned when there is no row or the max is null.
        Map<?,?> map = getOnlyOne(null, new String[]{"max(id) id"});
        if(map == null){
            return 0;
        }
        return map.get("id")==null?0:Long.valueOf(map.get("id").toString());
    }


    public Object getTableData(Integer start, String table, String condition) {
        if(StringUtils.isBlank(table)){
            return null;
        }
        // The table name must be an identifier with an optional schema part, e.g.
        // "db.cf_trade_log" passes and "a;b" returns null.
        if(!table.matches("[A-Za-z0-9_]+(\\.[A-Za-z0-9_]+)?")){
            return null;
        }

        String where = " where ";
        if(!StringUtils.isBlank(condition)){
            // The condition arrives Base64-encoded JSON, and SqlBuilder.whereParam turns it into
            // the WHERE text; without a condition every row matches.
            condition = SecretUtil.base64decode(condition);
            JSONObject json = JSONObject.fromObject(condition);
            where += SqlBuilder.whereParam(json, "update ", 0L);
        }else{
            where += " 1=1 ";
        }

        // At most 10 rows are returned, starting at the given offset or 0 when start is null.
        String sql = "select * from "+table+SqlBuilder.singleQuoteTransfer(where)+" limit "+10+" offset "+(start == null ? 0: start);
        return excuteSelectSql(sql);

    }

    public Object getTradeLogsById(String ids) {
        // 只保留数字和逗号
        String safeIds = ids == null ? null : ids.replaceAll("[^0-9,]", "");
        String sql = "select * from cf_trade_log where id in ("+safeIds+")";
        return excuteSelectSql(sql);
    }

    // 转义SQL字符串字面量中的反斜杠和单引号
    private static String escapeSql(String value) {
        // Backslashes are doubled and single quotes doubled so the value stays inside a quoted
        // literal, e.g. O'Brien becomes O''Brien.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @ReadOnlyConnection
    public Page<?> queryPage(String execStartTime, String execEndTime, Long accountid, Long p_id, String userLevel, Integer symbolType, String symbolContract, Integer reason, Integer direction, Integer ordertype, Integer clienttype) {
        // Free-text filters are collected as " and ..." clauses in sql, exact filters go into the
        // JSON where, and paging comes from getByPage.
        StringBuffer sql = new StringBuffer();
        if(StringUtils.isNotEmpty(execStartTime)){
            sql.append(" and exectime >= '"+escapeSql(execStartTime)+"'");
        }
        if(StringUtils.isNotEmpty(execEndTime)){
            sql.append(" and exectime <= '"+escapeSql(execEndTime)+"'");
        }
        if(accountid!=null){
            // accountid and p_id are matched as substrings with LIKE, so accountid 123 also
            // matches 81234.
            sql.append(" and accountid like '%"+accountid+"%'");
        }
        if(p_id!=null){
            sql.append(" and p_id like '%"+p_id+"%'");
        }
        if(StringUtils.isNotEmpty(userLevel)){
            // userLevel must appear as a whole "/level/" segment of symbol, while symbolContract
            // only needs to follow a "/".
            sql.append(" and symbol like '%/"+escapeSql(userLevel.trim())+"/%'");
        }
        if(StringUtils.isNotEmpty(symbolContract)){
            sql.append(" and symbol like '%/"+escapeSql(symbolContract.trim())+"%'");
        }
        JSONObject where = new JSONObject();
        if(symbolType!=null){
            where.put("symboltype", symbolType);
        }
        if(direction!=null){
            where.put("direction", direction);
        }
        if(ordertype!=null){
            where.put("ordertype", ordertype);
        }
        if(reason!=null){
            where.put("reason", reason);
        }
        if(clienttype!=null){
            where.put("clienttype", clienttype);
        }
        where.put("orderBy", "exectime desc");
        // After trim the text begins with "and ", and substring(3) drops the "and" so the clause
        // list starts with a condition.
        if(StringUtils.isNotEmpty(sql.toString())){
            where.put("complexCondition", sql.toString().trim().substring(3));
        }

        return getByPage(where);
    }

    /**
     * Returns every row of one day, from the start to the end of the day given as "yyyy-MM-dd",
     * defaulting to today; the row limit is Integer.MAX_VALUE.
     */
    public List<Map<?,?>> getNeedData(String time){
        JSONObject where = new JSONObject();
        where.put("orderBy", "exectime desc");
        if(time == null){
            time = DateUtil.date2String(new Date(), "yyyy-MM-dd");
        }
        long ctime = DateUtil.parseDate(time);
        where.put("complexCondition", "exectime >= '"+DateUtil.date2String(DateUtil.getStartTime(ctime), "yyyy-MM-dd HH:mm:ss")+"' and exectime <= '"+DateUtil.date2String(DateUtil.getEndTime(ctime), "yyyy-MM-dd HH:mm:ss")+"'");
        log.info("tradelog ->(start[{}] end[{}]))",DateUtil.date2String(DateUtil.getStartTime(ctime), "yyyy-MM-dd HH:mm:ss"),DateUtil.date2String(DateUtil.getEndTime(ctime), "yyyy-MM-dd HH:mm:ss"));
        return getByParm(where, new String[] {"*"}, 0, Integer.MAX_VALUE);
    }


    @LoggingType(opType = LogOpsEnum.download)
    @ReadOnlyConnection
    public XSSFWorkbook downLoad(String time) {
        // Builds one 14-column row per trade log in header order; nulls become empty cells and
        // coded fields go through the label helpers below.
        List<Map<?, ?>> tradeLogs = getNeedData(time);
        List<List<String>> rows = new ArrayList<List<String>>();
        for(Map tradeLog : tradeLogs){
            List<String> item = new ArrayList<>();
            Object accountid = tradeLog.get("accountid");
            item.add(accountid == null ? "" : accountid.toString());

            // 账号级别 、产品合约
            Object symbol=tradeLog.get("symbol");
            String[] symbolStrs = getSymbol(symbol);
            item.add(symbolStrs[0]);
            item.add(symbolStrs[1]);

            Object symbolType = tradeLog.get("symbolType");
            item.add(getSymbolType(symbolType));
            Object ordertype = tradeLog.get("ordertype");
            item.add(getOrdertype(ordertype));
            Object direction = tradeLog.get("direction");
            item.add(getDirection(direction));

            Object reason = tradeLog.get("reason");
            // The column headed as order type holds the raw reason code.
            item.add(reason == null ? "" : reason.toString());

            Object open_price = tradeLog.get("open_price");
            item.add(open_price == null ? "" : open_price.toString());

            Object execprice = tradeLog.get("execprice");
            item.add(execprice == null ? "" : execprice.toString());

            Object execvolume = tradeLog.get("execvolume");
            item.add(execvolume == null ? "" : execvolume.toString());

            Object p_id = tradeLog.get("p_id");
            item.add(p_id == null ? "" : p_id.toString());

            Object profit = tradeLog.get("profit");
            item.add(profit == null ? "" : profit.toString());

            Object clienttype = tradeLog.get("clienttype");
            item.add(getClienttype(clienttype));

            Object exectime = tradeLog.get("exectime");
            item.add(exectime == null ? "" : exectime.toString());

            rows.add(item);
        }

        return ExcelUtils.createWorkbook(
                rows,
                new String[]{
                        "交易账号","账号级别","产品合约","产品类型","开仓/平仓","买/卖","订单类型",
                        "订单价格","成交价格","成交手数","成交单号","盈亏","订单途径","成交时间"
                });
    }



    /**
     * 0 and 1 get labels; any other value, null or non-numeric input gives "".
     */
    public String getOrdertype(Object ordertype) {
        String typeStr = "";
        if(ordertype != null && NumberUtils.isNumber(ordertype.toString())){
            int type = Integer.parseInt(ordertype.toString());
            if(type == 0){
                typeStr = "平仓";
            }else if(type == 1){
                typeStr = "开仓";
            }

        }
        return typeStr;
    }
    
    public String getDirection(Object direction) {
        String typeStr = "";
        // Only 1 and 2 get labels; every other value gives "".
        Integer type = GtsDataChange.obToInt(direction);
        if(type == 1){
            typeStr = "买";
        }else if(type == 2){
            typeStr = "卖";
        }
        return typeStr;
    }
    public String getSymbolType(Object symbolType) {
        String typeStr = "";
        // Labels follow the codes noted in synTradeLog (0 to 3); other values give "".
        if(symbolType != null && NumberUtils.isNumber(symbolType.toString())){
            int type = Integer.parseInt(symbolType.toString());
            if(type == 0){
                typeStr = "外汇";
            }else if(type == 1){
                typeStr = "贵金属";
            }else if(type == 2){
                typeStr = "指数";
            }else if(type == 3){
                typeStr = "原油";
            }
        }
        return typeStr;
    }

    /**
     * Splits symbol on "/" and reads segment 4 as a level code and segment 7 as the contract, e.g.
     * "a/b/c/d/L/e/f/XAUUSD" gives contract "XAUUSD" and the UserLevel name whose code equals "L"
     * ignoring case; missing segments leave "".
     */
    public String[] getSymbol(Object symbol) {
        String level = "";
        String contract = "";
        if(symbol != null){
            String[] split = symbol.toString().split("/");
            if(split.length>4 && StringUtils.isNotEmpty(split[4])){
                // Every level is checked without breaking, so if two codes match, the last one
                // wins.
                for(UserLevel userLevel : UserLevel.values()){
                    if(userLevel.getCode().equalsIgnoreCase(split[4].toString())){
                        level = userLevel.getName();
                    }
                }
            }
            if(split.length>7 && StringUtils.isNotEmpty(split[7])){
                contract = split[7];
            }
        }
        return new String[]{level,contract};
    }

    public String getClienttype(Object clienttype) {
        String typeStr = "";
        // Codes 1 to 4, 14 and 15 get labels; everything else gives "".
        Integer type = GtsDataChange.obToInt(clienttype);
        if(type == 1){
            typeStr = "PC";
        }else if(type == 2){
            typeStr = "IOS";
        }else if(type == 3){
            typeStr = "Android";
        }else if(type == 4){
            typeStr = "Web";
        }else if(type == 14){
            typeStr = "系统";
        }else if(type == 15){
            typeStr = "其他";
        }
        return typeStr;
    }

    public String getReason(Object reason) {
        String typeStr = "";
        // Uses the same code-to-label table as getClienttype.
        Integer type = GtsDataChange.obToInt(reason);
        if(type == 1){
            typeStr = "PC";
        }else if(type == 2){
            typeStr = "IOS";
        }else if(type == 3){
            typeStr = "Android";
        }else if(type == 4){
            typeStr = "Web";
        }else if(type == 14){
            typeStr = "系统";
        }else if(type == 15){
            typeStr = "其他";
        }
        return typeStr;
    }
}
