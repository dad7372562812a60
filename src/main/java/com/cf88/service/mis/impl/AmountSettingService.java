/*
 * Keeps deposit amount settings and the rules attached to them in the Redis cache, with no
 * database behind them. The settings list lives under "cf:mis:amount:setting" and is seeded with
 * sixteen default rows by initData when getFullList finds it empty. edit and getAmountsetting only
 * read an existing list and return an error when it is absent, so getFullList must run first after
 * the cache is cleared. The rule object under "cf:mis:amount:rule" is seeded by getRule,
 * overwritten whole by editRule and filtered per request by getSettingRule. A separate map of
 * deposit alert messages is stored and read under its own key.
 */
package com.cf88.service.mis.impl;

import com.cf88.model.annotation.LoggingType;
import com.cf88.model.enums.LogOpsEnum;
import com.cf88.model.enums.UserLevel;
import com.cf88.model.mysql.mis.vo.AmountSetting;
import com.cf88.model.mysql.mis.vo.KeyValueDTO;
import com.cf88.model.mysql.mis.vo.Result;
import com.cf88.service.base.RedisCacheService;
import com.cf88.util.http.ResultPrinter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 入金金额设置服务
 */
@Service
public class AmountSettingService{

    @Autowired
    RedisCacheService redisCacheService;

    private static final Logger log = LogManager.getLogger(AmountSettingService.class);


