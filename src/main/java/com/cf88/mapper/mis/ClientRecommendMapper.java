package com.cf88.mapper.mis;

import com.cf88.model.mysql.mis.vo.TradeDetails;
import com.cf88.model.mysql.mis.vo.effectiveCustomer;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * Reports over the activity rebates (cf_trade_recommend_rebate, rows with relationType below 3,
 * i.e. real rebates) and the products of an activity (cf_product).
 */
public interface ClientRecommendMapper {

    /**
     * Rebate rows as TradeDetails: the beneficiary (customerNumber, mobilePhone, customerName), the
     * trader (excuteNumber, excutePhone, isDemo, userLevel), activeId, symbolType, execvolume,
     * relationType, the referrers' phones (direct, indirect), the amount (currentRebete) and the
     * trade time (ttime, ms).
     */
    String DETAIL_COLUMNS = "SELECT r.current AS customerNumber, r.current_mobilePhone AS mobilePhone,"
            + " r.current_chineseName AS customerName, r.excuteNum AS excuteNumber, r.is_demo AS isDemo, r.userLevel,"
            + " r.activeId, r.symbolType, r.execVolume AS execvolume, r.mobilePhone AS excutePhone, r.relationType,"
            + " r.directPhone AS direct, r.indirectPhone AS indirect, r.currentRebete, r.ctime AS ttime";

    /** Filter: the set fields of d, compared for equality. */
    String DETAIL_WHERE = " FROM cf_trade_recommend_rebate r WHERE r.relationType &lt; 3"
            + "<if test='d != null'>"
            + "<if test='d.customerNumber != null and d.customerNumber != \"\"'> AND r.current = #{d.customerNumber}</if>"
            + "<if test='d.mobilePhone != null and d.mobilePhone != \"\"'> AND r.current_mobilePhone = #{d.mobilePhone}</if>"
            + "<if test='d.excuteNumber != null and d.excuteNumber != \"\"'> AND r.excuteNum = #{d.excuteNumber}</if>"
            + "<if test='d.excutePhone != null and d.excutePhone != \"\"'> AND r.mobilePhone = #{d.excutePhone}</if>"
            + "<if test='d.activeId != null and d.activeId != \"\"'> AND r.activeId = #{d.activeId}</if>"
            + "<if test='d.relationType != null and d.relationType != \"\"'> AND r.relationType = #{d.relationType}</if>"
            + "<if test='d.symbolType != null and d.symbolType != \"\"'> AND r.symbolType = #{d.symbolType}</if>"
            + "<if test='d.isDemo != null and d.isDemo != \"\"'> AND r.is_demo = #{d.isDemo}</if>"
            + "<if test='d.userLevel != null and d.userLevel != \"\"'> AND r.userLevel = #{d.userLevel}</if>"
            + "</if>";

    @Select({"<script>", "SELECT COUNT(*)", DETAIL_WHERE, "</script>"})
    int selectCount(@Param("d") TradeDetails d);

    /** One page (d.start, d.length; length 0 = every row), newest first. */
    @Select({"<script>", DETAIL_COLUMNS, DETAIL_WHERE, " ORDER BY r.ctime DESC, r.id DESC",
            "<if test='d.length > 0'> LIMIT #{d.length} OFFSET #{d.start}</if>",
            "</script>"})
    List<TradeDetails> getTradeDetails(@Param("d") TradeDetails d);

    /** Every row of the filter, newest first (export). */
    @Select({"<script>", DETAIL_COLUMNS, DETAIL_WHERE, " ORDER BY r.ctime DESC, r.id DESC", "</script>"})
    List<TradeDetails> getTradeDetailsNoPage(@Param("d") TradeDetails d);

    /** Totals of the filter as text: currentRebete (sum of rebates), execvolume (sum of lots), total (rows). */
    @Select({"<script>",
            "SELECT CAST(IFNULL(SUM(r.currentRebete), 0) AS CHAR) AS currentRebete,",
            " CAST(IFNULL(SUM(r.execVolume), 0) AS CHAR) AS execvolume, CAST(COUNT(*) AS CHAR) AS total",
            DETAIL_WHERE, "</script>"})
    Map<String, String> getTotalAmount(@Param("d") TradeDetails d);

    /**
     * Customers who reached an activity's target: per trader and activity the first rebate row
     * (its ctime is the time the target was reached). Filter: the set text fields of c.
     */
    String EFFECTIVE_FROM = " FROM cf_trade_recommend_rebate r JOIN (SELECT MIN(id) AS id FROM cf_trade_recommend_rebate"
            + " WHERE relationType &lt; 3 GROUP BY excuteNum, actId) f ON f.id = r.id"
            + "<where>"
            + "<if test='c != null'>"
            + "<if test='c.customerNumber != null and c.customerNumber != \"\"'> AND r.excuteNum = #{c.customerNumber}</if>"
            + "<if test='c.mobilePhone != null and c.mobilePhone != \"\"'> AND r.mobilePhone = #{c.mobilePhone}</if>"
            + "<if test='c.activeId != null and c.activeId != \"\"'> AND r.activeId = #{c.activeId}</if>"
            + "<if test='c.userLevel != null and c.userLevel != \"\"'> AND r.userLevel = #{c.userLevel}</if>"
            + "<if test='c.symbolType != null and c.symbolType != \"\"'> AND r.symbolType = #{c.symbolType}</if>"
            + "</if>"
            + "</where>";

    /** One page (c.start, c.length; length 0 = every row), latest first. */
    @Select({"<script>",
            "SELECT r.excuteNum AS customerNumber, r.is_demo AS isDemo, r.userLevel, r.mobilePhone, r.chineseName,",
            " r.directPhone, r.indirectPhone, r.activeId, r.amount_trade AS amountTrade, r.lowAmount, r.symbolType,",
            " r.execVolume, r.quantity, r.ctime",
            EFFECTIVE_FROM,
            " ORDER BY r.ctime DESC, r.id DESC",
            "<if test='c.length > 0'> LIMIT #{c.length} OFFSET #{c.start}</if>",
            "</script>"})
    List<effectiveCustomer> geteffectiveCustomerByPage(@Param("c") effectiveCustomer c);

    @Select({"<script>", "SELECT COUNT(*)", EFFECTIVE_FROM, "</script>"})
    int selecteffectiveCustomerCount(@Param("c") effectiveCustomer c);

    /** The products of the activity with this id, as row maps. */
    @Select("SELECT * FROM cf_product WHERE recommendactive_id = #{aid} ORDER BY id")
    List<Map<String, Object>> getByAid(@Param("aid") long aid);
}
