package com.cf88.util.http;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Client address of the current request.
 */
public class HttpHelper {

	/**
	 * The first entry of X-Forwarded-For, else X-Real-IP, else the socket address. A null request
	 * gives null.
	 */
	public static String getIpAddr(HttpServletRequest request) {
		if (request == null) {
			return null;
		}
		String ip = request.getHeader("X-Forwarded-For");
		if (StringUtils.isNotBlank(ip)) {
			return ip.split(",")[0].trim();
		}
		ip = request.getHeader("X-Real-IP");
		return StringUtils.isNotBlank(ip) ? ip.trim() : request.getRemoteAddr();
	}
}
