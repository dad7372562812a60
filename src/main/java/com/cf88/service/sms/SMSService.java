/*
 * Issues numeric SMS verification codes and guards their sending with Redis-backed limits. The
 * four-argument send checks a per-IP window counter with a blacklist, then a per-phone daily
 * counter, then a per-phone interval lock. It then caches the code, picks a tunnel through
 * getSmsService and sends. addValidateNoToCache and clearSmsCode share the cache key for a phone's
 * code, and the blacklist key also prefixes the per-IP counters that removeZset clears with it.
 * The other methods list, add and remove blacklist and whitelist entries and reset a phone's daily
 * count.
 */
package com.cf88.service.sms;

import com.cf88.model.StaticConfigData;
import com.cf88.model.annotation.LoggingType;
import com.cf88.model.enums.LogOpsEnum;
import com.cf88.model.enums.SMSTunnelEnum;
import com.cf88.model.mysql.mis.po.BlackIp;
import com.cf88.model.mysql.mis.po.ShortMsgLog;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.model.mysql.mis.vo.Result;
import com.cf88.model.mysql.mis.vo.SmsResult;
import com.cf88.service.base.BaseService;
import com.cf88.service.base.RedisCacheService;
import com.cf88.service.mis.impl.ValidateCodeLogService;
import com.cf88.service.sms.impl.JINDAOSMSServiceImpl;
import com.cf88.service.sms.impl.MXTONG2ServiceImpl;
import com.cf88.service.sms.impl.ZHIZHENSMSServiceImpl;
import com.cf88.util.GlobalParamUtil;
import com.cf88.util.date.DateUtil;
import com.cf88.util.http.HttpHelper;
import com.gwghk.gts2.client.ManagerFactory;
import com.gwghk.gts2.client.interfaces.AccountManager;
import com.gwghk.gts2.client.models.ResultMap;
import com.gwghk.gts2.client.models.VerifyCodeRequest;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.SetOperations;
import org.springframework.data.redis.core.ZSetOperations;
import org.springframework.stereotype.Service;

/**
 * 短信发送client
 */
@Service
public class SMSService extends BaseService {
	/**
	 * Fetched once when the service is built and shared by the two-argument send and fxlogin.
	 */
	private AccountManager accountManager = ManagerFactory.getInstance().getAccountManager(null);

	@Autowired
	private RedisCacheService redisCacheService;
	@Autowired
	private ValidateCodeLogService validateCodeLogService;
	@Autowired
	private TaskExecutor taskExecutor;
	@Autowired
	private JINDAOSMSServiceImpl jindaosmsService;
	@Autowired
	private MXTONG2ServiceImpl mxtong2Service;
	@Autowired
	private ZHIZHENSMSServiceImpl zhizhensmsService;

