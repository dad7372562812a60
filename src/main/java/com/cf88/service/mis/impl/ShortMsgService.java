/*
 * Manages SMS rules and scheduled bulk messages stored in MySQL, and turns them into per-recipient
 * message logs that are later sent through a delivery channel. ctrlShortMsgRule matches active
 * automatic rules against customer rows and creates logs for them. syncSendMsgByHour creates logs
 * for scheduled messages due in the current hour. syncSendMsg then sends every pending log. The
 * channel is chosen by a code kept in one of two Redis keys: the "auto" key for type 0 and the
 * "time" key otherwise. editSmsTunnel writes that code and getSmsTunnelByPage reads it.
 * getRuleWhere is shared with SmsCustomerService, which also builds rule previews from it.
 */
package com.cf88.service.mis.impl;

import com.alibaba.fastjson.JSON;
import com.cf88.mapper.mis.ShortMsgMapper;
import com.cf88.model.StaticConfigData;
import com.cf88.model.annotation.LoggingType;
import com.cf88.model.enums.LogOpsEnum;
import com.cf88.model.enums.SMSTunnelEnum;
import com.cf88.model.mysql.mis.po.ShortMsg;
import com.cf88.model.mysql.mis.po.ShortMsgLog;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.model.mysql.mis.vo.Result;
import com.cf88.model.mysql.mis.vo.SmsResult;
import com.cf88.service.base.MysqlDao;
import com.cf88.service.base.RedisCacheService;
import com.cf88.service.sms.SMSTunnelService;
import com.cf88.util.GlobalParamUtil;
import com.cf88.util.SqlConverter;
import com.cf88.util.date.DateUtil;
import com.cf88.util.http.Printer;
import com.cf88.util.http.ResultPrinter;
import com.cf88.util.qrcode.Aes;
import com.gwghk.gts2.common.util.ExcelUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class ShortMsgService extends MysqlDao<ShortMsg> {
	@Autowired
	private ShortMsgMapper shortMsgMapper;

	@Autowired
	private ShortMsgLogService shortMsgLogService;

	@Autowired
	private RedisCacheService redisCacheService;

	/**
	 * The three channel implementations that getSmsTunnel picks between, based on the code cached
	 * in Redis.
	 */
	@Resource(name="LingWangSMSServiceImpl")
	private SMSTunnelService lwSmsService;
	
	@Resource(name="LmobileSMSServiceImpl")
	private SMSTunnelService lMobileSmsService;
	
	@Resource(name="MXTONGSMSServiceImpl")
	private SMSTunnelService mxSmsService;
	
	/**
	 * Default recipient list for the account-opening warning. sendWarningMsg overwrites this field
	 * with the Redis value when one is set, and the new value stays on this singleton for later
	 * calls.
	 */
	@Value("#{sms.cf_notify_phone}")
	private String notifyPhone;
	
	@Autowired
	private SmsCustomerService smsCustomerService;
	
	/**
	 * 定时发送短信
	 */
	public void syncSendMsg() {
		// A send status of 0 marks a log as pending, so only logs that have not been claimed are
		// selected.
		ShortMsgLog shortMsgLog = new ShortMsgLog();
		shortMsgLog.setSendStatus(0);
		List<ShortMsgLog> list = shortMsgLogService.getList(shortMsgLog);
		log.info("send sms：{}", list==null?0:list.size());
		if (list != null&&!list.isEmpty()) {
			int count = 0;
			for (ShortMsgLog msgLog : list) {
				// The log's sendType selects the auto or time channel key. getSmsTunnel returns
				// null when the key is unset or holds an unknown code, and checkSmsTunnel decides
				// whether this log goes ahead.
				SMSTunnelService smsService = getSmsTunnel(msgLog.getSendType());//定时任务通道
				if (shortMsgLogService.checkSmsTunnel(smsService, msgLog)) {
					// The log is switched to status 1 before sending. The send happens only when
					// this update reports at least one changed row.
					count = shortMsgLogService.updateSmsLogSendStatus(msgLog.getId(), 1);
					if (count > 0) {
						SmsResult result = smsService.send(msgLog);
						if (result != null) {
							shortMsgLogService.ctrlResultLog(msgLog, result);
						}
					}
				}
			}
		}
	}
	
	public static void main(String[] args) {
	    System.out.println(Aes.encrypt("PLAINTEXT_PLACEHOLDER","AES_KEY_PLACEHOLDER"));
    }

	/**
	 * Finds scheduled messages (msgType 1, sendStatus 0) whose sendTime equals the start of the
	 * current hour, and queues a log for each one.
	 */
	public void syncSendMsgByHour() throws Exception {
		// 查询当小时内发送的短信
		ShortMsg msg = new ShortMsg();
		msg.setMsgType(1);
		// Formatting to hour precision and parsing back truncates now to the hour. For example,
		// 14:37:12 becomes 14:00:00.000 in the default time zone. Only exact matches are found,
		// which is why saveShortMsgByTime stores sendTime parsed from an hour-precision string.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH");
		String hour = format.format(System.currentTimeMillis());
		Long nowTime = format.parse(hour).getTime();
		msg.setSendTime(nowTime);
		msg.setSendStatus(0);
		List<ShortMsg> list = shortMsgMapper.getList(msg);
		if (list != null && list.size() > 0) {
			for (ShortMsg shortMsg : list) {
				shortMsgLogService.saveMsgLog(shortMsg); // 发送短信
				// 变更定时短信状态
				JSONObject where = new JSONObject();
				where.put("id", shortMsg.getId());

				// Setting sendStatus to 1 after the log is saved keeps a later run in the same
				// hour from queuing the message again.
				JSONObject update = new JSONObject();
				update.put("sendStatus", 1);
				updateByPram(update, where);
			}
		}
	}

	/**
	 * 根据短信模板类型获取短信通道
	 * 
	 * @param type
	 * @return
	 */
	public SMSTunnelService getSmsTunnel(Integer type) {
		// type is unboxed here, so it must not be null.
		String key = null;
		if (type == 0) {
			key = "cf:mis:sms:tunnel:auto";
		} else {
			key = "cf:mis:sms:tunnel:time";
		}

		// Reads the cache twice. The result is null when the key is absent or its code matches
		// none of the three channels.
		if (null != redisCacheService.getCache(key)) {
			Integer tunnelCode = Integer.valueOf(redisCacheService.getCache(key).toString());
			if (tunnelCode.equals(SMSTunnelEnum.HUIYUANTONG.getCode())) {
				return lMobileSmsService;
			} else if (tunnelCode.equals(SMSTunnelEnum.MXTONG.getCode())) {
				return mxSmsService;
			} else if (tunnelCode.equals(SMSTunnelEnum.LINGWANG.getCode())) {
				return lwSmsService;
			} 
		}

		return null;
	}

	/**
	 * 分页查询短信设置
	 * 
	 * @param msg
	 * @return
	 */
	public Object pageList(ShortMsg msg) {
		Page<ShortMsg> result = new Page<ShortMsg>();
		// start and length come from GlobalParamUtil. recordsTotal and recordsFiltered both
		// receive the same filtered count.
		List list = shortMsgMapper.getShortMsgList(msg, GlobalParamUtil.getStart(), GlobalParamUtil.getLength());
		Integer count = shortMsgMapper.getShortMsgCount(msg);
		result.setData(list);
		result.setStart(GlobalParamUtil.getStart());
		result.setLength(GlobalParamUtil.getLength());
		result.setRecordsTotal(count);
		result.setRecordsFiltered(count);
		return result;
	}

	public Object getMsgRule() {
		return StaticConfigData.getSettingConfig().getSmsRuleInfo();
	}

	/**
	 * 新增或者更新短信设置
	 * 
	 * @param msg
	 * @param request
	 * @return
	 */
	@LoggingType(opType = LogOpsEnum.Update)
	public Object editShortMsg(ShortMsg msg, HttpServletRequest request) {
		try {
			// A null id means create: the updating user also becomes the creator, the created and
			// updated dates are equal, and the request is flagged with "is_add".
			if (msg.getId() == null) {
				msg.setCreatedDate(System.currentTimeMillis());
				msg.setCreatedUser(msg.getUpdatedUser());
				msg.setUpdatedDate(msg.getCreatedDate());
				insert(msg);
				request.setAttribute("is_add", true);
			} else {
				// Only the listed columns are updated. Phones and sendTime are left unchanged on
				// this path.
				JSONObject where = new JSONObject();
				where.put("id", msg.getId());

				JSONObject update = new JSONObject();
				update.put("userType", msg.getUserType());
				update.put("ruleInfo", msg.getRuleInfo());
				update.put("ruleName", msg.getRuleName());
				update.put("userLevel", msg.getUserLevel());
				update.put("sendCount", msg.getSendCount());
				update.put("templateId", msg.getTemplateId());
				update.put("msgStatus", msg.getMsgStatus());
				update.put("updatedDate", System.currentTimeMillis());
				update.put("updatedUser", msg.getUpdatedUser());

				update.put("startTime", msg.getStartTime());
				update.put("endTime", msg.getEndTime());

				updateByPram(update, where);
			}
			return Result.info("更新成功");
		} catch (Exception e) {
			log.error("短信设置失败", e);

		}
		return Result.error("更新失败");
	}

	/**
	 * Builds a semicolon-separated phone list from the first column of an uploaded 2007-format
	 * Excel sheet, merges it with the typed phones, and creates or updates the scheduled message.
	 */
	public Object saveShortMsgByTime(ShortMsg msg, MultipartFile file, HttpServletRequest request) {
		try {
			StringBuffer phones = new StringBuffer();
			if (file != null) {
				List<List<Object>> list = ExcelUtil.read2007ExcelByInputStream(file.getInputStream(), 1);
				if (list != null && list.size() > 0) {
					for (List<Object> obs : list) {
						Object phone = obs.get(0);
						// 排除空数据
						if (null == phone || StringUtils.isEmpty(phone.toString())) {
							continue;
						}
						// 排除表字段
						if ("手机号码".equals(phone)) {
							continue;
						}
						// 格式化科学计数
						if (phone.toString().indexOf("E") > 0) {
							BigDecimal bigDecimal = new BigDecimal(phone.toString());
							phones.append(bigDecimal.toPlainString()).append(";");
						} else {
							phones.append(phone).append(";");
						}
					}
				}
			}

			if (StringUtils.isNotEmpty(msg.getSendTimeView())) {
				// The view string has hour precision with a trailing 点, so the parsed sendTime is
				// the start of an hour, which is the value syncSendMsgByHour looks up.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH点");
				msg.setSendTime(format.parse(msg.getSendTimeView()).getTime());
			}

			if (StringUtils.isNotEmpty(msg.getPhones())) {
				// '#' separators in typed input are normalised to ';'.
				msg.setPhones(msg.getPhones().replaceAll("#", ";"));
			}

			// File numbers come first. For example, file "a;b;" plus typed "c" gives "a;b;;c".
			if (phones.length() > 0) {
				if (StringUtils.isNotEmpty(msg.getPhones())) {
					msg.setPhones(phones.append(";").append(msg.getPhones()).toString());
				} else {
					msg.setPhones(phones.toString());
				}
			}
			if (msg.getId() == null) {
				// New records go through editShortMsg, which sets the creation fields; its Result
				// is cast to detect failure.
				if (((Result) editShortMsg(msg, request)).error()) {
					return Printer.printConstsErrorMsg("操作失败");
				}
			} else {
				JSONObject where = new JSONObject();
				where.put("id", msg.getId());
				// Existing records update only the phones (when non-empty), sendTime, templateId
				// and the audit fields.
				JSONObject update = new JSONObject();
				if (StringUtils.isNotEmpty(msg.getPhones())) {
					update.put("phones", msg.getPhones());
				}
				update.put("sendTime", msg.getSendTime());
				update.put("templateId", msg.getTemplateId());
				update.put("updatedDate", System.currentTimeMillis());
				update.put("updatedUser", msg.getUpdatedUser());
				updateByPram(update, where);
			}
			return Printer.printSuc("操作成功");
		} catch (Exception e) {
			log.error("保存失败", e);

		}
		return Printer.printConstsErrorMsg("操作失败");
	}

	@LoggingType(opType = LogOpsEnum.Del)
	public Object delShortMsgById(Long id, String userName) {
		try {
			JSONObject where = new JSONObject();
			where.put("id", id);
			JSONObject update = new JSONObject();
			// A soft delete: status 0 excludes the rule from ctrlShortMsgRule, which selects
			// status 1 only.
			update.put("status", 0);
			update.put("updatedUser", userName);
			update.put("updatedDate", System.currentTimeMillis());
			updateByPram(update, where);
			return Result.info("删除成功");
		} catch (Exception e) {
			log.error("短信设置失败", e);

		}
		return Result.info("删除失败");
	}

	public Object getSmsTunnelByPage(Integer type) {
		// Returns every channel option together with the current code. A null or non-zero type
		// reads the time key.
		HashMap<String, Object> result = new HashMap<>();
		result.put("list", SMSTunnelEnum.getList());
		
		Object cache = null;
		if(type != null && type.equals(0)) {
			cache = initSmsTunnelByCache("cf:mis:sms:tunnel:auto");
		}else {
			cache = initSmsTunnelByCache("cf:mis:sms:tunnel:time");
		}
		
		result.put("current", cache);
		return result;
	}

	@LoggingType(opType = LogOpsEnum.saveInfo)
	public Object editSmsTunnel(Integer type,Integer tunnelValue) {
		try {
			if(type!=null&&type.equals(0)) {
				redisCacheService.setCache("cf:mis:sms:tunnel:auto",tunnelValue);
			}else {
				redisCacheService.setCache("cf:mis:sms:tunnel:time",tunnelValue);
			}
			return Result.info("操作成功");
		} catch (Exception e) {
			log.error("smsTunnel update fail:", e);
		}
		return Result.info("操作失败");
	}

	/**
	 * Seeds code 1 when the key is absent, so the page and later getSmsTunnel calls see that code
	 * from then on.
	 */
	private Object initSmsTunnelByCache(String key) {
		Object cache = redisCacheService.getCache(key);
		if (null == cache) {
			redisCacheService.setCache(key, 1);
			cache = 1;
		}
		return cache;
	}

	
	/**
	 * 发送开户预警短信
	 * 
	 * @param time
	 * @return
	 */
	public Object sendWarningMsg(String time) {
		ShortMsgLog msg = new ShortMsgLog();
		String template="【开户异常提醒】 time 开始，已连续1小时未收到客户开户信息，请注意检查开户功能是否正常！【创富】";
		// A non-empty Redis phone list takes precedence over the configured notifyPhone.
		Object cache = redisCacheService.getCache("cf:mis:notify:phones");
		if(cache !=null &&StringUtils.isNotEmpty(cache.toString())) {
			notifyPhone=cache.toString();
		}
		// Every occurrence of the word "time" in the template is replaced with the given value.
		// Sending always uses mxSmsService, whatever channel is cached.
		String content=template.replace("time", time);
		
		msg.setMobilePhone(notifyPhone);
		msg.setContent(content);
		SmsResult rs = mxSmsService.send(msg);

		log.info("开户预警短信发送完成,{},{}",notifyPhone,JSON.toJSONString(rs));
		return rs;
	}

	/**
	 * 预警短信手机号码 设置
	 * @param phones
	 * @return
	 */
    public Object setWarningMsgPhones(String phones) {
    	try {
    		redisCacheService.setCache("cf:mis:notify:phones", phones);
    		return ResultPrinter.printSuc("OK");
    	}catch(Exception e) {
    		log.error("添加预警手机号异常",e);
    	}
	    return ResultPrinter.printConstsErrorCode(500);
    }

    
    
    
    public Object setWarningMsgPhonesSwitch(String type) {  
    	// 预警开关：type 为空时删除开关，否则保存 type
    	if(StringUtils.isEmpty(type)) {
    		return redisCacheService.deleteCache("cf:mis:notify:switch");
    	}
	    return redisCacheService.setCache("cf:mis:notify:switch", type);
    }


    
    /**
	 * 按当前生效的短信规则生成待发送短信*
	 */
	public void ctrlShortMsgRule() {
		// For each active automatic rule, selects matching unsent customers, marks them sent, and
		// queues one log per customer that has a phone.
		long nowTime = System.currentTimeMillis(); 
		 
		// Active means status 1, msgType 0 and msgStatus 1.
		SqlConverter where = new SqlConverter().eq("status", 1).eq("msgType", 0).eq("msgStatus", 1)
				.lte("startTime", nowTime).gt("endTime", nowTime); // startTime <= nowTime AND endTime > nowTime
		
		// Integer.MAX_VALUE serves as the row limit, so all active rules are read.
		List<Map<?, ?>> list = getByParm(where.json(), Integer.MAX_VALUE);

		for (Map<?, ?> ruleMap : list) {
			Object ruleJson = ruleMap.get("ruleInfo");
			Object userLevels = ruleMap.get("userLevel");
			if (null != ruleJson && null != userLevels) {
				// ruleInfo maps a condition column to an object holding "key" (direction) and
				// "value" (days).
				HashMap<String, com.alibaba.fastjson.JSONObject> hashMap = JSON.parseObject(ruleJson.toString(), HashMap.class);
				SqlConverter ruleWhere = getRuleWhere(hashMap); // 获取启动时间然后查询数据
				
				// Backslashes and quotes are escaped, and commas become "','". For example, "A,B"
				// becomes "'A','B'" once wrapped, giving a quoted IN list.
				userLevels = userLevels.toString().replace("\\", "\\\\").replace("'", "''").replace(",", "','");
				// Customers that have not been sent to, whose status is not BL or D, and who were
				// created at or after the rule's startTime.
				ruleWhere.in("userLevel", "'" + userLevels + "'").eq("sended", 0)
						.notEq("acountStatus", new Object[] {"BL", "D"}).gte("ctime", ruleMap.get("startTime"));
				
				List<Map<?, ?>> smsCustomerList = smsCustomerService.getByParm(ruleWhere.json(), Integer.MAX_VALUE);

				if (smsCustomerList == null || smsCustomerList.size() < 1) { // 当前规则无需要发送的数据
					continue;
				}

				// Only the customers selected above are marked sent, not any that matched since.
				List<Object> ids = new ArrayList<Object>();
				for (Map<?, ?> map : smsCustomerList) ids.add(map.get("id"));
				SqlConverter update = new SqlConverter().eq("sended", "1");
				// The update's where clause reuses ruleWhere with an added id IN list, so rows
				// must match both the rule and the selected ids.
				smsCustomerService.updateByPram(update.json(), ruleWhere.inList("id", ids, Long.class).json());
				
				ShortMsg shortMsg = new ShortMsg();
				// The rule row is copied into a ShortMsg that serves as the template for every log
				// below.
				mapToEntity(ruleMap, shortMsg); 

				for (Map<?, ?> map : smsCustomerList) {
					ShortMsgLog shortMsgLog = new ShortMsgLog();
					// Customers without a phone are skipped here, yet they were already marked
					// sent above, so later runs do not pick them up.
					if(map.get("phone") == null) continue;

					shortMsgLog.setMobilePhone(map.get("phone").toString());
					Object userLevel = map.get("userLevel");
					shortMsgLog.setUserLevel(userLevel == null ? "" : userLevel.toString());
					Object customerNumber = map.get("customerNumber");
					shortMsgLog.setLoginName(customerNumber == null ? "" : customerNumber.toString());
					shortMsgLogService.saveMsg(shortMsgLog, shortMsg);

				}
			}
		}
	}

	/**
	 * Turns each rule entry into one time condition on its column. The cutoff comes from
	 * DateUtil.getBoreDay with the negated day value. A key above 0 gives column >= cutoff;
	 * otherwise it gives column <= cutoff. For example, {"loginTime":{"key":1,"value":7}} gives
	 * loginTime >= getBoreDay(-7).
	 */
	public SqlConverter getRuleWhere(HashMap<String, com.alibaba.fastjson.JSONObject> hashMap) {
		SqlConverter where = new SqlConverter();
		for (String key : hashMap.keySet()) {
			String whereKey = key;
			com.alibaba.fastjson.JSONObject rule = hashMap.get(whereKey);
			// fastjson's getIntValue yields 0 when the field is missing, which sends that entry to
			// the <= branch.
			int keyNum = rule.getIntValue("key");
			int day = rule.getIntValue("value");
			Calendar boreDay = DateUtil.getBoreDay(-day);
			long timeInMillis = boreDay.getTimeInMillis();

			// For the <= direction, activeTime is tested on ctime and tradeTime on activeTime.
			if ("activeTime".equals(whereKey) && keyNum < 1) {
				whereKey = "ctime";
			}

			if ("tradeTime".equals(whereKey) && keyNum < 1) {
				whereKey = "activeTime";
			}

			if (keyNum > 0) {
				where.gte(whereKey, timeInMillis);

			} else {
				where.lte(whereKey, timeInMillis);
			}
		}
		return where;
	}
 
	
	
	
}
