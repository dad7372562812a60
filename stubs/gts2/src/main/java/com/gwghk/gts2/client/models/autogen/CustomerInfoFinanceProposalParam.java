// Stand-in for the trading platform's client library (com.gwghk gts2 client), written from its callers in
// com.cf88.service; it is not the vendor's code. State lives in memory (see com.gwghk.gts2.client.LocalPlatform).
package com.gwghk.gts2.client.models.autogen;

/**
 * Financial declarations of a customer proposal.
 */
public class CustomerInfoFinanceProposalParam {

	private Boolean investPurposeIncrease;
	private Boolean isInvestSixMonth;
	private Boolean isGoldenwayStaff;
	private String businessWorkStatus;
	private Boolean agreedTerms;

	public void setInvestPurposeIncrease(Boolean investPurposeIncrease) {
		this.investPurposeIncrease = investPurposeIncrease;
	}

	public void setIsInvestSixMonth(Boolean isInvestSixMonth) {
		this.isInvestSixMonth = isInvestSixMonth;
	}

	public void setIsGoldenwayStaff(Boolean isGoldenwayStaff) {
		this.isGoldenwayStaff = isGoldenwayStaff;
	}

	public void setBusinessWorkStatus(String businessWorkStatus) {
		this.businessWorkStatus = businessWorkStatus;
	}

	public void setAgreedTerms(Boolean agreedTerms) {
		this.agreedTerms = agreedTerms;
	}
}
