/*
 * One object carries both the request data (mobilePhone, code and userName from the three-argument
 * constructor) and the outcome. Unmarshalling the reply with JAXB sets only retCode, jobID and
 * message; sendTime, smsTunnel and receiveTunnel must be set through their setters. Because the
 * access type is NONE, unannotated fields are neither read from nor written to XML.
 */
package com.cf88.model.mysql.mis.vo;

import com.cf88.model.enums.SMSTunnelEnum;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Result of one SMS send, whatever the tunnel. It is also the JAXB target of the MXTONG reply,
 * which (once its default namespace is stripped) reads:
 * <pre>
 * &lt;ROOT&gt;&lt;RetCode&gt;Sucess&lt;/RetCode&gt;&lt;JobID&gt;159142093&lt;/JobID&gt;&lt;OKPhoneCounts&gt;1&lt;/OKPhoneCounts&gt;
 *   &lt;StockReduced&gt;1&lt;/StockReduced&gt;&lt;ErrPhones /&gt;&lt;Message&gt;..&lt;/Message&gt;&lt;/ROOT&gt;
 * </pre>
 * Only RetCode, JobID and Message are bound; the other properties are not XML.
 */
@XmlRootElement(name = "ROOT")
@XmlAccessorType(XmlAccessType.NONE)
public class SmsResult {

	/**
	 * Set by the three-argument constructor or its setter; JAXB never fills it.
	 */
	private String mobilePhone;
	private String code;
	private String userName;
	/**
	 * JAXB stores the element's text as is, or null when the element is absent, so compare it as a
	 * string against the exact text the reply uses.
	 */
	@XmlElement(name = "RetCode")
	private String retCode;
	/**
	 * The job id stays a String even when it is numeric, so no parsing is needed and none can
	 * fail.
	 */
	@XmlElement(name = "JobID")
	private String jobID;
	@XmlElement(name = "Message")
	private String message;
	/**
	 * Epoch milliseconds set by the caller; it stays null until setSendTime is called.
	 */
	private Long sendTime;
	/**
	 * An enum here, while ValidateCodeLog.smsTunnel is an Integer, so storing it needs a
	 * conversion.
	 */
	private SMSTunnelEnum smsTunnel;
	private Integer receiveTunnel;

	/**
	 * JAXB needs this no-arg constructor to create the object before binding fields.
	 */
	public SmsResult() {
	}

	/**
	 * Fills only the request fields; the reply fields stay null.
	 */
	public SmsResult(String mobilePhone, String code, String userName) {
		this.mobilePhone = mobilePhone;
		this.code = code;
		this.userName = userName;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getRetCode() {
		return retCode;
	}

	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}

	public String getJobID() {
		return jobID;
	}

	public void setJobID(String jobID) {
		this.jobID = jobID;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Long getSendTime() {
		return sendTime;
	}

	public void setSendTime(Long sendTime) {
		this.sendTime = sendTime;
	}

	public SMSTunnelEnum getSmsTunnel() {
		return smsTunnel;
	}

	public void setSmsTunnel(SMSTunnelEnum smsTunnel) {
		this.smsTunnel = smsTunnel;
	}

	public Integer getReceiveTunnel() {
		return receiveTunnel;
	}

	public void setReceiveTunnel(Integer receiveTunnel) {
		this.receiveTunnel = receiveTunnel;
	}
}
