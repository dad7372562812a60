package com.cf88.util.http;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Result bodies of the MIS interfaces: {"code": code, "ch_msg": message}. 200 is success; the
 * m-site reads these same two keys from the MIS replies.
 */
public class ResultPrinter {

	private static final String CODE = "code";
	private static final String MSG = "ch_msg";

	/**
	 * Messages of the fixed codes: 200 success, 300 empty input, 500 failure.
	 */
	private static final Map<Integer, String> CONSTS_MSG = new HashMap<Integer, String>();
	static {
		CONSTS_MSG.put(200, "成功");
		CONSTS_MSG.put(300, "参数不能为空");
		CONSTS_MSG.put(500, "操作失败");
	}

	/**
	 * Success (200) with the given message.
	 */
	public static Map<String, Object> printSuc(String msg) {
		return print(200, msg);
	}

	/**
	 * Failure (500) with the given message.
	 */
	public static Map<String, Object> printConstsErrorMsg(String msg) {
		return print(500, msg);
	}

	/**
	 * The code with its fixed message; a code without one gets "未知错误".
	 */
	public static Map<String, Object> printConstsErrorCode(int code) {
		String msg = CONSTS_MSG.get(code);
		return print(code, msg == null ? "未知错误" : msg);
	}

	/**
	 * The given code and message; the message may be null.
	 */
	public static Map<String, Object> printDefinedErrorCodeAndMsg(int code, String msg) {
		return print(code, msg);
	}

	public static String getIpAddr(HttpServletRequest request) {
		return HttpHelper.getIpAddr(request);
	}

	/**
	 * The system property of that name ("webapp.root", set by the web container listener, or
	 * "file.separator", "line.separator"); "" when it is not set, so paths built on "webapp.root"
	 * fall back to the working directory.
	 */
	public static String getRealPath(String key) {
		return System.getProperty(key, "");
	}

	static Map<String, Object> print(int code, Object msg) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put(CODE, code);
		result.put(MSG, msg);
		return result;
	}
}
