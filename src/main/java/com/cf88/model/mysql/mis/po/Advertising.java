/*
 * A plain serializable bean for one advertisement row in the table named by TABLE, with getter and
 * setter pairs and no validation. The targeting fields (platform, accountType, isActive,
 * userLevel, aboutType) are held as text, and the displayed content sits in adverInfo as JSON, so
 * readers must parse both. All times are epoch milliseconds in boxed Longs, so an unset time is
 * null rather than 0.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;

/**
 * An advertisement shown in the apps and sites.
 */
public class Advertising implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Public and static, so the table can be named without an instance.
     */
    public static final String TABLE = "cf_advertising";

    private Integer id;

    private String name;

    /** ad position */
    private Integer position;

    private Integer type;

    /** terminal types, e.g. IOS */
    private String platform;

    /** user types: demo, real, guest */
    private String accountType;

    /** activation types */
    private String isActive;

    /**
     * Held as text rather than a UserLevel, so it is not checked against UserLevel ids or codes
     * here.
     */
    private String userLevel;

    /** link type */
    private String aboutType;

    /** epoch ms */
    private Long startTime;

    /** epoch ms */
    private Long endTime;

    private String operator;

    /** JSON text: linkUrl, content, imgUrl, title, sort */
    private String adverInfo;

    /** 1 live, 0 deleted */
    private Integer status;

    /** epoch ms */
    private Long ctime;

    /** epoch ms */
    private Long mtime;

    /**
     * The no-argument constructor lets frameworks create the bean and fill it through the setters.
     */
    public Advertising() {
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

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getIsActive() {
        return isActive;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public String getAboutType() {
        return aboutType;
    }

    public void setAboutType(String aboutType) {
        this.aboutType = aboutType;
    }

    /**
     * Returns null when unset, because the field is a boxed Long; check both bounds for null
     * before comparing them with a time in ms.
     */
    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    /**
     * Nothing checks that endTime is after startTime; for example startTime 2000 with endTime 1000
     * is stored as given.
     */
    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getAdverInfo() {
        return adverInfo;
    }

    /**
     * Stores the JSON text as given, without parsing, so a malformed value shows up only where it
     * is read.
     */
    public void setAdverInfo(String adverInfo) {
        this.adverInfo = adverInfo;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * With 0 meaning deleted, a deleted ad's row stays in the table, so status is what separates
     * live ads from deleted ones.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getCtime() {
        return ctime;
    }

    public void setCtime(Long ctime) {
        this.ctime = ctime;
    }

    public Long getMtime() {
        return mtime;
    }

    public void setMtime(Long mtime) {
        this.mtime = mtime;
    }
}
