/*
 * Carries one row of cf_operator_log, recording who did what, from which IP and browser, and when.
 * It also serves as a search object through logOpType and the two date filters. Every property is
 * nullable and set through plain setters with no checks.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;

/**
 * A log of an operation done in the admin site.
 */
public class OperatorLog implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TABLE = "cf_operator_log";

    private Integer id;

    private String ip;

    /** user name */
    private String acount;

    /** what was done */
    private String op;

    /** epoch ms */
    private Long time;

    /**
     * Stored as the full text given; no length limit or parsing is applied here.
     */
    private String browser;

    private String referer;

    /** category of the operation; -1 in a search means all */
    private Integer logOpType;

    /** search filter, not a column */
    private String startDate;

    /** search filter, not a column */
    private String endDates;

    public OperatorLog() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getAcount() {
        return acount;
    }

    public void setAcount(String acount) {
        this.acount = acount;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public Integer getLogOpType() {
        return logOpType;
    }

    public void setLogOpType(Integer logOpType) {
        this.logOpType = logOpType;
    }

    /**
     * Returns the filter as text, unlike the Long time field, so any conversion to epoch ms is not
     * done in this class.
     */
    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * Named endDates, not endDate, so the bean property, and anything bound to it by name, must
     * use that spelling.
     */
    public String getEndDates() {
        return endDates;
    }

    public void setEndDates(String endDates) {
        this.endDates = endDates;
    }
}
