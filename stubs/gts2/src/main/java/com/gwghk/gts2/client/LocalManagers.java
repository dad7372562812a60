// Stand-in for the trading platform's client library (com.gwghk gts2 client), written from its callers in
// com.cf88.service; it is not the vendor's code. State lives in memory (see com.gwghk.gts2.client.LocalPlatform).
package com.gwghk.gts2.client;

import com.gwghk.gts2.client.interfaces.AccountManager;
import com.gwghk.gts2.client.interfaces.DemoManager;
import com.gwghk.gts2.client.interfaces.GoldadminManager;
import com.gwghk.gts2.client.interfaces.readonly.common._BackofficeRoManager;
import com.gwghk.gts2.client.models.ResultMap;
import com.gwghk.gts2.client.models.VerifyCodeRequest;
import com.gwghk.gts2.client.models.autogen.AccountInfoProposalParam;
import com.gwghk.gts2.client.models.autogen.CustomerParam;
import com.gwghk.gts2.client.models.autogen.CustomerProposalParam;
import com.gwghk.gts2.client.models.autogen.ParameterModifierParam;
import com.gwghk.gts2.relatedaccount.client.interfaces.RelatedAccountManager;
import com.gwghk.gts2.relatedaccount.client.models.autogen.RelatedCustomerParam;
import com.gwghk.persistence.detached.model.Principal;

import java.util.List;

/**
 * The managers handed out by ManagerFactory; each works on {@link LocalPlatform}. "demo" tells whether the
 * factory instance serves the demo accounts (login checks and contains-checks then look at demo accounts).
 */
final class LocalManagers {

	private LocalManagers() {
	}

	static final class Account implements AccountManager {
		private final boolean demo;

		Account(boolean demo) {
			this.demo = demo;
		}

		public boolean checkContainActivateID(String idNumber) {
			return LocalPlatform.containsId(demo, idNumber);
		}

		public boolean checkContainActivateMobile(String mobilePhonePrefix, String mobilePhone) {
			return LocalPlatform.containsMobile(demo, mobilePhonePrefix, mobilePhone);
		}

		public boolean checkContainActivateEmail(String email) {
			return LocalPlatform.containsEmail(demo, email);
		}

		public ResultMap<String> sendVerifyCode(VerifyCodeRequest request) {
			return LocalPlatform.recordVerifyCode(request);
		}

		public ResultMap<Long> liveChatVerify(String customerNumber, String password, String platform) {
			return LocalPlatform.verifyLogin(demo, customerNumber, password, platform);
		}
	}

	static final class Demo implements DemoManager {
		public ResultMap<String> newDemoCustomer(CustomerProposalParam proposal, boolean flag1, boolean flag2,
				Principal principal) {
			return LocalPlatform.openCustomer(true, null, proposal, null, principal);
		}
	}

	static final class Goldadmin implements GoldadminManager {
		private final boolean demo;

		Goldadmin(boolean demo) {
			this.demo = demo;
		}

		public ResultMap<CustomerParam> login(CustomerParam customer, Object context) {
			return LocalPlatform.login(demo, customer);
		}
	}

	static final class Backoffice implements _BackofficeRoManager {
		public ParameterModifierParam getParameterModifier(String uuid) {
			return LocalPlatform.modifierByUuid(uuid);
		}

		public ParameterModifierParam getParameterModifierByAlias(String alias) {
			return LocalPlatform.modifierByAlias(alias);
		}
	}

	static final class Related implements RelatedAccountManager {
		public ResultMap<RelatedCustomerParam> getCustomerByMobileNo(String mobilePhonePrefix, String mobilePhone) {
			return LocalPlatform.customersByPhone(mobilePhonePrefix, mobilePhone);
		}

		public ResultMap<String> newDemoCustomer(String relateCustomerUuid, CustomerProposalParam proposal,
				boolean flag1, boolean flag2, Principal principal) {
			return LocalPlatform.openCustomer(true, relateCustomerUuid, proposal, null, principal);
		}

		public ResultMap<String> newCustomer(String relateCustomerUuid, CustomerProposalParam proposal, Object arg3,
				Object arg4, Object arg5, Object arg6, List<AccountInfoProposalParam> accountInfos, Object arg8,
				Principal principal) {
			return LocalPlatform.openCustomer(false, relateCustomerUuid, proposal, accountInfos, principal);
		}
	}
}
