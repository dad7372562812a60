package com.cf88.mapper.mis;

import com.cf88.model.mysql.mis.po.LuckyActWinner;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * Lucky-draw winner rows (cf_lucky_act_winner) with the winner's phone and level from the local
 * customer table (phone = mobile_phone, level = account_level_code). Soft-deleted rows (status -1)
 * are skipped. The filter is the set fields of winner: aId, customerNum, status, sended, prizeName
 * (contains).
 */
public interface LuckyActWinnerMapper {

    String FROM = " FROM cf_lucky_act_winner w LEFT JOIN cf_customer c ON c.customer_number = w.customerNum"
            + " WHERE w.status &gt;= 0"
            + "<if test='winner != null'>"
            + "<if test='winner.aId != null'> AND w.aId = #{winner.aId}</if>"
            + "<if test='winner.customerNum != null'> AND w.customerNum = #{winner.customerNum}</if>"
            + "<if test='winner.status != null'> AND w.status = #{winner.status}</if>"
            + "<if test='winner.sended != null'> AND w.sended = #{winner.sended}</if>"
            + "<if test='winner.prizeName != null and winner.prizeName != \"\"'> AND w.prizeName LIKE CONCAT('%', #{winner.prizeName}, '%')</if>"
            + "</if>";

    String COLUMNS = "SELECT w.id, w.prizeName, w.customerNum, w.status, w.ctime, w.sended, w.remark, w.aId,"
            + " c.mobile_phone AS phone, c.account_level_code AS level";

    /** One page, newest first; length 0 returns every row. */
    @Select({"<script>", COLUMNS, FROM, " ORDER BY w.id DESC",
            "<if test='length > 0'> LIMIT #{length} OFFSET #{start}</if>",
            "</script>"})
    List<LuckyActWinner> queryPage(@Param("winner") LuckyActWinner winner, @Param("start") int start,
            @Param("length") int length);

    @Select({"<script>", "SELECT COUNT(*)", FROM, "</script>"})
    int selectCount(@Param("winner") LuckyActWinner winner);

    /** Every matching row, newest first (export). */
    @Select({"<script>", COLUMNS, FROM, " ORDER BY w.id DESC", "</script>"})
    List<LuckyActWinner> queryAll(@Param("winner") LuckyActWinner winner);
}
