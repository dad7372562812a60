package com.cf88.mapper.mis;

import com.cf88.model.mysql.mis.po.Tracker;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * User-tracking rows (cf_tracker), one per registration; loginname is the account number. The
 * account's activation time (activeTime, ms) comes from the local customer table.
 */
public interface TrackerMapper {

    /**
     * Filter: the set fields of tracker. loginname, hostname, phone, userType, category, userLevel,
     * utm_source/utm_medium/utm_campaign and dataType (non-zero) are compared for equality;
     * startDate/endDate bound createdDate ('yyyy-MM-dd HH:mm:ss' text); activatedstartDate/
     * activatedendDate (ms) bound the activation time; insArr/notInArr list hostnames to include
     * or exclude.
     */
    String FROM = " FROM cf_tracker t LEFT JOIN cf_customer c ON CAST(c.customer_number AS CHAR) = t.loginname"
            + "<where>"
            + "<if test='tracker != null'>"
            + "<if test='tracker.loginname != null and tracker.loginname != \"\"'> AND t.loginname = #{tracker.loginname}</if>"
            + "<if test='tracker.hostname != null and tracker.hostname != \"\"'> AND t.hostname = #{tracker.hostname}</if>"
            + "<if test='tracker.phone != null and tracker.phone != \"\"'> AND t.phone = #{tracker.phone}</if>"
            + "<if test='tracker.userType != null and tracker.userType != \"\"'> AND t.userType = #{tracker.userType}</if>"
            + "<if test='tracker.category != null and tracker.category != \"\"'> AND t.category = #{tracker.category}</if>"
            + "<if test='tracker.userLevel != null and tracker.userLevel != \"\"'> AND t.userLevel = #{tracker.userLevel}</if>"
            + "<if test='tracker.utm_source != null and tracker.utm_source != \"\"'> AND t.utm_source = #{tracker.utm_source}</if>"
            + "<if test='tracker.utm_medium != null and tracker.utm_medium != \"\"'> AND t.utm_medium = #{tracker.utm_medium}</if>"
            + "<if test='tracker.utm_campaign != null and tracker.utm_campaign != \"\"'> AND t.utm_campaign = #{tracker.utm_campaign}</if>"
            + "<if test='tracker.dataType != 0'> AND t.dataType = #{tracker.dataType}</if>"
            + "<if test='tracker.startDate != null and tracker.startDate != \"\"'> AND t.createdDate &gt;= #{tracker.startDate}</if>"
            + "<if test='tracker.endDate != null and tracker.endDate != \"\"'> AND t.createdDate &lt;= #{tracker.endDate}</if>"
            + "<if test='tracker.activatedstartDate != null and tracker.activatedstartDate != \"\"'> AND c.activetime &gt;= CAST(#{tracker.activatedstartDate} AS SIGNED)</if>"
            + "<if test='tracker.activatedendDate != null and tracker.activatedendDate != \"\"'> AND c.activetime &lt;= CAST(#{tracker.activatedendDate} AS SIGNED)</if>"
            + "<if test='tracker.insArr != null and tracker.insArr.length > 0'> AND t.hostname IN "
            + "<foreach collection='tracker.insArr' item='host' open='(' separator=',' close=')'>#{host}</foreach></if>"
            + "<if test='tracker.notInArr != null and tracker.notInArr.length > 0'> AND (t.hostname IS NULL OR t.hostname NOT IN "
            + "<foreach collection='tracker.notInArr' item='host' open='(' separator=',' close=')'>#{host}</foreach>)</if>"
            + "</if>"
            + "</where>";

    /** One page, newest first, with activeTime; length 0 returns every row (export). */
    @Select({"<script>",
            "SELECT t.*, c.activetime AS activeTime", FROM,
            " ORDER BY t.id DESC",
            "<if test='length > 0'> LIMIT #{length} OFFSET #{start}</if>",
            "</script>"})
    List<Tracker> queryByPage(@Param("start") int start, @Param("length") int length, @Param("tracker") Tracker tracker);

    @Select({"<script>", "SELECT COUNT(*)", FROM, "</script>"})
    Integer selectCount(@Param("tracker") Tracker tracker);

    /**
     * Sets the account number (and, when given, createdDate) on the tracking rows of this phone
     * that have no account number yet; returns the rows changed (0 = none, the caller then adds a
     * row).
     */
    @Update({"<script>",
            "UPDATE cf_tracker SET loginname = #{account}",
            "<if test='createdDate != null'>, createdDate = #{createdDate}</if>",
            " WHERE phone = #{phone} AND (loginname IS NULL OR loginname = '')",
            "</script>"})
    int updateCustomerNoByPhone(@Param("phone") String phone, @Param("account") String account,
            @Param("createdDate") String createdDate);

    /**
     * Refreshes tracking rows from the local customer of the same account number: the level (not
     * for AGT customers, whose tracking level holds the agent type), the agent flag for AGT
     * customers, and the activation date ('yyyy-MM-dd HH:mm:ss') when the customer is activated
     * and the row has none. Returns the rows changed.
     */
    @Update("UPDATE cf_tracker t JOIN cf_customer c ON CAST(c.customer_number AS CHAR) = t.loginname"
            + " SET t.userLevel = IF(UPPER(c.account_level_code) = 'AGT' OR c.account_level_code IS NULL, t.userLevel, c.account_level_code),"
            + " t.agent = IF(UPPER(c.account_level_code) = 'AGT', 1, t.agent),"
            + " t.activatedDate = IF(c.activetime > 0 AND (t.activatedDate IS NULL OR t.activatedDate = ''),"
            + " DATE_FORMAT(FROM_UNIXTIME(c.activetime / 1000), '%Y-%m-%d %H:%i:%s'), t.activatedDate)"
            + " WHERE (UPPER(c.account_level_code) != 'AGT' AND NOT (t.userLevel <=> c.account_level_code))"
            + " OR (UPPER(c.account_level_code) = 'AGT' AND NOT (t.agent <=> 1))"
            + " OR (c.activetime > 0 AND (t.activatedDate IS NULL OR t.activatedDate = ''))")
    int updateTrackerByCustomer();
}
