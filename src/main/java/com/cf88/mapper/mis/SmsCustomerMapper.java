package com.cf88.mapper.mis;

import com.cf88.model.mysql.mis.po.SmsCustomer;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * SMS target customers (cf_sms_customers), a per-customer copy of the local customer table
 * (cf_customer) plus the last trade time. Times are epoch milliseconds.
 */
public interface SmsCustomerMapper {

    /**
     * Copies phone, level (for AGT customers their levelType), activation and login time (when
     * set), account status and creation time from the customer table into the SMS rows of the same
     * customer number. Only rows that change are written; returns their number.
     */
    @Update("UPDATE cf_sms_customers s LEFT JOIN cf_customer c ON c.customer_number = s.customerNumber"
            + " SET s.phone = IFNULL(c.mobile_phone, s.phone),"
            + " s.userLevel = IF(UPPER(c.account_level_code) = 'AGT', IFNULL(c.levelType, ''), IFNULL(c.account_level_code, '')),"
            + " s.activeTime = IF(IFNULL(c.activetime, 0) > 0, c.activetime, s.activeTime),"
            + " s.loginTime = IF(IFNULL(c.logintime, 0) > 0, c.logintime, s.loginTime),"
            + " s.acountStatus = IFNULL(c.account_status_code, s.acountStatus),"
            + " s.ctime = IF(IFNULL(c.ctime, 0) > 0, c.ctime, s.ctime)"
            + " WHERE c.customer_number IS NOT NULL AND ("
            + " NOT (s.phone <=> IFNULL(c.mobile_phone, s.phone))"
            + " OR NOT (s.userLevel <=> IF(UPPER(c.account_level_code) = 'AGT', IFNULL(c.levelType, ''), IFNULL(c.account_level_code, '')))"
            + " OR (IFNULL(c.activetime, 0) > 0 AND NOT (s.activeTime <=> c.activetime))"
            + " OR (IFNULL(c.logintime, 0) > 0 AND NOT (s.loginTime <=> c.logintime))"
            + " OR NOT (s.acountStatus <=> IFNULL(c.account_status_code, s.acountStatus))"
            + " OR (IFNULL(c.ctime, 0) > 0 AND NOT (s.ctime <=> c.ctime)))")
    int updateSmsCustomerLeftJoinCustomer();

    /** Inserts the rows in one statement; returns the rows inserted. */
    @Insert({"<script>",
            "INSERT INTO cf_sms_customers (customerNumber, loginTime, tradeTime, userLevel, activeTime, phone, acountStatus, ctime) VALUES ",
            "<foreach collection='list' item='c' separator=','>",
            "(#{c.customerNumber}, #{c.loginTime}, #{c.tradeTime}, #{c.userLevel}, #{c.activeTime}, #{c.phone}, #{c.acountStatus}, #{c.ctime})",
            "</foreach>",
            "</script>"})
    int insertBatchs(@Param("list") List<SmsCustomer> list);

    /**
     * SMS customers matching sql, a condition fragment ("and cf_sms_customers.col op value ...",
     * built by the caller from the message rule) pasted as is, with the customer's chinese_name;
     * in customer-number order. Length 0 returns every row.
     */
    @Select({"<script>",
            "SELECT cf_sms_customers.*, c.chinese_name FROM cf_sms_customers",
            " LEFT JOIN cf_customer c ON c.customer_number = cf_sms_customers.customerNumber",
            " WHERE 1=1 ${sql}",
            " ORDER BY cf_sms_customers.customerNumber",
            "<if test='length > 0'> LIMIT #{length} OFFSET #{start}</if>",
            "</script>"})
    List<Map<String, Object>> getList(@Param("sql") String sql, @Param("start") int start, @Param("length") int length);

    @Select("SELECT COUNT(*) FROM cf_sms_customers WHERE 1=1 ${sql}")
    Integer selectCount(@Param("sql") String sql);
}
