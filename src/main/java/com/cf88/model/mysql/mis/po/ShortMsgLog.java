/*
 * Records one SMS sent to one phone as a serializable bean with plain getters and setters. The
 * empty constructor leaves every field null. The three-argument constructor fills only
 * mobilePhone, code and receiveTunnel. Two of those, code and receiveTunnel, are marked as not
 * columns, so they travel with the object but are not part of the stored row. sendTime and
 * createdDate are epoch milliseconds.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;

/**
 * One SMS to one phone.
 */
public class ShortMsgLog implements Serializable {

    /**
     * Java serialization checks this value on read; change it along with any incompatible change
     * to the fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Table name as a public constant, readable without an instance.
     */
    public static final String TABLE = "cf_short_msg_log";

    private Integer id;

    /**
     * Kept as text, so leading zeros or a country prefix stay as entered.
     */
    private String mobilePhone;

    /** verification code, not a column */
    private String code;

    /** not a column */
    private Integer receiveTunnel;

    private String loginName;

    private Integer userType;

    /**
     * A String here, so a comma list or a single level fits; nothing splits it.
     */
    private String userLevel;

    private String content;

    /**
     * pushType is a String while sendType is an Integer, so the two can't share a mapping.
     */
    private String pushType;

    private Integer sendType;

    private String ruleName;

    private Long templateId;

    /** 0 pending, 1 sent, 2 failed */
    private Integer sendStatus;

    /** epoch ms */
    private Long sendTime;

    /**
     * smsTunnel is a column, unlike receiveTunnel; the two are separate Integer tunnel fields and
     * nothing here copies one into the other.
     */
    private Integer smsTunnel;

    /**
     * jobMsg and jobID are free strings with no format checked here.
     */
    private String jobMsg;

    private String jobID;

    /** epoch ms */
    private Long createdDate;

    public ShortMsgLog() {
    }

    /**
     * Fills three fields only; every stored column, sendStatus and createdDate included, stays
     * null until set.
     */
    public ShortMsgLog(String mobilePhone, String code, Integer receiveTunnel) {
        this.mobilePhone = mobilePhone;
        this.code = code;
        this.receiveTunnel = receiveTunnel;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getReceiveTunnel() {
        return receiveTunnel;
    }

    public void setReceiveTunnel(Integer receiveTunnel) {
        this.receiveTunnel = receiveTunnel;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public Integer getSendStatus() {
        return sendStatus;
    }

    /**
     * Any Integer or null is stored; nothing here limits it to 0, 1 or 2.
     */
    public void setSendStatus(Integer sendStatus) {
        this.sendStatus = sendStatus;
    }

    public Long getSendTime() {
        return sendTime;
    }

    public void setSendTime(Long sendTime) {
        this.sendTime = sendTime;
    }

    public Integer getSmsTunnel() {
        return smsTunnel;
    }

    public void setSmsTunnel(Integer smsTunnel) {
        this.smsTunnel = smsTunnel;
    }

    public String getJobMsg() {
        return jobMsg;
    }

    public void setJobMsg(String jobMsg) {
        this.jobMsg = jobMsg;
    }

    public String getJobID() {
        return jobID;
    }

    public void setJobID(String jobID) {
        this.jobID = jobID;
    }

    public Long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Long createdDate) {
        this.createdDate = createdDate;
    }
}
