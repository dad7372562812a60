package com.cf88.mapper.mis;

import com.cf88.model.mysql.mis.po.ShortMsgLog;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * SMS send log (cf_short_msg_log); sendStatus 0 pending, 1 sending/sent, 2 failed. The filter is
 * the set fields of log: mobilePhone, loginName, sendStatus, sendType, userType, pushType,
 * smsTunnel, ruleName (contains).
 */
public interface ShortMsgLogMapper {

    String WHERE = "<where>"
            + "<if test='log != null'>"
            + "<if test='log.mobilePhone != null and log.mobilePhone != \"\"'> AND mobilePhone = #{log.mobilePhone}</if>"
            + "<if test='log.loginName != null and log.loginName != \"\"'> AND loginName = #{log.loginName}</if>"
            + "<if test='log.sendStatus != null'> AND sendStatus = #{log.sendStatus}</if>"
            + "<if test='log.sendType != null'> AND sendType = #{log.sendType}</if>"
            + "<if test='log.userType != null'> AND userType = #{log.userType}</if>"
            + "<if test='log.pushType != null and log.pushType != \"\"'> AND pushType = #{log.pushType}</if>"
            + "<if test='log.smsTunnel != null'> AND smsTunnel = #{log.smsTunnel}</if>"
            + "<if test='log.ruleName != null and log.ruleName != \"\"'> AND ruleName LIKE CONCAT('%', #{log.ruleName}, '%')</if>"
            + "</if>"
            + "</where>";

    /** Every matching row in insertion order (the sender passes sendStatus 0: the pending rows). */
    @Select({"<script>", "SELECT * FROM cf_short_msg_log", WHERE, " ORDER BY id", "</script>"})
    List<ShortMsgLog> getList(@Param("log") ShortMsgLog log);

    /** One page, newest first; length 0 returns every row. */
    @Select({"<script>", "SELECT * FROM cf_short_msg_log", WHERE, " ORDER BY createdDate DESC, id DESC",
            "<if test='length > 0'> LIMIT #{length} OFFSET #{start}</if>",
            "</script>"})
    List<ShortMsgLog> pageList(@Param("log") ShortMsgLog log, @Param("start") int start, @Param("length") int length);

    @Select({"<script>", "SELECT COUNT(*) FROM cf_short_msg_log", WHERE, "</script>"})
    Integer totalCount(@Param("log") ShortMsgLog log);
}