    /**
     * Builds sixteen rows, four level codes each with the four combinations of two 0/1 values, and
     * stores them before returning. Each row carries five amounts in ascending order. In every row
     * exactly one amount pair has 1 as its second value; in the first MIN row that is 200. All
     * rows share one timestamp read once before the rows are built.
     */
    private  List<AmountSetting> initData() {
        List<AmountSetting> list=new ArrayList<AmountSetting>();
        Long now = System.currentTimeMillis();
        list.add(new AmountSetting("MIN", 0, 0, "", now, new KeyValueDTO[]{new KeyValueDTO(100, 0), new KeyValueDTO(200, 1), new KeyValueDTO(500, 0), new KeyValueDTO(1000, 0), new KeyValueDTO(2000, 0)}));
        list.add(new AmountSetting("MIN", 0, 1, "", now, new KeyValueDTO[]{new KeyValueDTO(200, 1), new KeyValueDTO(500, 0), new KeyValueDTO(800, 0), new KeyValueDTO(1000, 0), new KeyValueDTO(5000, 0)}));
        list.add(new AmountSetting("MIN", 1, 0, "", now, new KeyValueDTO[]{new KeyValueDTO(100, 0), new KeyValueDTO(200, 1), new KeyValueDTO(500, 0), new KeyValueDTO(1000, 0), new KeyValueDTO(2000, 0)}));
        list.add(new AmountSetting("MIN", 1, 1, "", now, new KeyValueDTO[]{new KeyValueDTO(200, 0), new KeyValueDTO(500, 1), new KeyValueDTO(800, 0), new KeyValueDTO(1000, 0), new KeyValueDTO(5000, 0)}));
        list.add(new AmountSetting("STD", 0, 0, "", now, new KeyValueDTO[]{new KeyValueDTO(200, 1), new KeyValueDTO(500, 0), new KeyValueDTO(800, 0), new KeyValueDTO(1000, 0), new KeyValueDTO(2000, 0)}));
        list.add(new AmountSetting("STD", 0, 1, "", now, new KeyValueDTO[]{new KeyValueDTO(200, 1), new KeyValueDTO(500, 0), new KeyValueDTO(1000, 0), new KeyValueDTO(2000, 0), new KeyValueDTO(5000, 0)}));
        list.add(new AmountSetting("STD", 1, 0, "", now, new KeyValueDTO[]{new KeyValueDTO(200, 0), new KeyValueDTO(500, 1), new KeyValueDTO(800, 0), new KeyValueDTO(1000, 0), new KeyValueDTO(2000, 0)}));
        list.add(new AmountSetting("STD", 1, 1, "", now, new KeyValueDTO[]{new KeyValueDTO(200, 0), new KeyValueDTO(500, 1), new KeyValueDTO(1000, 0), new KeyValueDTO(2000, 0), new KeyValueDTO(5000, 0)}));
        list.add(new AmountSetting("PLA", 0, 0, "", now, new KeyValueDTO[]{new KeyValueDTO(200, 0), new KeyValueDTO(500, 0), new KeyValueDTO(800, 0), new KeyValueDTO(1000, 0), new KeyValueDTO(5000, 1)}));
        list.add(new AmountSetting("PLA", 0, 1, "", now, new KeyValueDTO[]{new KeyValueDTO(1000, 0), new KeyValueDTO(2000, 0), new KeyValueDTO(5000, 1), new KeyValueDTO(10000, 0), new KeyValueDTO(20000, 0)}));
        list.add(new AmountSetting("PLA", 1, 0, "", now, new KeyValueDTO[]{new KeyValueDTO(200, 0), new KeyValueDTO(500, 0), new KeyValueDTO(800, 0), new KeyValueDTO(1000, 1), new KeyValueDTO(5000, 0)}));
        list.add(new AmountSetting("PLA", 1, 1, "", now, new KeyValueDTO[]{new KeyValueDTO(1000, 0), new KeyValueDTO(2000, 1), new KeyValueDTO(5000, 0), new KeyValueDTO(10000, 0), new KeyValueDTO(20000, 0)}));
        list.add(new AmountSetting("ZER", 0, 0, "", now, new KeyValueDTO[]{new KeyValueDTO(200, 0), new KeyValueDTO(500, 0), new KeyValueDTO(800, 0), new KeyValueDTO(1000, 0), new KeyValueDTO(5000, 1)}));
        list.add(new AmountSetting("ZER", 0, 1, "", now, new KeyValueDTO[]{new KeyValueDTO(1000, 0), new KeyValueDTO(2000, 0), new KeyValueDTO(5000, 0), new KeyValueDTO(10000, 0), new KeyValueDTO(20000, 1)}));
        list.add(new AmountSetting("ZER", 1, 0, "", now, new KeyValueDTO[]{new KeyValueDTO(200, 0), new KeyValueDTO(500, 1), new KeyValueDTO(800, 0), new KeyValueDTO(1000, 0), new KeyValueDTO(5000, 0)}));
        list.add(new AmountSetting("ZER", 1, 1, "", now, new KeyValueDTO[]{new KeyValueDTO(1000, 0), new KeyValueDTO(2000, 1), new KeyValueDTO(5000, 0), new KeyValueDTO(10000, 0), new KeyValueDTO(30000, 0)}));
        // This write is what lets later edit and getAmountsetting calls succeed, since neither of
        // them seeds the list itself.
        redisCacheService.setCache("cf:mis:amount:setting",list);
        return list;
    }


    /**
     * Returns a JSON object holding "list" and "rule". Reading the rule through getRule also seeds
     * the rule key when it is empty, so one call fills both keys.
     */
    public Object getFullList() {
        Object list=redisCacheService.getCache("cf:mis:amount:setting");
        if(null==list){
            list=initData();
        }
        JSONObject json=new JSONObject();
        json.put("list",list);
        json.put("rule",getRule());
        return json;
    }

