/*
 * Limits verification attempts per phone and per client IP with counters kept in Redis. All valide
 * overloads end in the four-argument version. It rejects a blank phone, counts the phone attempt,
 * and then counts the IP. A null result means the request may go ahead, and any other result is a
 * message to show the user.
 */
package com.cf88.service.mis.increment;

import com.cf88.model.StaticConfigData;
import com.cf88.service.base.BaseService;
import com.cf88.util.date.DateUtil;
import com.cf88.util.http.HttpHelper;

import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.redis.core.BoundValueOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class UserValidPropService extends BaseService {


	/**
	 * Resolves the client IP from the request with HttpHelper.getIpAddr.
	 */
	public String valide(String phone, HttpServletRequest request, RedisTemplate<String,Object> redisTemplate) {
		return valide(phone, HttpHelper.getIpAddr(request), redisTemplate);
	}


	public String valide(String phone, String ip, RedisTemplate<String,Object> redisTemplate) {
		// The per-phone attempt limit comes from the mobileLimitTime setting.
		return valide(StaticConfigData.getSettingConfig().getMobileLimitTime(), phone, ip, redisTemplate);
	}

	/**
	 * The phone attempt is counted before the IP check, so it still counts when the IP limit then
	 * rejects the request.
	 */
	public String valide(long tryTimes, String phone, String ip, RedisTemplate<String,Object> redisTemplate) {
		if (StringUtils.isBlank(phone)) return "无效操作-1";
		long result = getKeyLeftTime(phone, tryTimes, redisTemplate);
		if (result < 0)
			return "当天身份证验证已达上限，请联系<a href='javascript:;' onclick='openLive800()'>在线客服</a>";
		return checkIpInLimit(ip, redisTemplate);
	}

	/**
	 * A whitelisted phone returns 1 and leaves Redis untouched. Once the stored count reaches
	 * tryTimes, the method returns -1 without incrementing; otherwise the count goes up. For
	 * example, with tryTimes 3, calls store 1, 2, 3 and the fourth call sees 3 and gets -1. With
	 * tryTimes 0, the first call stores 1 but still gets -1. Only the sign matters to valide.
	 * synchronized makes the read and the set one step for callers in this process.
	 */
	public synchronized long getKeyLeftTime(String phone, long tryTimes, RedisTemplate<String,Object> redisTemplate) {
		if (isInwhite(phone)) return 1;
		String key = getCreditPhoneKey(phone);
		BoundValueOperations<String,Object> boundValueOperations = redisTemplate.boundValueOps(key);
		Object cached = boundValueOperations.get();
		if (cached != null) {
			long count = Long.valueOf(cached.toString());
			if ( count >= tryTimes) return  -1;
			boundValueOperations.set(count + 1);
		} else {
			boundValueOperations.set(1);
		}
		// The expiry is reset on every counted call to the instant given by
		// DateUtil.getBoreDay(1).
		redisCacheService.expireAt(key, DateUtil.getBoreDay(1).getTime());
		return tryTimes - 1;
	}

	public synchronized String checkIpInLimit(String ip, RedisTemplate<String,Object> redisTemplate) {
		// All requests with a blank IP share the counter for the loopback address.
		if (StringUtils.isBlank(ip)) ip = "127.0.0.1";
		if (isInwhite(ip))  return null;
		String key = getCreditKey(ip);
		BoundValueOperations<String,Object> boundValueOperations = redisTemplate.boundValueOps(key);
		Object cached = boundValueOperations.get();
		int value = 0;
		if (cached != null ) {
			value =  Integer.parseInt(cached.toString());
		}
		// A request at or above ipLimitTime is rejected without incrementing. For example, with a
		// limit of 5, hits one through five pass and store 1 to 5, and the sixth hit is refused
		// until the key expires.
		if (value >= StaticConfigData.getSettingConfig().getIpLimitTime()) {
			log.info("key:【{}】,ip:【{}】,limittimes:【{}】 no times", key, ip, value);
			return "您的网络存在安全隐患，如需开户，请联系<a href='javascript:;' onclick='openLive800()'>在线客服</a>";
		} else {
			boundValueOperations.set(value + 1);
			log.info("ip:【{}】 sendtims :【{}】,limittimes:【{}】", ip, value, StaticConfigData.getSettingConfig().getIpLimitTime());
			// The TTL is set only when the key has none (getExpire is not positive). The window
			// therefore runs ipPerLimitSecond from the first counted hit and is not extended by
			// later hits.
			if (redisTemplate.getExpire(key, TimeUnit.SECONDS) <= 0) {
				redisTemplate.expire(key, StaticConfigData.getSettingConfig().getIpPerLimitSecond(), TimeUnit.SECONDS);
			}
			return null;
		}
	}


	public String getCreditKey(String ip) {
		return "credit:user:"+ip;
	}

	public String getCreditPhoneKey(String phone) {
		return "credit:user:"+phone;
	}

}
