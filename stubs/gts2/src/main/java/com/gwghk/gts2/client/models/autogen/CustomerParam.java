// Stand-in for the trading platform's client library (com.gwghk gts2 client), written from its callers in
// com.cf88.service; it is not the vendor's code. State lives in memory (see com.gwghk.gts2.client.LocalPlatform).
package com.gwghk.gts2.client.models.autogen;

/**
 * Login data of a customer (account number or phone, password, client IP); a successful login answers it with
 * the platform's internal customer id (gts2CustomerId). toString() does not show the password.
 */
public class CustomerParam {

	private Long customerNumber;
	private String mobilePhonePrefix;
	private String mobilePhone;
	private String password;
	private String lastLoginIp;
	private Long gts2CustomerId;

	public Long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(Long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getMobilePhonePrefix() {
		return mobilePhonePrefix;
	}

	public void setMobilePhonePrefix(String mobilePhonePrefix) {
		this.mobilePhonePrefix = mobilePhonePrefix;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLastLoginIp() {
		return lastLoginIp;
	}

	public void setLastLoginIp(String lastLoginIp) {
		this.lastLoginIp = lastLoginIp;
	}

	public Long getGts2CustomerId() {
		return gts2CustomerId;
	}

	public void setGts2CustomerId(Long gts2CustomerId) {
		this.gts2CustomerId = gts2CustomerId;
	}

	@Override
	public String toString() {
		return "CustomerParam[customerNumber=" + customerNumber + ", mobilePhonePrefix=" + mobilePhonePrefix
				+ ", mobilePhone=" + mobilePhone + ", password=" + (password == null ? null : "***")
				+ ", lastLoginIp=" + lastLoginIp + ", gts2CustomerId=" + gts2CustomerId + "]";
	}
}
