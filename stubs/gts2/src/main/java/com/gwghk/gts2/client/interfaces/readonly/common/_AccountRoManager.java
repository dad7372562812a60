// Stand-in for the trading platform's client library (com.gwghk gts2 client), written from its callers in
// com.cf88.service; it is not the vendor's code. State lives in memory (see com.gwghk.gts2.client.LocalPlatform).
package com.gwghk.gts2.client.interfaces.readonly.common;

/**
 * Read-only account queries: whether an open account already holds an ID number, a phone or an e-mail.
 */
public interface _AccountRoManager {

	boolean checkContainActivateID(String idNumber);

	boolean checkContainActivateMobile(String mobilePhonePrefix, String mobilePhone);

	boolean checkContainActivateEmail(String email);
}
