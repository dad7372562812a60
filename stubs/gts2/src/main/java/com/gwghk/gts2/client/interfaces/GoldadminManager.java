// Stand-in for the trading platform's client library (com.gwghk gts2 client), written from its callers in
// com.cf88.service; it is not the vendor's code. State lives in memory (see com.gwghk.gts2.client.LocalPlatform).
package com.gwghk.gts2.client.interfaces;

import com.gwghk.gts2.client.models.ResultMap;
import com.gwghk.gts2.client.models.autogen.CustomerParam;

/**
 * Customer login; the second argument is always null at the call sites.
 */
public interface GoldadminManager {

	ResultMap<CustomerParam> login(CustomerParam customer, Object context);
}
