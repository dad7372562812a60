/*
 * Runs a lucky draw for one activity and also backs the admin add and update of activity settings.
 * A draw starts from a base64-encoded JSON token, taken from the parameter or from the `actlucky`
 * cookie, that carries `actId` and `customerNum`. The activity is then loaded through a Redis
 * cache and checked against its time window and against a per-day count kept in a Redis sorted
 * set. Next the customer is resolved, and the final decision is handed to
 * `luckyActWinnerService.checkWinner`. Draw methods return a `String` for any refusal or no-prize
 * text and a `JSONObject` for a win. `updateAction` refreshes the cached activity so later draws
 * see the new settings.
 */
package com.cf88.service.mis.impl;

import com.cf88.model.annotation.LoggingType;
import com.cf88.model.enums.LogOpsEnum;
import com.cf88.model.mysql.mis.po.Customer;
import com.cf88.model.mysql.mis.po.LuckyAct;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.service.base.MysqlDao;
import com.cf88.service.base.RedisCacheService;
import com.cf88.util.SecretUtil;
import com.cf88.util.http.Printer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.BoundValueOperations;
import org.springframework.stereotype.Service;

@Service
public class LuckyActService extends MysqlDao<LuckyAct>{


    @Autowired
    RedisCacheService redisCacheService;

    @Autowired
    LuckyActWinnerService luckyActWinnerService;

    @Autowired
    CustomerSerivce customerSerivce;


    /**
     * A non-blank explicit value wins. Otherwise the first cookie named `actlucky`, matched
     * ignoring case, is used, and the result is null when neither exists.
     */
    public String getActLuckyParam(HttpServletRequest request, String actlucky){
        if (request == null) {
            return actlucky;
        }

        if(StringUtils.isNotBlank(actlucky)){
            return actlucky;
        }

        Cookie[] cookies = request.getCookies();
        if(cookies != null && cookies.length>0) {
            for (Cookie cookie : cookies) {
                if ("actlucky".equalsIgnoreCase(cookie.getName())) {
                    return  cookie.getValue();
                }
            }
        }
        return null;
    }



    /**
     * 启动一次抽奖
     * @param request
     * @param actlucky
     * @return
     */
    public String startLucky(HttpServletRequest request, String actlucky){
        Object ob = startLuckyP(request,actlucky);
        // The result type decides the output: a `String`, which includes the activity's no-prize
        // text, is printed as an error message, and a `JSONObject` is printed as success with its
        // `prize` field.
        if(ob instanceof  String) {
            return  Printer.toString(Printer.printConstsErrorMsg(ob.toString()));
        }

        JSONObject json = (JSONObject) ob;
        return Printer.toString(Printer.printSuc(json.getString("prize")));
    }



    /**
     * 启动一次抽奖
     * @param request
     * @param actlucky
     * @return
     */
    public Object startLuckyP( HttpServletRequest request, String actlucky){
        if(StringUtils.isBlank(actlucky)){
            actlucky = getActLuckyParam(request, actlucky);
            if(StringUtils.isBlank(actlucky)){
                return "参数不能为空";
            }
        }

        int actId =0;int customerNum = 0;
        try {
            // The token must be base64 of a JSON object. For example, decoding to
            // `{"actId":3,"customerNum":812345}` yields actId 3 and customerNum 812345. A decode
            // or parse exception returns the generic failure message.
            actlucky = SecretUtil.base64decode(actlucky);
            JSONObject json = JSONObject.fromObject(actlucky);
            // Missing keys default to 0 through `optInt`, so they are caught by the `<= 0` checks
            // below.
            actId = json.optInt("actId", 0);
            customerNum = json.optInt("customerNum", 0);
        }catch (Exception e){
            return  "操作异常";
        }


        if(actId <= 0){
            return "活动ID不能为空";
        }

        if(customerNum <= 0){
            return  "用户编码不能为空";
        }

        return startLucky(actId, customerNum);
    }

