/*
 * Carries an old and a new password as two plain Strings with getters and setters; unlike the
 * other beans here, it has no TABLE constant.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;

/**
 * A password change request.
 */
public class PasswordModify implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Held as given; nothing here compares it with newPassword.
     */
    private String oldPassword;

    private String newPassword;

    public PasswordModify() {
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
