/*
 * Carries one registration's tracking record and also serves as a search form. The stored fields
 * describe where the visitor came from (href, referrer, ip, the utm_ values, user agent) and the
 * account that followed. The fields marked not a column carry date ranges and include/exclude
 * lists for queries. ins and insArr, like notIn and notInArr, are set separately, so nothing here
 * splits the comma text into the array.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;
import java.text.SimpleDateFormat;

/**
 * Tracking of a registration: where the visitor came from and what became of the account.
 */
public class Tracker implements Serializable {

    /**
     * Serialization version; change it with any incompatible change to the stored fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Table name as a public constant.
     */
    public static final String TABLE = "cf_tracker";

    /** Format of createdDate and activatedDate. Not a column, and left out of serialized forms. */
    public transient SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Long here, while most other record classes in this package use an Integer id.
     */
    private Long id;

    /**
     * loginname, relatedAccount and userName are three separate strings; nothing here links them.
     */
    private String loginname;

    private String relatedAccount;

    private String userName;

    private String uniques;

    /**
     * Kept as given text with no checks.
     */
    private String hostname;

    /** "yyyy-MM-dd HH:mm:ss" */
    private String createdDate;

    /** "yyyy-MM-dd HH:mm:ss" */
    private String activatedDate;

    /**
     * href and referrer are stored as raw text, unparsed, so query strings stay inside them.
     */
    private String href;

    private String referrer;

    /** 0 mobile, 1 site, other back office */
    private Integer channel;

    /**
     * ip and ipAddress are separate strings, and setting one leaves the other unchanged.
     */
    private String ip;

    private String ipAddress;

    /**
     * phone, idCard and email are plain strings with no format check.
     */
    private String phone;

    private String idCard;

    private String email;

    /**
     * The underscore names carry into the accessors (getUtm_source and so on), so any mapping by
     * property name must use these exact names.
     */
    private String utm_source;

    private String utm_medium;

    private String utm_campaign;

    private String utm_content;

    private String utm_term;

    /** CFD or IST */
    private String category;

    /** demo or real */
    private String userType;

    private String userLevel;

    /**
     * Held as text, so an age or a birthday is never computed or checked here.
     */
    private String userAge;

    private String gender;

    private String birthday;

    /**
     * Full user-agent text, stored unparsed.
     */
    private String userAgent;

    /** 1 demo to real, 2 real to demo, 3 from the customer table */
    private int dataType;

    /**
     * Free text with no values defined in this class.
     */
    private String paySwitchFlowTagCode;

    /** 1 for an agent (AGT) customer */
    private Integer agent;

    /** activation time, epoch ms, filled by queries; not a column */
    private Long activeTime;

    /** search filter, not a column */
    private String startDate;

    /** search filter, not a column */
    private String endDate;

    /** search filter, not a column */
    private String activatedstartDate;

    /** search filter, not a column */
    private String activatedendDate;

    /** search filter, comma list; not a column */
    private String ins;

    /** not a column */
    private String[] insArr;

    /** search filter, comma list; not a column */
    private String notIn;

    /** not a column */
    private String[] notInArr;

    /**
     * Only this construction path runs the simpleDateFormat initializer; a deserialized copy has
     * that transient field set to null. dataType starts at 0, which matches none of its listed
     * codes.
     */
    public Tracker() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLoginname() {
        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public String getRelatedAccount() {
        return relatedAccount;
    }

    public void setRelatedAccount(String relatedAccount) {
        this.relatedAccount = relatedAccount;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUniques() {
        return uniques;
    }

    public void setUniques(String uniques) {
        this.uniques = uniques;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getActivatedDate() {
        return activatedDate;
    }

    public void setActivatedDate(String activatedDate) {
        this.activatedDate = activatedDate;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public Integer getChannel() {
        return channel;
    }

    public void setChannel(Integer channel) {
        this.channel = channel;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUtm_source() {
        return utm_source;
    }

    public void setUtm_source(String utm_source) {
        this.utm_source = utm_source;
    }

    public String getUtm_medium() {
        return utm_medium;
    }

    public void setUtm_medium(String utm_medium) {
        this.utm_medium = utm_medium;
    }

    public String getUtm_campaign() {
        return utm_campaign;
    }

    public void setUtm_campaign(String utm_campaign) {
        this.utm_campaign = utm_campaign;
    }

    public String getUtm_content() {
        return utm_content;
    }

    public void setUtm_content(String utm_content) {
        this.utm_content = utm_content;
    }

    public String getUtm_term() {
        return utm_term;
    }

    public void setUtm_term(String utm_term) {
        this.utm_term = utm_term;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public String getUserAge() {
        return userAge;
    }

    public void setUserAge(String userAge) {
        this.userAge = userAge;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public int getDataType() {
        return dataType;
    }

    /**
     * Any int is accepted; only 1, 2 and 3 have listed meanings.
     */
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getPaySwitchFlowTagCode() {
        return paySwitchFlowTagCode;
    }

    public void setPaySwitchFlowTagCode(String paySwitchFlowTagCode) {
        this.paySwitchFlowTagCode = paySwitchFlowTagCode;
    }

    public Integer getAgent() {
        return agent;
    }

    /**
     * Any Integer or null is stored; only 1 has a meaning given.
     */
    public void setAgent(Integer agent) {
        this.agent = agent;
    }

    public Long getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(Long activeTime) {
        this.activeTime = activeTime;
    }

    public String getStartDate() {
        return startDate;
    }

    /**
     * The filter text is kept as given and its date format is not checked here; endDate and the
     * activated pair work the same way.
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getActivatedstartDate() {
        return activatedstartDate;
    }

    public void setActivatedstartDate(String activatedstartDate) {
        this.activatedstartDate = activatedstartDate;
    }

    public String getActivatedendDate() {
        return activatedendDate;
    }

    public void setActivatedendDate(String activatedendDate) {
        this.activatedendDate = activatedendDate;
    }

    public String getIns() {
        return ins;
    }

    /**
     * Setting the comma text does not fill insArr, so set both when both are read.
     */
    public void setIns(String ins) {
        this.ins = ins;
    }

    /**
     * Returns the stored array itself, so changes to its elements change this object.
     */
    public String[] getInsArr() {
        return insArr;
    }

    /**
     * Keeps the caller's array reference, so later edits to that array show up here.
     */
    public void setInsArr(String[] insArr) {
        this.insArr = insArr;
    }

    public String getNotIn() {
        return notIn;
    }

    /**
     * Setting notIn does not fill notInArr, and notInArr is likewise the caller's own array.
     */
    public void setNotIn(String notIn) {
        this.notIn = notIn;
    }

    public String[] getNotInArr() {
        return notInArr;
    }

    public void setNotInArr(String[] notInArr) {
        this.notInArr = notInArr;
    }
}
