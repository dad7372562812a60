/*
 * Manages advertisement records in MySQL through the inherited DAO: filtered admin paging, create,
 * partial update and soft delete, plus batch image upload that returns HTML img tags. The app path
 * runs packDataForApp → queryDataForApp → getUserInfo / getNeedList → sort. It classifies the
 * caller by account prefix ("1" demo, "8" real, anything else visitor), builds a LIKE-based
 * condition string and keeps only ads whose conversion tag matches. It then orders the ads and
 * groups them by position. queryAppLotterty reuses the same prefix and activation rules to build
 * lottery settings and a 24-hour countdown.
 */
package com.cf88.service.mis.impl;

import com.cf88.model.annotation.LoggingType;
import com.cf88.model.enums.LogOpsEnum;
import com.cf88.model.enums.UserLevel;
import com.cf88.model.mysql.mis.po.Advertising;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.service.base.MysqlDao;
import com.cf88.service.mis.postgre.GtsDataChange;
import com.cf88.util.data.upload.QiNiuImgUpload;
import com.cf88.util.http.ResultPrinter;
import com.cf88.util.reflect.RegExpValidatorUtils;
import com.qiniu.http.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class AdvertisingService extends MysqlDao<Advertising> {

	/**
	 * Supplies the real-account record whose activetime, account_status_code, level fields and
	 * ctime drive activation, level and countdown decisions.
	 */
	@Autowired
	CustomerSerivce customerSerivce;

	/**
	 * Used only by getNeedList to find whether an account has a related account, which decides the
	 * "有转化"/"未转化" tag.
	 */
	@Autowired
	TrackerService trackerService;

	/**
	 * Source of the lottery JSON that queryAppLotterty passes to packAppLotterty.
	 */
	@Autowired
	SettingConfigService settingConfigService;

	public Page<?> quetyPage(Advertising advertising, Integer effective) {
		JSONObject where = getWhere(advertising, effective);
		return getByPage(where);
	}

	// Escapes a value for use inside a single-quoted MySQL string literal
	private static String escapeSql(String value) {
		// Backslashes are doubled first so that the backslashes added for quotes are not escaped
		// again; e.g. a'b\ becomes a''b\\.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * effective selects a time window against the current millisecond clock: 0 not yet started, 1
	 * currently running, 2 already ended, and any other value or null adds no time filter.
	 */
	public JSONObject getWhere(Advertising advertising, Integer effective) {
		StringBuffer sql = new StringBuffer();
		if (effective != null) {
			if (effective == 0) {
				sql.append(" and startTime >= " + System.currentTimeMillis());
			} else if (effective == 1) {
				sql.append(" and startTime <= " + System.currentTimeMillis() + " and endTime >= "
						+ System.currentTimeMillis());
			} else if (effective == 2) {
				sql.append(" and endTime <= " + System.currentTimeMillis());
			}
		}
		// Every text filter is a substring LIKE, so a stored multi-value field such as "模拟,真实"
		// matches either word.
		String accountType = advertising.getAccountType();// 用户类型 模拟，真实，游客
		if (StringUtils.isNotEmpty(accountType)) {
			sql.append(" and accountType like '%" + escapeSql(accountType) + "%'");
		}
		String isActive = advertising.getIsActive();// 激活类型
		if (StringUtils.isNotEmpty(isActive)) {
			sql.append(" and isActive like '%" + escapeSql(isActive) + "%'");
		}
		String userLevel = advertising.getUserLevel();// 用户级别
		if (StringUtils.isNotEmpty(userLevel)) {
			sql.append(" and userLevel like '%" + escapeSql(userLevel) + "%'");
		}
		String aboutType = advertising.getAboutType();// 关联类型
		if (StringUtils.isNotEmpty(aboutType)) {
			sql.append(" and aboutType like '%" + escapeSql(aboutType) + "%'");
		}
		String platform = advertising.getPlatform(); // 终端类型
		if (StringUtils.isNotEmpty(platform)) {
			sql.append(" and platform like '%" + escapeSql(platform) + "%'");
		}
		String name = advertising.getName();// 名称
		if (StringUtils.isNotEmpty(name)) {
			sql.append(" and name like '%" + escapeSql(name) + "%'");
		}
		JSONObject where = new JSONObject();
		if (advertising.getPosition() != null) {
			where.put("position", advertising.getPosition());
		}

		// Every fragment begins with " and ", so trimming and dropping three characters removes
		// the first "and"; e.g. " and name like '%x%'" becomes " name like '%x%'".
		if (StringUtils.isNotEmpty(sql.toString())) {
			where.put("complexCondition", sql.toString().trim().substring(3));
		}
		where.put("status", 1);
		where.put("orderBy", "ctime desc");
		return where;
	}

	@LoggingType(opType = LogOpsEnum.Oth)
	public String saveMutil(MultipartFile[] files, HttpServletRequest request) {
		// This message is returned unchanged when files is null or empty.
		String imgs = "没有获取到上传文件";
		if ((files != null) && files.length > 0) {
			QiNiuImgUpload upload = new QiNiuImgUpload(isOnline(request));
			String folder = "advser/";
			try {
				imgs = upload(files, upload, folder);
				// A blank result means at least one file had content but no upload returned status
				// 200.
				if (StringUtils.isBlank(imgs)) {
					return "图片上传失败";
				} else {
					if ("noimg".equals(imgs)) {
						return "没有提交图片";
					} else {
						return imgs;
					}
				}
			} catch (IOException e) {
				log.error(e.getMessage());
				return "图片上传失败";
			}
		}
		return imgs;
	}

	/**
	 * The uploader is created in online mode only when the request's server name starts with
	 * "mis.example".
	 */
	private boolean isOnline(HttpServletRequest request) {
		String url = request.getServerName();
		if (url.startsWith("mis.example")) {
			return true;
		}
		return false;
	}

	/**
	 * 批量上传图片
	 */
	private String upload(MultipartFile[] files, QiNiuImgUpload upload, String path) throws IOException {

		StringBuffer sb = new StringBuffer();
		int emptyCount = 0;
		file: for (int i = 0; i < files.length; i++) {
			MultipartFile file = files[i];
			// Zero-size parts are skipped; if every part is empty the method reports "noimg"
			// instead of an empty string.
			if (file.getSize() <= 0) {
				emptyCount++;
				continue file;
			}
			Random r = new Random();
			// The name combines the millisecond clock with a random 0–999 suffix, so two files in
			// the same millisecond can still clash; every file gets a .jpg extension whatever its
			// real type.
			String fileName = System.currentTimeMillis() + "_" + r.nextInt(1000) + ".jpg";
			fileName = path + fileName;
			Response response = upload.upload(file.getBytes(), fileName);

			// Failed uploads are dropped silently, so the returned HTML may hold fewer tags than
			// non-empty files.
			if (response.statusCode == 200) {
				String imgFile = upload.getUrl() + fileName;
				sb.append("<img style=\"width:300px\" src=\"").append(imgFile).append("\"/>");
			}
		}

		if (emptyCount == files.length)
			return "noimg";

		return sb.toString();
	}

	@LoggingType(opType = LogOpsEnum.Add)
	public Object save(Advertising advertising) {
		// ctime and mtime come from separate clock reads, so they can differ by a millisecond.
		advertising.setCtime(System.currentTimeMillis());
		advertising.setMtime(System.currentTimeMillis());
		// New rows are created live (status 1), which is the only status the queries in this class
		// return.
		advertising.setStatus(1);
		return printerResult(insert(advertising));
	}

	private Object printerResult(int count) {
		// Any positive affected-row count counts as success; zero gives the failure message.
		if (count >= 1) {
			return ResultPrinter.printSuc("成功");
		} else {
			return ResultPrinter.printConstsErrorMsg("修改失败");
		}
	}

	@LoggingType(opType = LogOpsEnum.Update)
	public Object update(Advertising advertising) {
		// Only the id goes into the condition; a null id is passed through as is.
		JSONObject where = new JSONObject();
		where.put("id", advertising.getId());
		JSONObject update = packUpdateData(advertising);
		return printerResult(updateByPram(update, where));
	}

	/**
	 * Null or empty fields are left out, so an update can set values but never clear a column;
	 * mtime is always written.
	 */
	public JSONObject packUpdateData(Advertising advertising) {
		JSONObject update = new JSONObject();
		if (StringUtils.isNotEmpty(advertising.getPlatform()))
			update.put("platform", advertising.getPlatform());
		if (StringUtils.isNotEmpty(advertising.getName()))
			update.put("name", advertising.getName());
		if (advertising.getPosition() != null)
			update.put("position", advertising.getPosition());
		if (advertising.getType() != null)
			update.put("type", advertising.getType());
		if (StringUtils.isNotEmpty(advertising.getAccountType()))
			update.put("accountType", advertising.getAccountType());
		if (StringUtils.isNotEmpty(advertising.getIsActive()))
			update.put("isActive", advertising.getIsActive());
		if (StringUtils.isNotEmpty(advertising.getUserLevel()))
			update.put("userLevel", advertising.getUserLevel());
		if (StringUtils.isNotEmpty(advertising.getAboutType()))
			update.put("aboutType", advertising.getAboutType());
		if (advertising.getStartTime() != null)
			update.put("startTime", advertising.getStartTime());
		if (advertising.getEndTime() != null)
			update.put("endTime", advertising.getEndTime());
		if (StringUtils.isNotEmpty(advertising.getOperator()))
			update.put("operator", advertising.getOperator());
		if (StringUtils.isNotEmpty(advertising.getAdverInfo()))
			update.put("adverInfo", advertising.getAdverInfo());

		update.put("mtime", System.currentTimeMillis());
		return update;

	}

	@LoggingType(opType = LogOpsEnum.Del)
	public Object delecte(Integer id) {
		JSONObject update = new JSONObject();
		// Soft delete: the row stays but status 0 hides it from both queries, which require status
		// 1.
		update.put("status", "0");
		update.put("mtime", System.currentTimeMillis());
		JSONObject where = new JSONObject();
		where.put("id", id);
		return printerResult(updateByPram(update, where));
	}

	public Object packDataForApp(String platform, String account, String adPosition) {
		if (StringUtils.isEmpty(platform)) {
			// Empty platform short-circuits with the numeric code 30000 instead of a JSON object.
			return 30000;
		}
		// Any platform containing "IOS" (e.g. "IOS-phone") is collapsed to "IOS" before it is used
		// as a LIKE term.
		if (platform.indexOf("IOS") >= 0) {
			platform = "IOS";
		}
		JSONObject data = new JSONObject();
		List<Map<?, ?>> list = queryDataForApp(platform, account, adPosition);
		// Rows are grouped into one JSON array per position value in the already sorted order;
		// rows with an empty position are skipped.
		for (Map<?, ?> map : list) {
			String position = GtsDataChange.obToString(map.get("position"), "");
			if (StringUtils.isEmpty(position))
				continue;
			if (data.containsKey(position)) {
				JSONArray jsonArray = data.getJSONArray(position);
				jsonArray.add(getImgInfo(map));
			} else {
				JSONArray jsonArray = new JSONArray();
				jsonArray.add(getImgInfo(map));
				data.put(position, jsonArray);
			}
		}

		return data;
	}

	public JSONObject getImgInfo(Map<?, ?> map) {
		// adverInfo holds the ad's JSON payload; the four display keys are forced to "" when
		// missing or empty so clients always receive them.
		JSONObject adverInfo = JSONObject.fromObject(map.get("adverInfo"));
		adverInfo.put("name", GtsDataChange.obToString(map.get("name"), ""));

		if (StringUtils.isEmpty(adverInfo.optString("linkUrl", ""))) {
			adverInfo.put("linkUrl", "");
		}
		if (StringUtils.isEmpty(adverInfo.optString("content", ""))) {
			adverInfo.put("content", "");
		}
		if (StringUtils.isEmpty(adverInfo.optString("imgUrl", ""))) {
			adverInfo.put("imgUrl", "");
		}
		if (StringUtils.isEmpty(adverInfo.optString("title", ""))) {
			adverInfo.put("title", "");
		}
		return adverInfo;
	}

	public List<Map<?, ?>> queryDataForApp(String platform, String account, String adPosition) {
		JSONObject where = new JSONObject();
		StringBuffer sql = new StringBuffer();
		String position = packSqlForPosition(adPosition);
		// packSqlForPosition returns an empty string for non-numeric input, in which case no
		// position filter is applied.
		if (StringUtils.isNotEmpty(position)) { // adPosition
			sql.append(" and position in (" + position + ") ");
		}
		if (StringUtils.isNotEmpty(platform)) { // 移动端
			sql.append(" and platform like '%" + escapeSql(platform.trim()) + "%'");
		}
		JSONObject userInfo = getUserInfo(account);
		// Adds the account-type, activation and level conditions chosen by getUserInfo.
		sql.append(userInfo.optString("sql"));
		// Only ads whose window contains the current time are returned.
		sql.append(" and startTime <= " + System.currentTimeMillis() + " and endTime >= " + System.currentTimeMillis());

		if (StringUtils.isNotEmpty(sql.toString())) {
			where.put("complexCondition", sql.toString().trim().substring(3));
		}
		where.put("status", 1);
		where.put("orderBy", "ctime desc");
		// Fetches every matching row at once; the start and count arguments impose no practical
		// limit.
		List<Map<?, ?>> list = getByParm(where, new String[] { "*" }, 0, Integer.MAX_VALUE);
		// The conversion filter runs in memory because it needs the tracker lookup per account.
		list = getNeedList(list, userInfo.optString("accountType"), account);
		return sort(list);
	}

	public List<Map<?, ?>> getNeedList(List<Map<?, ?>> list, String accountType, String account) {
		// Visitors skip conversion filtering entirely and get every row from the query.
		if ("游客".equals(accountType))
			return list;
		List<Map<?, ?>> newList = new ArrayList<>();
		String relatedAccount = null;
		for (Map<?, ?> map : list) {
			// Rows with an empty aboutType are never kept for demo or real accounts.
			String aboutTypeStr = GtsDataChange.obToString(map.get("aboutType"));
			if (StringUtils.isNotEmpty(aboutTypeStr)) {
				// A row tagged with both conversion states for this account type is kept without a
				// tracker call.
				if (aboutTypeStr.indexOf(accountType + "-未转化") >= 0
						&& aboutTypeStr.indexOf(accountType + "-有转化") >= 0) {
					newList.add(map);
				} else {
					// The related account is fetched lazily, at most once per call, and only when
					// some row needs it.
					if (relatedAccount == null) {
						relatedAccount = trackerService.getRelatedAccount(account);
						if (log.isDebugEnabled()) {
							log.debug("advser account:【{}】,relatedAccount:【{}】", account, relatedAccount);
						}
					}
					String needDataType = getNeedDataType(relatedAccount, accountType);
					// e.g. accountType "真实" with a related account gives "真实-有转化", so only rows
					// whose aboutType contains that text pass.
					if (aboutTypeStr.indexOf(needDataType) >= 0) {
						newList.add(map);
					}
				}
			}
		}
		return newList;
	}

	public List<Map<?, ?>> sort(List<Map<?, ?>> list) {
		Collections.sort(list, new Comparator<Map<?, ?>>() {
			// Orders by the adverInfo "sort" value ascending, then by ctime newest first.
			public int compare(Map<?, ?> s1, Map<?, ?> s2) {
				int sort1 = sort(s1);
				int sort2 = sort(s2);
				if (sort1 != sort2) {
					return Integer.compare(sort1, sort2);
				}
				return Long.compare(GtsDataChange.obToLong(s2.get("ctime"), 0), GtsDataChange.obToLong(s1.get("ctime"), 0));
			}
		});
		return list;
	}

	public int sort(Map<?, ?> map) {
		Object adverInfo = map.get("adverInfo");
		if (adverInfo != null) {
			JSONObject jsonObject = JSONObject.fromObject(adverInfo);
			// A missing sort key gives "999", and 999 is also the fallback passed to the
			// conversion, so unsorted ads go after explicitly sorted ones.
			return GtsDataChange.obToInt(jsonObject.optString("sort", "999"), 999);
		}
		return 999;
	}

	public String getNeedDataType(String relatedAccount, String accountType) {
		return accountType + (StringUtils.isNotEmpty(relatedAccount) ? "-有转化" : "-未转化");
	}

	public String packSqlForPosition(String adPosition) {
		adPosition = StringUtils.isBlank(adPosition) ? "" : adPosition;
		// The pattern allows only digits and pipe characters, so the joined result is safe to
		// place inside an SQL IN list.
		boolean isNumber = RegExpValidatorUtils.match("[\\d|\\|]+", adPosition);
		if (!isNumber) {
			return "";
		}
		// Splits on "|" and joins with commas; e.g. "3||5" becomes "3,0,5" because blank pieces
		// turn into 0, while trailing empty pieces are dropped by split, so "3|" gives "3".
		return Arrays.asList(adPosition.split("\\|")).stream().map(new Function<String, String>() {
			@Override
			public String apply(String t) {
				if (StringUtils.isBlank(t))
					return "0";
				return t.trim();
			}
		}).collect(Collectors.joining(","));
	}

	public JSONObject getUserInfo(String account) {
		if (StringUtils.isNotEmpty(account)) {
			account = account.trim();
			// Accounts starting with "1" are treated as demo and matched only on accountType.
			if (account.startsWith("1")) {
				return packAccountType("模拟", " and accountType like '%模拟%'");
			} else if (account.startsWith("8")) {
				StringBuffer sql = new StringBuffer();
				Map<?, ?> realData = customerSerivce.getDataByAccount(account);
				sql.append(" and isActive like '%" + sqlIsActive(realData, account) + "%' ");
				String userLevelName = getUserLevelName(realData, account);
				sql.append(" and userLevel like '%" + userLevelName + "%' ");
				return packAccountType("真实", sql.toString());
			} else {
				// Any other prefix falls through to the visitor result below.
				if (log.isDebugEnabled()) {
					log.debug("account:{} -> is error", account);
				}
			}
		}
		return packAccountType("游客", " and accountType like '%游客%'");
	}

	public String sqlIsActive(Map<?, ?> realData, String account) {
		if (isActive(realData, account)) {
			return "已激活";
		} else {
			return "未激活";
		}
	}

	public JSONObject packAccountType(String accountType, String sql) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("accountType", accountType);
		jsonObject.put("sql", sql);
		return jsonObject;
	}

	public boolean isActive(Map<?, ?> realData, String account) {
		if (realData != null) {
			if (log.isDebugEnabled()) {
				log.debug("advser account:【{}】,activetime:【{}】,account_status_code:【{}】,ctime:【{}】,nowTime:【{}】", account,
						realData.get("activetime"), realData.get("account_status_code"), realData.get("ctime"),
						System.currentTimeMillis());
			}
			// Either a positive activation time or status code "A" marks an account as active; a
			// null record is inactive.
			if (GtsDataChange.obToLong(realData.get("activetime"), 0) > 0) {
				return true;
			}
			if ("A".equalsIgnoreCase(GtsDataChange.obToString(realData.get("account_status_code"), ""))) {// 状态【A:启用】
				return true;
			}
		}
		return false;
	}

	public String getUserLevel(Map<?, ?> realData, String account) {
		if (realData != null) {
			if (log.isDebugEnabled()) {
				log.debug("advser account:【{}】,account_level_code:【{}】,levelType:【{}】", account, realData.get("account_level_code"),
						realData.get("levelType"));
			}
			String userLevel = GtsDataChange.obToString(realData.get("account_level_code"));
			// For the AGT level the finer levelType field is used instead; a missing record yields
			// "MIN".
			if (!UserLevel.AGT.getName().equalsIgnoreCase(userLevel)) {
				return userLevel;
			} else {
				return GtsDataChange.obToString(realData.get("levelType"));
			}
		}
		return "MIN";
	}

	public String getUserLevelName(Map<?, ?> realData, String account) {
		String userLevel = getUserLevel(realData, account);
		// An empty code, or a code equal to AGT's name, maps to "标准"; codes matching no UserLevel
		// also default to "标准".
		if (StringUtils.isEmpty(userLevel) || UserLevel.AGT.getName().equalsIgnoreCase(userLevel)) {
			return "标准";
		}

		for (UserLevel u : UserLevel.values()) {
			if (userLevel.equalsIgnoreCase(u.getCode())) {
				return u.getName();
			}
		}
		return "标准";
	}

	public Map<String, Object> queryAppLotterty(String account) {
		account = StringUtils.isBlank(account) ? "" : account.trim();
		// accountType:1表示游客，2模拟，3真实未激活,4真实激活
		int accountType = 1;
		long countDownTime = 0;
		if (account.startsWith("1")) {
			accountType = 2;
		} else if (account.startsWith("8")) {
			Map<?, ?> realData = customerSerivce.getDataByAccount(account);
			if (isActive(realData, account)) {
				accountType = 4;
			} else {
				accountType = 3;
			}
			// Only real accounts get a countdown; all others report 0.
			countDownTime = getLastTime(realData, account);
		}
		return packAppLotterty(accountType, countDownTime, JSONObject.fromObject(settingConfigService.getAppLottery()));
	}

	public Map<String, Object> packAppLotterty(long accountType, long countDownTime, JSONObject jsonLottery) {
		Map<String, Object> map = new HashMap<>();
		// A null config still yields a full map, with -1 for the money fields and "" for the image
		// link.
		if (jsonLottery == null) {
			jsonLottery = new JSONObject();
		}
		map.put("accountType", accountType);
		map.put("regAwardMoney", jsonLottery.optInt("regAwardMoney", -1));
		map.put("incomeMoney", jsonLottery.optInt("incomeMoney", -1));
		map.put("awardImgUrl", jsonLottery.optString("awardImgUrl", "")); // 图盘链接
		map.put("countDownTime", countDownTime);
		return map;
	}

	public long getLastTime(Map<?, ?> realData, String account) {
		long time = 0;
		if (realData != null) {
			// Remaining time in the first 24 hours after ctime; e.g. an account created one hour
			// ago gives 86,400,000 − 3,600,000 = 82,800,000 ms, returned as 82,800 seconds.
			time = (24 * 60 * 60 * 1000) - (System.currentTimeMillis() - GtsDataChange.obToLong(realData.get("ctime"), 0));
			// Values outside the open range between one second and 24 hours, such as a missing
			// ctime treated as 0, give 0.
			if (time > 1000 && time < (24 * 60 * 60 * 1000)) {
				return time / 1000;
			}
		}
		return 0;
	}
}