	/**
	 * Parses a non-numeric string so the catch always runs, logging the message alone and then
	 * again with the stack trace.
	 */
	public void testlog() {
		try {
			int i = Integer.parseInt("awe");
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * 发送短信
	 * 
	 * @param code  验证码
	 * @param phone 收件人手机号码
	 * @return boolean true 发送成功，false 发送失败
	 */
	public boolean send(String code, String phone) {
		// Numbers without the 86 prefix get it prepended, and a number already starting with it is
		// left alone.
		if (!phone.startsWith("86")) {
			phone = "86" + phone;
		}
		VerifyCodeRequest verifyCodeRequest = new VerifyCodeRequest();

		verifyCodeRequest.setChannel("S");
		verifyCodeRequest.setCode(code);
		verifyCodeRequest.setCodeTime(new Date());
		verifyCodeRequest.setMobilePhone(phone);

		ResultMap<String> resultMap = accountManager.sendVerifyCode(verifyCodeRequest);
		// A null reply from the account manager counts as a failed send.
		if (resultMap == null) {
			return false;
		}
		log.info("phone:【{}】;result:【{}】", phone, JSONObject.fromObject(resultMap));
		// Success only when the reply code is OK in any letter case; every other code returns
		// false.
		if ("OK".equalsIgnoreCase(resultMap.getCode().getCode())) {
			return true;
		}
		return false;
	}

	/**
	 * Each character is drawn independently from chars with SecureRandom, so digits may repeat.
	 * Length 0 gives an empty string, and an empty chars makes nextInt throw
	 * IllegalArgumentException.
	 */
	public String randomString(String chars, int length) {
		Random rand = new SecureRandom();
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < length; i++) {
			buf.append(chars.charAt(rand.nextInt(chars.length())));
		}
		return buf.toString();
	}

	/**
	 * 创建验证码
	 */
	@LoggingType(opType = LogOpsEnum.Add)
	public Object createValidateNo(String phone, String userName) {
		String code = randomString("0123456789", 4);
		// The code is cached only after the log row is saved, so a failed save leaves no usable
		// code and returns an error result.
		int count = validateCodeLogService.saveValidateNo(phone, code, userName);
		// 手机号/验证码，缓存5分钟
		if (count > 0) {
			addValidateNoToCache(phone, code);
			return new Result(200, "操作成功", code);
		} else {
			return Result.error("操作失败");
		}
	}

	/**
	 * Overwrites any earlier code for the phone, so only the latest code is valid, and expires it
	 * after five minutes. Returns 1 on success and 0 when Redis throws, which the four-argument
	 * send maps to 10003.
	 */
	public int addValidateNoToCache(String phone, String code) {
		try {
			RedisTemplate<String, Object> redisTemplate = redisCacheService.getRedisTemplate();
			redisTemplate.opsForValue().set("sms:cuser:code:" + phone, code, 5, TimeUnit.MINUTES);// 5分钟验证时效.
			return 1;
		} catch (Exception e) {
			log.error("验证码加入缓存失败", e);
			return 0;
		}
	}

	/**
	 * 清除手机号对应的验证码，并更新验证码状态.
	 */
	public Object clearSmsCode(String phone, HttpServletRequest request) {
		try {
			Object code = redisCacheService.getCache("sms:cuser:code:" + phone);
			// Nothing cached means no code was issued or it already expired, so there is nothing
			// to mark.
			if (code == null) {
				return Result.info("");// 没有验证码,不需更新服务
			}
			// The cache entry is deleted before the database update, so even if the update throws,
			// the code can no longer be read from the cache.
			redisCacheService.deleteCache("sms:cuser:code:" + phone);
			JSONObject where = new JSONObject();
			JSONObject update = new JSONObject();
			where.put("mobilePhone", phone);
			where.put("code", code);
			where.put("codeStatus", 0);

			// Only log rows for this phone and code still in status 0 move to status 1, stamped
			// with the current time in milliseconds.
			update.put("codeStatus", 1);
			update.put("updatedDate", System.currentTimeMillis());
			validateCodeLogService.updateByPram(update, where);
			return Result.info("");

		} catch (Exception e) {
			log.error("验证码状态数据更新失败", e);
			return Result.error("验证码状态数据更新失败");
		}
	}

	/**
	 * Tunnel 1 returns 0 without sending anything; null and every other value run the full limited
	 * send with a fresh four-digit code.
	 */
	public int send(String phone, Integer receiveTunnel, HttpServletRequest request) {
		String code = randomString("0123456789", 4);
		if (null != receiveTunnel && receiveTunnel.equals(1)) {
			return 0;
		} else {
			return send(code, phone, request, receiveTunnel);
		}
	}

	public SMSTunnelService getSmsService() {
		// The active tunnel is read from this Redis key on every call, so changing that value
		// switches tunnels for later sends.
		Object cache = redisCacheService.getCache("sms:cuser:current:tunnel");
		return getSmsService(cache);
	}

	/**
	 * Matches the code against the NEWMXTONG and ZHIZHEN enum codes; null or any other value falls
	 * back to jindaosmsService.
	 */
	public SMSTunnelService getSmsService(Object code) {
		if (null != code) {
			if (SMSTunnelEnum.NEWMXTONG.getCode().equals(code)) {
				return mxtong2Service;
			} else if (SMSTunnelEnum.ZHIZHEN.getCode().equals(code)) {
				return zhizhensmsService;
			}
		}
		return jindaosmsService;
	}

	/**
	 * 发送短信
	 * 
	 * @param code    验证码
	 * @param phone   收件人手机号码
	 * @param request 从request中获取ip
	 * @return int 错误码
	 */
	public int send(String code, String phone, HttpServletRequest request, Integer receiveTunnel) {
		RedisTemplate<String, Object> redisTemplate = redisCacheService.getRedisTemplate();
		// The checks run in this order and each passing one counts before the next is checked. A
		// request refused with 10000 or 10002 has already used a slot of the IP window, and one
		// refused with 10002 also a slot of the daily quota.
		boolean limited = sendIpInLimit(StaticConfigData.getSettingConfig().getIpLimitTime(), request, redisTemplate);
		if (limited) {
			return 10001;// 同一IP一个周期内不能超过最大限制
		}
		limited = sendMobileInLimitDay(StaticConfigData.getSettingConfig().getMobileLimitTime(), phone, request, redisTemplate);
		if (limited) {
			return 10000;// 同一手机号码每日限制的次数
		}
		// Refused while the interval lock from an earlier successful send still exists; see
		// setLimitMobileTime.
		limited = sendMobileInLimitTime(StaticConfigData.getSettingConfig().getSecond(), phone, code, redisTemplate);
		if (limited) {
			return 10002;// 同一手机号码 n秒发送一次.
		}
		// Caching happens before sending, so the code is in the cache even if the tunnel then
		// fails.
		int addCount = this.addValidateNoToCache(phone, code);
		if (addCount > 0) {
			// 发送短信
			SMSTunnelService service = getSmsService();
			// Receive tunnel 2 forces the ZHIZHEN tunnel whatever the Redis selection says.
			if (null != receiveTunnel && receiveTunnel.equals(2)) { // 此处硬编码
				service = getSmsService(SMSTunnelEnum.ZHIZHEN.getCode());
			}
			// The send itself is synchronous; only the log write below runs on the task executor.
			final SmsResult smsResult = service.send(new ShortMsgLog(phone, code, receiveTunnel));
			// The result is saved asynchronously under user system, so the database write does not
			// delay or change the return code.
			this.taskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					smsResult.setMobilePhone(phone);
					smsResult.setCode(code);
					smsResult.setUserName("system");
					validateCodeLogService.saveValidateNo(smsResult);
				}
			});
			// 发送成功
			if (null != smsResult && "OK".equals(smsResult.getRetCode())) {
				// 限制
				setLimitMobileTime(StaticConfigData.getSettingConfig().getSecond(), code, phone, redisTemplate);
			}
			// 200 means the code was cached and a send attempted; a tunnel failure only skips the
			// interval lock, so the caller may retry at once.
			return 200;
		} else {
			return 10003; // 验证码加入缓存失败
		}
	}

	/**
	 * Sets the lock read by sendMobileInLimitTime and adds one to today's member of sms:total:day.
	 * For example, second = 60 makes further sends to the phone return 10002 for 60 seconds.
	 */
	public void setLimitMobileTime(int second, String code, String phone, RedisTemplate<String, Object> redisTemplate) {
		String key = "sms:" + phone;
		redisTemplate.opsForValue().set(key, code, second, TimeUnit.SECONDS);
		// 每日数据调用总数.
		String dayTotalKey = DateUtil.date2String(new Date(), "yyyyMMdd");
		redisTemplate.boundZSetOps("sms:total:day").incrementScore(dayTotalKey, 1D);
	}

	/**
	 * Only the existence of the lock key matters; seconds is used just in the log, and code not at
	 * all.
	 */
	public boolean sendMobileInLimitTime(int seconds, String phone, String code, RedisTemplate<String, Object> redisTemplate) {
		String key = "sms:" + phone;
		if (redisTemplate.hasKey(key)) {
			log.info("key:【{}】,phone:【{}】,seconds:【{}】 in times", key, phone, seconds);
			return true;
		}
		return false;
	}

	/**
	 * Synchronized on this instance, so the read-then-increment on the counter is serialized
	 * within one process only.
	 */
	public synchronized boolean sendIpInLimit(long limitTimes, HttpServletRequest request, RedisTemplate<String, Object> redisTemplate) {
		// The ip request parameter wins. A blank one falls back to HttpHelper.getIpAddr, and a
		// null request keeps the default literal.
		String ip = "127.0.0.1";
		if (request != null) {
			ip = request.getParameter("ip");
		}
		if (StringUtils.isBlank(ip)) {
			ip = HttpHelper.getIpAddr(request);
		}
		// Whitelisted addresses are never limited and never counted.
		if (isInwhite(ip)) {
			return false;
		}
		String blackKey = getBlackKey();
		SetOperations<String, Object> setOperations = redisTemplate.opsForSet();
		// Blacklist entries get no expiry here, so an address stays blocked until removeBlack
		// takes it out.
		if (setOperations.isMember(blackKey, ip)) {
			log.info("ip:【{}】 in the blacklist", ip);
			return true;
		}
		String key = blackKey + ":" + ip;
		ZSetOperations<String, Object> zSetOperations = redisTemplate.opsForZSet();
		// The counter is a sorted set with the ip as its single member and the send count as its
		// score.
		Double value = zSetOperations.score(key, ip);
		if (value == null) {
			value = 0.0;
		}
		// With limitTimes 3, calls seeing scores 0, 1 and 2 pass and increment. The fourth sees 3,
		// adds the ip to the blacklist and is refused.
		if (value.longValue() >= limitTimes) {
			setOperations.add(blackKey, ip);
			log.info("key:【{}】,ip:【{}】,limittimes:【{}】 no times", key, ip, value);
			return true;
		}

		zSetOperations.incrementScore(key, ip, 1D);

		log.info("ip:【{}】 sendtims :【{}】,limittimes:【{}】", ip, value, limitTimes);

		// getExpire is non-positive while the key has no TTL, so the window starts at the first
		// counted send and later sends do not extend it.
		if (redisTemplate.getExpire(key) <= 0) {
			redisTemplate.expire(key, StaticConfigData.getSettingConfig().getIpPerLimitSecond(), TimeUnit.SECONDS);
		}
		return false;

	}

	public synchronized boolean sendMobileInLimitDay(long limitTimes, String phone, HttpServletRequest request, RedisTemplate<String, Object> redisTemplate) {
		String key = getDayMobileKey();
		ZSetOperations<String, Object> zSetOperations = redisTemplate.opsForZSet();
		// Today's key holds one member per phone, with its send count as the score; with
		// limitTimes 5, five sends pass and the sixth is refused.
		Double value = zSetOperations.score(key, phone);
		if (value == null) {
			value = 0.0;
		}
		// The limit is checked before the whitelist, so a phone counted up to the limit before
		// being whitelisted is still refused; whitelisted sends add nothing.
		if (value.longValue() >= limitTimes) {
			log.info("key:【{}】,phone:【{}】,limittimes:【{}】 no times", key, phone, value);
			return true;
		}
		if (isInwhite(phone)) {
			return false;
		}
		zSetOperations.incrementScore(key, phone, 1D);

		log.info("phone:【{}】 sendtims :【{}】,limittimes:【{}】", phone, value, limitTimes);

		// Expiry is set once, at the time DateUtil.getBoreDay(1) returns; the date in the key
		// already keeps each day's counts apart.
		if (redisTemplate.getExpire(key) <= 0) {
			redisCacheService.expireAt(key, DateUtil.getBoreDay(1).getTime());
		}
		return false;
	}

	/**
	 * Lists blacklist members whose text contains ip, or all members when ip is blank, numbered
	 * from 0, then pages them; both totals are the filtered count.
	 */
	public Page<BlackIp> getBlacks(String ip) {
		Page<BlackIp> result = new Page<BlackIp>();
		RedisTemplate<String, Object> redisTemplate = redisCacheService.getRedisTemplate();
		String blackKey = getBlackKey();
		SetOperations<String, Object> setOperations = redisTemplate.opsForSet();
		Set<Object> members = setOperations.members(blackKey);
		List<BlackIp> ips = new ArrayList<BlackIp>();
		int id = 0;
		// Redis sets have no order, so ids and page contents can differ between calls.
		for (Object ipObj : members) {
			String ipstr = ipObj.toString();
			if (StringUtils.isNotBlank(ip) && ipstr.indexOf(ip) == -1) {
				continue;
			}
			ips.add(new BlackIp(ipstr, null, id++));
		}
		int count = ips.size();
		int[] startAndEnd = getStartAndEnd(count);

		List<BlackIp> list = ips.subList(startAndEnd[0], startAndEnd[1]);
		result.setData(list);
		result.setRecordsFiltered(count);
		result.setRecordsTotal(count);
		return result;
	}

	/**
	 * Clamps the GlobalParamUtil window to count. With start 10 and length 10, count 15 gives [10,
	 * 15], and count 5 gives [5, 5], an empty page.
	 */
	public int[] getStartAndEnd(int count) {
		int[] startAndEnd = new int[2];
		int start = 0, end = 0;
		if (count <= GlobalParamUtil.getStart()) {
			start = count;
		} else {
			start = GlobalParamUtil.getStart();
		}
		if (count >= GlobalParamUtil.getStart() + GlobalParamUtil.getLength()) {
			end = GlobalParamUtil.getStart() + GlobalParamUtil.getLength();
		} else {
			end = count;
		}
		startAndEnd[0] = start;
		startAndEnd[1] = end;
		return startAndEnd;
	}

	public List<String> removeBlack(String ip) {
		return removeZset(ip, getBlackKey());
	}

	public List<String> removeWhite(String ip) {
		return removeZset(ip, getWhiteKey());
	}

	/**
	 * Takes comma-separated addresses, skips blank entries and returns null for a blank argument.
	 * Each entry leaves the set and its counter, so a removed blacklist ip gets a fresh window;
	 * results read key:removedCount.
	 */
	public List<String> removeZset(String ip, String setKey) {
		if (StringUtils.isBlank(ip)) {
			return null;
		}

		RedisTemplate<String, Object> redisTemplate = redisCacheService.getRedisTemplate();
		List<String> list = new ArrayList<String>();
		String[] ips = ip.split(",");
		for (int i = 0; i < ips.length; i++) {
			if (StringUtils.isNoneBlank(ips[i])) {
				list.add(setKey + ":" + redisTemplate.opsForSet().remove(setKey, ips[i]));
				String key = setKey + ":" + ips[i]; // the counter sendIpInLimit keeps for this ip
				list.add(key + ":" + redisTemplate.opsForZSet().remove(key, ips[i]));
			}
		}
		return list;
	}

	public List<Long> addBlack(String ip) {
		return addSetCach(ip, getBlackKey());
	}

	public List<Long> addWhite(String ip) {
		return addSetCach(ip, getWhiteKey());
	}

	/**
	 * Comma-separated like removeZset; each result is the count SADD reports, 1 for a new member
	 * and 0 for one already present.
	 */
	public List<Long> addSetCach(String ip, String key) {
		if (StringUtils.isBlank(ip)) {
			return null;
		}
		RedisTemplate<String, Object> redisTemplate = redisCacheService.getRedisTemplate();
		SetOperations<String, Object> setOperations = redisTemplate.opsForSet();
		List<Long> list = new ArrayList<Long>();
		String[] ips = ip.split(",");
		for (int i = 0; i < ips.length; i++) {
			if (StringUtils.isNoneBlank(ips[i])) {
				list.add(setOperations.add(key, ips[i]));
			}
		}
		return list;
	}

	/**
	 * Also the prefix of every per-IP counter key built in sendIpInLimit.
	 */
	public String getBlackKey() {
		return "sms:ips";
	}

	/**
	 * The date in the key starts a new daily quota each calendar day.
	 */
	public String getDayMobileKey() {
		return "sms:days:" + DateUtil.date2String(new Date(), "yyyyMMdd");
	}

	/**
	 * Passes the credentials straight to the account manager's live chat check.
	 */
	public Object fxlogin(String customerNumber, String password, String platform) {
		return accountManager.liveChatVerify(customerNumber, password, platform);
	}

	/**
	 * Removes the listed phones from today's counter, resetting their daily quota; results read
	 * key:removedCount, and a blank argument returns null.
	 */
	public Object deletelMobile(String mobile) {
		if (StringUtils.isBlank(mobile)) {
			return null;
		}
		RedisTemplate<String, Object> redisTemplate = redisCacheService.getRedisTemplate();
		String key = getDayMobileKey();
		ZSetOperations<String, Object> zSetOperations = redisTemplate.opsForZSet();
		List<String> list = new ArrayList<String>();
		String[] mobiles = mobile.split(",");
		for (int i = 0; i < mobiles.length; i++) {
			if (StringUtils.isNoneBlank(mobiles[i])) {
				list.add(key + ":" + zSetOperations.remove(key, mobiles[i]));
			}
		}
		return list;
	}

}
