/*
 * Holds one verification-code record as a Serializable bean, together with audit fields for who
 * and when. It follows the same pattern as the other po classes: a TABLE constant, a no-arg
 * constructor and plain accessors. Both mobilePhone and email are nullable, and nothing in the
 * class requires either one.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;

/**
 * A verification code sent by SMS.
 */
public class ValidateCodeLog implements Serializable {

    /**
     * Fixed serialization version; changing it breaks reading earlier serialized forms.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Table name kept in one public constant for SQL built against this record.
     */
    public static final String TABLE = "cf_validate_code_log";

    private Integer id;

    private String mobilePhone;

    private String email;

    /**
     * The code is a String, so leading zeros survive: "0123" stays four characters, where an
     * Integer would give 123.
     */
    private String code;

    /**
     * The order id is text and is not checked for format or uniqueness here.
     */
    private String orderId;

    private String orderMsg;

    private Integer receiveTunnel;

    /** 0 unused, 1 used, 2 expired, 3 send failed, 4 not received */
    private Integer codeStatus;

    /**
     * An Integer here, while SmsResult.smsTunnel is an SMSTunnelEnum, so copying a send result
     * into this record needs an explicit conversion between the two.
     */
    private Integer smsTunnel;

    /**
     * A separate field from codeStatus; setting one never changes the other.
     */
    private Integer status;

    private String remark;

    /** epoch ms */
    private Long createdDate;

    /** epoch ms */
    private Long updatedDate;

    private String createdUser;

    private String updatedUser;

    public ValidateCodeLog() {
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderMsg() {
        return orderMsg;
    }

    public void setOrderMsg(String orderMsg) {
        this.orderMsg = orderMsg;
    }

    public Integer getReceiveTunnel() {
        return receiveTunnel;
    }

    public void setReceiveTunnel(Integer receiveTunnel) {
        this.receiveTunnel = receiveTunnel;
    }

    public Integer getCodeStatus() {
        return codeStatus;
    }

    /**
     * Has no range check, so any Integer, including null or a value outside the documented codes,
     * is stored as given.
     */
    public void setCodeStatus(Integer codeStatus) {
        this.codeStatus = codeStatus;
    }

    public Integer getSmsTunnel() {
        return smsTunnel;
    }

    public void setSmsTunnel(Integer smsTunnel) {
        this.smsTunnel = smsTunnel;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Epoch milliseconds as a Long; unboxing a null value throws NullPointerException.
     */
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
