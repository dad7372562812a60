// Stand-in for the trading platform's client library (com.gwghk gts2 client), written from its callers in
// com.cf88.service; it is not the vendor's code. State lives in memory (see com.gwghk.gts2.client.LocalPlatform).
package com.gwghk.persistence.detached.model;

/**
 * Holder of a sensitive text (e.g. an ID document number). toString() does not show the value.
 */
public class EncryptedString {

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value == null ? "EncryptedString[null]" : "EncryptedString[***]";
	}
}
