package com.cf88.mapper.mis;

import com.cf88.model.mysql.mis.po.MsgTemplate;
import com.cf88.model.mysql.mis.po.ShortMsg;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * SMS templates (cf_msg_template) and SMS settings (cf_short_msg). Rows with status 0 are deleted
 * and skipped. msgType / sendType 0 = rule (automatic), 1 = timed; sendStatus 0 = not sent yet.
 */
public interface ShortMsgMapper {

    String TEMPLATE_WHERE = " WHERE (status IS NULL OR status != 0)"
            + "<if test='template != null'>"
            + "<if test='template.sendType != null'> AND sendType = #{template.sendType}</if>"
            + "<if test='template.pushType != null and template.pushType != \"\"'> AND pushType = #{template.pushType}</if>"
            + "<if test='template.content != null and template.content != \"\"'> AND content LIKE CONCAT('%', #{template.content}, '%')</if>"
            + "</if>";

    String MSG_WHERE = " WHERE (status IS NULL OR status != 0)"
            + "<if test='msg != null'>"
            + "<if test='msg.msgType != null'> AND msgType = #{msg.msgType}</if>"
            + "<if test='msg.msgStatus != null'> AND msgStatus = #{msg.msgStatus}</if>"
            + "<if test='msg.sendStatus != null'> AND sendStatus = #{msg.sendStatus}</if>"
            + "<if test='msg.userType != null'> AND userType = #{msg.userType}</if>"
            + "<if test='msg.templateId != null'> AND templateId = #{msg.templateId}</if>"
            + "<if test='msg.ruleName != null and msg.ruleName != \"\"'> AND ruleName LIKE CONCAT('%', #{msg.ruleName}, '%')</if>"
            + "</if>";

    /** Templates of the filter (fullList sets only sendType), newest first; length 0 returns every row. */
    @Select({"<script>", "SELECT * FROM cf_msg_template", TEMPLATE_WHERE, " ORDER BY id DESC",
            "<if test='length > 0'> LIMIT #{length} OFFSET #{start}</if>",
            "</script>"})
    List<MsgTemplate> getMsgTemplateList(@Param("template") MsgTemplate template, @Param("start") int start,
            @Param("length") int length);

    @Select({"<script>", "SELECT COUNT(*) FROM cf_msg_template", TEMPLATE_WHERE, "</script>"})
    Integer getMsgTemplateCount(@Param("template") MsgTemplate template);

    /**
     * Timed messages due in the hour that starts at msg.sendTime (ms), of the given msgType and
     * sendStatus, in send-time order.
     */
    @Select({"<script>",
            "SELECT * FROM cf_short_msg WHERE (status IS NULL OR status != 0)",
            "<if test='msg.msgType != null'> AND msgType = #{msg.msgType}</if>",
            "<if test='msg.sendStatus != null'> AND sendStatus = #{msg.sendStatus}</if>",
            "<if test='msg.sendTime != null'> AND sendTime &gt;= #{msg.sendTime} AND sendTime &lt; #{msg.sendTime} + 3600000</if>",
            " ORDER BY sendTime, id",
            "</script>"})
    List<ShortMsg> getList(@Param("msg") ShortMsg msg);

    /** SMS settings of the filter, newest first; length 0 returns every row. */
    @Select({"<script>", "SELECT * FROM cf_short_msg", MSG_WHERE, " ORDER BY id DESC",
            "<if test='length > 0'> LIMIT #{length} OFFSET #{start}</if>",
            "</script>"})
    List<ShortMsg> getShortMsgList(@Param("msg") ShortMsg msg, @Param("start") int start, @Param("length") int length);

    @Select({"<script>", "SELECT COUNT(*) FROM cf_short_msg", MSG_WHERE, "</script>"})
    Integer getShortMsgCount(@Param("msg") ShortMsg msg);
}
