package com.cf88.mapper.mis;

import com.cf88.model.mysql.mis.po.LpPending;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * Landing-page settings (cf_lp_pending) for the admin list. The filter is the set fields of lp:
 * lpName (contains) and lpstatus.
 */
public interface LpPendingMapper {

    String WHERE = "<where>"
            + "<if test='lp != null and lp.lpName != null and lp.lpName != \"\"'> AND lpName LIKE CONCAT('%', #{lp.lpName}, '%')</if>"
            + "<if test='lp != null and lp.lpstatus != null'> AND lpstatus = #{lp.lpstatus}</if>"
            + "</where>";

    /** One page, newest first; length 0 returns every row. */
    @Select({"<script>",
            "SELECT * FROM cf_lp_pending", WHERE,
            " ORDER BY id DESC",
            "<if test='length > 0'> LIMIT #{length} OFFSET #{start}</if>",
            "</script>"})
    List<LpPending> pageList(@Param("lp") LpPending lp, @Param("start") int start, @Param("length") int length);

    @Select({"<script>", "SELECT COUNT(*) FROM cf_lp_pending", WHERE, "</script>"})
    Integer selectCount(@Param("lp") LpPending lp);
}
