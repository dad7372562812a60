/*
 * Lists and counts registration log rows through one shared filter, so the count covers the same
 * rows that queryPage pages through. getByType instead reads every row of one dataType, unpaged,
 * in the same createdDate-then-id order.
 */
package com.cf88.mapper.mis;

import com.cf88.model.mysql.mis.po.RegisterUserLog;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * Registration log (cf_register_user_log). The filter is the set fields of log: phone, dataType,
 * userName (contains), utmSource, utmMedium, utmCampaign.
 */
public interface RegisterUserLogMapper {

    /**
     * The outer test on log means a null log emits no WHERE clause and matches every row. The text
     * fields are skipped when they are null or empty. dataType is checked only for null, so a
     * value of 0 still filters. <where> strips the leading AND.
     */
    String WHERE = "<where>"
            + "<if test='log != null'>"
            + "<if test='log.phone != null and log.phone != \"\"'> AND phone = #{log.phone}</if>"
            + "<if test='log.dataType != null'> AND dataType = #{log.dataType}</if>"
            + "<if test='log.userName != null and log.userName != \"\"'> AND userName LIKE CONCAT('%', #{log.userName}, '%')</if>"
            + "<if test='log.utmSource != null and log.utmSource != \"\"'> AND utmSource = #{log.utmSource}</if>"
            + "<if test='log.utmMedium != null and log.utmMedium != \"\"'> AND utmMedium = #{log.utmMedium}</if>"
            + "<if test='log.utmCampaign != null and log.utmCampaign != \"\"'> AND utmCampaign = #{log.utmCampaign}</if>"
            + "</if>"
            + "</where>";

    /** One page, newest first; length 0 returns every row (export). */
    @Select({"<script>", "SELECT * FROM cf_register_user_log", WHERE, " ORDER BY createdDate DESC, id DESC",
            "<if test='length > 0'> LIMIT #{length} OFFSET #{start}</if>",
            "</script>"})
    List<RegisterUserLog> queryPage(@Param("log") RegisterUserLog log, @Param("start") int start,
            @Param("length") int length);

    /**
     * Uses the same fragment as queryPage but has no LIMIT, so the total counts every matching row
     * whatever start and length are.
     */
    @Select({"<script>", "SELECT COUNT(*) FROM cf_register_user_log", WHERE, "</script>"})
    int selectCount(@Param("log") RegisterUserLog log);

    /** Every row of one dataType, newest first. */
    @Select("SELECT * FROM cf_register_user_log WHERE dataType = #{dataType} ORDER BY createdDate DESC, id DESC")
    List<RegisterUserLog> getByType(@Param("dataType") int dataType);
}
