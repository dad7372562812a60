package com.cf88.mapper.mis;

import com.cf88.model.mysql.mis.po.TradeRecommendRebate;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * Activity rebates (cf_trade_recommend_rebate): one row per trade and beneficiary (current);
 * relationType 0 self, 1 direct, 2 indirect referrer, 3 trade volume of a trader who has not
 * qualified yet (no rebate). ctime is the trade time in ms.
 */
public interface TradeRecommendMapper {

    /**
     * Filter keys of params: phone (the beneficiary's mobile phone), actId, relationType; start
     * and length page the rows (numbers or numeric text; no length or 0 returns every row).
     */
    String WHERE = " WHERE relationType &lt; 3"
            + "<if test='params.phone != null and params.phone != \"\"'> AND current_mobilePhone = #{params.phone}</if>"
            + "<if test='params.actId != null and params.actId.toString() != \"\"'> AND actId = #{params.actId}</if>"
            + "<if test='params.relationType != null and params.relationType.toString() != \"\"'> AND relationType = #{params.relationType}</if>";

    /** Rebates of the phone's customer, newest first (paged by start/length when length > 0). */
    @Select({"<script>",
            "<bind name='_start' value='params.start == null or params.start.toString() == \"\" ? 0 : @java.lang.Integer@parseInt(params.start.toString())'/>",
            "<bind name='_length' value='params.length == null or params.length.toString() == \"\" ? 0 : @java.lang.Integer@parseInt(params.length.toString())'/>",
            "SELECT * FROM cf_trade_recommend_rebate", WHERE,
            " ORDER BY ctime DESC, id DESC",
            "<if test='_length > 0'> LIMIT #{_length} OFFSET #{_start}</if>",
            "</script>"})
    List<TradeRecommendRebate> getTradeRecommendRebate(@Param("params") Map<?, ?> params);

    @Select({"<script>", "SELECT COUNT(*) FROM cf_trade_recommend_rebate", WHERE, "</script>"})
    int getTradeRecommendRebateCount(@Param("params") Map<?, ?> params);

    /**
     * Rebate totals of trades in [start, end) (ms) per beneficiary and activity type: keys current,
     * actType, amount (sum of currentRebete), mobile_phone and chinese_name (the beneficiary's).
     */
    @Select("SELECT r.current, r.actType, SUM(r.currentRebete) AS amount,"
            + " MAX(r.current_mobilePhone) AS mobile_phone, MAX(r.current_chineseName) AS chinese_name"
            + " FROM cf_trade_recommend_rebate r"
            + " WHERE r.ctime >= #{start} AND r.ctime < #{end} AND r.relationType < 3 AND r.currentRebete > 0"
            + " AND r.current IS NOT NULL AND r.actType IS NOT NULL"
            + " GROUP BY r.current, r.actType ORDER BY r.current, r.actType")
    List<Map<?, ?>> dayActAmount(@Param("start") long start, @Param("end") long end);
}
