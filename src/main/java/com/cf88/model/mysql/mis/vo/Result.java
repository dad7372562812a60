package com.cf88.model.mysql.mis.vo;

/**
 * Generic service result: a numeric code, a message and a payload. Also the shape of the
 * identity-check API reply, which fastjson fills through the no-arg constructor and setters
 * (data stays Object so fastjson gives a JSONObject).
 */
public class Result {

	/** Code of info(): success, as the callers' own success results (1). */
	private static final int SUCCESS = 1;
	/** Code of error(): failure, as the callers' own failure results (-1). */
	private static final int FAIL = -1;

	private int code;
	private String msg;
	private Object data;

	public Result() {
	}

	public Result(int code, Object data) {
		this.code = code;
		this.data = data;
	}

	public Result(int code, String msg, Object data) {
		this.code = code;
		this.msg = msg;
		this.data = data;
	}

	/** A failure result carrying the message. */
	public static Result error(String msg) {
		return new Result(FAIL, msg, null);
	}

	/** A success result carrying the message. */
	public static Result info(String msg) {
		return new Result(SUCCESS, msg, null);
	}

	/** True for a failure result (negative code). */
	public boolean error() {
		return code < 0;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
