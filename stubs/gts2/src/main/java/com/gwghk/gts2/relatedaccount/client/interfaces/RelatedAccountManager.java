// Stand-in for the trading platform's client library (com.gwghk gts2 client), written from its callers in
// com.cf88.service; it is not the vendor's code. State lives in memory (see com.gwghk.gts2.client.LocalPlatform).
package com.gwghk.gts2.relatedaccount.client.interfaces;

import com.gwghk.gts2.client.models.ResultMap;
import com.gwghk.gts2.client.models.autogen.AccountInfoProposalParam;
import com.gwghk.gts2.client.models.autogen.CustomerProposalParam;
import com.gwghk.gts2.relatedaccount.client.models.autogen.RelatedCustomerParam;
import com.gwghk.persistence.detached.model.Principal;

import java.util.List;

/**
 * Real and demo customers that may be related (bound) to each other, and the lookup by phone.
 */
public interface RelatedAccountManager {

	ResultMap<RelatedCustomerParam> getCustomerByMobileNo(String mobilePhonePrefix, String mobilePhone);

	/** The two flags are always passed as true by the callers; their meaning is not visible there. */
	ResultMap<String> newDemoCustomer(String relateCustomerUuid, CustomerProposalParam proposal, boolean flag1,
			boolean flag2, Principal principal);

	/**
	 * Arguments 3 to 6 and 8 are always null at the call sites, so their types are not visible; they are taken as
	 * Object and not used.
	 */
	ResultMap<String> newCustomer(String relateCustomerUuid, CustomerProposalParam proposal, Object arg3, Object arg4,
			Object arg5, Object arg6, List<AccountInfoProposalParam> accountInfos, Object arg8, Principal principal);
}
