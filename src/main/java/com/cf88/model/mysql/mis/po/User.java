/*
 * Holds one row of the user table as a Serializable JavaBean. It has a public no-arg constructor
 * and a getter/setter pair per field, so a mapper or serializer can create it empty and fill it
 * property by property. Every setter stores its argument unchanged, and nothing is validated.
 * Numeric and date fields use wrapper types, so null ("not set") stays distinct from 0.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;

/**
 * A user of the admin site.
 */
public class User implements Serializable {

    /**
     * The fixed version id keeps serialized copies readable after recompiling while the fields
     * stay compatible. Changing it makes earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Public constant so SQL built elsewhere can name this row's table from one place.
     */
    public static final String TABLE = "cf_user";

    /**
     * Integer key; null until the row is stored or loaded.
     */
    private Integer id;

    private String username;

    private String password;

    /** comma list of role ids */
    private String rid;

    /** not a column */
    private String roleNames;

    private String phone;

    private String email;

    private String text;

    /** 0 super admin */
    private Integer userType;

    /** epoch ms */
    private Long createdDate;

    /** epoch ms */
    private Long updatedDate;

    private String createdUser;

    private String updatedUser;

    /**
     * Leaves every field null, including userType, createdDate and updatedDate.
     */
    public User() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getRoleNames() {
        return roleNames;
    }

    public void setRoleNames(String roleNames) {
        this.roleNames = roleNames;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns an Integer, so test with equals or check for null first; unboxing a null userType,
     * as in getUserType() == 0, throws NullPointerException.
     */
    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    /**
     * Epoch milliseconds as a Long; new java.util.Date(getCreatedDate()) unboxes and throws on
     * null.
     */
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
