package com.cf88.model.mysql.m.vo;

import com.cf88.model.mysql.m.po.MSettingConfig;

/**
 * In-memory copy of the m-site settings (MSettingConfig row 1) read by the news, CMS, K-line and
 * live-studio jobs. Filled at start-up with setSettingConfig(mSettingConfigService.loadConfig()).
 */
public class StaticConfig {

	private static volatile MSettingConfig settingConfig;

	private StaticConfig() {
	}

	public static MSettingConfig getSettingConfig() {
		return settingConfig;
	}

	public static void setSettingConfig(MSettingConfig settingConfig) {
		StaticConfig.settingConfig = settingConfig;
	}
}
