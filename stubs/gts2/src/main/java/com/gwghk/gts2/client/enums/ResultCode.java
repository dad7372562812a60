// Stand-in for the trading platform's client library (com.gwghk gts2 client), written from its callers in
// com.cf88.service; it is not the vendor's code. State lives in memory (see com.gwghk.gts2.client.LocalPlatform).
package com.gwghk.gts2.client.enums;

/**
 * Outcome of a platform call. {@link #getCode()} is the code as text ("OK" for {@link #OK}).
 */
public enum ResultCode {
	OK("OK"),
	FAIL("FAIL"),
	/** the proposal was taken but waits for a manual approval */
	ManulApprove("ManulApprove"),
	RpcError("RpcError"),
	RpcTimeoutError("RpcTimeoutError");

	private final String code;

	ResultCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
