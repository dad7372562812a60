// Stand-in for the trading platform's client library (com.gwghk gts2 client), written from its callers in
// com.cf88.service; it is not the vendor's code. State lives in memory (see com.gwghk.gts2.client.LocalPlatform).
package com.gwghk.gts2.client;

import com.gwghk.gts2.client.enums.ResultCode;
import com.gwghk.gts2.client.models.ResultMap;
import com.gwghk.gts2.client.models.VerifyCodeRequest;
import com.gwghk.gts2.client.models.autogen.AccountInfoProposalParam;
import com.gwghk.gts2.client.models.autogen.CustomerParam;
import com.gwghk.gts2.client.models.autogen.CustomerProposalParam;
import com.gwghk.gts2.client.models.autogen.ParameterModifierParam;
import com.gwghk.gts2.relatedaccount.client.models.autogen.RelatedCustomerParam;
import com.gwghk.persistence.detached.model.Principal;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * The in-memory platform behind every manager of this stand-in (static, shared by the whole process and by every
 * ManagerFactory instance). It holds the customers opened through the managers (real and demo, possibly bound to
 * each other), the verification codes it was asked to send and the agents' parameter modifiers.
 * The public static methods are for tests; the others serve the managers.
 */
public final class LocalPlatform {

	private static final String DEFAULT_PREFIX = "86";
	private static final String DEFAULT_PLATFORM = "GTS2";
	private static final long FIRST_REAL_NUMBER = 81000001L;
	private static final long FIRST_DEMO_NUMBER = 61000001L;
	private static final long FIRST_CUSTOMER_ID = 1L;

	private static final List<Account> ACCOUNTS = new ArrayList<Account>();
	private static final List<VerifyCodeRequest> VERIFY_CODES = new ArrayList<VerifyCodeRequest>();
	private static final List<ParameterModifierParam> MODIFIERS = new ArrayList<ParameterModifierParam>();
	private static long nextRealNumber = FIRST_REAL_NUMBER;
	private static long nextDemoNumber = FIRST_DEMO_NUMBER;
	private static long nextCustomerId = FIRST_CUSTOMER_ID;

	private LocalPlatform() {
	}

	/** A customer held by the platform; one trading account each. */
	public static final class Account {
		private long customerNumber;
		private long gts2CustomerId;
		private String uuid;
		private boolean demo;
		private String platform;
		private String mobilePhonePrefix;
		private String mobilePhone;
		private String email;
		private String idNumber;
		private String password;
		private String relatedUuid;

		private Account() {
		}

		/** the customer's uuid, to relate another customer to this one (relateCustomerUuid) */
		public String getUuid() {
			return uuid;
		}

		@Override
		public String toString() {
			return "Account[customerNumber=" + customerNumber + ", demo=" + demo + ", platform=" + platform
					+ ", mobilePhone=" + mobilePhonePrefix + " " + mobilePhone + ", uuid=" + uuid + ", relatedUuid="
					+ relatedUuid + "]";
		}
	}

	// ------------------------------------------------------------------ accessors for tests

	/** the customer with this account number (real or demo), or null */
	public static synchronized Account findAccount(long customerNumber) {
		for (Account a : ACCOUNTS) {
			if (a.customerNumber == customerNumber) {
				return a;
			}
		}
		return null;
	}

	/**
	 * The last code sent to this phone, or null. The phone is matched as it was sent (callers add the "86" prefix),
	 * or with "86" put in front of the given one.
	 */
	public static synchronized String getLastVerifyCode(String mobilePhone) {
		for (int i = VERIFY_CODES.size() - 1; i >= 0; i--) {
			String sentTo = VERIFY_CODES.get(i).getMobilePhone();
			if (sentTo.equals(mobilePhone) || sentTo.equals(DEFAULT_PREFIX + mobilePhone)) {
				return VERIFY_CODES.get(i).getCode();
			}
		}
		return null;
	}

	/** makes an agent known to the back office, by uuid and by alias (agent code) */
	public static synchronized void addParameterModifier(String uuid, String alias) {
		ParameterModifierParam p = new ParameterModifierParam();
		p.setUuid(uuid);
		p.setAlias(alias);
		MODIFIERS.add(p);
	}

	// ------------------------------------------------------------------ used by the managers

