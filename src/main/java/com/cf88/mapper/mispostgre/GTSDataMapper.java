package com.cf88.mapper.mispostgre;

import com.cf88.model.mysql.mis.po.Customer;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * Reads the trading platform's (GTS2) PostgreSQL on the session postgreSession. Tables: customer
 * (one row per customer, customer_number is the trading account number), account (the customer's
 * account, account_no is the account number as text), activation (the account's activation: time
 * and first deposit, column profit) and deal (executed deals, accountid is the account number).
 * Result keys are the lower-case column names; timestamps the callers read as text come back as
 * 'yyyy-MM-dd HH:mm:ss' strings.
 */
public interface GTSDataMapper {

    /** Customer row in the shape the local customer table copies (mapped by name into Customer). */
    String CUSTOMER_COLUMNS = " c.customer_number, c.mobile_phone, c.chinese_name, c.email, c.is_demo, c.remark,"
            + " c.create_date, to_char(c.last_login_time, 'YYYY-MM-DD HH24:MI:SS') AS last_login_time,"
            + " a.account_level_code, a.account_status_code, c.pay_switch_flow_tag_code AS \"paySwitchFlowTagCode\""
            + " FROM customer c LEFT JOIN account a ON a.customer_id = c.id ";

    /** Activation row: customer number, activation time as text, first deposit, level and status. */
    String ACTIVE_COLUMNS = " c.customer_number, to_char(v.activate_time, 'YYYY-MM-DD HH24:MI:SS') AS activate_time,"
            + " v.profit, a.account_level_code, a.account_status_code"
            + " FROM activation v JOIN account a ON a.id = v.account_id JOIN customer c ON c.id = a.customer_id ";

    /**
     * Deals executed in [start, endtime] with id above maxId, in id order, at most size rows. Keys
     * are the TradeLogs field names plus symboltype.
     */
    @Select("SELECT d.id, d.accountid, d.orderid, d.p_id, d.symbol, d.symboltype, d.direction, d.reason, d.clienttype,"
            + " to_char(d.exectime, 'YYYY-MM-DD HH24:MI:SS') AS exectime, d.execvolume, d.execprice, d.open_price, d.profit"
            + " FROM deal d WHERE d.exectime >= #{start} AND d.exectime <= #{endtime} AND d.id > #{maxId}"
            + " ORDER BY d.id LIMIT #{size}")
    List<Map<?, ?>> getDealData(@Param("start") Date start, @Param("endtime") Date endtime, @Param("size") int size,
            @Param("maxId") long maxId);

    /** Deals with id above maxId, in id order. */
    @Select("SELECT d.id, d.accountid, d.orderid, d.p_id, d.symbol, d.symboltype, d.direction, d.reason, d.clienttype,"
            + " to_char(d.exectime, 'YYYY-MM-DD HH24:MI:SS') AS exectime, d.execvolume, d.execprice, d.open_price, d.profit"
            + " FROM deal d WHERE d.id > #{maxId} ORDER BY d.id")
    List<Map<?, ?>> getDealDataById(@Param("maxId") long maxId);

    /**
     * Customers created in [start, end] with customer_number above synId, in customer_number order
     * (the sync cursor), perTotal rows from offset.
     */
    @Select("SELECT" + CUSTOMER_COLUMNS
            + "WHERE c.create_date >= #{start} AND c.create_date <= #{end} AND c.customer_number > #{synId}"
            + " ORDER BY c.customer_number LIMIT #{perTotal} OFFSET #{offset}")
    List<Map<?, ?>> getCustomerDataByTime(@Param("start") Timestamp start, @Param("end") Timestamp end,
            @Param("perTotal") int perTotal, @Param("offset") long offset, @Param("synId") long synId);

    /** Accounts activated in [startTime, endTime], in activation order, size rows from offset. */
    @Select("SELECT" + ACTIVE_COLUMNS
            + "WHERE v.activate_time >= #{startTime} AND v.activate_time <= #{endTime}"
            + " ORDER BY v.activate_time, c.customer_number LIMIT #{size} OFFSET #{offset}")
    List<Map<?, ?>> getCustomerActiveTime(@Param("startTime") Timestamp startTime, @Param("endTime") Timestamp endTime,
            @Param("size") int size, @Param("offset") long offset);

    /** The real (not demo) customer with this mobile phone, the newest if several; null if none. */
    @Select("SELECT c.customer_number FROM customer c WHERE c.mobile_phone = #{phone} AND c.is_demo = 0"
            + " ORDER BY c.create_date DESC LIMIT 1")
    Map<?, ?> getCustomerNumByPhone(@Param("phone") String phone);

    /** The customer with this customer number; null if none. */
    @Select("SELECT" + CUSTOMER_COLUMNS + "WHERE c.customer_number = #{customerNo} LIMIT 1")
    Map<?, ?> getCustomerByCustomerNo(@Param("customerNo") Long customerNo);