    /**
     * 启动一次抽奖
     * @param actId
     * @param customerNum 用户编码
     * @return
     */
    public Object  startLucky( int actId, int customerNum){

        // Reads the cached activity without forcing a reload, and only falls back to the database
        // when the cache is empty.
        LuckyAct luckyAct = cacheLuckyAct(actId, false);
        if(luckyAct == null){
            log.info("luckyAct[{}] is null", actId);
            return  "此活动不存在或已下架";
        }

        // The checks run in order (time window, then daily count, then chance), and the first
        // non-null message ends the draw.
        String result = checkAct(luckyAct);
        if(result != null){
            return  result;
        }

        result  = getNotimeTips(customerNum, luckyAct);
        if(result != null){
            return  result;
        }

        // Reads the same sorted-set score against the same `pertimes` limit, but its refusal
        // carries the activity's no-prize text.
        result = checkChance(customerNum, luckyAct);
        if(result != null){
            return  result;
        }


        Customer customer = null;

        // Customer numbers whose decimal form starts with 8 must be found by number or by account
        // or phone, or the draw ends with no prize. Any other number gets an in-memory customer
        // marked `is_demo` 1 and is not looked up.
        if((customerNum+"").startsWith("8")) {
            customer = customerSerivce.getCustomerByNo(customerNum);
            if(customer == null){
                log.info("customerNum[{}] not in  DB", customerNum);
                customer = customerSerivce.getCustomerByAcountOrPhone(customerNum, null);
                if(customer == null){
                    log.info("customerNum[{}] not in  gts2", customerNum);
                    return  notWin(luckyAct.getNoprzie());
                }
            }
        }else{
            customer = new Customer();
            customer.setCustomer_number(customerNum);
            customer.setIs_demo(1);
        }

        // Passes this customer's existing winner records for the activity along, and a null answer
        // from `checkWinner` becomes the no-prize text.
        JSONObject json = luckyActWinnerService.checkWinner(luckyAct, customer, luckyActWinnerService.getWinnerByActId(luckyAct.getId(), customer.getCustomer_number()));
        return  lastWinner(json, luckyAct);
    }

    private String getNotimeTips(int customerNum, LuckyAct luckyAct) {
        //今日超过最大抽奖次数
        Double todayTimes= redisCacheService.getRedisTemplate().boundZSetOps(luckyActWinnerService.getTodayKey(luckyAct)).score(customerNum);
        todayTimes = todayTimes == null?0:todayTimes;
        if(todayTimes >= luckyAct.getPertimes()){
            log.info("customerNum[{}]' has no time to try", customerNum);
            return  luckyAct.getNotimetips();
        }
        return null;
    }

    private Object lastWinner(JSONObject json, LuckyAct luckyAct) {
        if(json == null){
            return notWin(luckyAct.getNoprzie());
        }
        return json;
    }

    private String notWin(String prize) {
        return prize;
    }


    /**
     * 检查今日抽奖次数是否已用完
     * @param customerNum
     * @return
     */
    private String checkChance(int customerNum, LuckyAct luckyAct){

        String result = null;

        //看看是否超过最大抽奖次数
        Double todayTimes =  redisCacheService.getRedisTemplate().boundZSetOps(luckyActWinnerService.getTodayKey(luckyAct)).score(customerNum);
        todayTimes = todayTimes == null?0:todayTimes;

        if(todayTimes >= luckyAct.getPertimes()){
            log.info("customerNum[{}] has luckyed[{}] tryTimes[{}]", customerNum, todayTimes,luckyAct.getPertimes());
            result = luckyAct.getNoprzie();//未中奖
        }

        return  result;
    }

    private String checkAct(LuckyAct luckyAct) {
        long now  = System.currentTimeMillis();
        // Both bounds are inclusive: a draw exactly at `start` or at `end` passes. A start of 0,
        // as set by `getNeedLuckyAct`, never blocks.
        if(luckyAct.getStart() > now){
            log.info("luckyAct[{}] start[{}] but now[{}]", luckyAct.getId(), luckyAct.getStart(), now);
            return "活动还未开始";
        }

        if(luckyAct.getEnd() < now){
            log.info("luckyAct[{}] end[{}] but now[{}]", luckyAct.getId(), luckyAct.getEnd(), now);
            return  "活动已经结束";
       }
        return null;
    }


    /**
     * 缓存活动配置
     * @param actId
     * @param flush
     * @return
     */
    public LuckyAct cacheLuckyAct(int actId, boolean flush){
        // The key is `lucky:act:` plus the id, and the value is stored with no timeout in this
        // call.
        BoundValueOperations<String , Object> boundValueOperations = redisCacheService.getRedisTemplate().boundValueOps("lucky:act:"+actId);
        Object ob = boundValueOperations.get();
        // When `flush` is true the cached value is ignored and the database row is read and
        // written back.
        if(ob != null && !flush){
            return (LuckyAct)ob;
        }
        LuckyAct luckyAct = this.getEntity(actId);
        // A missing database row returns null and leaves any existing cache entry unchanged.
        if(luckyAct == null){
            log.info("luckyAct[{}] has not in DB", actId);
            return null;
        }

        boundValueOperations.set(luckyAct);
        return  luckyAct;
    }

