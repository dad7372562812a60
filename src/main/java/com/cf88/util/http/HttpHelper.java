package com.cf88.util.http;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Client address of the current request.
 */
public class HttpHelper {

	/**
	 * Headers set by reverse proxies, checked in this order before the socket address.
	 */
	private static final String[] PROXY_HEADERS = { "X-Forwarded-For", "X-Real-IP", "Proxy-Client-IP",
			"WL-Proxy-Client-IP", "HTTP_CLIENT_IP", "HTTP_X_FORWARDED_FOR" };

	/**
	 * The client IP from the proxy headers, else the socket address. A list header such as
	 * X-Forwarded-For ("client, proxy1, proxy2") gives its last usable entry, the address the
	 * nearest proxy saw, because entries further left are sent by the client and can be forged.
	 * Blank values and "unknown" are skipped. A null request gives null.
	 */
	public static String getIpAddr(HttpServletRequest request) {
		if (request == null) {
			return null;
		}
		for (String header : PROXY_HEADERS) {
			String ip = lastUsable(request.getHeader(header));
			if (ip != null) {
				return ip;
			}
		}
		return request.getRemoteAddr();
	}

	private static String lastUsable(String value) {
		if (StringUtils.isBlank(value)) {
			return null;
		}
		String[] parts = value.split(",");
		for (int i = parts.length - 1; i >= 0; i--) {
			String ip = parts[i].trim();
			if (ip.length() > 0 && !"unknown".equalsIgnoreCase(ip)) {
				return ip;
			}
		}
		return null;
	}
}
