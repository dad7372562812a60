package com.cf88.util.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base URLs (scheme and host, no trailing slash) of the MIS app, the m-site and the image host.
 *
 * A base set in the classpath file config.properties (domain.mis, domain.m, domain.img; a system
 * property of the same name overrides the file) wins.
 * Otherwise it is derived from the request: the same scheme and port, and the host's first label
 * swapped for the app's label when the host has a subdomain, so m.site.com gives mis.site.com and
 * mis.site.com gives m.site.com. A host without a subdomain (site.com) gets the label added; an IP
 * or a single-label host (localhost) is used unchanged. Images without a setting come from the
 * requested host itself.
 */
public class CFDomainUtil {

	private static final Logger log = LogManager.getLogger(CFDomainUtil.class);

	private static final Properties SETTINGS = load();

	public static String getMisUrl(HttpServletRequest request) {
		return base(request, "domain.mis", "mis");
	}

	public static String getMUrl(HttpServletRequest request) {
		return base(request, "domain.m", "m");
	}

	public static String getIMGUrl(HttpServletRequest request) {
		return base(request, "domain.img", null);
	}

	private static String base(HttpServletRequest request, String key, String label) {
		String setting = System.getProperty(key, SETTINGS.getProperty(key));
		if (StringUtils.isNotBlank(setting)) {
			return StringUtils.removeEnd(setting.trim(), "/");
		}
		String scheme = request.getHeader("X-Forwarded-Proto");
		if (StringUtils.isBlank(scheme)) {
			scheme = request.getScheme();
		}
		scheme = scheme.split(",")[0].trim().toLowerCase();
		String host = request.getServerName();
		if (label != null) {
			host = sibling(host, label);
		}
		int port = request.getServerPort();
		boolean defaultPort = port <= 0 || ("http".equals(scheme) && port == 80) || ("https".equals(scheme) && port == 443);
		return scheme + "://" + host + (defaultPort ? "" : ":" + port);
	}

	static String sibling(String host, String label) {
		if (host.indexOf('.') < 0 || host.indexOf(':') >= 0 || host.matches("[0-9.]+")) {
			return host;
		}
		String[] labels = host.split("\\.");
		String root = labels.length > 2 ? host.substring(host.indexOf('.') + 1) : host;
		return label + "." + root;
	}

	private static Properties load() {
		Properties props = new Properties();
		try (InputStream in = CFDomainUtil.class.getClassLoader().getResourceAsStream("config.properties")) {
			if (in != null) {
				props.load(in);
			}
		} catch (IOException e) {
			log.error("config.properties unreadable", e);
		}
		return props;
	}
}
