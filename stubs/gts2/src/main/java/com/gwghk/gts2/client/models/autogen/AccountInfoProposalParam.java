// Stand-in for the trading platform's client library (com.gwghk gts2 client), written from its callers in
// com.cf88.service; it is not the vendor's code. State lives in memory (see com.gwghk.gts2.client.LocalPlatform).
package com.gwghk.gts2.client.models.autogen;

/**
 * One trading account asked for in a customer proposal.
 */
public class AccountInfoProposalParam {

	private String accountType;
	private String currency;
	private String platform;
	private String accountLevel;

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setAccountLevel(String accountLevel) {
		this.accountLevel = accountLevel;
	}

	@Override
	public String toString() {
		return "AccountInfoProposalParam[accountType=" + accountType + ", currency=" + currency + ", platform="
				+ platform + ", accountLevel=" + accountLevel + "]";
	}
}
