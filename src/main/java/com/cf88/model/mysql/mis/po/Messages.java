/*
 * Carries one row of cf_messages: a type, topic and text with a display window of startDate and
 * endDate, plus creation and update stamps and users. Every property is a nullable wrapper or
 * String with a plain getter and setter. The bean does not check that startDate comes before
 * endDate, and it never sets a stamp itself.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;

/**
 * A message shown to users.
 */
public class Messages implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Table name for other code; it is never read within the class.
     */
    public static final String TABLE = "cf_messages";

    private Integer id;

    /**
     * No type codes are defined here, so this class gives no meaning to any particular number.
     */
    private Integer type;

    private String topic;

    private String message;

    /** epoch ms */
    private Long startDate;

    /** epoch ms */
    private Long endDate;

    /** epoch ms */
    private Long createDate;

    /** epoch ms */
    private Long updateDate;

    private String createUser;

    private String updateUser;

    /**
     * Leaves all four dates null; a null date unboxed to long for a time comparison throws
     * NullPointerException.
     */
    public Messages() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Long getStartDate() {
        return startDate;
    }

    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    public Long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    public Long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Long updateDate) {
        this.updateDate = updateDate;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }
}
