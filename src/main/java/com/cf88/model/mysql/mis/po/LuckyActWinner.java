/*
 * Carries one row of cf_lucky_act_winner plus phone and level values joined from the customer. It
 * offers a no-argument constructor for filling through setters and a constructor that sets all ten
 * fields at once. Neither constructor nor any setter checks status or sended against the codes
 * listed on those fields.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;

/**
 * A preset or actual winner of a lucky draw.
 */
public class LuckyActWinner implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TABLE = "cf_lucky_act_winner";

    private Integer id;

    private String prizeName;

    /**
     * Integer and nullable; the shown code does not link it to phone or level, which are set
     * independently.
     */
    private Integer customerNum;

    /** -1 deleted, 0 not won yet, 1 won */
    private Integer status;

    /** win time, epoch ms */
    private Long ctime;

    /** 0 not handed out, 1 handed out */
    private Long sended;

    private String remark;

    /** id of the lucky draw */
    private Integer aId;

    /** joined from the customer, not a column */
    private String phone;

    /** joined from the customer, not a column */
    private String level;

    public LuckyActWinner() {
    }

    /**
     * Arguments are assigned in declaration order; id, customerNum, status and aId are all
     * Integer, so swapping two of them still compiles and silently stores the wrong value.
     */
    public LuckyActWinner(Integer id, String prizeName, Integer customerNum, Integer status, Long ctime, Long sended,
            String remark, Integer aId, String phone, String level) {
        this.id = id;
        this.prizeName = prizeName;
        this.customerNum = customerNum;
        this.status = status;
        this.ctime = ctime;
        this.sended = sended;
        this.remark = remark;
        this.aId = aId;
        this.phone = phone;
        this.level = level;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPrizeName() {
        return prizeName;
    }

    public void setPrizeName(String prizeName) {
        this.prizeName = prizeName;
    }

    public Integer getCustomerNum() {
        return customerNum;
    }

    public void setCustomerNum(Integer customerNum) {
        this.customerNum = customerNum;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getCtime() {
        return ctime;
    }

    public void setCtime(Long ctime) {
        this.ctime = ctime;
    }

    public Long getSended() {
        return sended;
    }

    public void setSended(Long sended) {
        this.sended = sended;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Named getaId rather than getAId so that bean introspection reports the property as aId,
     * matching the field; with getAId the property name would become AId.
     */
    public Integer getaId() {
        return aId;
    }

    public void setaId(Integer aId) {
        this.aId = aId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
