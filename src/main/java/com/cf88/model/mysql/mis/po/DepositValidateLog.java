/*
 * Carries one row of the cf_deposit_validate_log table as a plain bean, plus an endDate that is
 * only a search bound. Each property has a matching getter and setter that store and return the
 * value unchanged, with no checks and no derived fields. The no-argument constructor leaves every
 * field null, so callers fill it through the setters. It is Serializable, and every instance field
 * is a String or a nullable wrapper, so an unset value reads as null.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;

/**
 * A deposit validation reported by the client.
 */
public class DepositValidateLog implements Serializable {

    /**
     * Fixed at 1, so serialized instances stay readable after compatible changes such as adding a
     * field; changing a field's type would still break reading older data.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Public so other code can name the table without repeating the literal; nothing in this class
     * reads it.
     */
    public static final String TABLE = "cf_deposit_validate_log";

    private Integer id;

    private String loginName;

    private String mobilePhone;

    private String chineseName;

    private String bankName;

    private String target;

    private String validateResult;

    private String validateMethod;

    private String interceptStatus;

    /** epoch ms */
    private Long createdDate;

    /** search filter (upper bound of createdDate), not a column */
    private Long endDate;

    public DepositValidateLog() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getValidateResult() {
        return validateResult;
    }

    public void setValidateResult(String validateResult) {
        this.validateResult = validateResult;
    }

    public String getValidateMethod() {
        return validateMethod;
    }

    public void setValidateMethod(String validateMethod) {
        this.validateMethod = validateMethod;
    }

    public String getInterceptStatus() {
        return interceptStatus;
    }

    public void setInterceptStatus(String interceptStatus) {
        this.interceptStatus = interceptStatus;
    }

    public Long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Long createdDate) {
        this.createdDate = createdDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }
}
