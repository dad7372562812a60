/*
 * Holds one deal copied from the trading platform as a serializable bean. Its id is the platform's
 * own deal id, not a key generated here. Prices, volume and profit are boxed Double, codes are
 * boxed Integer, and exectime is text, so every field may be null and no sums or parsing happen
 * here. Accessors keep the underscore names (getOpen_price, getP_id), and any mapping by property
 * name must match them.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;

/**
 * A deal copied from the trading platform.
 */
public class TradeLogs implements Serializable {

    /**
     * Serialization version; change it with any incompatible change to the fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Table name as a public constant.
     */
    public static final String TABLE = "cf_trade_log";

    /** deal id of the trading platform */
    private Long id;

    /**
     * Boxed Long, null until set.
     */
    private Long accountid;

    private String symbol;

    /** 0 forex, 1 metal, 2 index, 3 oil */
    private Integer symbolType;

    /** 1 open, 0 close, -1 other */
    private Integer ordertype;

    /**
     * dostatus, direction and reason are Integer codes that this class leaves undefined.
     */
    private Integer dostatus;

    private Integer direction;

    private Integer reason;

    /**
     * open_price and execprice are separate values; nothing here derives one from the other.
     */
    private Double open_price;

    private Double execprice;

    /**
     * A Double, so fractional volumes such as 0.01 are allowed.
     */
    private Double execvolume;

    /**
     * A Long kept apart from id, and nothing here checks it against any id.
     */
    private Long p_id;

    /**
     * A binary floating-point value, so sums can drift: 0.1 + 0.2 gives 0.30000000000000004.
     */
    private Double profit;

    private Integer clienttype;

    /** "yyyy-MM-dd HH:mm:ss" */
    private String exectime;

    /**
     * Text, while id is a Long, so the two are compared in different ways.
     */
    private String orderid;

    /**
     * Integer with no codes defined here.
     */
    private Integer complianceStatus;

    public TradeLogs() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAccountid() {
        return accountid;
    }

    public void setAccountid(Long accountid) {
        this.accountid = accountid;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public Integer getSymbolType() {
        return symbolType;
    }

    /**
     * Any Integer or null is stored; only 0 to 3 are listed.
     */
    public void setSymbolType(Integer symbolType) {
        this.symbolType = symbolType;
    }

    public Integer getOrdertype() {
        return ordertype;
    }

    /**
     * Any Integer is accepted; only 1, 0 and -1 have listed meanings.
     */
    public void setOrdertype(Integer ordertype) {
        this.ordertype = ordertype;
    }

    public Integer getDostatus() {
        return dostatus;
    }

    public void setDostatus(Integer dostatus) {
        this.dostatus = dostatus;
    }

    public Integer getDirection() {
        return direction;
    }

    public void setDirection(Integer direction) {
        this.direction = direction;
    }

    public Integer getReason() {
        return reason;
    }

    public void setReason(Integer reason) {
        this.reason = reason;
    }

    public Double getOpen_price() {
        return open_price;
    }

    public void setOpen_price(Double open_price) {
        this.open_price = open_price;
    }

    public Double getExecprice() {
        return execprice;
    }

    public void setExecprice(Double execprice) {
        this.execprice = execprice;
    }

    public Double getExecvolume() {
        return execvolume;
    }

    public void setExecvolume(Double execvolume) {
        this.execvolume = execvolume;
    }

    public Long getP_id() {
        return p_id;
    }

    public void setP_id(Long p_id) {
        this.p_id = p_id;
    }

    public Double getProfit() {
        return profit;
    }

    public void setProfit(Double profit) {
        this.profit = profit;
    }

    public Integer getClienttype() {
        return clienttype;
    }

    public void setClienttype(Integer clienttype) {
        this.clienttype = clienttype;
    }

    public String getExectime() {
        return exectime;
    }

    public void setExectime(String exectime) {
        this.exectime = exectime;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public Integer getComplianceStatus() {
        return complianceStatus;
    }

    public void setComplianceStatus(Integer complianceStatus) {
        this.complianceStatus = complianceStatus;
    }
}
