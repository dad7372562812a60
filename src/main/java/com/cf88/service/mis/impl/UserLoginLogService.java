/*
 * Stores UserLoginLog rows through MysqlDao and serves them to the admin side. save copies rows
 * incrementally from GtsUserLoginLogService, starting at the highest synId already stored, and
 * refreshes each customer's last login time. queryPage turns optional filters into a
 * complexCondition string plus exact-match keys and returns one page. downLoad fetches one day of
 * rows and formats every column into a labelled Excel workbook. Login times are compared eight
 * hours earlier than the parsed input and shown eight hours later, while account and activation
 * times are compared unshifted.
 */
package com.cf88.service.mis.impl;

import com.cf88.model.annotation.LoggingType;
import com.cf88.model.enums.LogOpsEnum;
import com.cf88.model.enums.UserLevel;
import com.cf88.model.mysql.mis.po.UserLoginLog;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.service.base.MysqlDao;
import com.cf88.service.datasource.ReadOnlyConnection;
import com.cf88.service.mis.postgre.GtsDataChange;
import com.cf88.service.mis.postgre.GtsUserLoginLogService;
import com.cf88.util.ExcelUtils;
import com.cf88.util.date.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserLoginLogService extends MysqlDao<UserLoginLog> {



    @Autowired
    GtsUserLoginLogService  gtsUserLoginLogService;

    @Autowired
    CustomerSerivce customerSerivce;

    /**
     * One incremental sync pass, starting from the last synId held locally.
     */
    public int   save(){
        return saveLoginLog(getMaxSynId());
    }


    public int saveLoginLog(long  synId){
        int total=0;
        // The rows returned for synId come from getLimitById; an empty or null result inserts
        // nothing and returns 0.
        List<UserLoginLog> list= gtsUserLoginLogService.getLimitById(synId);
        log.info("userloginlog from[{}],list.size[{}]",synId,(list==null?0:list.size()));
        if(list !=null && list.size()>0){
            for(UserLoginLog  userLoginLog:list){
                // Each row is inserted, then its customer's last login time is set from that row's
                // time, in list order.
                total+=insert(userLoginLog);
                customerSerivce.updateLastLoginTime(userLoginLog.getCustomerno(),userLoginLog.getTime());
            }
        }
        return total;
    }

    /**
     * 获得最新的synId,用于后续的增量更新
     */
    public long getMaxSynId(){
        // A max over an empty table comes back as a null map or a null synId. Both fall back to
        // the source's max minus one, so a source max of 5000 starts the first sync at 4999.
        Map<?,?> map=getOnlyOne(null,new String[]{"max(synId) as synId"});
        if(map==null){
            return  gtsUserLoginLogService.getMaxSynId()-1;
        }
        if(map.get("synId")==null){
            return gtsUserLoginLogService.getMaxSynId()-1;
        }
        return Long.valueOf(map.get("synId").toString());
    }

    @ReadOnlyConnection
    public Page<?> queryPage(String loginTime,String  loginOutTime,String acountStartTime, String acountEndTime,String actStartTime,
                                    String actEndTime,  String customerno,
                                  String ip_client,Integer action,Integer ui_type,Integer user_type,String  user_level,String actstatus,
                                  String  utm_source,String utm_medium,String utm_campaign){

        StringBuilder sql=new StringBuilder();

        if(StringUtils.isNotEmpty(loginTime)){
            // An input that parses to T milliseconds is compared as T - 28,800,000, an eight-hour
            // shift applied only to the time column.
            sql.append(" and time >= "+(DateUtil.string2Date(loginTime, "yyyy-MM-dd HH:mm:ss" ).getTime()-8*60*60*1000));
        }
        if(StringUtils.isNotEmpty(loginOutTime)){
            sql.append(" and time <= "+(DateUtil.string2Date(loginOutTime, "yyyy-MM-dd HH:mm:ss" ).getTime()-8*60*60*1000));
        }

        if(StringUtils.isNotEmpty(acountStartTime)){
            // Account and activation times are compared with the parsed value as is, with no hour
            // shift.
            sql.append(" and acounttime >= "+DateUtil.string2Date(acountStartTime, "yyyy-MM-dd HH:mm:ss" ).getTime());
        }
        if(StringUtils.isNotEmpty(acountEndTime)){
            sql.append(" and acounttime <= "+DateUtil.string2Date(acountEndTime, "yyyy-MM-dd HH:mm:ss" ).getTime());
        }
        if(StringUtils.isNotEmpty(actStartTime)){
            sql.append(" and acttime >= "+DateUtil.string2Date(actStartTime, "yyyy-MM-dd HH:mm:ss" ).getTime());
        }
        if(StringUtils.isNotEmpty(actEndTime)){
            sql.append(" and  acttime <= "+DateUtil.string2Date(actEndTime, "yyyy-MM-dd HH:mm:ss" ).getTime());
        }
        if(StringUtils.isNotEmpty(customerno)){
            // The trimmed value is escaped and wrapped in % for a substring match. % or _ typed by
            // the user still act as LIKE wildcards.
            sql.append(" and customerno like '%" + escapeSql(customerno.trim()) + "%'");
        }
        if(StringUtils.isNotEmpty(ip_client)){
            sql.append(" and ip_client like '%" + escapeSql(ip_client.trim()) + "%'");
        }

        if(StringUtils.isNotEmpty(utm_source)){
            sql.append(" and utm_source like '%" + escapeSql(utm_source.trim()) + "%'");
        }
        if(StringUtils.isNotEmpty(utm_medium)){
            sql.append(" and utm_medium like '%" + escapeSql(utm_medium.trim()) + "%'");
        }
        if(StringUtils.isNotEmpty(utm_campaign)){
            sql.append(" and utm_campaign like '%" + escapeSql(utm_campaign.trim()) + "%'");
        }

        JSONObject  where=new JSONObject();
        // These filters match exactly and go in as plain keys, not through complexCondition.
        if(action!=null){
            where.put("action",action);
        }
        if(ui_type!=null){
            where.put("ui_type",ui_type);
        }
        if(user_type!=null){
            where.put("user_type",user_type);
        }

        if(StringUtils.isNotEmpty(user_level)){
            where.put("user_level",user_level);
        }
        if(StringUtils.isNotEmpty(actstatus)){
            where.put("actstatus",actstatus.trim());
        }
        where.put("orderBy","time desc");
        // Every fragment starts with " and ", so after trim() the text begins with "and".
        // substring(3) drops it, leaving a condition that starts at the first column test.
        if(StringUtils.isNotEmpty(sql.toString())){
            // 去掉开头的 and
            where.put("complexCondition",sql.toString().trim().substring(3));
        }
        return getByPage(where);
    }

    // 转义拼接到sql字符串中的单引号和反斜杠
    private static String escapeSql(String value){
        // Backslashes are doubled and single quotes doubled, so a\b' becomes a\\b''.
        return value.replace("\\", "\\\\").replace("'", "''");
    }


    public List<Map<?,?>> getNeedData(Long time) {
        JSONObject  where=new JSONObject();
        where.put("orderBy","time desc");
        // A null time means the current day.
        if(time==null){
            time=System.currentTimeMillis();
        }
        where.put("complexCondition","time>="+(DateUtil.getStartTime(time).getTime()-8*60*60*1000)+" and time<"+(DateUtil.getEndTime(time).getTime()+1-8*60*60*1000));
        // The logged bounds are the unshifted ones, eight hours later than the values in the
        // query.
        log.info("loginlog->(start[{}] end[{}]))",DateUtil.getStartTime(time).getTime(),DateUtil.getEndTime(time).getTime()+1);
        // Requests every column with 0L and Integer.MAX_VALUE as the range arguments, so the whole
        // day comes back in one list.
        return getByParm(where,new String[]{"*"},0L,Integer.MAX_VALUE);
    }


    @LoggingType(opType = LogOpsEnum.download)
    @ReadOnlyConnection
    public XSSFWorkbook downLoad(Long  startTime){
        // Each map becomes a row of 20 strings whose order must stay aligned with the 20 headers
        // passed to createWorkbook.
        List<Map<?,?>> userLogs = getNeedData(startTime);
        List<List<String>> param = new ArrayList<List<String>>();
        for (Map<?, ?>  userLog : userLogs) {
            List<String> item = new ArrayList<String>();
            //登录和登出
            Object action = userLog.get("action");
            item.add(getLoginOrLogout(action));
            //时间
            Object time = userLog.get("time");
            item.add(getNeedTime(time));
            //客户账号
            Object customerno = userLog.get("customerno");
            item.add(customerno==null?"":customerno.toString());
            //账号类型
            Object userType = userLog.get("user_type");
            item.add(getUserType(userType));
            //客户级别
            Object userLevel = userLog.get("user_level");
            // Type 0 makes getUserLevel match the stored value against each UserLevel code,
            // ignoring case.
            item.add(getUserLevel(userLevel, 0));
            //账户状态
            Object actstatus = userLog.get("actstatus");
            item.add(getActstatus(actstatus));
            //开户时间
            Object  acounttime=userLog.get("acounttime");
            item.add(getNeedTime(acounttime));
            //激活时间
            Object  acttime=userLog.get("acttime");
            item.add(getNeedTime(acttime));
            //来源
            Object  utm_source=userLog.get("utm_source");
            item.add(utm_source==null?"":utm_source.toString());
            //媒介
            Object  utm_medium=userLog.get("utm_medium");
            item.add(utm_medium==null?"":utm_medium.toString());
            //广告系列
            Object  utm_campaign=userLog.get("utm_campaign");
            item.add(utm_campaign==null?"":utm_campaign.toString());
            //登陆设备
            Object uiType = userLog.get("ui_type");
            item.add(getUitype(uiType));
            //版本号
            Object  ui_version=userLog.get("ui_version");
            item.add(ui_version==null?"":ui_version.toString());
            //客户端IP
            Object ip_client = userLog.get("ip_client");
            item.add(ip_client==null?"":ip_client.toString());
            //外网IP
            Object ip_accept = userLog.get("ip_accept");
            item.add(ip_accept==null?"":ip_accept.toString());
            //代理IP
            Object ip_proxy = userLog.get("ip_proxy");
            item.add(ip_proxy==null?"":ip_proxy.toString());
            //代理名称
            Object name_proxy = userLog.get("name_proxy");
            item.add(name_proxy==null?"":name_proxy.toString());
            //mac
            Object mac = userLog.get("mac");
            item.add(mac==null?"":mac.toString());
            //access_svr_id
            Object access_svr_id = userLog.get("access_svr_id");
            item.add(access_svr_id==null?"":access_svr_id.toString());

            Object id = userLog.get("id");
            item.add(id==null?"":id.toString());

            param.add(item);
        }
        return ExcelUtils.createWorkbook(param,new String[]{"登录/登出","服务器时间","客户账号","账号类型","账户级别","账户状态","开户日期","激活时间","来源","媒介","广告系列","登录设备","版本号","客户端登录IP","外网IP","代理IP","代理名称","Mac","access_svr_id","id流水号"});
    }


    public String getNeedTime(Object  time){
        String typeStr = "";
        if(time!=null){
            long ctime= GtsDataChange.obToLong(time);
            // Zero or negative values print as an empty string. Positive ones get eight hours
            // added before formatting, mirroring the shift subtracted in the filters.
            if(ctime>0){
                typeStr= DateUtil.timesToDate(ctime+8*60*60*1000,"yyyy-MM-dd HH:mm:ss");
            };
        }
        return typeStr;
    }


    public String getLoginOrLogout(Object action){
        String typeStr = "";
        // 1 is shown as login and 2 as logout; any other code gives an empty cell.
        int type=GtsDataChange.obToInt(action);
        if (type == 1) {
            typeStr = "登录";
        } else if (type == 2) {
            typeStr = "登出";
        }
        return typeStr;
    }

    public String getUserType(Object userType){
        String typeStr = "";
        if(userType!=null){
            // A non-numeric value throws NumberFormatException. Anything other than 1 or 2, for
            // example 0 or 3, is labelled as a real account.
            int type=Integer.parseInt(userType.toString());
            if(type==1){
                typeStr="游客";
            }else if(type==2){
                typeStr="模拟";
            }else{
                typeStr="真实";
            }
        }
        return  typeStr;
    }

    public String getActstatus(Object actstatus){
        String typeStr="";
       if(actstatus!=null){
            // Codes are trimmed and compared case-sensitively; an unknown code gives an empty
            // string.
            String  act=actstatus.toString().trim();
            if(StringUtils.isNotEmpty(act)){
                if("N".equals(act)){
                    typeStr="未激活";
                }else if("A".equals(act)){
                    typeStr="已激活";
                }else if("S".equals(act)){
                    typeStr="冻结";
                }else if("BL".equals(act)){
                    typeStr="黑名单";
                }else if("D".equals(act)){
                    typeStr="销户";
                }else if("T".equals(act)){
                    typeStr="测试";
                }
            }
        }
        return  typeStr;
    }

    public String getUitype(Object uiType){
        String typeStr = "";
        // 1, 2 and 3 map to PCUI, IOS and Android; any other value gives an empty string.
        int type = GtsDataChange.obToInt(uiType);
        if (type == 1) {
            typeStr = "PCUI";
        } else if (type == 2) {
            typeStr = "IOS";
        } else if (type == 3) {
            typeStr = "Android";
        }
        return typeStr;
    }
    public String getUserLevel(Object userLevel,int  type){
        String typeStr = "";
        if(userLevel!=null){
            UserLevel[] userLevels = UserLevel.values();
            // Type 0 matches by code ignoring case and type 1 by numeric id, while other types
            // return empty. The loops do not stop at a match, so the last matching level wins.
            if(type==0){
                for (UserLevel userLevelItem : userLevels) {
                    if (userLevelItem.getCode().equalsIgnoreCase(userLevel.toString())) {
                        typeStr=userLevelItem.getName();
                    }
                }
            }else if(type==1){
                int id= GtsDataChange.obToInt(userLevel);
                for (UserLevel userLevelItem : userLevels) {
                    if (userLevelItem.getId()==id) {
                        typeStr=userLevelItem.getName();
                    }
                }
            }
        }
        return typeStr;
    }
    /**
     * Hands the whole list to insertBatch and returns its result.
     */
    public int  add(List<UserLoginLog>  userLoginLogList){
        return insertBatch(userLoginLogList);
    }


}