    @LoggingType(opType = LogOpsEnum.Update)
    public Object edit(AmountSetting dto) {
        try {
            Object obj=redisCacheService.getCache("cf:mis:amount:setting");
            if(obj==null){
                return Result.error("操作失败,请刷新页面重试");
            }
            // The cached value is cast unchecked, so anything other than a list of AmountSetting
            // fails inside the try and yields the plain error result.
            List<AmountSetting> list=(List)obj;
            for(int i=0;i<list.size();i++){
                AmountSetting tmp=list.get(i);
                // Only the first row whose level, active status and driver type all equal the
                // request is changed. Its amounts, marked words and update user are replaced and
                // its other fields are kept. If no row matches, the list is written back unchanged
                // and success is still returned.
                if(tmp.getUserLevel().equals(dto.getUserLevel())&&tmp.getActiveStatus().equals(dto.getActiveStatus())&&tmp.getDriverType().equals(dto.getDriverType())){
                    tmp.setAmounts(dto.getAmounts());
                    tmp.setMarkedWords(dto.getMarkedWords());
                    tmp.setUpdateUser(dto.getUpdateUser());
                    break;
                }
            }
            // The row was changed on the object read from the cache, so the whole list must be
            // written back for the change to be stored.
            redisCacheService.setCache("cf:mis:amount:setting",list);
            return Result.info("操作成功");
        } catch (Exception e) {
            log.error("修改入金固定金额失败",e);
        }
        return Result.error("操作失败");
    }


    @LoggingType(opType = LogOpsEnum.amountRule)
    public Object editRule(AmountSetting dto) {
        try {
            redisCacheService.setCache("cf:mis:amount:rule",dto);
            return Result.info("操作成功");
        } catch (Exception e) {
            log.error("修改入金固定金额失败",e);
        }
        return Result.error("操作失败");
    }


    public Object getRule(){
        Object obj=redisCacheService.getCache("cf:mis:amount:rule");
        if(obj==null){
            obj=initSettingRule();
            redisCacheService.setCache("cf:mis:amount:rule",obj);
        }
        return obj;
    }


    /**
     * The default rule covers MIN, STD and PLA but not ZER, held as one comma-joined string that
     * getSettingRule searches by substring. For active status 0 it has five bands with gt and lt
     * bounds: 0–200, 200–500, 500–1000, 1000–5000, and an open band above 5000 with no lt. Active
     * status 1 has a single entry with no bounds or amount.
     */
    private AmountSetting initSettingRule() {
        AmountSetting setting=new AmountSetting();
        List<JSONObject> list=new ArrayList<JSONObject>();
        setting.setUserLevel("MIN,STD,PLA");
        JSONObject json=new JSONObject();
        json.put("activeStatus",0);
        json.put("gt",0);
        json.put("lt",200);
        json.put("amount",0);
        list.add(json);
        json=new JSONObject();
        json.put("activeStatus",0);
        json.put("gt",200);
        json.put("lt",500);
        json.put("amount",100);
        list.add(json);
        json=new JSONObject();
        json.put("activeStatus",0);
        json.put("gt",500);
        json.put("lt",1000);
        json.put("amount",150);
        list.add(json);
        json=new JSONObject();
        json.put("activeStatus",0);
        json.put("gt",1000);
        json.put("lt",5000);
        json.put("amount",600);
        list.add(json);
        json=new JSONObject();
        json.put("activeStatus",0);
        json.put("gt",5000);
        json.put("amount",5000);
        list.add(json);
        json=new JSONObject();
        json.put("activeStatus",1);
        list.add(json);
        setting.setAountRule(list);
        return setting;
    }



