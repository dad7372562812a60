/*
 * Brings the service up in a fixed order. It loads constants and the SQL explain cache, then loads
 * settings from the database into static holders, then sets the BI max time, and finally starts
 * the DataRunner loops. It also provides Redis hash helpers that store a max ID per sync key, and
 * a dispose that shuts the process down.
 */
package com.cf88.service.mis.ini;

import com.cf88.model.StaticConfigData;
import com.cf88.model.mysql.m.vo.StaticConfig;
import com.cf88.model.mysql.mis.po.Menu;
import com.cf88.model.mysql.mis.po.SettingConfig;
import com.cf88.service.base.RedisCacheService;
import com.cf88.service.base.SysConfigService;
import com.cf88.service.base.sqlexplain.SqlExplainLog;
import com.cf88.service.m.impl.MSettingConfigService;
import com.cf88.service.mis.impl.BiAppLogService;
import com.cf88.service.mis.impl.CustomerSerivce;
import com.cf88.service.mis.impl.MenuService;
import com.cf88.service.mis.impl.SettingConfigService;
import com.cf88.service.mis.impl.TradeLogsService;
import com.cf88.service.mis.postgre.GTS2DataService;
import com.cf88.util.consts.Const;

import java.util.List;

import net.sf.json.JSONObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.data.redis.core.HashOperations;

public class InitService {

	public Logger log = LogManager.getLogger(getClass());

	@Autowired
	SysConfigService sysConfigService;

	@Autowired
	DataRunner dataRunner;

	@Autowired
	RedisCacheService redisCacheService;

	@Autowired
	GTS2DataService gTS2DataService;

	@Autowired
	SettingConfigService settingConfigService;

	@Autowired
	CustomerSerivce customerSerivce;

	@Autowired
	TradeLogsService tradeLogsService;

	@Autowired
	BiAppLogService biAppLogService;

	@Autowired
	MenuService menuService;

	@Autowired
	MSettingConfigService mSettingConfigService;


	/**
	 * runner goes last because its loops start on pool threads straight away, and they read
	 * settings that initConfig has already loaded.
	 */
	public void init(ApplicationContext ac) {
		Const.init();
		initCacheSql();
		initConfig();
		biAppLogService.initBiMaxTime();

		dataRunner.runner();
	}

	/**
	 * 加载基础配置数据
	 */
	public Object[] initConfig() {
		// Loads two separate settings objects into the two static holders, caches the menu, and
		// returns the settings and menu as a two-element array.
		SettingConfig settingConfig = settingConfigService.loadConfig();
		log.info("加载基础配置数据：【{}】", JSONObject.fromObject(settingConfig));
		StaticConfigData.setSettingConfig(settingConfig);
		StaticConfig.setSettingConfig(mSettingConfigService.loadConfig());
		List<Menu> menu = menuService.initMenuToCache();
		return new Object[]{settingConfig, menu};
	}

	public void initCacheSql() {
		// The SQL explain cache is built only when a sqlexplain setting exists.
		if (StaticConfigData.getSqlexplain() != null) {
			SqlExplainLog.init();
			log.info("cache.map.size->{}", SqlExplainLog.getCache().size());
		}
	}


	/**
	 * Each key is a field in the one Redis hash "syn:data:maxID", so saving a key again overwrites
	 * its earlier max ID.
	 */
	public void sCacheSynMaxId(Object key, long maxId) {
		HashOperations<String, Object, Object> hashOperations = redisCacheService.getRedisTemplate().opsForHash();
		hashOperations.put("syn:data:maxID", key, maxId);
	}

	public long getCacheSynMaxId(Object key) {
		HashOperations<String, Object, Object> hashOperations = redisCacheService.getRedisTemplate().opsForHash();
		// The cast expects the Redis serializer to return a Long. A key that has no entry gives 0.
		Long maxId = (Long) hashOperations.get("syn:data:maxID", key);
		return maxId == null ? 0 : maxId;
	}

	/**
	 * Delegates to DataRunner.stop, which calls System.exit, so nothing runs after this call.
	 */
	public void dispose() {
		dataRunner.stop();
	}
}
