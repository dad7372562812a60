/*
 * Keeps the SMS tunnel failover setting in the Redis cache under "sms:cuser:tunnel:setting", with
 * the active tunnel also cached under "sms:cuser:current:tunnel". A submitted setting resets the
 * current tunnel to the main one and is appended as a row through insert. syncSmsTunnelBanerce
 * copies each configured tunnel's balance into the cached setting, and syncSmsTunnelSetting reads
 * those counts and recent validate-code logs to decide whether to step from main to backup 1, or
 * from backup 1 to backup 2. Each switch rewrites both cache keys, inserts a row and sends a
 * notice to notifyPhone.
 */
package com.cf88.service.mis.impl;

import com.cf88.model.annotation.LoggingType;
import com.cf88.model.enums.LogOpsEnum;
import com.cf88.model.mysql.mis.po.ShortMsgLog;
import com.cf88.model.mysql.mis.po.SmsTunnelLog;
import com.cf88.service.base.MysqlDao;
import com.cf88.service.base.RedisCacheService;
import com.cf88.service.mis.postgre.GtsDataChange;
import com.cf88.service.sms.SMSService;
import com.cf88.service.sms.SMSTunnelService;
import com.cf88.util.http.ResultPrinter;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class SmsTunnelLogService extends MysqlDao<SmsTunnelLog> {

	@Autowired
	private RedisCacheService cacheService;
	
	@Autowired
	private SMSService smsService;
	
	@Autowired
	private ValidateCodeLogService validateCodeLogService;
	
	@Value("#{sms.cf_notify_phone}")
	private String notifyPhone; 
	
	/**
	 * On a cache miss a new empty SmsTunnelLog is stored under the key and returned, so callers
	 * never get null here.
	 */
	public Object getTunnelSetting(){
		
		Object obj = cacheService.getCache("sms:cuser:tunnel:setting");
		if(null == obj){
			SmsTunnelLog setting = new SmsTunnelLog();
			cacheService.setCache("sms:cuser:tunnel:setting", setting);
			return setting;
		}
		
		return obj;
	}
	
	@LoggingType(opType=LogOpsEnum.Update)
	public Object submitSmsTunnelSetting(SmsTunnelLog setting,String userName){
		try {
			
			setting.setUpdatedUser(userName);
			setting.setUpdatedDate(System.currentTimeMillis());
			// Every submit restarts failover from the main tunnel, whatever tunnel was current
			// before.
			setting.setCurrentTunnel(setting.getMainTunnel());
			cacheService.setCache("sms:cuser:tunnel:setting", setting);
			cacheService.setCache("sms:cuser:current:tunnel", setting.getMainTunnel());
			// The cache is written before the insert, so if insert throws, the 500 result is
			// returned while the new cached values stay in place.
			insert(setting);
			return ResultPrinter.printConstsErrorCode(200);
		} catch (Exception e) {
			log.error("更新配置出错", e);
		}
		return ResultPrinter.printConstsErrorCode(500);
	}
	
	/**
	 * Acts only when company equals 1; with no cached setting or another company value nothing
	 * changes. Once on backup 2, a trigger here leads to no switch, since convertSmsTunnel has no
	 * target beyond it.
	 */
	public void syncSmsTunnelSetting(){
		Object obj = cacheService.getCache("sms:cuser:tunnel:setting");
		if(null == obj) return ; 
		SmsTunnelLog setting = (SmsTunnelLog) obj;
		if(Integer.valueOf(1).equals(setting.getCompany())){
			// A run of failed codes logged since the last change of the setting switches first.
			// Otherwise it switches when the current tunnel's count is below 1, that is zero or negative.
			if(checkTooBadSms(setting.getUpdatedDate())){//通道异常，倒换通道
				convertSmsTunnel(setting);
			}else if(setting.getCurrentTunnel().equals(setting.getMainTunnel()) && setting.getMainTunnelCount()<1){
				convertSmsTunnel(setting);
			}else if(setting.getCurrentTunnel().equals(setting.getBackup1()) && setting.getBackup1Count()<1){
				convertSmsTunnel(setting);
			}
				
		}
	}

	/**
	 * Moves at most one step per call, and only when the target backup is set; otherwise content
	 * stays null and nothing is cached, inserted or sent. The notice goes out through the tunnel
	 * just switched to.
	 */
	private void convertSmsTunnel(SmsTunnelLog setting) {
		String content = null;
		if(setting.getCurrentTunnel().equals(setting.getMainTunnel())){
			if(null != setting.getBackup1()){
				setting.setCurrentTunnel(setting.getBackup1());
				content = "开户验证码主通道存在异常，已切换到第1备用通道，请查看原因";
			}
		}else if(setting.getCurrentTunnel().equals(setting.getBackup1())){
			if(null != setting.getBackup2()){
				setting.setCurrentTunnel(setting.getBackup2());
				content = "开户验证码第1备用通道存在异常，已切换到第2备用通道，请查看原因";
			}
		}
		if(null != content){
			cacheService.setCache("sms:cuser:current:tunnel", setting.getCurrentTunnel());
			log.info("convert smstunnel suc:{},{}", setting.getCurrentTunnel(),content);
			setting.setUpdatedUser("system");
			setting.setUpdatedDate(System.currentTimeMillis());
			cacheService.setCache("sms:cuser:tunnel:setting", setting);
			insert(setting);
			SMSTunnelService smsTunnelService = smsService.getSmsService(setting.getCurrentTunnel());
			ShortMsgLog msg = new ShortMsgLog();
			msg.setMobilePhone(notifyPhone);
			msg.setContent(content);
			smsTunnelService.send(msg);
		}
			
	}
	
	private boolean checkTooBadSms(Long since) {
		JSONObject json = new JSONObject();
		json.put("orderBy", " updatedDate desc");
		// Checks the 10 most recent validate-code logs. The result is true only if every one has
		// codeStatus "4" and was logged after since, and false for an empty list.
		List<Map<?,?>> list = validateCodeLogService.getByParm(json, null, 0L, 10);
		if(null == list || list.size() < 1)
			return false;
		for(int i=0;i<list.size();i++){
			Map<?,?> map = list.get(i);
			Object status=map.get("codeStatus");
			// A missing updatedDate becomes 0 through obToLong, so that entry fails the
			// after-since test whenever since is set; with since null only the status is checked.
			if(!"4".equals(status) || null != since && GtsDataChange.obToLong(map.get("updatedDate"), 0) <= since){
				return false;
			}
		}
		return true;
	}

	/**
	 * A null balance leaves that tunnel's old count unchanged, and unset tunnels are skipped. The
	 * refreshed counts are written only to the cache, not inserted.
	 */
	public void syncSmsTunnelBanerce(){
		Object obj = cacheService.getCache("sms:cuser:tunnel:setting");
		if(null == obj) return ; 
		SmsTunnelLog setting = (SmsTunnelLog) obj;
		if(null != setting.getMainTunnel()){
			SMSTunnelService smsTunnelService = this.smsService.getSmsService(setting.getMainTunnel());
			Integer balance = smsTunnelService.queryBalance();
			if(null != balance){
				setting.setMainTunnelCount(balance.intValue());
			}
		}
		if(null != setting.getBackup1()){
			SMSTunnelService smsTunnelService = this.smsService.getSmsService(setting.getBackup1());
			Integer balance = smsTunnelService.queryBalance();
			if(null != balance){
				setting.setBackup1Count(balance.intValue());
			}
		}
		if(null != setting.getBackup2()){
			SMSTunnelService smsTunnelService = this.smsService.getSmsService(setting.getBackup2());
			Integer balance = smsTunnelService.queryBalance();
			if(null != balance){
				setting.setBackup2Count(balance.intValue());
			}
		}
		cacheService.setCache("sms:cuser:tunnel:setting", setting);
	}
}
