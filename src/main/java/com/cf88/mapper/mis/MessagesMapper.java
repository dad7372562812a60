package com.cf88.mapper.mis;

import com.cf88.model.mysql.mis.po.Messages;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * Notices (cf_messages). The filter is the set fields of messages: type and topic (contains).
 * Times are epoch milliseconds; a notice is shown from startDate until endDate (disabling a notice
 * sets endDate to the current time).
 */
public interface MessagesMapper {

    String WHERE = "<where>"
            + "<if test='messages != null and messages.type != null'> AND type = #{messages.type}</if>"
            + "<if test='messages != null and messages.topic != null and messages.topic != \"\"'> AND topic LIKE CONCAT('%', #{messages.topic}, '%')</if>"
            + "</where>";

    String PAGE = "<if test='length > 0'> LIMIT #{length} OFFSET #{start}</if>";

    /** Notices of the filter (normally one type), latest start first; length 0 returns every row. */
    @Select({"<script>", "SELECT * FROM cf_messages", WHERE, " ORDER BY startDate DESC, id DESC", PAGE, "</script>"})
    List<Messages> findByType(@Param("messages") Messages messages, @Param("start") int start, @Param("length") int length);

    @Select({"<script>", "SELECT COUNT(*) FROM cf_messages", WHERE, "</script>"})
    int selectCount(@Param("messages") Messages messages);

    /** Admin list, newest first; length 0 returns every row. */
    @Select({"<script>", "SELECT * FROM cf_messages", WHERE, " ORDER BY id DESC", PAGE, "</script>"})
    List<Messages> queryPage(@Param("messages") Messages messages, @Param("start") int start, @Param("length") int length);

    /**
     * Notices that start after the notice with this id (all notices when there is no such id) and
     * are shown now (started, not ended), in start order.
     */
    @Select({"<script>",
            "SELECT * FROM cf_messages",
            " WHERE startDate &gt; IFNULL((SELECT m.startDate FROM cf_messages m WHERE m.id = #{id}), -1)",
            " AND startDate &lt;= UNIX_TIMESTAMP(NOW(3)) * 1000",
            " AND (endDate IS NULL OR endDate &gt; UNIX_TIMESTAMP(NOW(3)) * 1000)",
            " ORDER BY startDate, id", PAGE,
            "</script>"})
    List<Messages> findByStartDateAfter(@Param("id") int id, @Param("start") int start, @Param("length") int length);
}
