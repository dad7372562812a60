/*
 * Holds a customer record copied from the trading platform as a serializable bean of setters and
 * getters, with no logic between the fields. Times appear in several forms: epoch-millisecond
 * Longs (ctime, logintime, syndate), a primitive long activetime, a Date create_date and a
 * formatted string last_login_time. Nothing here keeps logintime and last_login_time in step.
 * Snake-case names such as getCustomer_number give bean properties named like customer_number.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;
import java.util.Date;

/**
 * Local copy of a customer of the trading platform (GTS2).
 */
public class Customer implements Serializable {

    /**
     * Fixed at 1 so earlier serialized customers stay readable; acountid is not a column but is
     * not transient either, so it is serialized too.
     */
    private static final long serialVersionUID = 1L;

    public static final String TABLE = "cf_customer";

    private Integer id;

    /**
     * An Integer, holding at most 2147483647, while CustomerRelation stores customer numbers as
     * Long; converting between them needs intValue() or longValue().
     */
    private Integer customer_number;

    private String mobile_phone;

    private String chinese_name;

    private String email;

    private String account_level_code;

    private String levelType;

    private String account_status_code;

    private String paySwitchFlowTagCode;

    /** activation time, epoch ms; 0 not activated */
    private long activetime;

    /**
     * May be null; unboxing it into a double without a check throws NullPointerException.
     */
    private Double amount;

    /** epoch ms */
    private Long ctime;

    /** epoch ms */
    private Long logintime;

    /** epoch ms */
    private Long syndate;

    /**
     * The getter hands back the stored Date itself, so changing that Date alters this customer.
     */
    private Date create_date;

    /** "yyyy-MM-dd HH:mm:ss" */
    private String last_login_time;

    /** 1 demo account */
    private int is_demo;

    private String remark;

    /** account id of the trading platform, not a column */
    private String acountid;

    /**
     * Leaves activetime and is_demo at 0, so a new customer reads as not activated and not a demo,
     * while every wrapper field starts null.
     */
    public Customer() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCustomer_number() {
        return customer_number;
    }

    public void setCustomer_number(Integer customer_number) {
        this.customer_number = customer_number;
    }

    public String getMobile_phone() {
        return mobile_phone;
    }

    public void setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
    }

    public String getChinese_name() {
        return chinese_name;
    }

    public void setChinese_name(String chinese_name) {
        this.chinese_name = chinese_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAccount_level_code() {
        return account_level_code;
    }

    public void setAccount_level_code(String account_level_code) {
        this.account_level_code = account_level_code;
    }

    public String getLevelType() {
        return levelType;
    }

    public void setLevelType(String levelType) {
        this.levelType = levelType;
    }

    public String getAccount_status_code() {
        return account_status_code;
    }

    public void setAccount_status_code(String account_status_code) {
        this.account_status_code = account_status_code;
    }

    public String getPaySwitchFlowTagCode() {
        return paySwitchFlowTagCode;
    }

    public void setPaySwitchFlowTagCode(String paySwitchFlowTagCode) {
        this.paySwitchFlowTagCode = paySwitchFlowTagCode;
    }

    /**
     * A primitive, so it never returns null; an unset value reads as 0, the same as not activated.
     */
    public long getActivetime() {
        return activetime;
    }

    public void setActivetime(long activetime) {
        this.activetime = activetime;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    /**
     * May return null when never set, unlike getActivetime.
     */
    public Long getCtime() {
        return ctime;
    }

    public void setCtime(Long ctime) {
        this.ctime = ctime;
    }

    public Long getLogintime() {
        return logintime;
    }

    public void setLogintime(Long logintime) {
        this.logintime = logintime;
    }

    public Long getSyndate() {
        return syndate;
    }

    public void setSyndate(Long syndate) {
        this.syndate = syndate;
    }

    public Date getCreate_date() {
        return create_date;
    }

    public void setCreate_date(Date create_date) {
        this.create_date = create_date;
    }

    public String getLast_login_time() {
        return last_login_time;
    }

    public void setLast_login_time(String last_login_time) {
        this.last_login_time = last_login_time;
    }

    /**
     * Returns 0 when never set, since the field is a primitive int.
     */
    public int getIs_demo() {
        return is_demo;
    }

    public void setIs_demo(int is_demo) {
        this.is_demo = is_demo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAcountid() {
        return acountid;
    }

    public void setAcountid(String acountid) {
        this.acountid = acountid;
    }
}
