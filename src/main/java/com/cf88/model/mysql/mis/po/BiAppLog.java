/*
 * A plain serializable bean for one app event row copied from the BI view, with getter and setter
 * pairs only. synId points back to the source row in the view, and mtime picks which of the twelve
 * monthly tables the row goes to. mtime is the month of operationTime, so an event in March gets
 * mtime 3 and goes to cf_bi_applog_0003. Every other field is boxed or text and copied as
 * delivered, so null stands for a value the view did not supply.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;

/**
 * An app event log copied from the BI view v_app_log_cf. The rows are stored in the monthly tables
 * cf_bi_applog_0001 to cf_bi_applog_0012, which have the columns of this class.
 */
public class BiAppLog implements Serializable {

    /**
     * Fixed at 1L, so serialized copies still read after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The monthly table for a row is picked from mtime, so this constant does not name where the
     * copied rows are kept.
     */
    public static final String TABLE = "cf_bi_app_log";

    /**
     * A Long, so ids above Integer.MAX_VALUE (2147483647) fit, unlike the Integer ids of the other
     * beans.
     */
    private Long id;

    /** id of the row in the BI view v_app_log_cf */
    private Long synId;

    /**
     * Text as copied; nothing checks its format.
     */
    private String serverIP;

    /** epoch ms */
    private Long serverTimestampGMT8;

    private Integer logType;

    private String deviceId;

    private String deviceType;

    /** 1 guest, 2 demo, 3 real */
    private Integer userType;

    private String platformType;

    private String platformName;

    /**
     * Held as text, separate from the numeric userType.
     */
    private String accountType;

    /**
     * A boxed Long, so a row without an account keeps null here rather than 0.
     */
    private Long account;

    private String channel;

    private Integer businessPlatform;

    private String carrier;

    private String model;

    private String platformVersion;

    private String deviceResolution;

    private String netStatus;

    private String idfa;

    /**
     * eventCategory, eventAction, eventLabel and eventValue are all text, including eventValue, so
     * a numeric value must be parsed by whoever reads it.
     */
    private String eventCategory;

    private String eventAction;

    private String eventLabel;

    private String eventValue;

    private String userIp;

    /** epoch ms */
    private Long operationTime;

    private String url;

    /**
     * Byte counts are kept as text, as copied; compare or sum them only after parsing.
     */
    private String bodyBytesSent;

    private String bytesSent;

    private String browser;

    /** epoch ms */
    private Long ctime;

    /** month of operationTime, 1 to 12; picks the table cf_bi_applog_00MM */
    private long mtime;

    /**
     * The no-argument constructor lets frameworks create the bean and fill it through the setters.
     */
    public BiAppLog() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Ties the copy to its source row in v_app_log_cf, so a row copied twice has an equal synId.
     */
    public Long getSynId() {
        return synId;
    }

    public void setSynId(Long synId) {
        this.synId = synId;
    }

    public String getServerIP() {
        return serverIP;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    /**
     * Epoch ms like the other times, kept separate from operationTime and ctime.
     */
    public Long getServerTimestampGMT8() {
        return serverTimestampGMT8;
    }

    public void setServerTimestampGMT8(Long serverTimestampGMT8) {
        this.serverTimestampGMT8 = serverTimestampGMT8;
    }

    public Integer getLogType() {
        return logType;
    }

    public void setLogType(Integer logType) {
        this.logType = logType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public String getPlatformType() {
        return platformType;
    }

    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public Long getAccount() {
        return account;
    }

    public void setAccount(Long account) {
        this.account = account;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public Integer getBusinessPlatform() {
        return businessPlatform;
    }

    public void setBusinessPlatform(Integer businessPlatform) {
        this.businessPlatform = businessPlatform;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getPlatformVersion() {
        return platformVersion;
    }

    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }

    public String getDeviceResolution() {
        return deviceResolution;
    }

    public void setDeviceResolution(String deviceResolution) {
        this.deviceResolution = deviceResolution;
    }

    public String getNetStatus() {
        return netStatus;
    }

    public void setNetStatus(String netStatus) {
        this.netStatus = netStatus;
    }

    public String getIdfa() {
        return idfa;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public String getEventCategory() {
        return eventCategory;
    }

    public void setEventCategory(String eventCategory) {
        this.eventCategory = eventCategory;
    }

    public String getEventAction() {
        return eventAction;
    }

    public void setEventAction(String eventAction) {
        this.eventAction = eventAction;
    }

    public String getEventLabel() {
        return eventLabel;
    }

    public void setEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
    }

    public String getEventValue() {
        return eventValue;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    public String getUserIp() {
        return userIp;
    }

    public void setUserIp(String userIp) {
        this.userIp = userIp;
    }

    /**
     * mtime is derived from this time; for example, an operationTime in December gives mtime 12
     * and table cf_bi_applog_0012.
     */
    public Long getOperationTime() {
        return operationTime;
    }

    public void setOperationTime(Long operationTime) {
        this.operationTime = operationTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBodyBytesSent() {
        return bodyBytesSent;
    }

    public void setBodyBytesSent(String bodyBytesSent) {
        this.bodyBytesSent = bodyBytesSent;
    }

    public String getBytesSent() {
        return bytesSent;
    }

    public void setBytesSent(String bytesSent) {
        this.bytesSent = bytesSent;
    }

    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    /**
     * Epoch ms, kept apart from operationTime, which is the time that drives mtime.
     */
    public Long getCtime() {
        return ctime;
    }

    public void setCtime(Long ctime) {
        this.ctime = ctime;
    }

    /**
     * A primitive long, so an unset mtime reads as 0 rather than null. 0 is outside the range 1 to
     * 12, so no table from cf_bi_applog_0001 to cf_bi_applog_0012 matches it. The value must
     * therefore be set before the row is stored.
     */
    public long getMtime() {
        return mtime;
    }

    /**
     * Accepts any long; keeping it within 1 to 12 and matching the month of operationTime is up to
     * the caller, as this setter checks neither.
     */
    public void setMtime(long mtime) {
        this.mtime = mtime;
    }
}
