// Stand-in for the trading platform's client library (com.gwghk gts2 client), written from its callers in
// com.cf88.service; it is not the vendor's code. State lives in memory (see com.gwghk.gts2.client.LocalPlatform).
package com.gwghk.gts2.client.models.autogen;

/**
 * An agent's parameter modifier: its uuid and the alias (agent code) it can also be found by.
 */
public class ParameterModifierParam {

	private String uuid;
	private String alias;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Override
	public String toString() {
		return "ParameterModifierParam[uuid=" + uuid + ", alias=" + alias + "]";
	}
}
