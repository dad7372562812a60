package com.cf88.util.http;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import com.alibaba.fastjson.JSON;

/**
 * The second printer: same result shape as {@link ResultPrinter} ({"code", "ch_msg"}), plus a
 * data result and the JSON text of a result.
 */
public class Printer {

	public static Map<String, Object> printSuc(String msg) {
		return ResultPrinter.printSuc(msg);
	}

	public static Map<String, Object> printConstsErrorCode(int code) {
		return ResultPrinter.printConstsErrorCode(code);
	}

	public static Map<String, Object> printConstsErrorMsg(String msg) {
		return ResultPrinter.printConstsErrorMsg(msg);
	}

	/**
	 * The code with the data as payload, e.g. print(count, 200) gives {"code":200,"ch_msg":count}.
	 */
	public static Map<String, Object> print(int data, int code) {
		return ResultPrinter.print(code, data);
	}

	/**
	 * JSON text of a printed result.
	 */
	public static String toString(Object printed) {
		return JSON.toJSONString(printed);
	}

	public static String getIpAddr(HttpServletRequest request) {
		return HttpHelper.getIpAddr(request);
	}
}
