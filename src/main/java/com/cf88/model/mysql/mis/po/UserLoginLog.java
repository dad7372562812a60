/*
 * Holds one login-log record as a Serializable bean. Field names keep their underscore spelling,
 * and the accessors mirror it (getAccess_svr_id, getIp_client), so property-based mapping must use
 * these exact names. Most numeric fields are wrappers that stay null until set; time_client alone
 * is a primitive long, so it reads 0 when never set and can never be null.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;

/**
 * A login or logout of a customer, copied from the login-log view.
 */
public class UserLoginLog implements Serializable {

    /**
     * Fixed serialization version; change it only when old serialized forms should stop
     * deserializing.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Table name kept in one public constant for SQL built against this record.
     */
    public static final String TABLE = "cf_user_login_log";

    /**
     * This record's own Integer key, separate from synid, which is a Long.
     */
    private Integer id;

    /** id of the row in the login-log view */
    private Long synid;

    /**
     * Integer wrapper; null when the source gives no value.
     */
    private Integer access_svr_id;

    /** 1 login, 2 logout */
    private Integer action;

    /**
     * Customer number held as a Long wrapper, so large numbers fit and null stays possible.
     */
    private Long customerno;

    /**
     * The three IP fields are independent strings; none is derived from another, and their format
     * is not checked.
     */
    private String ip_accept;

    private String ip_client;

    private String ip_proxy;

    private String mac;

    private String name_proxy;

    /** epoch ms */
    private Long time;

    /**
     * A primitive long, so a missing value and 0 look the same. Passing a null Long to the setter
     * unboxes it and throws NullPointerException.
     */
    private long time_client;

    private Integer ui_type;

    private Integer ui_version;

    private Integer user_type;

    /**
     * user_level is a String while user_type is an Integer, so comparisons differ:
     * "A".equals(getUser_level()) versus Integer.valueOf(1).equals(getUser_type()).
     */
    private String user_level;

    /**
     * Activation status is text here, though other classes keep their status as Integer.
     */
    private String actstatus;

    /** activation time, epoch ms */
    private Long acttime;

    /** account creation time, epoch ms */
    private Long acounttime;

    /**
     * The campaign fields use underscore names; TrackerForm spells them
     * utmSource/utmMedium/utmCampaign, so copying between the two needs explicit mapping.
     */
    private String utm_source;

    private String utm_medium;

    private String utm_campaign;

    public UserLoginLog() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getSynid() {
        return synid;
    }

    public void setSynid(Long synid) {
        this.synid = synid;
    }

    public Integer getAccess_svr_id() {
        return access_svr_id;
    }

    public void setAccess_svr_id(Integer access_svr_id) {
        this.access_svr_id = access_svr_id;
    }

    /**
     * Returns an Integer, so compare with Integer.valueOf(1).equals(getAction()) rather than ==.
     * That avoids unboxing a null and the identity test that == does on wrapper objects.
     */
    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public Long getCustomerno() {
        return customerno;
    }

    public void setCustomerno(Long customerno) {
        this.customerno = customerno;
    }

    public String getIp_accept() {
        return ip_accept;
    }

    public void setIp_accept(String ip_accept) {
        this.ip_accept = ip_accept;
    }

    public String getIp_client() {
        return ip_client;
    }

    public void setIp_client(String ip_client) {
        this.ip_client = ip_client;
    }

    public String getIp_proxy() {
        return ip_proxy;
    }

    public void setIp_proxy(String ip_proxy) {
        this.ip_proxy = ip_proxy;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName_proxy() {
        return name_proxy;
    }

    public void setName_proxy(String name_proxy) {
        this.name_proxy = name_proxy;
    }

    /**
     * The wrapper Long here can be null, unlike getTime_client, which returns a primitive.
     */
    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public long getTime_client() {
        return time_client;
    }

    public void setTime_client(long time_client) {
        this.time_client = time_client;
    }

    public Integer getUi_type() {
        return ui_type;
    }

    public void setUi_type(Integer ui_type) {
        this.ui_type = ui_type;
    }

    public Integer getUi_version() {
        return ui_version;
    }

    public void setUi_version(Integer ui_version) {
        this.ui_version = ui_version;
    }

    public Integer getUser_type() {
        return user_type;
    }

    public void setUser_type(Integer user_type) {
        this.user_type = user_type;
    }

    public String getUser_level() {
        return user_level;
    }

    public void setUser_level(String user_level) {
        this.user_level = user_level;
    }

    public String getActstatus() {
        return actstatus;
    }

    public void setActstatus(String actstatus) {
        this.actstatus = actstatus;
    }

    public Long getActtime() {
        return acttime;
    }

    public void setActtime(Long acttime) {
        this.acttime = acttime;
    }

    /**
     * The property name is acounttime as spelled; a mapper keyed on any other spelling will not
     * fill it.
     */
    public Long getAcounttime() {
        return acounttime;
    }

    public void setAcounttime(Long acounttime) {
        this.acounttime = acounttime;
    }

    public String getUtm_source() {
        return utm_source;
    }

    public void setUtm_source(String utm_source) {
        this.utm_source = utm_source;
    }

    public String getUtm_medium() {
        return utm_medium;
    }

    public void setUtm_medium(String utm_medium) {
        this.utm_medium = utm_medium;
    }

    public String getUtm_campaign() {
        return utm_campaign;
    }

    public void setUtm_campaign(String utm_campaign) {
        this.utm_campaign = utm_campaign;
    }
}
