// Stand-in for the trading platform's client library (com.gwghk gts2 client), written from its callers in
// com.cf88.service; it is not the vendor's code. State lives in memory (see com.gwghk.gts2.client.LocalPlatform).
package com.gwghk.gts2.client.interfaces.readonly.common;

import com.gwghk.gts2.client.models.autogen.ParameterModifierParam;

/**
 * Read-only back-office queries: an agent's parameter modifier by its uuid or by its alias; null when unknown.
 */
public interface _BackofficeRoManager {

	ParameterModifierParam getParameterModifier(String uuid);

	ParameterModifierParam getParameterModifierByAlias(String alias);
}
