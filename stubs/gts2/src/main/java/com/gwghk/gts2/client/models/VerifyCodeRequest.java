// Stand-in for the trading platform's client library (com.gwghk gts2 client), written from its callers in
// com.cf88.service; it is not the vendor's code. State lives in memory (see com.gwghk.gts2.client.LocalPlatform).
package com.gwghk.gts2.client.models;

import java.util.Date;

/**
 * A verification code the platform is asked to send: channel ("S" = SMS), code, time and phone (with country prefix).
 */
public class VerifyCodeRequest {

	private String channel;
	private String code;
	private Date codeTime;
	private String mobilePhone;

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Date getCodeTime() {
		return codeTime;
	}

	public void setCodeTime(Date codeTime) {
		this.codeTime = codeTime;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	@Override
	public String toString() {
		return "VerifyCodeRequest[channel=" + channel + ", code=" + code + ", codeTime=" + codeTime + ", mobilePhone="
				+ mobilePhone + "]";
	}
}
