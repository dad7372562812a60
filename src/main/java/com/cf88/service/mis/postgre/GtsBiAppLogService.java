/*
 * Reads app event logs from the v_app_log_cf view with raw SQL built in StringBuilders and run by
 * the inherited excuteSelectSql, then maps each row to a BiAppLog. There are two windowed readers.
 * One is keyed on the numeric operationTime and returns a three-minute window capped at 400 rows.
 * The other is keyed on the ctime string and returns one minute starting at the earliest ctime
 * after the given time. getMaxOperationTime gives a recent starting point and throws when nothing
 * can be read. Both readers pass their rows through getLoginLogFromMap and mapToBean, which
 * normalise operationTime to milliseconds and derive a month value from it.
 */
package com.cf88.service.mis.postgre;

import com.cf88.model.mysql.mis.po.BiAppLog;
import com.cf88.service.base.BIDataDao;
import com.cf88.service.exception.CFException;
import com.cf88.util.date.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.stereotype.Service;

@Service
public class GtsBiAppLogService extends BIDataDao<BiAppLog> {
	/**
	 * 
	 * 通过时间获取log
	 */
	public List<BiAppLog> getLimitByOperationTime(long operationTime) {
		long end = System.currentTimeMillis();
		// With a positive operationTime the window is three minutes long: 1,000,000 gives rows
		// strictly between 1,000,000 and 1,180,000. With 0 or less, the window runs from that
		// value up to now.
		if (operationTime > 0) {
			end = operationTime + 1000 * 60 * 3;
		}
		StringBuilder sql = new StringBuilder();
		sql.append("select * from v_app_log_cf ");
		sql.append(" where  operationTime>").append(operationTime).append(" and operationTime<").append(end)
				.append(" ORDER BY operationTime").append(" limit ").append(400);
		List<Map<?, ?>> list = excuteSelectSql(sql.toString());
		if (list == null) {
			return null;
		}
		return this.getLoginLogFromMap(list);
	}

	public List<BiAppLog> getLimitByCtime(String ctime) {

		// The given ctime is replaced by the earliest ctime strictly after it, so the window
		// starts at the next existing row rather than at the input.
		ctime = this.getMinCtime(ctime);

		// A null or blank result means no later row was found, and the read returns null.
		if (StringUtils.isBlank(ctime)) {
			return null;
		}
		// The end comes from getBeforeTime with 1 minute. The lower bound is inclusive and the
		// upper bound exclusive.
		String end = this.getBeforeTime(ctime, 1);

		StringBuilder sql = new StringBuilder();
		sql.append("select * from v_app_log_cf ").append(" where  ctime>='").append(ctime).append("' and ctime<'")
				.append(end).append("' ORDER BY ctime");
		List<Map<?, ?>> list = excuteSelectSql(sql.toString());
		if (list == null) {
			return null;
		}
		return this.getLoginLogFromMap(list);
	}

