/*
 * Carries either one client-recommend activity or a proposal against it in a single bean, and
 * isproposal tells which one the row is. The proposal fields (number, type, status, user, date)
 * and the activity fields (status, name, dates, amounts) share the object, and nothing here
 * enforces which of them are filled for each kind. Several status values are held as strings while
 * isproposal and activeType are Integers, so comparisons must match the type, as in
 * "1".equals(getProposalStatus()) but Integer.valueOf(1).equals(getIsproposal()). The view-only
 * date filters and the products list travel with the object for searching and display.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A client-recommend (trade rebate) activity, or a proposal to create or change one.
 */
public class ClientRecommend implements Serializable {

    /**
     * Fixed at 1 so earlier serialized instances stay readable; the non-column fields such as the
     * products list are not transient, so they are serialized too.
     */
    private static final long serialVersionUID = 1L;

    public static final String TABLE = "cf_client_recommend";

    private Integer id;

    private String proposalNo;

    /** "0" new, "1" edit */
    private String proposalType;

    /** "0" pending, "1" approved */
    private String proposalStatus;

    private String proposalUser;

    /**
     * Returned and stored as the same mutable Date reference, so changing the Date a caller gets
     * back also changes this object; the same holds for every Date field here.
     */
    private Date proposalDate;

    /** 0 activity, 1 proposal */
    private Integer isproposal;

    /** DRAFT, PENDING, DISABLE, END */
    private String activeStatus;

    /** status the activity takes when the proposal is applied; "-1" none */
    private String newStatus;

    /**
     * Held as text, unlike the Integer id; nothing here relates the two.
     */
    private String activeId;

    private String activeName;

    /** 0 trade, 1 gift */
    private Integer activeType;

    /**
     * Nothing here checks that beginDate is not after endDate.
     */
    private Date beginDate;

    private Date endDate;

    /** search filter, not a column */
    private Date beginDateByView;

    /** search filter, not a column */
    private Date endDateByView;

    /** days the activity stays valid after endDate */
    private Integer expDay;

    /** start of the validity: "register" or the activation */
    private String expDate;

    /** minimum deposit */
    private Integer lowAmount;

    /**
     * A Double while lowAmount is an Integer, so comparing the two needs a conversion such as
     * getLowAmount().doubleValue(); either may be null.
     */
    private Double highAmount;

    /**
     * Nothing in this class sums anything into this value; it is stored as set.
     */
    private Double sumHighAmount;

    private String createUser;

    private Date createDate;

    private String updateUser;

    private Date updateDate;

    /**
     * Left null until set; nothing here ties it or approvalDate to proposalStatus.
     */
    private String approvalUser;

    private Date approvalDate;

    /**
     * Set independently of activeStatus; the class does not update one when the other changes.
     */
    private Date disableDate;

    /** products of the activity, not a column */
    private List<Product> products;

    /**
     * Leaves every field null, because all of them are reference types, so each getter returns
     * null until its setter runs.
     */
    public ClientRecommend() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getProposalNo() {
        return proposalNo;
    }

    public void setProposalNo(String proposalNo) {
        this.proposalNo = proposalNo;
    }

    public String getProposalType() {
        return proposalType;
    }

    public void setProposalType(String proposalType) {
        this.proposalType = proposalType;
    }

    public String getProposalStatus() {
        return proposalStatus;
    }

    public void setProposalStatus(String proposalStatus) {
        this.proposalStatus = proposalStatus;
    }

    public String getProposalUser() {
        return proposalUser;
    }

    public void setProposalUser(String proposalUser) {
        this.proposalUser = proposalUser;
    }

    public Date getProposalDate() {
        return proposalDate;
    }

    public void setProposalDate(Date proposalDate) {
        this.proposalDate = proposalDate;
    }

    /**
     * Returns the Integer, which may be null; unboxing it into an int without a check throws
     * NullPointerException.
     */
    public Integer getIsproposal() {
        return isproposal;
    }

    public void setIsproposal(Integer isproposal) {
        this.isproposal = isproposal;
    }

    public String getActiveStatus() {
        return activeStatus;
    }

    public void setActiveStatus(String activeStatus) {
        this.activeStatus = activeStatus;
    }

    /**
     * Test for the "-1" value with "-1".equals(getNewStatus()); the value is a String, so == on it
     * tests identity, not content.
     */
    public String getNewStatus() {
        return newStatus;
    }

    public void setNewStatus(String newStatus) {
        this.newStatus = newStatus;
    }

    public String getActiveId() {
        return activeId;
    }

    public void setActiveId(String activeId) {
        this.activeId = activeId;
    }

    public String getActiveName() {
        return activeName;
    }

    public void setActiveName(String activeName) {
        this.activeName = activeName;
    }

    public Integer getActiveType() {
        return activeType;
    }

    public void setActiveType(Integer activeType) {
        this.activeType = activeType;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getBeginDateByView() {
        return beginDateByView;
    }

    public void setBeginDateByView(Date beginDateByView) {
        this.beginDateByView = beginDateByView;
    }

    public Date getEndDateByView() {
        return endDateByView;
    }

    public void setEndDateByView(Date endDateByView) {
        this.endDateByView = endDateByView;
    }

    public Integer getExpDay() {
        return expDay;
    }

    public void setExpDay(Integer expDay) {
        this.expDay = expDay;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public Integer getLowAmount() {
        return lowAmount;
    }

    public void setLowAmount(Integer lowAmount) {
        this.lowAmount = lowAmount;
    }

    public Double getHighAmount() {
        return highAmount;
    }

    public void setHighAmount(Double highAmount) {
        this.highAmount = highAmount;
    }

    public Double getSumHighAmount() {
        return sumHighAmount;
    }

    public void setSumHighAmount(Double sumHighAmount) {
        this.sumHighAmount = sumHighAmount;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public String getApprovalUser() {
        return approvalUser;
    }

    public void setApprovalUser(String approvalUser) {
        this.approvalUser = approvalUser;
    }

    public Date getApprovalDate() {
        return approvalDate;
    }

    public void setApprovalDate(Date approvalDate) {
        this.approvalDate = approvalDate;
    }

    public Date getDisableDate() {
        return disableDate;
    }

    public void setDisableDate(Date disableDate) {
        this.disableDate = disableDate;
    }

    /**
     * Returns the list held by this object, not a copy, so adding to it changes the activity's
     * products.
     */
    public List<Product> getProducts() {
        return products;
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show through here.
     */
    public void setProducts(List<Product> products) {
        this.products = products;
    }
}
