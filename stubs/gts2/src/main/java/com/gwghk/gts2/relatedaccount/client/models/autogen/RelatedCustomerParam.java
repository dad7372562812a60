// Stand-in for the trading platform's client library (com.gwghk gts2 client), written from its callers in
// com.cf88.service; it is not the vendor's code. State lives in memory (see com.gwghk.gts2.client.LocalPlatform).
package com.gwghk.gts2.relatedaccount.client.models.autogen;

/**
 * The accounts found for a phone: when a real and a demo account are bound together, isBind is true and both
 * numbers are set; otherwise isBind is false and the numbers are null.
 */
public class RelatedCustomerParam {

	private Boolean isBind;
	private Long customerNumber;
	private Long demoCustomerNumber;

	public Boolean getIsBind() {
		return isBind;
	}

	public void setIsBind(Boolean isBind) {
		this.isBind = isBind;
	}

	public Long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(Long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public Long getDemoCustomerNumber() {
		return demoCustomerNumber;
	}

	public void setDemoCustomerNumber(Long demoCustomerNumber) {
		this.demoCustomerNumber = demoCustomerNumber;
	}

	@Override
	public String toString() {
		return "RelatedCustomerParam[isBind=" + isBind + ", customerNumber=" + customerNumber
				+ ", demoCustomerNumber=" + demoCustomerNumber + "]";
	}
}
