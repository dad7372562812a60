package com.cf88.model.mysql.mis.po;

import com.cf88.model.mysql.mis.vo.TrackerForm;
import java.io.Serializable;

/**
 * A registration form filled in by a visitor, before the account exists.
 */
public class RegisterUserLog implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TABLE = "cf_register_user_log";

    private Integer id;

    private String phone;

    private Integer dataType;

    /** epoch ms */
    private Long createdDate;

    /** epoch ms */
    private Long updateDate;

    private String userName;

    private String email;

    private String ip;

    private String ipAddress;

    private String href;

    private String referrer;

    private Integer driverType;

    private String utmSource;

    private String utmMedium;

    private String utmCampaign;

    private String utmContent;

    private String utmTerm;

    private String directPhone;

    public RegisterUserLog() {
    }

    /**
     * Copies the posted registration form.
     */
    public RegisterUserLog(TrackerForm form) {
        this.phone = form.getPhone();
        this.dataType = form.getDataType();
        this.userName = form.getUserName();
        this.email = form.getEmail();
        this.ip = form.getIp();
        this.ipAddress = form.getIpAddress();
        this.href = form.getHref();
        this.referrer = form.getReferrer();
        this.driverType = form.getDriverType();
        this.utmSource = form.getUtmSource();
        this.utmMedium = form.getUtmMedium();
        this.utmCampaign = form.getUtmCampaign();
        this.utmContent = form.getUtmContent();
        this.utmTerm = form.getUtmTerm();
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

    public Integer getDataType() {
        return dataType;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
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

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public Integer getDriverType() {
        return driverType;
    }

    public void setDriverType(Integer driverType) {
        this.driverType = driverType;
    }

    public String getUtmSource() {
        return utmSource;
    }

    public void setUtmSource(String utmSource) {
        this.utmSource = utmSource;
    }

    public String getUtmMedium() {
        return utmMedium;
    }

    public void setUtmMedium(String utmMedium) {
        this.utmMedium = utmMedium;
    }

    public String getUtmCampaign() {
        return utmCampaign;
    }

    public void setUtmCampaign(String utmCampaign) {
        this.utmCampaign = utmCampaign;
    }

    public String getUtmContent() {
        return utmContent;
    }

    public void setUtmContent(String utmContent) {
        this.utmContent = utmContent;
    }

    public String getUtmTerm() {
        return utmTerm;
    }

    public void setUtmTerm(String utmTerm) {
        this.utmTerm = utmTerm;
    }

    public String getDirectPhone() {
        return directPhone;
    }

    public void setDirectPhone(String directPhone) {
        this.directPhone = directPhone;
    }
}
