// Stand-in for the trading platform's client library (com.gwghk gts2 client), written from its callers in
// com.cf88.service; it is not the vendor's code. State lives in memory (see com.gwghk.gts2.client.LocalPlatform).
package com.gwghk.gts2.client.models.autogen;

import com.gwghk.gts2.common.enums.CustomerOpenFrom;
import com.gwghk.persistence.detached.model.EncryptedString;

import java.util.Date;

/**
 * A proposal to open a customer (with its trading accounts): personal data, the raw password, the agent uuid or
 * agent code, the uuid of an existing customer to relate the new one to, and tracking data of the request.
 * toString() does not show the password.
 */
public class CustomerProposalParam {

	private Long companyId;
	private String title;
	private String mobilePhonePrefix;
	private String mobilePhone;
	private String chineseName;
	private String email;
	private String idDocument;
	private EncryptedString idDocumentNumber;
	private String idDocumentCountry;
	private Date dateOfBirth;
	private String nationality;
	private String country;
	private Boolean ibornInUs;
	private Boolean iamNotAmerican;
	private Boolean iamUsCitizen;
	private Boolean isAutoApprove;
	private CustomerOpenFrom openFrom;
	private String passwordRaw;
	private String paySwitchFlowTagCode;
	private String remark;
	private String uuid;
	private String agentCode;
	private String relateCustomerUuid;
	private String createIp;
	private String firstWithdrawPlatform;
	private String gaCookie;

	public void setCompanyId(Long companyId) {
		this.companyId = companyId;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getChineseName() {
		return chineseName;
	}

	public void setChineseName(String chineseName) {
		this.chineseName = chineseName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setIdDocument(String idDocument) {
		this.idDocument = idDocument;
	}

	public EncryptedString getIdDocumentNumber() {
		return idDocumentNumber;
	}

	public void setIdDocumentNumber(EncryptedString idDocumentNumber) {
		this.idDocumentNumber = idDocumentNumber;
	}

	public void setIdDocumentCountry(String idDocumentCountry) {
		this.idDocumentCountry = idDocumentCountry;
	}

	public void setDateOfBirth(Date dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setIbornInUs(Boolean ibornInUs) {
		this.ibornInUs = ibornInUs;
	}

	public void setIamNotAmerican(Boolean iamNotAmerican) {
		this.iamNotAmerican = iamNotAmerican;
	}

	public void setIamUsCitizen(Boolean iamUsCitizen) {
		this.iamUsCitizen = iamUsCitizen;
	}

	public void setIsAutoApprove(Boolean isAutoApprove) {
		this.isAutoApprove = isAutoApprove;
	}

	public void setOpenFrom(CustomerOpenFrom openFrom) {
		this.openFrom = openFrom;
	}

	public String getPasswordRaw() {
		return passwordRaw;
	}

	public void setPasswordRaw(String passwordRaw) {
		this.passwordRaw = passwordRaw;
	}

	public String getPaySwitchFlowTagCode() {
		return paySwitchFlowTagCode;
	}

	public void setPaySwitchFlowTagCode(String paySwitchFlowTagCode) {
		this.paySwitchFlowTagCode = paySwitchFlowTagCode;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getAgentCode() {
		return agentCode;
	}

	public void setAgentCode(String agentCode) {
		this.agentCode = agentCode;
	}

	public String getRelateCustomerUuid() {
		return relateCustomerUuid;
	}

	public void setRelateCustomerUuid(String relateCustomerUuid) {
		this.relateCustomerUuid = relateCustomerUuid;
	}

	public String getCreateIp() {
		return createIp;
	}

	public void setCreateIp(String createIp) {
		this.createIp = createIp;
	}

	public String getFirstWithdrawPlatform() {
		return firstWithdrawPlatform;
	}

	public void setFirstWithdrawPlatform(String firstWithdrawPlatform) {
		this.firstWithdrawPlatform = firstWithdrawPlatform;
	}

	public String getGaCookie() {
		return gaCookie;
	}

	public void setGaCookie(String gaCookie) {
		this.gaCookie = gaCookie;
	}

	@Override
	public String toString() {
		return "CustomerProposalParam["
				+ "companyId=" + companyId
				+ ", " + "title=" + title
				+ ", " + "mobilePhonePrefix=" + mobilePhonePrefix
				+ ", " + "mobilePhone=" + mobilePhone
				+ ", " + "chineseName=" + chineseName
				+ ", " + "email=" + email
				+ ", " + "idDocument=" + idDocument
				+ ", " + "idDocumentNumber=" + idDocumentNumber
				+ ", " + "idDocumentCountry=" + idDocumentCountry
				+ ", " + "dateOfBirth=" + dateOfBirth
				+ ", " + "nationality=" + nationality
				+ ", " + "country=" + country
				+ ", " + "ibornInUs=" + ibornInUs
				+ ", " + "iamNotAmerican=" + iamNotAmerican
				+ ", " + "iamUsCitizen=" + iamUsCitizen
				+ ", " + "isAutoApprove=" + isAutoApprove
				+ ", " + "openFrom=" + openFrom
				+ ", " + "passwordRaw=" + (passwordRaw == null ? null : "***")
				+ ", " + "paySwitchFlowTagCode=" + paySwitchFlowTagCode
				+ ", " + "remark=" + remark
				+ ", " + "uuid=" + uuid
				+ ", " + "agentCode=" + agentCode
				+ ", " + "relateCustomerUuid=" + relateCustomerUuid
				+ ", " + "createIp=" + createIp
				+ ", " + "firstWithdrawPlatform=" + firstWithdrawPlatform
				+ ", " + "gaCookie=" + gaCookie
				+ "]";
	}
}
