// Stand-in for the trading platform's client library (com.gwghk gts2 client), written from its callers in
// com.cf88.service; it is not the vendor's code. State lives in memory (see com.gwghk.gts2.client.LocalPlatform).
package com.gwghk.gts2.client.interfaces;

import com.gwghk.gts2.client.models.ResultMap;
import com.gwghk.gts2.client.models.autogen.CustomerProposalParam;
import com.gwghk.persistence.detached.model.Principal;

/**
 * Opens demo customers.
 */
public interface DemoManager {

	/** The two flags are always passed as true by the callers; their meaning is not visible there. */
	ResultMap<String> newDemoCustomer(CustomerProposalParam proposal, boolean flag1, boolean flag2, Principal principal);
}
