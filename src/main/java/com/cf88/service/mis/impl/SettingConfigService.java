/*
 * Reads and rewrites two JSON text fields, operationsData and appLottery, of the settings row with
 * id 1. The getters parse the copy held in StaticConfigData rather than querying the database. The
 * updaters parse the incoming text only as a check, then write it to row 1 through updateByPram.
 * On a positive row count they reload the row and store it back into StaticConfigData so later
 * reads see the change. Any exception or a zero count yields a code 500 result from
 * packReturnJson.
 */
package com.cf88.service.mis.impl;

import com.cf88.model.StaticConfigData;
import com.cf88.model.annotation.LoggingType;
import com.cf88.model.enums.LogOpsEnum;
import com.cf88.model.mysql.mis.po.SettingConfig;
import com.cf88.service.base.MysqlDao;

import net.sf.json.JSONObject;

import org.springframework.stereotype.Service;

@Service
public class SettingConfigService extends MysqlDao<SettingConfig> {
	
	/**
	* 获取基础配置数据
	*/
	public SettingConfig loadConfig(){
		// The update methods also filter on id 1, so this reload reads back exactly the row they
		// changed.
		return getEntity(1);
	}
	/**
	* @Title getOperationData 
	* @Description: 获取折扣率，奖励点及积分兑换数据
	*/
	public Object getOperationData(){
		JSONObject jsonObject = new JSONObject();
		try {
			// If StaticConfigData holds no settings or the text is not valid JSON, the exception
			// is only logged and the empty object created above is returned.
			String operationsData = StaticConfigData.getSettingConfig().getOperationsData();
			jsonObject = JSONObject.fromObject(operationsData);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		
		return jsonObject;
	}
	
	/**
	* @Title updateOperationData 
	* @Description: 修改折扣，奖励点及积分兑换。
	*/
	@LoggingType(opType = LogOpsEnum.Update)
	public Object updateOperationData(String operationData){
		
		try {
			// The parsed result is discarded: this call acts as validation, and invalid JSON
			// throws into the catch block, so nothing is written and 500 is returned.
			JSONObject.fromObject(operationData);
			//数据校验通过，修改配置表数据，并刷新本地变量
			JSONObject where = new JSONObject();
			where.put("id", 1);
			
			JSONObject update = new JSONObject();
			update.put("operationsData", operationData);
			
			int total = updateByPram(update, where);
			// A zero count means no row with id 1 was updated; it falls through to the 500
			// response and the cached settings stay unchanged.
			if(total>0){
				//获取更新后数据库中的配置数据
				SettingConfig settingConfig = loadConfig();
				log.info("刷新基础配置数据：【{}】",JSONObject.fromObject(settingConfig));
				StaticConfigData.setSettingConfig(settingConfig);
				return packReturnJson(200, "修改成功");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return packReturnJson(500, "修改失败");
	}
	
	/**
	* 获取APP展示的彩种信息数据
	*/
	public Object getAppLottery(){
		JSONObject jsonObject = new JSONObject();
		try {
			String appLottery = StaticConfigData.getSettingConfig().getAppLottery();
			jsonObject = JSONObject.fromObject(appLottery);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		
		return jsonObject;
	}
	
	/**
	* 修改APP展示的彩种信息数据
	*/
	@LoggingType(opType = LogOpsEnum.Update)
	public Object updateAppLottery(String lottery){
		
		try {
			// Same validation as in updateOperationData: invalid JSON throws before any update
			// runs.
			JSONObject.fromObject(lottery);
			//数据校验通过，修改配置表数据，并刷新本地变量
			JSONObject where = new JSONObject();
			where.put("id", 1);
			
			JSONObject update = new JSONObject();
			update.put("appLottery", lottery);
			
			int total = updateByPram(update, where);
			if(total>0){
				//获取更新后数据库中的配置数据
				SettingConfig settingConfig = loadConfig();
				log.info("刷新基础配置数据：【{}】",JSONObject.fromObject(settingConfig));
				StaticConfigData.setSettingConfig(settingConfig);
				return packReturnJson(200, "修改成功");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return packReturnJson(500, "修改失败");
	}

	/**
	 * @Title packReturnJson 
	 * @Description: 封装返回json数据
	 * @param code
	 * @param message
	 * @return
	 */
	public JSONObject packReturnJson(int code,String message){
		JSONObject jsonObject = new JSONObject();
		packReturnMessage(jsonObject, code, message);
		return jsonObject;
	}

	/**
	 * @Title packReturnMessage 
	 * @Description: 封装json数据返回结果
	 * @param jsonObject
	 * @param code
	 * @param message
	 */
	public void packReturnMessage(JSONObject jsonObject, int code,String message) {
		// For example, packReturnJson(200, "修改成功") gives {"code":200,"message":"修改成功"}.
		jsonObject.put("code", code);
		jsonObject.put("message", message);
	}

}
