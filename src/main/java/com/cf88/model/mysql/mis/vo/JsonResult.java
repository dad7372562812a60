package com.cf88.model.mysql.mis.vo;

/**
 * Status / message answer of the admin actions ("1", "0", "-1", or "SUCCESS" / "FAIL").
 */
public class JsonResult {

	private String status;
	private String message;

	public JsonResult(String status, String message) {
		this.status = status;
		this.message = message;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}
}
