/*
 * Reads the settings record, loading the entity with key 1 through getEntity.
 */
package com.cf88.service.m.impl;

import com.cf88.model.mysql.m.po.MSettingConfig;
import com.cf88.service.base.MysqlDao;

import org.springframework.stereotype.Service;

@Service
public class MSettingConfigService extends MysqlDao<MSettingConfig> {

	public MSettingConfig loadConfig() {
		return getEntity(1);
	}

}
