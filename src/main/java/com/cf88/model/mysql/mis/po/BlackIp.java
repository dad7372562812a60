package com.cf88.model.mysql.mis.po;

import java.io.Serializable;

/**
 * An IP address on the SMS blacklist (kept in Redis, listed page by page).
 */
public class BlackIp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ip;

    private String remark;

    /** row number in the listing */
    private int id;

    public BlackIp() {
    }

    public BlackIp(String ip, String remark, int id) {
        this.ip = ip;
        this.remark = remark;
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
