/*
 * Holds one rebate payout row as a serializable bean, and isApproval tells the working copy from
 * its approval copy. The three amounts (amount, correctionAmount, finalAmount) are set
 * independently, and nothing here derives finalAmount from the other two, so the caller must keep
 * them consistent. Date search bounds come in two forms: Date fields, and Long unix-second fields
 * that differ from Date.getTime() by a factor of 1000.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;
import java.util.Date;

/**
 * A rebate amount to be paid to a customer, with its approval state.
 */
public class CustomerDepositDetails implements Serializable {

    /**
     * Fixed at 1 so earlier serialized rows stay readable; the search-only fields are not
     * transient and are serialized with the object.
     */
    private static final long serialVersionUID = 1L;

    public static final String TABLE = "cf_customer_deposit_details";

    private Integer id;

    /**
     * An Integer code whose meaning this class does not fix; it may be null.
     */
    private Integer dataType;

    /** 0 working row, 1 approval copy */
    private Integer isApproval;

    /**
     * An Integer status code; the class puts no range on it, and it may be null.
     */
    private Integer status;

    private String loginName;

    private String mobile;

    private String name;

    /**
     * Held as text, separate from status; nothing here relates the two.
     */
    private String acountStatus;

    private Double amount;

    private Double correctionAmount;

    /**
     * Stored only as set: if amount is 100.0 and correctionAmount is -20.0, this class still
     * leaves finalAmount null until setFinalAmount is called.
     */
    private Double finalAmount;

    /**
     * A Date counted in milliseconds, while the matching filter createdDateu is in seconds, so a
     * Date whose getTime() is 86400000 corresponds to 86400.
     */
    private Date createdDate;

    /** search filter, not a column */
    private Date endDate;

    /** search filter in unix seconds, not a column */
    private Long createdDateu;

    /** search filter in unix seconds, not a column */
    private Long endDateu;

    private Date updatedDate;

    private String updatedUser;

    private String approvalUser;

    /**
     * Null until set; nothing here sets it when isApproval changes.
     */
    private Date approvedDate;

    /**
     * Plain text with no format check here.
     */
    private String approvalNo;

    private String comment;

    /**
     * Every field is a wrapper, String or Date, so a new instance has all of them null.
     */
    public CustomerDepositDetails() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getDataType() {
        return dataType;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public Integer getIsApproval() {
        return isApproval;
    }

    public void setIsApproval(Integer isApproval) {
        this.isApproval = isApproval;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAcountStatus() {
        return acountStatus;
    }

    public void setAcountStatus(String acountStatus) {
        this.acountStatus = acountStatus;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getCorrectionAmount() {
        return correctionAmount;
    }

    public void setCorrectionAmount(Double correctionAmount) {
        this.correctionAmount = correctionAmount;
    }

    public Double getFinalAmount() {
        return finalAmount;
    }

    public void setFinalAmount(Double finalAmount) {
        this.finalAmount = finalAmount;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Unix seconds, so to compare it with getCreatedDate(), divide that Date's getTime() by 1000
     * first.
     */
    public Long getCreatedDateu() {
        return createdDateu;
    }

    public void setCreatedDateu(Long createdDateu) {
        this.createdDateu = createdDateu;
    }

    public Long getEndDateu() {
        return endDateu;
    }

    public void setEndDateu(Long endDateu) {
        this.endDateu = endDateu;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getUpdatedUser() {
        return updatedUser;
    }

    public void setUpdatedUser(String updatedUser) {
        this.updatedUser = updatedUser;
    }

    public String getApprovalUser() {
        return approvalUser;
    }

    public void setApprovalUser(String approvalUser) {
        this.approvalUser = approvalUser;
    }

    public Date getApprovedDate() {
        return approvedDate;
    }

    public void setApprovedDate(Date approvedDate) {
        this.approvedDate = approvedDate;
    }

    public String getApprovalNo() {
        return approvalNo;
    }

    public void setApprovalNo(String approvalNo) {
        this.approvalNo = approvalNo;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
