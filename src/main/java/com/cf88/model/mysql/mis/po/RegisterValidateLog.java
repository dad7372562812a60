/*
 * Holds one row of cf_register_validate_log plus three extra properties that are not columns: an
 * upper date bound for searches, an IP and dcfdTransfer. Every property is a nullable wrapper or
 * String with a plain getter and setter, so an unset value reads as null, and no field is checked
 * or derived from another. Instances are Serializable with a fixed serialVersionUID. The
 * no-argument constructor leaves everything for the setters to fill.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;

/**
 * A check of the identity given at registration.
 */
public class RegisterValidateLog implements Serializable {

    /**
     * Fixed at 1, so serialized instances stay readable after compatible changes such as adding a
     * field.
     */
    private static final long serialVersionUID = 1L;

    public static final String TABLE = "cf_register_validate_log";

    private Integer id;

    /** epoch ms */
    private Long createdDate;

    /** search filter (upper bound of createdDate), not a column */
    private Long endDate;

    private String loginName;

    private String mobilePhone;

    private String chineseName;

    /**
     * Stored as given; no format or checksum check is made on the number here.
     */
    private String idNumber;

    private String channel;

    private String creditTunnel2;

    /**
     * Integer rather than int, so null can mean not set. This class gives no meaning to particular
     * numbers, and the same holds for validateStatus3, registerStatus and registerType.
     */
    private Integer validateStatus2;

    private String creditTunnel3;

    private Integer validateStatus3;

    private String target;

    private Integer registerStatus;

    private Integer registerType;

    private String remark;

    /** client IP, not a column */
    private String ip;

    /** not a column */
    private String dcfdTransfer;

    /**
     * Creates an empty record with every field null, so an object built for a search holds only
     * the values the caller sets.
     */
    public RegisterValidateLog() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Long createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * Same epoch-ms unit as createdDate, so the two compare directly; nothing here checks that it
     * lies after any other date.
     */
    public Long getEndDate() {
        return endDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getChineseName() {
        return chineseName;
    }

    public void setChineseName(String chineseName) {
        this.chineseName = chineseName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getCreditTunnel2() {
        return creditTunnel2;
    }

    public void setCreditTunnel2(String creditTunnel2) {
        this.creditTunnel2 = creditTunnel2;
    }

    public Integer getValidateStatus2() {
        return validateStatus2;
    }

    public void setValidateStatus2(Integer validateStatus2) {
        this.validateStatus2 = validateStatus2;
    }

    public String getCreditTunnel3() {
        return creditTunnel3;
    }

    public void setCreditTunnel3(String creditTunnel3) {
        this.creditTunnel3 = creditTunnel3;
    }

    public Integer getValidateStatus3() {
        return validateStatus3;
    }

    public void setValidateStatus3(Integer validateStatus3) {
        this.validateStatus3 = validateStatus3;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public Integer getRegisterStatus() {
        return registerStatus;
    }

    public void setRegisterStatus(Integer registerStatus) {
        this.registerStatus = registerStatus;
    }

    public Integer getRegisterType() {
        return registerType;
    }

    public void setRegisterType(Integer registerType) {
        this.registerType = registerType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Returns the address as set; no format check is made, and it may be null.
     */
    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDcfdTransfer() {
        return dcfdTransfer;
    }

    public void setDcfdTransfer(String dcfdTransfer) {
        this.dcfdTransfer = dcfdTransfer;
    }
}