    /** The largest deal id, null when there are no deals. */
    @Select("SELECT max(id) FROM deal")
    Long getMaxTradeId();

    /** The account with this account number and its activation (activate_time null when not activated). */
    @Select("SELECT a.account_no, a.account_level_code, a.account_status_code,"
            + " to_char(v.activate_time, 'YYYY-MM-DD HH24:MI:SS') AS activate_time, v.profit"
            + " FROM account a LEFT JOIN activation v ON v.account_id = a.id WHERE a.account_no = #{customerNo} LIMIT 1")
    Map<?, ?> getAccountInfo(@Param("customerNo") String customerNo);

    /** account_no and account_status_code of the given account numbers. */
    @Select({"<script>",
            "SELECT a.account_no, a.account_status_code FROM account a WHERE ",
            "<choose>",
            "<when test='customerNoList != null and customerNoList.size() > 0'>",
            "a.account_no IN <foreach collection='customerNoList' item='no' open='(' separator=',' close=')'>#{no}</foreach>",
            "</when>",
            "<otherwise>1 = 0</otherwise>",
            "</choose>",
            "</script>"})
    List<Map<?, ?>> getAccountStatus(@Param("customerNoList") Set<String> customerNoList);

    /** Activation rows of the given customer numbers (only accounts that are activated). */
    @Select({"<script>",
            "SELECT" + ACTIVE_COLUMNS + "WHERE ",
            "<choose>",
            "<when test='acount != null and acount.size() > 0'>",
            "c.customer_number IN <foreach collection='acount' item='no' open='(' separator=',' close=')'>#{no}</foreach>",
            "</when>",
            "<otherwise>1 = 0</otherwise>",
            "</choose>",
            " ORDER BY c.customer_number",
            "</script>"})
    List<Map<?, ?>> getCustomerActiveTimeByAcount(@Param("acount") List<?> acount);

    /** Customer rows (same shape as getCustomerDataByTime) of the given customer numbers. */
    @Select({"<script>",
            "SELECT" + CUSTOMER_COLUMNS + "WHERE ",
            "<choose>",
            "<when test='acount != null and acount.size() > 0'>",
            "c.customer_number IN <foreach collection='acount' item='no' open='(' separator=',' close=')'>#{no}</foreach>",
            "</when>",
            "<otherwise>1 = 0</otherwise>",
            "</choose>",
            " ORDER BY c.customer_number",
            "</script>"})
    List<Map<?, ?>> getCustomerDataByAcount(@Param("acount") List<?> acount);

    /**
     * Customers whose number is the given customer_number or whose phone is the given mobile_phone
     * (when it is set); the exact number match comes first.
     */
    @Select({"<script>",
            "SELECT c.customer_number, c.mobile_phone, a.account_level_code, a.account_status_code,",
            " to_char(v.activate_time, 'YYYY-MM-DD HH24:MI:SS') AS activate_time",
            " FROM customer c LEFT JOIN account a ON a.customer_id = c.id LEFT JOIN activation v ON v.account_id = a.id",
            " WHERE c.customer_number = #{customer_number}",
            "<if test='mobile_phone != null and mobile_phone != \"\"'> OR c.mobile_phone = #{mobile_phone}</if>",
            " ORDER BY (c.customer_number = #{customer_number}) DESC, c.create_date DESC",
            "</script>"})
    List<Map<?, ?>> getCustomerByAcountOrPhone(Customer customer);

    /** Level, activation time and creation time (as text) of one customer number; null if none. */
    @Select("SELECT a.account_level_code, to_char(v.activate_time, 'YYYY-MM-DD HH24:MI:SS') AS activate_time,"
            + " to_char(c.create_date, 'YYYY-MM-DD HH24:MI:SS') AS create_date"
            + " FROM customer c LEFT JOIN account a ON a.customer_id = c.id LEFT JOIN activation v ON v.account_id = a.id"
            + " WHERE c.customer_number = #{customerno} LIMIT 1")
    Map<?, ?> getCustomerActiveTimeByAcountOnlyOne(@Param("customerno") long customerno);

    /**
     * Customers with id above customerId, in id order (id is the paging cursor), limit rows from
     * offset, with level, status, activation time (text) and pay switch tag.
     */
    @Select("SELECT c.id, c.customer_number, a.account_level_code, a.account_status_code,"
            + " to_char(v.activate_time, 'YYYY-MM-DD HH24:MI:SS') AS activate_time, c.pay_switch_flow_tag_code"
            + " FROM customer c LEFT JOIN account a ON a.customer_id = c.id LEFT JOIN activation v ON v.account_id = a.id"
            + " WHERE c.id > #{customerId} ORDER BY c.id LIMIT #{limit} OFFSET #{offset}")
    List<Map<?, ?>> getCustomerById(@Param("customerId") long customerId, @Param("limit") int limit,
            @Param("offset") long offset);
}
