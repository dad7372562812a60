/*
 * Holds one customer's referral link, either as a live row or as a proposal to change it, and
 * dataType tells the two apart. The direct and indirect referrers are customer numbers, with 0
 * meaning none, while the referrer and any new direct referrer are named by phone text, so nothing
 * here checks that a number and a phone point at the same customer. Times here are Long epoch
 * milliseconds, unlike ClientRecommend, which keeps its proposal date as a Date.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;

/**
 * The referral relation of a customer.
 */
public class CustomerRelation implements Serializable {

    /**
     * Fixed at 1; CustomerRelationDetail extends this class and declares its own value, so each
     * class's serialized form is versioned separately.
     */
    private static final long serialVersionUID = 1L;

    public static final String TABLE = "cf_customer_relation";

    private Integer id;

    /**
     * A Long customer number, whereas Customer keeps its number as an Integer; converting between
     * them needs intValue() or Long.valueOf.
     */
    private Long customerNum;

    /**
     * Held apart from customerNum; the class does not require either of them to be set.
     */
    private Long demoCustomerNum;

    /** customer number of the direct referrer; 0 none */
    private Long direct;

    /** customer number of the indirect referrer; 0 none */
    private Long indirect;

    /** phone of the referrer */
    private String phone;

    /** three flags: "100", "110", "111" */
    private String restatus;

    /** epoch ms */
    private Long ccttime;

    /** 0 live row, 1 proposal row */
    private Integer dataType;

    /** epoch ms; 0 until the account is activated */
    private Long activeTime;

    /**
     * An Integer id; nothing here checks that it refers to an existing row.
     */
    private Integer tradeactiId;

    /**
     * May be null; unboxing it without a check throws NullPointerException.
     */
    private Double amount_trade;

    private String proposalNo;

    private String proposalUser;

    /** epoch ms */
    private Long proposalDate;

    /**
     * An Integer here, while ClientRecommend keeps its proposal status as a String, so code that
     * handles both must compare each with its own type.
     */
    private Integer proposalStatus;

    private String remark;

    /**
     * Phone text; nothing here converts it into the direct customer number or checks its format.
     */
    private String newdirectPhone;

    private String approvalUser;

    /** epoch ms */
    private Long approvalDate;

    /**
     * Every field starts null, so direct and indirect read null, not 0, until they are set; code
     * that tests for no referrer must handle both cases.
     */
    public CustomerRelation() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getCustomerNum() {
        return customerNum;
    }

    public void setCustomerNum(Long customerNum) {
        this.customerNum = customerNum;
    }

    public Long getDemoCustomerNum() {
        return demoCustomerNum;
    }

    public void setDemoCustomerNum(Long demoCustomerNum) {
        this.demoCustomerNum = demoCustomerNum;
    }

    /**
     * Compare the result with Long.valueOf(0).equals(...), or unbox it after a null check; ==
     * between two Long objects compares identity and can fail for values outside -128..127.
     */
    public Long getDirect() {
        return direct;
    }

    public void setDirect(Long direct) {
        this.direct = direct;
    }

    public Long getIndirect() {
        return indirect;
    }

    public void setIndirect(Long indirect) {
        this.indirect = indirect;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRestatus() {
        return restatus;
    }

    public void setRestatus(String restatus) {
        this.restatus = restatus;
    }

    public Long getCcttime() {
        return ccttime;
    }

    public void setCcttime(Long ccttime) {
        this.ccttime = ccttime;
    }

    public Integer getDataType() {
        return dataType;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public Long getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(Long activeTime) {
        this.activeTime = activeTime;
    }

    public Integer getTradeactiId() {
        return tradeactiId;
    }

    public void setTradeactiId(Integer tradeactiId) {
        this.tradeactiId = tradeactiId;
    }

    public Double getAmount_trade() {
        return amount_trade;
    }

    public void setAmount_trade(Double amount_trade) {
        this.amount_trade = amount_trade;
    }

    public String getProposalNo() {
        return proposalNo;
    }

    public void setProposalNo(String proposalNo) {
        this.proposalNo = proposalNo;
    }

    public String getProposalUser() {
        return proposalUser;
    }

    public void setProposalUser(String proposalUser) {
        this.proposalUser = proposalUser;
    }

    public Long getProposalDate() {
        return proposalDate;
    }

    public void setProposalDate(Long proposalDate) {
        this.proposalDate = proposalDate;
    }

    public Integer getProposalStatus() {
        return proposalStatus;
    }

    public void setProposalStatus(Integer proposalStatus) {
        this.proposalStatus = proposalStatus;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getNewdirectPhone() {
        return newdirectPhone;
    }

    public void setNewdirectPhone(String newdirectPhone) {
        this.newdirectPhone = newdirectPhone;
    }

    public String getApprovalUser() {
        return approvalUser;
    }

    public void setApprovalUser(String approvalUser) {
        this.approvalUser = approvalUser;
    }

    public Long getApprovalDate() {
        return approvalDate;
    }

    public void setApprovalDate(Long approvalDate) {
        this.approvalDate = approvalDate;
    }
}
