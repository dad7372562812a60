/*
 * Holds a registration or tracking form as a Serializable bean. It has a default constructor and
 * properties bound by name, so request parameters must use these camelCase names. Its utm names
 * differ from UserLoginLog's utm_source spelling, so copying between them needs explicit mapping.
 * All fields are nullable and nothing is validated.
 */
package com.cf88.model.mysql.mis.vo;

import java.io.Serializable;

/**
 * Registration / tracking form posted by the landing pages. Copied into RegisterUserLog and
 * carried in a TrackerRedisBen through Redis, hence Serializable.
 */
public class TrackerForm implements Serializable {

	/**
	 * Fixed serialization version; changing it makes copies already held by serialization
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Independent of directPhone; neither value is derived from the other.
	 */
	private String phone;
	/**
	 * Integer wrapper, so a form without this field leaves it null; compare with equals.
	 */
	private Integer dataType;
	private String userName;
	/**
	 * ip and ipAddress are two separate strings, each set on its own.
	 */
	private String ip;
	private String ipAddress;
	private String href;
	private String referrer;
	/**
	 * An Integer, the same type as AmountSetting.driverType.
	 */
	private Integer driverType;
	/**
	 * The five utm fields are independent and may each be null.
	 */
	private String utmSource;
	private String utmMedium;
	private String utmCampaign;
	private String utmContent;
	private String utmTerm;
	/**
	 * The email string is stored without any format check.
	 */
	private String email;
	/**
	 * A second phone value, kept apart from phone.
	 */
	private String directPhone;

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

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDirectPhone() {
		return directPhone;
	}

	public void setDirectPhone(String directPhone) {
		this.directPhone = directPhone;
	}
}