    /**
     * Answers with result code 1 and a map holding the matching row under "amount" and the rule
     * bands for that active status under "rule". A missing parameter, an empty cache, an absent
     * row or any exception yields an error result instead.
     */
    public Result getAmountsetting(String userLevel, Integer activeStatus,Integer driverType){
        try{
            // The level named by UserLevel.AGT is served with the STD rows. This mapping runs
            // before the missing-parameter check.
            if(UserLevel.AGT.getName().equals(userLevel)){
                userLevel="STD";
            }
            log.info("金额设置查询接口,参数：userLevel:{},activeStatus:{},driverType:{}",userLevel,activeStatus,driverType);
            if(StringUtils.isEmpty(userLevel)||activeStatus==null||driverType==null){
                return Result.error("缺少参数!");
            }

            Object obj=redisCacheService.getCache("cf:mis:amount:setting");
            // Unlike getFullList, this path does not seed the defaults.
            if(obj==null){
                return Result.error("操作失败,请重试");
            }
            List<AmountSetting> list=(List)obj;
            for(int i=0;i<list.size();i++){
                AmountSetting  tmp=list.get(i);
                if(tmp.getUserLevel().equals(userLevel)&&tmp.getActiveStatus().equals(activeStatus)&&tmp.getDriverType().equals(driverType)){
                    Map<String,Object> rs=new HashMap<String,Object>();
                    rs.put("amount",tmp);
                    // Example: level STD with active status 0 finds STD in "MIN,STD,PLA" and gets
                    // the five status-0 bands. Level ZER is not in the default level string, so
                    // "rule" is null.
                    AmountSetting rule=getSettingRule(userLevel,activeStatus);
                    rs.put("rule",rule==null?null:rule.getAountRule());
                    return new Result(1,rs);
                }
            }
        }catch(Exception e){
            log.error("查询失败",e);
        }
        return Result.error("查询失败！");
    }

    /**
     * Reads the rule without seeding it, so it returns null until getRule or editRule has stored
     * one. The level test is a substring search on the comma-joined string, not an exact split.
     * Bands are kept when their activeStatus equals the request, and entries without that key are
     * dropped. The filtered list replaces the list on the rule object that was read, and it is not
     * written back to the cache.
     */
    private AmountSetting getSettingRule(String userLevel,Integer activeStatus){
        Object o = redisCacheService.getCache("cf:mis:amount:rule");
        if (o != null) {
            AmountSetting rule=(AmountSetting)o;
            if(StringUtils.isNotEmpty(rule.getUserLevel())&&rule.getUserLevel().indexOf(userLevel)!=-1){
                List<JSONObject> newList=new ArrayList<JSONObject>();
                for(int i=0;i<rule.getAountRule().size();i++){
                    JSONObject object = rule.getAountRule().get(i);
                    Object status = object.get("activeStatus");
                    if (status != null) {
                           // equals also compares types: a stored Integer 0 matches an Integer 0
                           // request, but a value held as a Long or a String would not.
                           if(status.equals(activeStatus)){
                               newList.add(object);
                           }
                    }
                }
                rule.setAountRule(newList);
                return  rule;
            }
        }
        return null;
    }



    /**
     * Returns the stored alert message map as it is, or null when it is absent or the read throws.
     */
    public Object depositAlertList(){
        try{
            return redisCacheService.getCache("cf:mis:amountsetting:depositalert:msg");
        }catch(Exception e){
            log.error("获取失败",e);
        }
        return null;
    }

    /**
     * Example: actived "1" returns the "actived" message, and "0" or any other non-empty value
     * returns "noActived". An empty argument or an empty cache gives a bare null rather than a
     * wrapped result. A missing message gives code 200 with a null message, and a cached value
     * that is not a map ends in code 500.
     */
    public Object depositAlertList(String actived){
        try{
            Object cache = redisCacheService.getCache("cf:mis:amountsetting:depositalert:msg");
            if(null==cache||StringUtils.isEmpty(actived))return null;
            Map<String,String> messages=(Map)cache;
            String rs=null;
            if("1".equals(actived)){
                rs=messages.get("actived");
            }else{
                rs=messages.get("noActived");
            }
            return ResultPrinter.printDefinedErrorCodeAndMsg(200,rs);
        }catch(Exception e){
            log.error("获取失败",e);
            return ResultPrinter.printDefinedErrorCodeAndMsg(500,"search error");
        }
    }


    /**
     * Stores the map whole, replacing both messages. Returns 1 on success and 0 when the cache
     * write throws.
     */
    public int editDepositAlert(Map<String,String> map){
        try{
            redisCacheService.setCache("cf:mis:amountsetting:depositalert:msg",map);
            return 1;
        }catch(Exception e){
            log.error("edit error",e);
            return 0;
        }
    }

}
