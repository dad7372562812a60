package com.cf88.util.http;

/**
 * Status and decoded body of an {@link HttpRequester} call.
 */
public class HttpRespons {

	private int code;
	private String content;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
