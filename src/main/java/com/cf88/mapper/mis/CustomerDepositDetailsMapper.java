package com.cf88.mapper.mis;

import com.cf88.model.mysql.mis.po.CustomerDepositDetails;

import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * Rebate settlement rows (cf_customer_deposit_details).
 */
public interface CustomerDepositDetailsMapper {

    /**
     * Totals as text (amount, correctionAmount, finalAmount; "0" when nothing matches) over the
     * same filter as the list: dataType, isApproval, createdDate from createdDateu to endDateu (unix
     * seconds), loginName and mobile (contains), acountStatus (unless "-1"), status (unless -1).
     */
    @Select({"<script>",
            "SELECT CAST(IFNULL(SUM(amount), 0) AS CHAR) AS amount,",
            " CAST(IFNULL(SUM(correctionAmount), 0) AS CHAR) AS correctionAmount,",
            " CAST(IFNULL(SUM(finalAmount), 0) AS CHAR) AS finalAmount",
            " FROM cf_customer_deposit_details",
            "<where>",
            "<if test='p.dataType != null'> AND dataType = #{p.dataType}</if>",
            "<if test='p.isApproval != null'> AND isApproval = #{p.isApproval}</if>",
            "<if test='p.createdDateu != null'> AND createdDate &gt;= FROM_UNIXTIME(#{p.createdDateu})</if>",
            "<if test='p.endDateu != null'> AND createdDate &lt;= FROM_UNIXTIME(#{p.endDateu})</if>",
            "<if test='p.loginName != null and p.loginName != \"\"'> AND loginName LIKE CONCAT('%', #{p.loginName}, '%')</if>",
            "<if test='p.mobile != null and p.mobile != \"\"'> AND mobile LIKE CONCAT('%', #{p.mobile}, '%')</if>",
            "<if test='p.acountStatus != null and p.acountStatus != \"-1\"'> AND acountStatus = #{p.acountStatus}</if>",
            "<if test='p.status != null and p.status != -1'> AND status = #{p.status}</if>",
            "</where>",
            "</script>"})
    Map<String, String> gettotalamount2(@Param("p") CustomerDepositDetails p);
}