    /**
     * Returns null when the content passes, or else the first error message. The content must be a
     * JSON array of prize objects, and any parse failure, cast failure or missing key surfaces as
     * the exception's message.
     */
    private String checkContent(String content) {
        try {
            JSONArray array = JSONArray.fromObject(content);
            for(Object obj : array){
                JSONObject prize = (JSONObject) obj;
                String type = prize.optString("type", "");
                // `type` is accepted when it is a non-blank substring of the literal `0,1,2,3`.
                if(StringUtils.isBlank(type) || !"0,1,2,3".contains(type)){
                    return "type must 0,1,2,3";
                }

                // Types 0 and 1 need only a non-blank `prize`. The other types need a `prizetype`
                // array whose steps each carry a `prize` and a `random` range.
                if(type.equals("0") || type.equals("1")){
                    if(StringUtils.isBlank(prize.getString("prize"))){
                        return "prize can not null";
                    }
                    continue;
                }

                if(type.contains("2") || type.contains("3")){
                    String prizeStr = null;
                    JSONArray prizetype = (JSONArray) prize.get("prizetype");
                    for(Object item: prizetype){
                        JSONObject step = (JSONObject) item;
                        prizeStr = step.getString("prize");
                        if(StringUtils.isBlank(prizeStr)){
                            return "prize can not null";
                        }
                        String random = step.getString("random");
                        if(StringUtils.isBlank(random)){
                            return "random can not null";
                        }

                        // The range is split on `-`, `|` or `~` and must give exactly two numbers.
                        // `10-20` gives `10` and `20` and passes, while `10~` gives only `10` and
                        // fails.
                        String[] randoms = random.split("[-|~]");
                        if(randoms.length !=2){
                            return "random.length must 2";
                        }
                        if(!NumberUtils.isNumber(randoms[0])){
                            return "random start must number";
                        }
                        if(!NumberUtils.isNumber(randoms[1])){
                            return "random stend must number";
                        }
                    }
                }
            }
        }catch (Exception e){
            return e.getMessage() != null ? e.getMessage() : e.toString();
        }
        return null;
    }

	public Page queryPage(){
		return this.getByPage(null);
	}

    /**
     * Mutates and returns the same object, replacing a null start time with 0 so the activity
     * counts as already started.
     */
    public LuckyAct getNeedLuckyAct(LuckyAct luckyAct, Long startTime){
        if(startTime == null) {
            luckyAct.setStart(0L);
        }else{
            luckyAct.setStart(startTime);
        }

        return  luckyAct;
    }

	@LoggingType(opType = LogOpsEnum.Add)
	public JSONObject addAction(LuckyAct luckyAct, Long startTime) {
        luckyAct  = getNeedLuckyAct(luckyAct, startTime);
		JSONObject jsonObject = new JSONObject();
		String error = checkContent(luckyAct.getContent());
		if(error != null) {
			jsonObject.put("code", 500);
			jsonObject.put("message", error);
			return jsonObject;
		}
		int count = this.insert(luckyAct);
		if(count>0) {
			jsonObject.put("code", 200);
			jsonObject.put("message", "添加成功");
		}else {
			jsonObject.put("code", 500);
			jsonObject.put("message", "添加失败");
		}
		return jsonObject;
	}


    @LoggingType(opType = LogOpsEnum.Update)
	public JSONObject updateAction(LuckyAct luckyAct, Long startTime) {
        luckyAct  = getNeedLuckyAct(luckyAct, startTime);
		JSONObject jsonObject = new JSONObject();
		String error = checkContent(luckyAct.getContent());
		if(error != null) {
			jsonObject.put("code", 500);
			jsonObject.put("message", error);
			return jsonObject;
		}

		JSONObject where = new JSONObject();
		where.put("id", luckyAct.getId());
		// Only the columns built by `getUpdate` are written, matched on id.
		int count = this.updateByPram(getUpdate(luckyAct), where);
		if(count>0) {
		    //更新缓存
            cacheLuckyAct(luckyAct.getId(), true);
			jsonObject.put("code", 200);
			jsonObject.put("message", "更新成功"+count+"条数据");
		}else {
			jsonObject.put("code", 500);
			jsonObject.put("message", "更新失败");
		}
		return jsonObject;
	}


	/**
	 * Holds every editable activity column; the id is used only in the where clause.
	 */
	public JSONObject getUpdate(LuckyAct luckyAct) {
		JSONObject update = new JSONObject();
		update.put("start", luckyAct.getStart());
		update.put("end", luckyAct.getEnd());
		update.put("content", luckyAct.getContent());
        update.put("noprzie", luckyAct.getNoprzie());
        update.put("notimetips",luckyAct.getNotimetips());
        update.put("pertimes", luckyAct.getPertimes());
        update.put("which", luckyAct.getWhich());

		return update;
	}

}
