// Stand-in for the trading platform's client library (com.gwghk gts2 client), written from its callers in
// com.cf88.service; it is not the vendor's code. State lives in memory (see com.gwghk.gts2.client.LocalPlatform).
package com.gwghk.gts2.client;

import com.gwghk.gts2.client.interfaces.AccountManager;
import com.gwghk.gts2.client.interfaces.DemoManager;
import com.gwghk.gts2.client.interfaces.GoldadminManager;
import com.gwghk.gts2.client.interfaces.readonly.common._BackofficeRoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Hands out the platform managers. getInstance() is the default (real-account) instance; getInstance(name, properties)
 * is a named instance, created on first use; its properties may set {@value #ENVIRONMENT_KEY}=demo so that its
 * account checks and logins work on the demo accounts. Every instance shares the same in-memory
 * {@link LocalPlatform}. The argument of every getXxxManager call is not used (callers pass null).
 */
public class ManagerFactory {

	public static final String ENVIRONMENT_KEY = "gts2.environment";

	private static final String DEFAULT_NAME = "default";
	private static final Map<String, ManagerFactory> INSTANCES = new HashMap<String, ManagerFactory>();

	private final AccountManager accountManager;
	private final DemoManager demoManager;
	private final GoldadminManager goldadminManager;
	private final _BackofficeRoManager backofficeManager;
	private final List<Object> managers = new ArrayList<Object>();

	private ManagerFactory(boolean demo) {
		accountManager = new LocalManagers.Account(demo);
		demoManager = new LocalManagers.Demo();
		goldadminManager = new LocalManagers.Goldadmin(demo);
		backofficeManager = new LocalManagers.Backoffice();
		managers.add(accountManager);
		managers.add(demoManager);
		managers.add(goldadminManager);
		managers.add(backofficeManager);
		managers.add(new LocalManagers.Related());
	}

	public static ManagerFactory getInstance() {
		return getInstance(DEFAULT_NAME, null);
	}

	public static synchronized ManagerFactory getInstance(String name, Properties properties) {
		ManagerFactory instance = INSTANCES.get(name);
		if (instance == null) {
			boolean demo = properties != null
					&& "demo".equalsIgnoreCase(properties.getProperty(ENVIRONMENT_KEY, "").trim());
			instance = new ManagerFactory(demo);
			INSTANCES.put(name, instance);
		}
		return instance;
	}

	public AccountManager getAccountManager(Object context) {
		return accountManager;
	}

	public DemoManager getDemoManager(Object context) {
		return demoManager;
	}

	public GoldadminManager getGoldadminManager(Object context) {
		return goldadminManager;
	}

	public _BackofficeRoManager getBackofficeManager(Object context) {
		return backofficeManager;
	}

	/** the manager implementing the given interface (e.g. RelatedAccountManager) */
	public <T> T getManager(Class<T> type, Object context) {
		for (Object manager : managers) {
			if (type.isInstance(manager)) {
				return type.cast(manager);
			}
		}
		throw new IllegalArgumentException("no manager of type " + type.getName());
	}
}
