/*
 * Both queries reuse the same filter fragment, so the feedback count always matches the rows that
 * the paged list can return.
 */
package com.cf88.mapper.mis;

import com.cf88.model.mysql.mis.po.OnlineResponse;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * Online feedback (cf_online_response). The filter is the set fields of response: loginname, phone
 * and content (contains).
 */
public interface OnlineResponseMapper {

    /**
     * A null response makes every test false, so no WHERE clause is emitted and every row matches.
     * An empty loginname or phone is skipped rather than matched against ''. <where> drops the
     * first AND.
     */
    String WHERE = "<where>"
            + "<if test='response != null and response.loginname != null and response.loginname != \"\"'> AND loginname = #{response.loginname}</if>"
            + "<if test='response != null and response.phone != null and response.phone != \"\"'> AND phone = #{response.phone}</if>"
            + "<if test='response != null and response.content != null and response.content != \"\"'> AND content LIKE CONCAT('%', #{response.content}, '%')</if>"
            + "</where>";

    /** One page, newest first; length 0 returns every row. */
    @Select({"<script>", "SELECT * FROM cf_online_response", WHERE, " ORDER BY createdDate DESC, id DESC",
            "<if test='length > 0'> LIMIT #{length} OFFSET #{start}</if>",
            "</script>"})
    List<OnlineResponse> queryPage(@Param("response") OnlineResponse response, @Param("start") int start,
            @Param("length") int length);

    /**
     * Ignores start and length and counts every row that the filter matches.
     */
    @Select({"<script>", "SELECT COUNT(*) FROM cf_online_response", WHERE, "</script>"})
    int selectCount(@Param("response") OnlineResponse response);
}
