/*
 * Carries one row of cf_role (a named role with a description text, a type flag, audit dates and
 * users) plus a menuId list carried alongside it. Every property is stored unchanged through plain
 * setters.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;

/**
 * A role of the admin site.
 */
public class Role implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TABLE = "cf_role";

    private Integer id;

    private String name;

    private String text;

    /** 1 all menus */
    private Integer roleType;

    /** comma list of menu ids, not a column */
    private String menuId;

    /** epoch ms */
    private Long createdDate;

    /** epoch ms */
    private Long updatedDate;

    private String createdUser;

    private String updatedUser;

    /**
     * Leaves roleType null; comparing that Integer with 1 by == compares references, so use
     * equals, or unbox after a null check.
     */
    public Role() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Nothing here clears menuId when roleType is 1, or checks that the two agree.
     */
    public Integer getRoleType() {
        return roleType;
    }

    public void setRoleType(Integer roleType) {
        this.roleType = roleType;
    }

    /**
     * Returns the comma list as one String; splitting it into ids, and handling empty or duplicate
     * entries, is not done in this class.
     */
    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public Long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Long createdDate) {
        this.createdDate = createdDate;
    }

    public Long getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(Long updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getCreatedUser() {
        return createdUser;
    }

    public void setCreatedUser(String createdUser) {
        this.createdUser = createdUser;
    }

    public String getUpdatedUser() {
        return updatedUser;
    }

    public void setUpdatedUser(String updatedUser) {
        this.updatedUser = updatedUser;
    }
}
