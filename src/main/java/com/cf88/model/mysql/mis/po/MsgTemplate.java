/*
 * Carries one row of cf_msg_template: a push type, a send type, the message content, a remark, a
 * status and the audit fields, each stored and returned unchanged by its getter and setter.
 * sendType is an Integer, so besides the two listed codes it can be null or any other number;
 * nothing here limits it.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;

/**
 * An SMS template.
 */
public class MsgTemplate implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Table name constant for other code.
     */
    public static final String TABLE = "cf_msg_template";

    private Integer id;

    private String pushType;

    /** 0 automatic, 1 timed */
    private Integer sendType;

    /**
     * The template text is held as given; no placeholder handling is done here.
     */
    private String content;

    private String remark;

    /**
     * No status codes are defined in this class; it is null until set.
     */
    private Integer status;

    /** epoch ms */
    private Long createdDate;

    /** epoch ms */
    private Long updatedDate;

    private String createdUser;

    private String updatedUser;

    /**
     * Creates an empty template with every field null, ready to be filled through the setters.
     */
    public MsgTemplate() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public Integer getSendType() {
        return sendType;
    }

    public void setSendType(Integer sendType) {
        this.sendType = sendType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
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
