/*
 * Holds one SMS send order as a serializable bean. Every field is private, with a getter and
 * setter that store or return the value unchanged. Times are epoch-millisecond Long values.
 * sendTimeView keeps the form's text of the send time apart from sendTime, and nothing here
 * converts one into the other, so the two can differ until another part of the code brings them
 * into line. No field is checked or given a default here, and the TABLE constant gives the table
 * name as plain text.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;

/**
 * An SMS send order: sent by rule or at a set time.
 */
public class ShortMsg implements Serializable {

    /**
     * Java serialization compares this value when reading, so an incompatible change to the field
     * set should come with a new value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Public and static, so code can name the table without an instance of the class.
     */
    public static final String TABLE = "cf_short_msg";

    /**
     * Boxed, so it can be null, as it is right after the no-argument constructor.
     */
    private Integer id;

    /** 0 by rule, 1 timed */
    private Integer msgType;

    /** epoch ms */
    private Long sendTime;

    /** "yyyy-MM-dd HH点" from the form, not a column */
    private String sendTimeView;

    /**
     * First of three separate Integer status fields, with status and msgStatus. This class defines
     * none of their codes, so keep the three apart when mapping them.
     */
    private Integer sendStatus;

    private Integer status;

    private Integer msgStatus;

    private Integer userType;

    /** JSON text */
    private String ruleInfo;

    private String ruleName;

    /** comma list */
    private String userLevel;

    /**
     * Boxed Integer, so null and 0 are different states.
     */
    private Integer sendCount;

    /**
     * Long, while id here is Integer, so the two need different parsing.
     */
    private Long templateId;

    /** epoch ms */
    private Long startTime;

    /** epoch ms */
    private Long endTime;

    /** ";"-separated */
    private String phones;

    /** epoch ms */
    private Long createdDate;

    /** epoch ms */
    private Long updatedDate;

    /**
     * createdUser and updatedUser are free text with no link to the timestamps, so each pair must
     * be set together.
     */
    private String createdUser;

    private String updatedUser;

    /**
     * Leaves every field null, msgType and all timestamps included.
     */
    public ShortMsg() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public Long getSendTime() {
        return sendTime;
    }

    /**
     * Takes epoch milliseconds and does not touch sendTimeView, so set both when the stored time
     * and the form text must agree.
     */
    public void setSendTime(Long sendTime) {
        this.sendTime = sendTime;
    }

    public String getSendTimeView() {
        return sendTimeView;
    }

    public void setSendTimeView(String sendTimeView) {
        this.sendTimeView = sendTimeView;
    }

    public Integer getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(Integer sendStatus) {
        this.sendStatus = sendStatus;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(Integer msgStatus) {
        this.msgStatus = msgStatus;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public String getRuleInfo() {
        return ruleInfo;
    }

    /**
     * The JSON text is stored unparsed, so malformed JSON is not caught here.
     */
    public void setRuleInfo(String ruleInfo) {
        this.ruleInfo = ruleInfo;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public String getUserLevel() {
        return userLevel;
    }

    /**
     * The comma list is kept as one string; splitting and trimming are left to whoever reads it.
     */
    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public Integer getSendCount() {
        return sendCount;
    }

    public void setSendCount(Integer sendCount) {
        this.sendCount = sendCount;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public String getPhones() {
        return phones;
    }

    /**
     * Stored as given, so "a;b" stays one string and an empty string or null is kept as is.
     */
    public void setPhones(String phones) {
        this.phones = phones;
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
