/*
 * Keeps a deposit intercept on/off flag in Redis and stores and queries deposit validation log
 * rows. getInterceptSwitch and setInterceptSwitch share one cache key, and the first read seeds it
 * with 0. saveLog decrypts an incoming string with the configured qrcode key, parses it into a
 * DepositValidateLog, stamps it with the server time and inserts it. pageListByLog and
 * getListByLog share one filter from getWhere and are marked @ReadOnlyConnection.
 */
package com.cf88.service.mis.impl;

import com.alibaba.fastjson.JSON;
import com.cf88.model.StaticConfigData;
import com.cf88.model.mysql.mis.po.DepositValidateLog;
import com.cf88.service.base.MysqlDao;
import com.cf88.service.base.RedisCacheService;
import com.cf88.service.datasource.ReadOnlyConnection;
import com.cf88.util.SqlConverter;
import com.cf88.util.http.ResultPrinter;
import com.cf88.util.qrcode.Aes;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DepositSwitchService extends MysqlDao<DepositValidateLog>{
	
	private static final Logger log = LogManager.getLogger(DepositSwitchService.class);
	
	@Autowired
	private RedisCacheService redisCacheService;
	
	/**
	 * 获取拦截开关的状态
	 * @return
	 */
	public Object getInterceptSwitch() {
		// Returns whatever object is cached; when the key is absent it writes 0 first, so later
		// reads find a stored value and callers get Integer 0 rather than null.
		Object cache = redisCacheService.getCache("cf:mis:deposit:intercept:switch");
		if(null == cache) {
			redisCacheService.setCache("cf:mis:deposit:intercept:switch", 0);
			cache = 0;
		}
		return cache;
	}
	
	/**
	 * 是否拦截的开关
	 * @param code
	 * @return
	 */
	public Object setInterceptSwitch(Integer code) {
		try {
			// Any Integer is stored as given, including null; success is reported with the code
			// 200 result, and a failed write is logged and turned into a failure message.
			redisCacheService.setCache("cf:mis:deposit:intercept:switch", code);
			return ResultPrinter.printConstsErrorCode(200);
		}catch (Exception e) {
			log.error("set intercept switch err",e);
			return ResultPrinter.printConstsErrorMsg("操作失败");
		}
	}
	
	/**
	 * 保存日志
	 * @param json
	 * @return
	 */
	public Object saveLog(String json) {
		try {
			// Turns spaces back into '+' before decrypting, since a '+' in a value sent through
			// URL form encoding arrives as a space.
			json=json.replace(" ","+");
			String str = Aes.decrypt(json, StaticConfigData.getSettingConfig().getQrcode());
			DepositValidateLog logs = JSON.parseObject(str, DepositValidateLog.class);
			// 重置当前时间
			logs.setCreatedDate(System.currentTimeMillis());
			insert(logs);
			return ResultPrinter.printConstsErrorCode(200);
		}catch (Exception e) {
			log.error("保存入金验证信息失败",e);
			return ResultPrinter.printConstsErrorCode(500);
		}
	}
	
	/**
	 * Text fields are matched with like, exact fields with eq, and createdDate is bounded below by
	 * createdDate and above by endDate, with results newest first.
	 */
	private JSONObject getWhere(DepositValidateLog logs) {
		SqlConverter where = new SqlConverter()
		.like("loginName", logs.getLoginName())
		.like("mobilePhone", logs.getMobilePhone())
		.like("chineseName", logs.getChineseName())
		.like("target", logs.getTarget())
		.gte("createdDate", logs.getCreatedDate())
		.lte("createdDate", logs.getEndDate())
		.eq("validateResult", logs.getValidateResult())
		.eq("validateMethod", logs.getValidateMethod())
		.eq("interceptStatus", logs.getInterceptStatus())
		.orderByDesc("createdDate");
		return where.json();
	}
	
	@ReadOnlyConnection
	public Object pageListByLog(DepositValidateLog logs) {
		JSONObject where = getWhere(logs);
		return getByPage(where);
	}
	
	@ReadOnlyConnection
	public List<Map<?,?>> getListByLog(DepositValidateLog logs) {
		JSONObject where = getWhere(logs);
		// Integer.MAX_VALUE is passed as the row limit so the whole filtered set is requested
		// rather than one page.
		return getByParm(where,Integer.MAX_VALUE);
	}
	
	
	
	/**
	 * Encrypts a DepositValidateLog as JSON, decrypts and parses it back, then prints the
	 * encrypted text.
	 */
	public static void main(String[] args) {
		DepositValidateLog logs = new DepositValidateLog();
		logs.setBankName("你好啊");
		String jsonString = JSON.toJSONString(logs);
		String aesString = Aes.encrypt(jsonString, "AES_KEY_16_BYTES");
		String str = Aes.decrypt(aesString, "AES_KEY_16_BYTES");
		DepositValidateLog depositValidateLog = JSON.parseObject(str,DepositValidateLog.class);
		System.out.println(aesString);
	}
}
