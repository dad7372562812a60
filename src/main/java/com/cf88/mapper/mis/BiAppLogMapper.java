package com.cf88.mapper.mis;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;

/**
 * App event log copied from the BI source into monthly tables cf_bi_applog_0001 ...
 * cf_bi_applog_0012 (same columns as BiAppLog). The table is given by the caller.
 */
public interface BiAppLogMapper {

    /**
     * Keys: tableName (the monthly table), operationTime (ms, from, inclusive), operationEndTime
     * (ms, to, exclusive), equality filters deviceId, idfa, account, carrier, model, platformName,
     * eventLabel, platformVersion, eventCategory, eventAction, eventValue, netStatus, deviceType,
     * channel, userType (1 visitor, 2 demo, 3 real), accountType (1 mini, 2 standard, 3 VIP);
     * userLevel (the account's level code) and activate (1 activated, 0 not) look the account up
     * in the local customer table.
     */
    String WHERE = "<where>"
            + "<if test='operationTime != null'> AND l.operationTime &gt;= #{operationTime}</if>"
            + "<if test='operationEndTime != null'> AND l.operationTime &lt; #{operationEndTime}</if>"
            + "<if test='deviceId != null'> AND l.deviceId = #{deviceId}</if>"
            + "<if test='idfa != null'> AND l.idfa = #{idfa}</if>"
            + "<if test='account != null'> AND l.account = #{account}</if>"
            + "<if test='carrier != null'> AND l.carrier = #{carrier}</if>"
            + "<if test='model != null'> AND l.model = #{model}</if>"
            + "<if test='platformName != null'> AND l.platformName = #{platformName}</if>"
            + "<if test='eventLabel != null'> AND l.eventLabel = #{eventLabel}</if>"
            + "<if test='platformVersion != null'> AND l.platformVersion = #{platformVersion}</if>"
            + "<if test='eventCategory != null'> AND l.eventCategory = #{eventCategory}</if>"
            + "<if test='eventAction != null'> AND l.eventAction = #{eventAction}</if>"
            + "<if test='eventValue != null'> AND l.eventValue = #{eventValue}</if>"
            + "<if test='netStatus != null'> AND l.netStatus = #{netStatus}</if>"
            + "<if test='deviceType != null'> AND l.deviceType = #{deviceType}</if>"
            + "<if test='channel != null'> AND l.channel = #{channel}</if>"
            + "<if test='userType != null'> AND l.userType = #{userType}</if>"
            + "<if test='accountType != null'> AND l.accountType = #{accountType}</if>"
            + "<if test='userLevel != null'> AND EXISTS (SELECT 1 FROM cf_customer c WHERE c.customer_number = l.account"
            + " AND c.account_level_code = #{userLevel})</if>"
            + "<if test='activate != null and activate == 1'> AND EXISTS (SELECT 1 FROM cf_customer c WHERE c.customer_number = l.account"
            + " AND c.activetime &gt; 0)</if>"
            + "<if test='activate != null and activate != 1'> AND NOT EXISTS (SELECT 1 FROM cf_customer c WHERE c.customer_number = l.account"
            + " AND c.activetime &gt; 0)</if>"
            + "</where>";

    /** Inserts the BiAppLog rows of key list into the table of key table. */
    @Insert({"<script>",
            "INSERT INTO ${table} (synId, serverIP, serverTimestampGMT8, logType, deviceId, deviceType, userType, platformType,",
            " platformName, accountType, account, channel, businessPlatform, carrier, model, platformVersion, deviceResolution,",
            " netStatus, idfa, eventCategory, eventAction, eventLabel, eventValue, userIp, operationTime, url, bodyBytesSent,",
            " bytesSent, browser, ctime, mtime) VALUES ",
            "<foreach collection='list' item='l' separator=','>",
            "(#{l.synId}, #{l.serverIP}, #{l.serverTimestampGMT8}, #{l.logType}, #{l.deviceId}, #{l.deviceType}, #{l.userType},",
            " #{l.platformType}, #{l.platformName}, #{l.accountType}, #{l.account}, #{l.channel}, #{l.businessPlatform},",
            " #{l.carrier}, #{l.model}, #{l.platformVersion}, #{l.deviceResolution}, #{l.netStatus}, #{l.idfa},",
            " #{l.eventCategory}, #{l.eventAction}, #{l.eventLabel}, #{l.eventValue}, #{l.userIp}, #{l.operationTime},",
            " #{l.url}, #{l.bodyBytesSent}, #{l.bytesSent}, #{l.browser}, #{l.ctime}, #{l.mtime})",
            "</foreach>",
            "</script>"})
    int batchSave(Map<String, Object> map);

    /** One page of the filter in operationTime order (keys start, length; length 0 or none: every row). */
    @Select({"<script>",
            "SELECT l.* FROM ${tableName} l", WHERE,
            " ORDER BY l.operationTime, l.id",
            "<if test='length != null and length > 0'> LIMIT #{length} OFFSET #{start}</if>",
            "</script>"})
    List<Map<String, Object>> selectByPage(Map<String, Object> where);

    @Select({"<script>", "SELECT COUNT(*) FROM ${tableName} l", WHERE, "</script>"})
    int selectcount(Map<String, Object> where);
}
