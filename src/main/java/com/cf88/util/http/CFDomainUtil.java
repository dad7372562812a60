package com.cf88.util.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base URLs (scheme and host, no trailing slash) of the MIS app, the m-site and the image host:
 * the settings domain.mis, domain.m and domain.img of the classpath file config.properties (a
 * system property of the same name overrides the file).
 */
public class CFDomainUtil {

	private static final Logger log = LogManager.getLogger(CFDomainUtil.class);

	private static final Properties SETTINGS = load();

	public static String getMisUrl(HttpServletRequest request) {
		return base("domain.mis");
	}

	public static String getMUrl(HttpServletRequest request) {
		return base("domain.m");
	}

	public static String getIMGUrl(HttpServletRequest request) {
		return base("domain.img");
	}

	private static String base(String key) {
		return System.getProperty(key, SETTINGS.getProperty(key));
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