	/**
	 * Parses ctime as yyyy-MM-dd HH:mm:ss, shifts it by the given number of minutes through
	 * DateUtil.getBoreMinue, and formats it back in the same pattern.
	 */
	public String getBeforeTime(String ctime, int minutes) {
		long time = DateUtil.string2Date(ctime, "yyyy-MM-dd HH:mm:ss").getTime();
		return DateUtil.date2String(DateUtil.getBoreMinue(time, minutes).getTime(), "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Returns the smallest ctime strictly greater than baseTime, cut to its first 19 characters
	 * (the length of yyyy-MM-dd HH:mm:ss), so a value ending in .123 loses those four characters.
	 */
	public String getMinCtime(String baseTime) {
		// 转义单引号，避免拼接SQL时被注入
		String safeBaseTime = baseTime == null ? null : baseTime.replace("'", "''");
		StringBuilder sql = new StringBuilder();
		sql.append("select min(ctime) ctime from v_app_log_cf ").append(" where  ctime>'").append(safeBaseTime)
				.append("'");
		List<Map<?, ?>> list = excuteSelectSql(sql.toString());
		if (list != null && list.size() > 0) {
			String ctime = GtsDataChange.obToString(list.get(0).get("ctime"));
			if (ctime.length() > 19) {
				return ctime.substring(0, 19);
			} else {
				return ctime;
			}

		}
		return null;

	}

	/**
	 * Looks only at the last 15 minutes: at now = 1,000,000 ms the range is 100,000 to 1,000,000,
	 * both exclusive. An empty result or a null first row throws CFException instead of returning
	 * a default.
	 */
	public long getMaxOperationTime() {
		long end = System.currentTimeMillis();
		long start = end - 1000 * 60 * 15;
		List<Map<?, ?>> list = excuteSelectSql("select max(operationTime) as operationTime from v_app_log_cf "
				+ " where operationTime>" + start + " and operationTime<" + end);
		if (list != null && list.size() > 0) {
			Map<?, ?> map = list.get(0);
			if (map == null) {
				throw new CFException("getMaxOperationTime map is null");
			}
			return GtsDataChange.obToLong(map.get("operationTime"));
		}
		throw new CFException("getMaxOperationTime can not syn");
	}


	/**
	 * Null input gives null and null rows are skipped. Each kept entry's mtime is derived from its
	 * operationTime, which mapToBean has already normalised.
	 */
	public List<BiAppLog> getLoginLogFromMap(List<Map<?, ?>> list) {

		if (list == null) {
			return null;
		}
		List<BiAppLog> result = new ArrayList<>();
		for (Map<?, ?> map : list) {
			BiAppLog biAppLog = mapToBean(map);
			if (biAppLog == null) {
				continue;
			}
			biAppLog.setMtime(DateUtil.getMonth(biAppLog.getOperationTime()));
			result.add(biAppLog);

		}
		return result;
	}

	/**
	 * Copies columns by exact name, case included (serverIP, ServerTimestampGMT8). The server
	 * timestamp is set before operationTime because setOpTime falls back to it.
	 */
	private BiAppLog mapToBean(Map<?, ?> map) {
		if (map == null) {
			return null;
		}
		BiAppLog biAppLog = new BiAppLog();
		biAppLog.setSynId(GtsDataChange.obToLong(map.get("id")));
		biAppLog.setServerIP(GtsDataChange.obToString(map.get("serverIP")));
		biAppLog.setServerTimestampGMT8(
				GtsDataChange.timeToLong(GtsDataChange.obToString(map.get("ServerTimestampGMT8"))));
		biAppLog.setLogType(GtsDataChange.obToInt(map.get("logType")));
		biAppLog.setDeviceId(GtsDataChange.obToString(map.get("deviceId")));
		biAppLog.setDeviceType(GtsDataChange.obToString(map.get("deviceType")));
		biAppLog.setUserType(GtsDataChange.obToInt(map.get("userType")));
		biAppLog.setPlatformType(GtsDataChange.obToString(map.get("platformType")));
		biAppLog.setPlatformName(GtsDataChange.obToString(map.get("platformName")));
		biAppLog.setAccountType(GtsDataChange.obToString(map.get("accountType")));
		biAppLog.setAccount(GtsDataChange.obToLong(map.get("account")));
		biAppLog.setChannel(GtsDataChange.obToString(map.get("channel")));
		biAppLog.setBusinessPlatform(GtsDataChange.obToInt(map.get("businessPlatform")));
		biAppLog.setCarrier(GtsDataChange.obToString(map.get("carrier")));
		biAppLog.setModel(GtsDataChange.obToString(map.get("model")));
		biAppLog.setPlatformVersion(GtsDataChange.obToString(map.get("platformVersion")));
		biAppLog.setDeviceResolution(GtsDataChange.obToString(map.get("deviceResolution")));
		biAppLog.setNetStatus(GtsDataChange.obToString(map.get("netStatus")));
		biAppLog.setIdfa(GtsDataChange.obToString(map.get("idfa")));
		biAppLog.setEventCategory(GtsDataChange.obToString(map.get("eventCategory")));
		biAppLog.setEventAction(GtsDataChange.obToString(map.get("eventAction")));
		biAppLog.setEventLabel(GtsDataChange.obToString(map.get("eventLabel")));
		biAppLog.setEventValue(GtsDataChange.obToString(map.get("eventValue")));
		biAppLog.setUserIp(GtsDataChange.obToString(map.get("userIp")));
		// operationTime 可能是毫秒或秒，无法解析时取服务器时间
		setOpTime(biAppLog, GtsDataChange.obToString(map.get("operationTime")));
		biAppLog.setUrl(GtsDataChange.obToString(map.get("url")));
		biAppLog.setBodyBytesSent(GtsDataChange.obToString(map.get("bodyBytesSent")));
		biAppLog.setBytesSent(GtsDataChange.obToString(map.get("bytesSent")));
		biAppLog.setBrowser(GtsDataChange.obToString(map.get("browser")));

		biAppLog.setCtime(GtsDataChange.timeToLong(GtsDataChange.obToString(map.get("ctime"))));
		return biAppLog;
	}

	/**
	 * A 13-character numeric value is taken as milliseconds and a 10-character one as seconds. A
	 * longer value is taken by its first 13 characters if they are numeric. Anything else,
	 * including an empty string, takes the already-set server timestamp.
	 */
	private void setOpTime(BiAppLog biAppLog, String opTime) {
		if (opTime.length() == 13 && NumberUtils.isNumber(opTime)) {
			biAppLog.setOperationTime(Long.valueOf(opTime));
		} else if (opTime.length() == 10 && NumberUtils.isNumber(opTime)) {
			// Seconds become milliseconds by appending three zeros: 1600000000 becomes
			// 1600000000000.
			biAppLog.setOperationTime(Long.valueOf(opTime + "000"));
		} else if (opTime.length() > 13) {
			String left13 = opTime.substring(0, 13);
			if (NumberUtils.isNumber(left13)) {
				biAppLog.setOperationTime(Long.valueOf(left13));
			} else {
				biAppLog.setOperationTime(biAppLog.getServerTimestampGMT8());
			}
		} else {
			biAppLog.setOperationTime(biAppLog.getServerTimestampGMT8());
		}
	}
}
