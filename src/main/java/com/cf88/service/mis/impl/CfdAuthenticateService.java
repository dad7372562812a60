/*
 * Logs a customer in through the client-library manager and exchanges the resulting customer id
 * for a token from the configured RGS endpoint. Both public entry points call manager.login first
 * and go on to generateTokenFromRgs only when the result code is OK. The token request is a GET
 * whose query string is built twice from the same parameter list. The first build, with the
 * configured key, is hashed into an MD5 sign, and the second carries the sign in place of the key.
 * Failures are logged and end in a null return, not a thrown exception.
 */
package com.cf88.service.mis.impl;

import com.cf88.model.StaticConfigData;
import com.cf88.model.mysql.mis.vo.Result;
import com.cf88.util.WebTools;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.gwghk.gts2.client.ManagerFactory;
import com.gwghk.gts2.client.enums.ResultCode;
import com.gwghk.gts2.client.interfaces.GoldadminManager;
import com.gwghk.gts2.client.models.ResultMap;
import com.gwghk.gts2.client.models.autogen.CustomerParam;
import com.gwghk.gts2.common.util.MD5;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class CfdAuthenticateService {

	private static final Logger logger = LogManager.getLogger(CfdAuthenticateService.class);

	/**
	 * Obtained once when the bean is created and shared by every call of both public methods.
	 */
	private GoldadminManager manager = ManagerFactory.getInstance().getGoldadminManager(null);

	private Gson gson = new Gson();

	private RestTemplate template = new RestTemplate();

	/**
	 * Returns the raw body of the token endpoint after a successful login, the login ResultMap
	 * serialised with Gson after a failed one, and null if anything throws, because the catch only
	 * logs the message.
	 */
	public String generateToken(CustomerParam customer) {

		String result = null;
		try {
			logger.info("/v1/cfd/authenticate/generateToken start CustomerParam: " + customer);
			ResultMap<CustomerParam> loginResult = manager.login(customer, null);
			logger.info("/v1/cfd/authenticate/generateToken loginResult {}", loginResult);
			if (ResultCode.OK.equals(loginResult.getCode())) {
				// The customer id from the login result, not the number the caller supplied, is
				// the loginname sent for the token.
				String loginname = String.valueOf(loginResult.getResult().getGts2CustomerId());
				result = generateTokenFromRgs(loginname, customer.getLastLoginIp());
			} else {
				result = gson.toJson(loginResult);
			}
			logger.info("/v1/cfd/authenticate/generateToken success result: " + result);
		} catch (Exception e) {
			logger.info("/v1/cfd/authenticate/generateToken Exception: {}", e.getMessage());
		}

		return result;
	}

	/**
	 * Builds the login parameters itself and returns a Result: code 1 with the redirect URL, or -1
	 * with the token response or the login result. A non-numeric account makes Long.valueOf throw,
	 * which lands in the catch and yields null.
	 */
	public Object toRecommendActivity(String account, String phone, String password) {
		try {
			CustomerParam customer = new CustomerParam();

			if (StringUtils.isNotEmpty(account)) {
				customer.setCustomerNumber(Long.valueOf(account));
			}
			customer.setMobilePhone(phone);
			customer.setMobilePhonePrefix("86");
			customer.setPassword(password);
			// The current request's IP is both the login IP and the remoteIp sent with the token
			// request.
			customer.setLastLoginIp(WebTools.getIpAddr(WebTools.getRequst()));

			logger.info("/v1/cfd/authenticate/generateToken start CustomerParam: " + customer);
			ResultMap<CustomerParam> loginResult = manager.login(customer, null);
			logger.info("/v1/cfd/authenticate/generateToken loginResult {}", loginResult);
			if (ResultCode.OK.equals(loginResult.getCode())) {
				String loginname = String.valueOf(loginResult.getResult().getGts2CustomerId());
				String token = generateTokenFromRgs(loginname, customer.getLastLoginIp());
				String cfdDomain = StaticConfigData.getSettingConfig().getCfdTourl();
				JsonObject jsonResponse = gson.fromJson(token, JsonObject.class);
				// The token endpoint must answer with JSON holding code "success" and the token
				// string under result. Any other code returns the whole body with -1.
				if (jsonResponse.get("code").getAsString().equals("success")) {
					token = jsonResponse.get("result").getAsString();
				} else {
					return new Result(-1, token);
				}
				// The service parameter names the recommendActivity page on the same getCfdTourl
				// domain as the login page.
				String url = cfdDomain + "/rgsLogin.rgs?lang=zh_TW&platform=GTS2&pageType=normal&token=" + token
						+ "&service=" + cfdDomain + "/recommendActivity.do";
				return new Result(1, "", url);
			} else {// 登录失败
				return new Result(-1, loginResult);
			}
		} catch (Exception e) {
			logger.error("登录失败", e);
		}
		return null;
	}

	private String generateQueryString(String loginname, String remoteIp) {

		// One timestamp feeds both parameter lists, so the signed string and the sent string carry
		// the same value. Two separate clock reads could make the sign cover a different timestamp
		// than the one sent.
		String current = String.valueOf(System.currentTimeMillis());
		// The sign is the MD5 of the unsigned query string, which ends in key=<configured key>.
		// The key itself never appears in the query string that is sent.
		String sign = MD5.getMD5(convertToQueryString(initRgsParams(current, loginname, remoteIp)).getBytes());

		return convertToQueryString(initRgsParams(current, loginname, remoteIp, sign));
	}

	private List<NameValuePair> initRgsParams(String timestamp, String loginname, String remoteIp) {
		return initRgsParams(timestamp, loginname, remoteIp, null);
	}

	/**
	 * Parameters are added in a fixed order, and that order decides the signed string. A non-null
	 * sign goes last; otherwise the configured key does.
	 */
	private List<NameValuePair> initRgsParams(String timestamp, String loginname, String remoteIp, String sign) {

		List<NameValuePair> result = new ArrayList<>();

		result.add(new BasicNameValuePair("loginname", loginname));
		result.add(new BasicNameValuePair("remoteIp", remoteIp));
		result.add(new BasicNameValuePair("clientId", StaticConfigData.getSettingConfig().getCfdClientid()));
		result.add(new BasicNameValuePair("weblinkId", "PCUI_CUSTOMER_CENTER"));
		result.add(new BasicNameValuePair("fromURL", "PCUI"));
		result.add(new BasicNameValuePair("toURL", StaticConfigData.getSettingConfig().getCfdTourl()));
		result.add(new BasicNameValuePair("timestamp", timestamp));
		if (sign != null) {
			result.add(new BasicNameValuePair("sign", sign));
		} else {
			result.add(new BasicNameValuePair("key", StaticConfigData.getSettingConfig().getCfdKey()));
		}

		return result;
	}

	/**
	 * Joins the pairs as name=value with & and no encoding; for example [loginname=7, timestamp=9]
	 * gives "loginname=7&timestamp=9". An empty list gives an empty string.
	 */
	private String convertToQueryString(List<NameValuePair> params) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			builder.append(params.get(i).getName()).append("=").append(params.get(i).getValue());
			if (i != params.size() - 1) {
				builder.append("&");
			}
		}
		return builder.toString();
	}

	private String generateTokenFromRgs(String loginname, String remoteIp) {
		// The request goes to getCfdDomain, while the toURL parameter and the redirect built in
		// toRecommendActivity use getCfdTourl.
		String cfdDomain = StaticConfigData.getSettingConfig().getCfdDomain();
		String queryString = generateQueryString(loginname, remoteIp);
		// The response body is returned as a String without parsing.
		return template.getForObject(cfdDomain + "/rgs/register?" + queryString, String.class);
	}
}
