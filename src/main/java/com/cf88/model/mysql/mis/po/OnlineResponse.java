/*
 * Carries one row of cf_online_response (a message with its time, login name and phone) as a plain
 * bean with unchecked getters and setters.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;

/**
 * A message left online by a visitor.
 */
public class OnlineResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TABLE = "cf_online_response";

    private Integer id;

    private String content;

    /** epoch ms */
    private Long createdDate;

    /**
     * Spelled loginname in lower case, so the bean property is loginname, unlike loginName in the
     * validation log beans.
     */
    private String loginname;

    /**
     * Stored as given; no format check is made on it.
     */
    private String phone;

    public OnlineResponse() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Long createdDate) {
        this.createdDate = createdDate;
    }

    public String getLoginname() {
        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
