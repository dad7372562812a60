/*
 * Extends the referral relation with customer fields joined in for display, and inherits every
 * relation field and accessor.
 */
package com.cf88.model.mysql.mis.po;

/**
 * A relation row with the customer details joined to it, for listing and editing.
 */
public class CustomerRelationDetail extends CustomerRelation {

    /**
     * Declared here too, so this subclass's serialized form has its own version, independent of
     * the parent's.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Kept apart from the inherited phone; nothing here copies one into the other.
     */
    private String directPhone;

    private String indirectPhone;

    private String mobilePhone;

    private String userName;

    private String email;

    /**
     * Text here, while Customer keeps its create_date as a Date, so no date arithmetic is possible
     * without parsing it first.
     */
    private String createDate;

    /**
     * An Integer that may be null, unlike Customer's primitive is_demo, which defaults to 0.
     */
    private Integer isDemo;

    private String userLevel;

    public CustomerRelationDetail() {
    }

    public String getDirectPhone() {
        return directPhone;
    }

    public void setDirectPhone(String directPhone) {
        this.directPhone = directPhone;
    }

    public String getIndirectPhone() {
        return indirectPhone;
    }

    public void setIndirectPhone(String indirectPhone) {
        this.indirectPhone = indirectPhone;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public Integer getIsDemo() {
        return isDemo;
    }

    public void setIsDemo(Integer isDemo) {
        this.isDemo = isDemo;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }
}