	/**
	 * Opens a real (demo=false) or demo customer from a proposal. Refused (FAIL, the reason as result) when the phone
	 * is missing, when the phone already has a customer of the same kind, when a real proposal asks for no account or
	 * carries an ID number a real customer already has, or when relateCustomerUuid names no customer, one of the same
	 * kind or one already bound. On OK the result is the new account number, which the context also holds under the
	 * account's platform ("GTS2") and under "customerNumber".
	 */
	static synchronized ResultMap<String> openCustomer(boolean demo, String relateCustomerUuid,
			CustomerProposalParam proposal, List<AccountInfoProposalParam> accountInfos, Principal principal) {
		if (proposal == null) {
			return fail("proposal is missing");
		}
		String phone = trimToNull(proposal.getMobilePhone());
		if (phone == null) {
			return fail("mobile phone is required");
		}
		String prefix = prefixOf(proposal.getMobilePhonePrefix());
		String idNumber = proposal.getIdDocumentNumber() == null ? null
				: trimToNull(proposal.getIdDocumentNumber().getValue());
		String platform = DEFAULT_PLATFORM;
		if (!demo) {
			if (accountInfos == null || accountInfos.isEmpty() || accountInfos.get(0) == null) {
				return fail("no trading account requested");
			}
			AccountInfoProposalParam info = accountInfos.get(0);
			if (trimToNull(info.getPlatform()) != null) {
				platform = info.getPlatform().trim();
			}
		}
		if (!byPhone(demo, prefix, phone).isEmpty()) {
			return fail(demo ? "mobile phone already has a demo account" : "mobile phone already has a real account");
		}
		if (!demo && idNumber != null && containsId(false, idNumber)) {
			return fail("ID document number already registered");
		}
		Account partner = null;
		if (trimToNull(relateCustomerUuid) != null) {
			partner = byUuid(relateCustomerUuid.trim());
			if (partner == null) {
				return fail("related customer not found");
			}
			if (partner.demo == demo) {
				return fail("related customer is of the same kind");
			}
			if (partner.relatedUuid != null) {
				return fail("related customer is already bound");
			}
		}

		Account a = new Account();
		a.customerNumber = demo ? nextDemoNumber++ : nextRealNumber++;
		a.gts2CustomerId = nextCustomerId++;
		a.uuid = UUID.randomUUID().toString();
		a.demo = demo;
		a.platform = platform;
		a.mobilePhonePrefix = prefix;
		a.mobilePhone = phone;
		a.email = trimToNull(proposal.getEmail());
		a.idNumber = idNumber;
		a.password = proposal.getPasswordRaw();
		if (partner != null) {
			a.relatedUuid = partner.uuid;
			partner.relatedUuid = a.uuid;
		}
		ACCOUNTS.add(a);

		ResultMap<String> result = new ResultMap<String>(ResultCode.OK, String.valueOf(a.customerNumber));
		result.getContext().put(platform, Long.valueOf(a.customerNumber));
		result.getContext().put("customerNumber", Long.valueOf(a.customerNumber));
		return result;
	}

	/**
	 * The customers of a phone. OK with: a bound real/demo pair as {isBind=true, both numbers}; otherwise, when the
	 * phone has customers, {isBind=false}; when it has none, a null result. The context holds every account number of
	 * the phone under "realCustomerList" (a List) and "demoCustomerList" (a HashSet). FAIL when the phone is blank.
	 */
	static synchronized ResultMap<RelatedCustomerParam> customersByPhone(String mobilePhonePrefix, String mobilePhone) {
		String phone = trimToNull(mobilePhone);
		if (phone == null) {
			return fail(null);
		}
		String prefix = prefixOf(mobilePhonePrefix);
		List<Long> realList = new ArrayList<Long>();
		HashSet<Long> demoList = new HashSet<Long>();
		RelatedCustomerParam found = null;
		for (Account a : ACCOUNTS) {
			if (!prefix.equals(a.mobilePhonePrefix) || !phone.equals(a.mobilePhone)) {
				continue;
			}
			if (a.demo) {
				demoList.add(a.customerNumber);
			} else {
				realList.add(a.customerNumber);
			}
			Account partner = a.relatedUuid == null ? null : byUuid(a.relatedUuid);
			if (partner != null && (found == null || !Boolean.TRUE.equals(found.getIsBind()))) {
				found = new RelatedCustomerParam();
				found.setIsBind(Boolean.TRUE);
				found.setCustomerNumber(a.demo ? partner.customerNumber : a.customerNumber);
				found.setDemoCustomerNumber(a.demo ? a.customerNumber : partner.customerNumber);
			} else if (found == null) {
				found = new RelatedCustomerParam();
				found.setIsBind(Boolean.FALSE);
			}
		}
		ResultMap<RelatedCustomerParam> result = new ResultMap<RelatedCustomerParam>(ResultCode.OK, found);
		result.getContext().put("realCustomerList", realList);
		result.getContext().put("demoCustomerList", demoList);
		return result;
	}

	/** takes a copy of the request; FAIL when phone or code is blank */
	static synchronized ResultMap<String> recordVerifyCode(VerifyCodeRequest request) {
		if (request == null || trimToNull(request.getMobilePhone()) == null || trimToNull(request.getCode()) == null) {
			return fail("mobile phone and code are required");
		}
		VerifyCodeRequest copy = new VerifyCodeRequest();
		copy.setChannel(request.getChannel());
		copy.setCode(request.getCode());
		copy.setCodeTime(request.getCodeTime() == null ? new Date() : request.getCodeTime());
		copy.setMobilePhone(request.getMobilePhone().trim());
		VERIFY_CODES.add(copy);
		return new ResultMap<String>(ResultCode.OK, null);
	}

