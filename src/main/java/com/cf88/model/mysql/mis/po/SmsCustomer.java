/*
 * Describes a customer in the shape the SMS rules read. Most values are primitive long, so an
 * unset time or customer number reads as 0, not null. Only id and sended are boxed and may be
 * null. The eight-argument constructor fills every field except id and sended; the empty one
 * leaves the longs at 0 and the objects null. All times are epoch milliseconds, and each accessor
 * stores or returns its value unchanged.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;

/**
 * A customer as the SMS rules see it.
 */
public class SmsCustomer implements Serializable {

    /**
     * Serialization version; change it with any incompatible change to the fields.
     */
    private static final long serialVersionUID = 1L;

    public static final String TABLE = "cf_sms_customers";

    private Integer id;

    /**
     * Primitive long, so a missing number can't be told apart from 0.
     */
    private long customerNumber;

    /** epoch ms */
    private long loginTime;

    /** epoch ms */
    private long tradeTime;

    private String userLevel;

    /** epoch ms */
    private long activeTime;

    private String phone;

    private String acountStatus;

    /** epoch ms */
    private long ctime;

    /**
     * Boxed and not filled by either constructor, so it starts as null.
     */
    private Integer sended;

    public SmsCustomer() {
    }

    /**
     * The arguments are five longs and three strings in a fixed order. Swapping loginTime and
     * tradeTime, for example, still compiles but stores each time in the other's field.
     */
    public SmsCustomer(long customerNumber, long loginTime, long tradeTime, String userLevel, long activeTime, String phone,
            String acountStatus, long ctime) {
        this.customerNumber = customerNumber;
        this.loginTime = loginTime;
        this.tradeTime = tradeTime;
        this.userLevel = userLevel;
        this.activeTime = activeTime;
        this.phone = phone;
        this.acountStatus = acountStatus;
        this.ctime = ctime;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public long getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(long customerNumber) {
        this.customerNumber = customerNumber;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public long getTradeTime() {
        return tradeTime;
    }

    public void setTradeTime(long tradeTime) {
        this.tradeTime = tradeTime;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public long getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAcountStatus() {
        return acountStatus;
    }

    public void setAcountStatus(String acountStatus) {
        this.acountStatus = acountStatus;
    }

    public long getCtime() {
        return ctime;
    }

    /**
     * Any long is accepted, 0 and negative values included.
     */
    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public Integer getSended() {
        return sended;
    }

    public void setSended(Integer sended) {
        this.sended = sended;
    }
}
