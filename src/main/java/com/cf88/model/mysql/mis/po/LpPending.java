/*
 * Carries one row of cf_lp_pending as a plain bean with unchecked getters and setters: a page
 * name, its pending and real addresses, a status flag, and the audit dates and users. Every field
 * is a String or a nullable wrapper, so any unset value reads as null, and the no-argument
 * constructor sets nothing.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;

/**
 * A landing page whose address leads to another one.
 */
public class LpPending implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Table name for code outside this class; the bean itself never reads it.
     */
    public static final String TABLE = "cf_lp_pending";

    private Integer id;

    private String lpName;

    private String pendingUrl;

    private String realUrl;

    /**
     * Kept separately from realUrl; nothing here keeps the two in step, so setting one leaves the
     * other unchanged.
     */
    private String realUrls;

    /** 1 redirect to realUrl */
    private Integer lpstatus;

    /**
     * A Long, not a long, so it is null when unset; unboxing a null into a long throws
     * NullPointerException.
     */
    private Long pageNum;

    /** epoch ms */
    private Long createdDate;

    /** epoch ms */
    private Long updatedDate;

    /**
     * Stored as given, like updatedUser; this class does not fill either one from the current user
     * or from the dates.
     */
    private String createdUser;

    private String updatedUser;

    public LpPending() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLpName() {
        return lpName;
    }

    public void setLpName(String lpName) {
        this.lpName = lpName;
    }

    public String getPendingUrl() {
        return pendingUrl;
    }

    public void setPendingUrl(String pendingUrl) {
        this.pendingUrl = pendingUrl;
    }

    public String getRealUrl() {
        return realUrl;
    }

    public void setRealUrl(String realUrl) {
        this.realUrl = realUrl;
    }

    public String getRealUrls() {
        return realUrls;
    }

    public void setRealUrls(String realUrls) {
        this.realUrls = realUrls;
    }

    public Integer getLpstatus() {
        return lpstatus;
    }

    public void setLpstatus(Integer lpstatus) {
        this.lpstatus = lpstatus;
    }

    public Long getPageNum() {
        return pageNum;
    }

    public void setPageNum(Long pageNum) {
        this.pageNum = pageNum;
    }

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