	/**
	 * OK with the account number when an account of this kind has that number, is on the given platform (not checked
	 * when blank) and has that password; FAIL otherwise.
	 */
	static synchronized ResultMap<Long> verifyLogin(boolean demo, String customerNumber, String password,
			String platform) {
		Account a = null;
		try {
			a = byNumber(demo, Long.parseLong(customerNumber.trim()));
		} catch (RuntimeException e) {
			// not a number: no such account
		}
		if (a == null || password == null || !password.equals(a.password)
				|| (trimToNull(platform) != null && !platform.trim().equalsIgnoreCase(a.platform))) {
			return fail(null);
		}
		return new ResultMap<Long>(ResultCode.OK, Long.valueOf(a.customerNumber));
	}

	/**
	 * Login by account number (when given) or by phone, with the password. OK with the customer's number, internal id
	 * (gts2CustomerId), phone and the given lastLoginIp; FAIL otherwise.
	 */
	static synchronized ResultMap<CustomerParam> login(boolean demo, CustomerParam customer) {
		if (customer == null || customer.getPassword() == null) {
			return fail(null);
		}
		Account a = null;
		if (customer.getCustomerNumber() != null) {
			a = byNumber(demo, customer.getCustomerNumber().longValue());
		} else if (trimToNull(customer.getMobilePhone()) != null) {
			List<Account> found = byPhone(demo, prefixOf(customer.getMobilePhonePrefix()),
					customer.getMobilePhone().trim());
			a = found.isEmpty() ? null : found.get(0);
		}
		if (a == null || !customer.getPassword().equals(a.password)) {
			return fail(null);
		}
		CustomerParam answer = new CustomerParam();
		answer.setCustomerNumber(Long.valueOf(a.customerNumber));
		answer.setGts2CustomerId(Long.valueOf(a.gts2CustomerId));
		answer.setMobilePhonePrefix(a.mobilePhonePrefix);
		answer.setMobilePhone(a.mobilePhone);
		answer.setLastLoginIp(customer.getLastLoginIp());
		return new ResultMap<CustomerParam>(ResultCode.OK, answer);
	}

	static synchronized boolean containsId(boolean demo, String idNumber) {
		String id = trimToNull(idNumber);
		if (id == null) {
			return false;
		}
		for (Account a : ACCOUNTS) {
			if (a.demo == demo && id.equalsIgnoreCase(a.idNumber)) {
				return true;
			}
		}
		return false;
	}

	static synchronized boolean containsMobile(boolean demo, String mobilePhonePrefix, String mobilePhone) {
		String phone = trimToNull(mobilePhone);
		return phone != null && !byPhone(demo, prefixOf(mobilePhonePrefix), phone).isEmpty();
	}

	static synchronized boolean containsEmail(boolean demo, String email) {
		String mail = trimToNull(email);
		if (mail == null) {
			return false;
		}
		for (Account a : ACCOUNTS) {
			if (a.demo == demo && mail.equalsIgnoreCase(a.email)) {
				return true;
			}
		}
		return false;
	}

	/** a copy of the modifier with this uuid (case ignored), or null */
	static synchronized ParameterModifierParam modifierByUuid(String uuid) {
		for (ParameterModifierParam p : MODIFIERS) {
			if (uuid != null && uuid.trim().equalsIgnoreCase(p.getUuid())) {
				return copy(p);
			}
		}
		return null;
	}

	/** a copy of the modifier with this alias, or null */
	static synchronized ParameterModifierParam modifierByAlias(String alias) {
		for (ParameterModifierParam p : MODIFIERS) {
			if (alias != null && alias.trim().equals(p.getAlias())) {
				return copy(p);
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ internals

	private static <T> ResultMap<T> fail(T result) {
		return new ResultMap<T>(ResultCode.FAIL, result);
	}

	private static ParameterModifierParam copy(ParameterModifierParam p) {
		ParameterModifierParam c = new ParameterModifierParam();
		c.setUuid(p.getUuid());
		c.setAlias(p.getAlias());
		return c;
	}

	private static List<Account> byPhone(boolean demo, String prefix, String phone) {
		List<Account> found = new ArrayList<Account>();
		for (Account a : ACCOUNTS) {
			if (a.demo == demo && prefix.equals(a.mobilePhonePrefix) && phone.equals(a.mobilePhone)) {
				found.add(a);
			}
		}
		return found;
	}

	private static Account byNumber(boolean demo, long customerNumber) {
		for (Account a : ACCOUNTS) {
			if (a.demo == demo && a.customerNumber == customerNumber) {
				return a;
			}
		}
		return null;
	}

	private static Account byUuid(String uuid) {
		for (Account a : ACCOUNTS) {
			if (a.uuid.equals(uuid)) {
				return a;
			}
		}
		return null;
	}

	private static String prefixOf(String prefix) {
		String p = trimToNull(prefix);
		return p == null ? DEFAULT_PREFIX : p;
	}

	private static String trimToNull(String s) {
		if (s == null) {
			return null;
		}
		String t = s.trim();
		return t.isEmpty() ? null : t;
	}
}
