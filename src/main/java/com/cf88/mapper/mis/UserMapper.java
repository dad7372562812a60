package com.cf88.mapper.mis;

import com.cf88.model.mysql.mis.po.User;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * Admin users (cf_user). userType 0 is the super administrator: only a session user of type 0
 * sees them, everyone else sees the other users. The filter is the set fields of user: username,
 * phone and email (contains).
 */
public interface UserMapper {

    String WHERE = "<where>"
            + "<if test='userType == null or userType != 0'> AND (userType IS NULL OR userType != 0)</if>"
            + "<if test='user != null'>"
            + "<if test='user.username != null and user.username != \"\"'> AND username LIKE CONCAT('%', #{user.username}, '%')</if>"
            + "<if test='user.phone != null and user.phone != \"\"'> AND phone LIKE CONCAT('%', #{user.phone}, '%')</if>"
            + "<if test='user.email != null and user.email != \"\"'> AND email LIKE CONCAT('%', #{user.email}, '%')</if>"
            + "</if>"
            + "</where>";

    /**
     * One page of users in id order, without the password; note the (length, start) order. Length
     * 0 returns every row.
     */
    @Select({"<script>",
            "SELECT id, username, rid, phone, email, text, userType, createdDate, updatedDate, createdUser, updatedUser",
            " FROM cf_user", WHERE, " ORDER BY id",
            "<if test='length > 0'> LIMIT #{length} OFFSET #{start}</if>",
            "</script>"})
    List<User> page(@Param("user") User user, @Param("userType") Integer userType, @Param("length") int length,
            @Param("start") int start);

    @Select({"<script>", "SELECT COUNT(*) FROM cf_user", WHERE, "</script>"})
    int totalCount(@Param("user") User user, @Param("userType") Integer userType);
}
