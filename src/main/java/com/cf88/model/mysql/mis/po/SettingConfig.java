/*
 * Carries the settings row of cf_setting_config: JSON texts for operations data and lottery
 * values, a host name, a key, four cfd-prefixed values, SMS rule text and four SMS rate-limit
 * numbers. The String and Integer fields start as null. The four limits are primitives that start
 * at 0 and can never be null, so an unset limit reads as 0. Getters and setters store and return
 * values without checks.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;

/**
 * Settings of the admin site; the single row has id 1.
 */
public class SettingConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TABLE = "cf_setting_config";

    /**
     * Expected to be 1 for the single settings row, but the setter accepts any value.
     */
    private Integer id;

    /** JSON text: discounts, points */
    private String operationsData;

    /** JSON text: regAwardMoney, incomeMoney, awardImgUrl */
    private String appLottery;

    private String hostName;

    /** AES key */
    private String qrcode;

    private String cfdClientid;

    private String cfdTourl;

    private String cfdKey;

    private String cfdDomain;

    /**
     * Held as free text beside the numeric limits below; nothing here keeps the text in step with
     * them.
     */
    private String smsRuleInfo;

    /** SMS sends per phone and day */
    private long mobileLimitTime;

    /** SMS sends per IP and period */
    private long ipLimitTime;

    /** length of the IP period in seconds */
    private long ipPerLimitSecond;

    /** seconds between two sends to one phone */
    private int second;

    public SettingConfig() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getOperationsData() {
        return operationsData;
    }

    public void setOperationsData(String operationsData) {
        this.operationsData = operationsData;
    }

    public String getAppLottery() {
        return appLottery;
    }

    public void setAppLottery(String appLottery) {
        this.appLottery = appLottery;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getCfdClientid() {
        return cfdClientid;
    }

    public void setCfdClientid(String cfdClientid) {
        this.cfdClientid = cfdClientid;
    }

    public String getCfdTourl() {
        return cfdTourl;
    }

    public void setCfdTourl(String cfdTourl) {
        this.cfdTourl = cfdTourl;
    }

    public String getCfdKey() {
        return cfdKey;
    }

    public void setCfdKey(String cfdKey) {
        this.cfdKey = cfdKey;
    }

    public String getCfdDomain() {
        return cfdDomain;
    }

    public void setCfdDomain(String cfdDomain) {
        this.cfdDomain = cfdDomain;
    }

    public String getSmsRuleInfo() {
        return smsRuleInfo;
    }

    public void setSmsRuleInfo(String smsRuleInfo) {
        this.smsRuleInfo = smsRuleInfo;
    }

    /**
     * Returns 0 when never set, since the field is a long primitive.
     */
    public long getMobileLimitTime() {
        return mobileLimitTime;
    }

    public void setMobileLimitTime(long mobileLimitTime) {
        this.mobileLimitTime = mobileLimitTime;
    }

    /**
     * Read together with ipPerLimitSecond: for example, 5 and 60 mean five sends per IP in each
     * 60-second period.
     */
    public long getIpLimitTime() {
        return ipLimitTime;
    }

    public void setIpLimitTime(long ipLimitTime) {
        this.ipLimitTime = ipLimitTime;
    }

    public long getIpPerLimitSecond() {
        return ipPerLimitSecond;
    }

    public void setIpPerLimitSecond(long ipPerLimitSecond) {
        this.ipPerLimitSecond = ipPerLimitSecond;
    }

    /**
     * An int, where the other limits are long; a value of 30 means one phone waits 30 seconds
     * between sends.
     */
    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }
}
