package com.cf88.mapper.mis;

import com.cf88.model.mysql.mis.po.Role;
import com.cf88.model.mysql.mis.vo.KeyValueDTO;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * Roles (cf_role) and the role-menu relation (cf_role_menu: roleId, menuId). The role filter is the
 * set fields of role (which may be null): name (contains) and roleType.
 */
public interface RoleMapper {

    String WHERE = "<where>"
            + "<if test='role != null and role.name != null and role.name != \"\"'> AND name LIKE CONCAT('%', #{role.name}, '%')</if>"
            + "<if test='role != null and role.roleType != null'> AND roleType = #{role.roleType}</if>"
            + "</where>";

    /** One page of roles in id order; note the (length, start) order. Length 0 returns every role. */
    @Select({"<script>", "SELECT * FROM cf_role", WHERE, " ORDER BY id",
            "<if test='length > 0'> LIMIT #{length} OFFSET #{start}</if>",
            "</script>"})
    List<Role> page(@Param("role") Role role, @Param("length") int length, @Param("start") int start);

    @Select({"<script>", "SELECT COUNT(*) FROM cf_role", WHERE, "</script>"})
    int totalCount(@Param("role") Role role);

    /** Number of menu links of the role. */
    @Select("SELECT COUNT(*) FROM cf_role_menu WHERE roleId = #{roleId}")
    int selectRoleMenuCount(@Param("roleId") int roleId);

    /** Removes every menu link of the role. */
    @Delete("DELETE FROM cf_role_menu WHERE roleId = #{roleId}")
    int deleteRoleMenuRel(@Param("roleId") int roleId);

    /** Inserts one link per pair (key = roleId, value = menuId). */
    @Insert({"<script>",
            "INSERT INTO cf_role_menu (roleId, menuId) VALUES ",
            "<foreach collection='list' item='rel' separator=','>(#{rel.key}, #{rel.value})</foreach>",
            "</script>"})
    int insertRoleMenuRel(@Param("list") List<KeyValueDTO> list);

    /** The distinct menu ids linked to any of the roles (none for an empty list). */
    @Select({"<script>",
            "SELECT DISTINCT menuId FROM cf_role_menu WHERE ",
            "<choose>",
            "<when test='roleIds != null and roleIds.size() > 0'>",
            "roleId IN <foreach collection='roleIds' item='roleId' open='(' separator=',' close=')'>#{roleId}</foreach>",
            "</when>",
            "<otherwise>1 = 0</otherwise>",
            "</choose>",
            " ORDER BY menuId",
            "</script>"})
    List<Integer> selectRoleRel(@Param("roleIds") List<Integer> roleIds);
}
