package com.cf88.model.mysql.mis.po;

import com.cf88.model.mysql.mis.vo.TrackerForm;

import org.springframework.beans.BeanUtils;

/**
 * A registration form filled in by a visitor, before the account exists: the posted form's
 * properties plus the row's own.
 */
public class RegisterUserLog extends TrackerForm {

    private static final long serialVersionUID = 1L;

    public static final String TABLE = "cf_register_user_log";

    private Integer id;

    /** epoch ms */
    private Long createdDate;

    /** epoch ms */
    private Long updateDate;

    public RegisterUserLog() {
    }

    /**
     * Copies the posted registration form.
     */
    public RegisterUserLog(TrackerForm form) {
        BeanUtils.copyProperties(form, this);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Long createdDate) {
        this.createdDate = createdDate;
    }

    public Long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Long updateDate) {
        this.updateDate = updateDate;
    }
}
