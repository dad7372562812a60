/*
 * Describes one rebate produced by a deal. It links the customer who traded (excuteNum) and the
 * customer who is paid (current) to the deal itself (tradeId, orderid, dealId). relationType gives
 * how the two customers are related, and phone and name fields sit beside the ids. currentRebete,
 * directRebate and indirectRebate are primitive doubles that read 0.0 when unset, while every
 * other number is boxed and reads null. Nothing here computes a rebate.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;

/**
 * A rebate earned by a deal.
 */
public class TradeRecommendRebate implements Serializable {

    /**
     * Serialization version; change it with any incompatible change to the fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Table name as a public constant.
     */
    public static final String TABLE = "cf_trade_recommend_rebate";

    /**
     * Integer, while tradeId and the customer numbers are Long.
     */
    private Integer id;

    /** time of the deal, epoch ms */
    private Long ctime;

    /** customer the rebate goes to */
    private Long current;

    /**
     * Integer code that this class leaves undefined.
     */
    private Integer actType;

    /** customer who traded */
    private Long excuteNum;

    /**
     * A Long for one deal, while dealId below can hold several ids as text.
     */
    private Long tradeId;

    /**
     * actId is an Integer and activeId a String, kept as two separate fields.
     */
    private Integer actId;

    private String activeId;

    /**
     * Integer code, stored as given.
     */
    private Integer symbolType;

    private String symbol;

    private Integer complianceStatus;

    /**
     * Boxed, so it can be null, unlike the primitive rebate amounts.
     */
    private Double execVolume;

    /**
     * Primitive double, so a rebate of 0.0 and a value never set look the same.
     */
    private double currentRebete;

    /** not a column */
    private double directRebate;

    /** not a column */
    private double indirectRebate;

    /** 0 self, 1 direct, 2 indirect, 3 not yet qualified */
    private Integer relationType;

    /**
     * Text, stored as given.
     */
    private String userLevel;

    /**
     * Integer flag, null until set.
     */
    private Integer is_demo;

    private String mobilePhone;

    private String chineseName;

    /**
     * directPhone and indirectPhone are separate strings from mobilePhone and current_mobilePhone;
     * nothing here fills one from another.
     */
    private String directPhone;

    private String indirectPhone;

    /**
     * current_ fields refer to the customer in current, while mobilePhone and chineseName stand on
     * their own.
     */
    private String current_mobilePhone;

    private String current_chineseName;

    /**
     * amount_trade and quantity are boxed Double, and lowAmount an Integer; no relation among them
     * is enforced.
     */
    private Double amount_trade;

    private Integer lowAmount;

    private Double quantity;

    /** epoch ms */
    private Long user_create_date;

    /** epoch ms */
    private Long activeTime;

    /**
     * Text, separate from the Long tradeId.
     */
    private String orderid;

    /** comma list of deal ids */
    private String dealId;

    /**
     * Leaves the three rebate doubles at 0.0 and every other field null.
     */
    public TradeRecommendRebate() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getCtime() {
        return ctime;
    }

    public void setCtime(Long ctime) {
        this.ctime = ctime;
    }

    public Long getCurrent() {
        return current;
    }

    public void setCurrent(Long current) {
        this.current = current;
    }

    public Integer getActType() {
        return actType;
    }

    public void setActType(Integer actType) {
        this.actType = actType;
    }

    public Long getExcuteNum() {
        return excuteNum;
    }

    public void setExcuteNum(Long excuteNum) {
        this.excuteNum = excuteNum;
    }

    public Long getTradeId() {
        return tradeId;
    }

    public void setTradeId(Long tradeId) {
        this.tradeId = tradeId;
    }

    public Integer getActId() {
        return actId;
    }

    public void setActId(Integer actId) {
        this.actId = actId;
    }

    public String getActiveId() {
        return activeId;
    }

    public void setActiveId(String activeId) {
        this.activeId = activeId;
    }

    public Integer getSymbolType() {
        return symbolType;
    }

    public void setSymbolType(Integer symbolType) {
        this.symbolType = symbolType;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public Integer getComplianceStatus() {
        return complianceStatus;
    }

    public void setComplianceStatus(Integer complianceStatus) {
        this.complianceStatus = complianceStatus;
    }

    public Double getExecVolume() {
        return execVolume;
    }

    public void setExecVolume(Double execVolume) {
        this.execVolume = execVolume;
    }

    public double getCurrentRebete() {
        return currentRebete;
    }

    /**
     * Any double is accepted, negatives and NaN included.
     */
    public void setCurrentRebete(double currentRebete) {
        this.currentRebete = currentRebete;
    }

    public double getDirectRebate() {
        return directRebate;
    }

    public void setDirectRebate(double directRebate) {
        this.directRebate = directRebate;
    }

    public double getIndirectRebate() {
        return indirectRebate;
    }

    public void setIndirectRebate(double indirectRebate) {
        this.indirectRebate = indirectRebate;
    }

    public Integer getRelationType() {
        return relationType;
    }

    /**
     * Any Integer or null is stored; only 0 to 3 have listed meanings.
     */
    public void setRelationType(Integer relationType) {
        this.relationType = relationType;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public Integer getIs_demo() {
        return is_demo;
    }

    public void setIs_demo(Integer is_demo) {
        this.is_demo = is_demo;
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

    public String getDirectPhone() {
        return directPhone;
    }

    public void setDirectPhone(String directPhone) {
        this.directPhone = directPhone;
    }

    public String getIndirectPhone() {
        return indirectPhone;
    }

    public void setIndirectPhone(String indirectPhone) {
        this.indirectPhone = indirectPhone;
    }

    public String getCurrent_mobilePhone() {
        return current_mobilePhone;
    }

    public void setCurrent_mobilePhone(String current_mobilePhone) {
        this.current_mobilePhone = current_mobilePhone;
    }

    public String getCurrent_chineseName() {
        return current_chineseName;
    }

    public void setCurrent_chineseName(String current_chineseName) {
        this.current_chineseName = current_chineseName;
    }

    public Double getAmount_trade() {
        return amount_trade;
    }

    public void setAmount_trade(Double amount_trade) {
        this.amount_trade = amount_trade;
    }

    public Integer getLowAmount() {
        return lowAmount;
    }

    public void setLowAmount(Integer lowAmount) {
        this.lowAmount = lowAmount;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public Long getUser_create_date() {
        return user_create_date;
    }

    public void setUser_create_date(Long user_create_date) {
        this.user_create_date = user_create_date;
    }

    public Long getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(Long activeTime) {
        this.activeTime = activeTime;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getDealId() {
        return dealId;
    }

    /**
     * Kept as one string, so "12,15" is not split or trimmed here.
     */
    public void setDealId(String dealId) {
        this.dealId = dealId;
    }
}
