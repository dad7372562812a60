// Stand-in for the trading platform's client library (com.gwghk gts2 client), written from its callers in
// com.cf88.service; it is not the vendor's code. State lives in memory (see com.gwghk.gts2.client.LocalPlatform).
package com.gwghk.gts2.common.enums;

/**
 * Where a customer proposal comes from.
 */
public enum CustomerOpenFrom {
	WEBSITE_Other
}
