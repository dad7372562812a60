package com.cf88.model;

import com.cf88.model.mysql.mis.po.SettingConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Process-wide settings of the MIS service.
 * <ul>
 * <li>settingConfig: in-memory copy of SettingConfig row 1 (set at start-up and after each update).</li>
 * <li>From the classpath file {@code config.properties}, read once when the class loads (a system
 * property of the same name overrides a value; absent or blank keys leave null / the default):
 * <ul>
 * <li>{@code sqlexplain}: minimum EXPLAIN access-type rank to log (const=0 ... all=5); absent = off.</li>
 * <li>{@code appKey}, {@code appSecret}, {@code validateUrl}: identity-check API.</li>
 * <li>{@code node.modes}: task classes this instance runs, comma list of 0 (tasks every instance
 * runs), 1 (data-sync tasks), 2 (scheduled tasks); default all.</li>
 * <li>{@code tasks.off}: comma list of task keys this instance never runs; default none.</li>
 * </ul></li>
 * </ul>
 */
public class StaticConfigData {

	private static final Logger log = LogManager.getLogger(StaticConfigData.class);

	private static final String CONFIG_FILE = "config.properties";

	private static volatile SettingConfig settingConfig;

	private static volatile Integer sqlexplain;
	private static volatile String appKey;
	private static volatile String appSecret;
	/** URL of the identity-check API. */
	public static String validateUrl;

	private static volatile Set<Integer> nodeModes = allModes();
	private static volatile Set<String> tasksOff = Collections.emptySet();

	static {
		Properties properties = new Properties();
		try (InputStream in = StaticConfigData.class.getClassLoader().getResourceAsStream(CONFIG_FILE)) {
			if (in != null) {
				properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			} else {
				log.info("{} not found on the classpath, defaults used", CONFIG_FILE);
			}
		} catch (Exception e) {
			log.error("reading " + CONFIG_FILE + " failed, defaults used", e);
		}
		load(properties);
	}

	private StaticConfigData() {
	}

	/**
	 * Applies the settings in p; keys that are absent or blank keep their defaults. Called once by
	 * the static initializer.
	 */
	static void load(Properties p) {
		String value = text(p, "sqlexplain");
		Integer explain = null;
		if (value != null) {
			try {
				explain = Integer.valueOf(value);
			} catch (NumberFormatException e) {
				log.warn("sqlexplain '{}' is not a number, SQL explain logging stays off", value);
			}
		}
		sqlexplain = explain;
		appKey = text(p, "appKey");
		appSecret = text(p, "appSecret");
		validateUrl = text(p, "validateUrl");

		value = text(p, "node.modes");
		Set<Integer> modes = allModes();
		if (value != null) {
			modes = new HashSet<>();
			for (String item : value.split(",")) {
				try {
					if (!item.trim().isEmpty()) {
						modes.add(Integer.valueOf(item.trim()));
					}
				} catch (NumberFormatException e) {
					log.warn("node.modes entry '{}' is not a number, ignored", item);
				}
			}
		}
		nodeModes = modes;

		value = text(p, "tasks.off");
		Set<String> off = new HashSet<>();
		if (value != null) {
			for (String item : value.split(",")) {
				if (!item.trim().isEmpty()) {
					off.add(item.trim());
				}
			}
		}
		tasksOff = off;
		log.info("node.modes={}, tasks.off={}, sqlexplain={}", nodeModes, tasksOff, sqlexplain);
	}

	/** The trimmed value of key; a system property of the same name overrides the file. */
	private static String text(Properties p, String key) {
		String value = System.getProperty(key, p.getProperty(key));
		return value == null || value.trim().isEmpty() ? null : value.trim();
	}

	private static Set<Integer> allModes() {
		Set<Integer> modes = new HashSet<>();
		modes.add(0);
		modes.add(1);
		modes.add(2);
		return modes;
	}

	/**
	 * Whether this instance runs the task now: its class (mode) is one of node.modes and its key
	 * (may be null) is not in tasks.off. Reads two in-memory sets only; never throws.
	 */
	public static boolean iCanDone(int mode, String key) {
		return nodeModes.contains(mode) && (key == null || !tasksOff.contains(key));
	}

	public static SettingConfig getSettingConfig() {
		return settingConfig;
	}

	public static void setSettingConfig(SettingConfig settingConfig) {
		StaticConfigData.settingConfig = settingConfig;
	}

	/** Minimum EXPLAIN rank to log, or null when SQL explain logging is off. */
	public static Integer getSqlexplain() {
		return sqlexplain;
	}

	public static String getAppKey() {
		return appKey;
	}

	public static String getAppSecret() {
		return appSecret;
	}
}
