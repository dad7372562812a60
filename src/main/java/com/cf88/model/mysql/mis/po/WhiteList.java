/*
 * Holds one white-list entry as a Serializable bean. Phone, idNumber, email and ip are independent
 * nullable strings, and nothing ties them together or validates them. The timestamps are named
 * createTime/updateTime rather than the createdDate/updatedDate used elsewhere, and there are no
 * audit user fields.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;

/**
 * An entry of the white list (phone, ID number or IP) exempt from the limits.
 */
public class WhiteList implements Serializable {

    /**
     * Fixed serialization version for stable serialized forms.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Table name kept in one public constant.
     */
    public static final String TABLE = "cf_white_list";

    private Integer id;

    private String phone;

    private String idNumber;

    private String email;

    private String ip;

    /**
     * Integer status with no range check; null is allowed.
     */
    private Integer status;

    private String remark;

    /** epoch ms */
    private Long createTime;

    /** epoch ms */
    private Long updateTime;

    public WhiteList() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Long getCreateTime() {
        return createTime;
    }

    /**
     * Epoch milliseconds; the setter stores null as given.
     */
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
