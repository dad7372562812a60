/*
 * Keeps one setting of the SMS tunnels: the main tunnel, two backups, the tunnel in use now, and a
 * count for each of the three. All fields are boxed and private with plain accessors, so each may
 * be null. Nothing here ties currentTunnel to one of mainTunnel, backup1 or backup2, or checks a
 * count against its tunnel.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;

/**
 * A setting of the SMS tunnels (main and backups) and their balances.
 */
public class SmsTunnelLog implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TABLE = "cf_sms_tunnel_log";

    private Integer id;

    /**
     * Boxed Integer; this class gives no meaning to its values.
     */
    private Integer company;

    private Integer mainTunnel;

    private Integer backup1;

    private Integer backup2;

    /**
     * An independent Integer; setting it does not change mainTunnel or either backup.
     */
    private Integer currentTunnel;

    /**
     * Paired with mainTunnel only by name, as backup1Count is with backup1 and backup2Count with
     * backup2; no code here keeps them in step.
     */
    private Integer mainTunnelCount;

    private Integer backup1Count;

    private Integer backup2Count;

    /**
     * Free text; it is not set when updatedDate changes, so callers set both.
     */
    private String updatedUser;

    /** epoch ms */
    private Long updatedDate;

    public SmsTunnelLog() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCompany() {
        return company;
    }

    public void setCompany(Integer company) {
        this.company = company;
    }

    public Integer getMainTunnel() {
        return mainTunnel;
    }

    public void setMainTunnel(Integer mainTunnel) {
        this.mainTunnel = mainTunnel;
    }

    public Integer getBackup1() {
        return backup1;
    }

    public void setBackup1(Integer backup1) {
        this.backup1 = backup1;
    }

    public Integer getBackup2() {
        return backup2;
    }

    public void setBackup2(Integer backup2) {
        this.backup2 = backup2;
    }

    public Integer getCurrentTunnel() {
        return currentTunnel;
    }

    public void setCurrentTunnel(Integer currentTunnel) {
        this.currentTunnel = currentTunnel;
    }

    public Integer getMainTunnelCount() {
        return mainTunnelCount;
    }

    public void setMainTunnelCount(Integer mainTunnelCount) {
        this.mainTunnelCount = mainTunnelCount;
    }

    public Integer getBackup1Count() {
        return backup1Count;
    }

    public void setBackup1Count(Integer backup1Count) {
        this.backup1Count = backup1Count;
    }

    public Integer getBackup2Count() {
        return backup2Count;
    }

    public void setBackup2Count(Integer backup2Count) {
        this.backup2Count = backup2Count;
    }

    public String getUpdatedUser() {
        return updatedUser;
    }

    public void setUpdatedUser(String updatedUser) {
        this.updatedUser = updatedUser;
    }

    public Long getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(Long updatedDate) {
        this.updatedDate = updatedDate;
    }
}
