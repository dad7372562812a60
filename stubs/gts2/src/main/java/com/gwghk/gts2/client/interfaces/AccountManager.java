// Stand-in for the trading platform's client library (com.gwghk gts2 client), written from its callers in
// com.cf88.service; it is not the vendor's code. State lives in memory (see com.gwghk.gts2.client.LocalPlatform).
package com.gwghk.gts2.client.interfaces;

import com.gwghk.gts2.client.interfaces.readonly.common._AccountRoManager;
import com.gwghk.gts2.client.models.ResultMap;
import com.gwghk.gts2.client.models.VerifyCodeRequest;

/**
 * Account services: sending a verification code and checking a trading login (answers the account number).
 */
public interface AccountManager extends _AccountRoManager {

	ResultMap<String> sendVerifyCode(VerifyCodeRequest request);

	ResultMap<Long> liveChatVerify(String customerNumber, String password, String platform);
}
