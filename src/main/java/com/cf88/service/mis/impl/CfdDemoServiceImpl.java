/*
 * Opens demo accounts through a demo-specific client manager and, after a successful opening,
 * records the referral relation and a tracker entry. postConstruct loads both managers from a
 * classpath properties file, so createAccount and liveChatVerify rely on it having run, which
 * Spring does after injection. createAccount fills fixed defaults, calls newDemoCustomer, hands
 * the relation save to the task executor and saves the tracker whatever the outcome.
 */
package com.cf88.service.mis.impl;

import com.cf88.model.mysql.mis.po.Tracker;
import com.cf88.service.base.CfdDemoService;
import com.gwghk.gts2.client.ManagerFactory;
import com.gwghk.gts2.client.interfaces.AccountManager;
import com.gwghk.gts2.client.interfaces.DemoManager;
import com.gwghk.gts2.client.models.ResultMap;
import com.gwghk.gts2.client.models.autogen.CustomerProposalParam;
import com.gwghk.persistence.detached.model.Principal;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;

@Service("cfdDemoService")
public class CfdDemoServiceImpl implements CfdDemoService {

	/**
	 * Set only in postConstruct; null until then.
	 */
	private DemoManager demoManager;
	private AccountManager accountManager;
	private static final Logger log = LogManager.getLogger(CfdDemoServiceImpl.class);
	@Autowired
	TaskExecutor taskExecutor;
	@Autowired
	private CustomerRelationService customerRelationService;
	@Autowired
	private TrackerService trackerService;

	@PostConstruct
	public void postConstruct() throws IOException {
		// A missing properties file raises an IOException here, which fails creation of this bean.
		Properties properties = PropertiesLoaderUtils
				.loadProperties(new ClassPathResource("GoldInterface-demo.properties"));
		// Both managers come from ManagerFactory.getInstance with the same name and the same
		// properties.
		demoManager = ManagerFactory.getInstance("demoManager", properties).getDemoManager(null);
		accountManager = ManagerFactory.getInstance("demoManager", properties).getAccountManager(null);
	}

	@Override
	public DemoManager getDemoManager() {
		return this.demoManager;
	}

	public ResultMap<Long> liveChatVerify(String customerNumber, String password, String platform) {
		return accountManager.liveChatVerify(customerNumber, password, platform);
	}

	@Override
	public ResultMap<String> createAccount(final CustomerProposalParam customerProposalParam, final Tracker tracker) {
		setDefaultParams(customerProposalParam);
		// The company id is fixed to 8 for every demo account, overriding any value the caller
		// set.
		customerProposalParam.setCompanyId(8L);
		ResultMap<String> result = this.demoManager.newDemoCustomer(customerProposalParam, true, true,
				initPrincipal(customerProposalParam));
		try {
			// The value read from getFirstWithdrawPlatform is what saveRegRelation receives as the
			// direct recommender.
			final String directRecommender = customerProposalParam.getFirstWithdrawPlatform();// 直接上级
			if (result != null && "OK".equals(result.getCode().getCode())) {
				Map<String, Object> map = result.getContext();
				// Stays 0 when the result context has no non-empty customer-number entry. A
				// non-numeric entry makes Long.valueOf throw; the catch logs it, and the tracker
				// is still saved.
				long customerNum = 0l;
				if (map.get("GTS2") != null && !StringUtils.isEmpty(map.get("GTS2").toString())) {
					customerNum = Long.valueOf(map.get("GTS2").toString());
				}
				// Copied into a final local so the anonymous Runnable can capture it.
				final long customerNum_t = customerNum;
				// Handed to the injected TaskExecutor; with an asynchronous executor,
				// createAccount returns without waiting for the relation save.
				taskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						// 利用手机号保存推荐关系
						customerRelationService.saveRegRelation(customerProposalParam.getMobilePhone(), directRecommender,
								customerNum_t, true,null);
					}
				});

			}
		} catch (Exception e) {
			log.error("保存推荐关系失败:", e);
		}
		// Runs even when the account was not created or the relation step threw, and passes the
		// raw result along.
		trackerService.saveNewTrackerAsync(tracker, customerProposalParam, "demo", result);
		return result;
	}

	private void setDefaultParams(CustomerProposalParam params) {
		params.setTitle("0081");
		params.setMobilePhonePrefix("86");
	}

	private Principal initPrincipal(CustomerProposalParam customerProposalParam) {
		// The principal is named System and carries the applicant's create IP.
		return (new Principal("System", customerProposalParam.getCreateIp()));
	}

}
