package com.cf88.mapper.mis;

import com.cf88.model.mysql.mis.po.CustomerRelationDetail;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * Referral relations (cf_customer_relation; dataType 0 live rows, 1 shadow proposal rows) and the
 * commission reports over the activity rebates (cf_trade_recommend_rebate).
 */
public interface CustomerRelationMapper {

    /**
     * Relation rows with the customer's data from the local customer table (mobilePhone, userName,
     * email, createDate as 'yyyy-MM-dd HH:mm:ss', isDemo, userLevel) and the phones of the direct
     * and indirect referrers (directPhone, indirectPhone). Filter: the set fields of relation:
     * dataType, customerNum, phone, restatus, proposalNo, proposalStatus, mobilePhone, userLevel.
     */
    String RELATION_FROM = " FROM cf_customer_relation r"
            + " LEFT JOIN cf_customer c ON c.customer_number = r.customerNum"
            + " LEFT JOIN cf_customer d ON d.customer_number = r.direct"
            + " LEFT JOIN cf_customer i ON i.customer_number = r.indirect"
            + "<where>"
            + "<if test='relation != null'>"
            + "<if test='relation.dataType != null'> AND r.dataType = #{relation.dataType}</if>"
            + "<if test='relation.customerNum != null and relation.customerNum != 0'> AND r.customerNum = #{relation.customerNum}</if>"
            + "<if test='relation.phone != null and relation.phone != \"\"'> AND r.phone = #{relation.phone}</if>"
            + "<if test='relation.restatus != null and relation.restatus != \"\"'> AND r.restatus = #{relation.restatus}</if>"
            + "<if test='relation.proposalNo != null and relation.proposalNo != \"\"'> AND r.proposalNo = #{relation.proposalNo}</if>"
            + "<if test='relation.proposalStatus != null'> AND r.proposalStatus = #{relation.proposalStatus}</if>"
            + "<if test='relation.mobilePhone != null and relation.mobilePhone != \"\"'> AND c.mobile_phone = #{relation.mobilePhone}</if>"
            + "<if test='relation.userLevel != null and relation.userLevel != \"\"'> AND c.account_level_code = #{relation.userLevel}</if>"
            + "</if>"
            + "</where>";

    /** One page of relations, newest first; start and length 0 return every row. */
    @Select({"<script>",
            "SELECT r.*, d.mobile_phone AS directPhone, i.mobile_phone AS indirectPhone, c.mobile_phone AS mobilePhone,",
            " c.chinese_name AS userName, c.email, DATE_FORMAT(c.create_date, '%Y-%m-%d %H:%i:%s') AS createDate,",
            " c.is_demo AS isDemo, c.account_level_code AS userLevel",
            RELATION_FROM,
            " ORDER BY r.id DESC",
            "<if test='length > 0'> LIMIT #{length} OFFSET #{start}</if>",
            "</script>"})
    List<CustomerRelationDetail> getRelationByPage(@Param("relation") CustomerRelationDetail relation,
            @Param("start") int start, @Param("length") int length);

    @Select({"<script>", "SELECT COUNT(*)", RELATION_FROM, "</script>"})
    Integer selectRelationByPageCount(@Param("relation") CustomerRelationDetail relation);

    /**
     * Commission rows (rebates with relationType 1 direct or 2 indirect) of a referrer. Keys of
     * map: customerNum (the referrer, who received the rebate), isDirect (1 direct only, 2 indirect
     * only, otherwise both), startTime and endTime (ms, trade time from inclusive, to exclusive);
     * start and length page the rows (numbers or numeric text; length 0 returns every row).
     */
    String REBATE_WHERE = " WHERE r.relationType IN (1, 2)"
            + "<if test='customerNum != null and customerNum.toString() != \"\"'> AND r.current = #{customerNum}</if>"
            + "<if test='isDirect != null and isDirect.toString() == \"1\"'> AND r.relationType = 1</if>"
            + "<if test='isDirect != null and isDirect.toString() == \"2\"'> AND r.relationType = 2</if>"
            + "<if test='startTime != null and startTime.toString() != \"\"'> AND r.ctime &gt;= #{startTime}</if>"
            + "<if test='endTime != null and endTime.toString() != \"\"'> AND r.ctime &lt; #{endTime}</if>";

    String PAGE = "<bind name='_start' value='start == null or start.toString() == \"\" ? 0 : @java.lang.Integer@parseInt(start.toString())'/>"
            + "<bind name='_length' value='length == null or length.toString() == \"\" ? 0 : @java.lang.Integer@parseInt(length.toString())'/>";

    String PAGE_LIMIT = "<if test='_length > 0'> LIMIT #{_length} OFFSET #{_start}</if>";

    /** Commission rows, newest first: the trade, the trader and the amount (currentRebete). */
    @Select({"<script>", PAGE,
            "SELECT r.id, r.ctime, r.current, r.relationType, r.excuteNum, r.mobilePhone, r.chineseName, r.activeId,",
            " r.actId, r.symbolType, r.symbol, r.execVolume, r.currentRebete, r.tradeId",
            " FROM cf_trade_recommend_rebate r", REBATE_WHERE,
            " ORDER BY r.ctime DESC, r.id DESC", PAGE_LIMIT,
            "</script>"})
    List<Map<String, Object>> queryRelationByPage(Map<String, Object> map);

    /** Number of commission rows of the filter. */
    @Select({"<script>", "SELECT COUNT(*) FROM cf_trade_recommend_rebate r", REBATE_WHERE, "</script>"})
    Integer queryRebateSum(Map<String, Object> map);

    /**
     * Commissions per website the trader registered through (hostname of the trader's tracking
     * row; '' when unknown): hostname, total (rows) and amount (sum of currentRebete), largest
     * amount first.
     */
    String BY_WWW = " FROM cf_trade_recommend_rebate r"
            + " LEFT JOIN (SELECT loginname, MAX(hostname) AS hostname FROM cf_tracker GROUP BY loginname) t"
            + " ON t.loginname = CAST(r.excuteNum AS CHAR)" + REBATE_WHERE;

    @Select({"<script>", PAGE,
            "SELECT IFNULL(t.hostname, '') AS hostname, COUNT(*) AS total, SUM(r.currentRebete) AS amount", BY_WWW,
            " GROUP BY IFNULL(t.hostname, '') ORDER BY amount DESC, hostname", PAGE_LIMIT,
            "</script>"})
    List<Map<String, Object>> queryRebateBywww(Map<String, Object> map);

    /** Number of websites in queryRebateBywww. */
    @Select({"<script>", "SELECT COUNT(DISTINCT IFNULL(t.hostname, ''))", BY_WWW, "</script>"})
    Integer queryRebateBywwwCount(Map<String, Object> map);

    /** Sum of the commissions of the filter (0 when none). */
    @Select({"<script>", "SELECT IFNULL(SUM(r.currentRebete), 0)", BY_WWW, "</script>"})
    Double queryRebateSumBywww(Map<String, Object> map);
}
