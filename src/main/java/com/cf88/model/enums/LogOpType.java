package com.cf88.model.enums;

/**
 * Category of an operator-log entry, stored as OperatorLog.logOpType (-1 is reserved for "all"
 * in the log query).
 */
public enum LogOpType {
	LOGIN(1), ADD(2), DELETE(3), UPDATE(4), QUERY(5), EXPORT(6), AUDIT(7), OTHER(8);

	private final Integer code;

	LogOpType(Integer code) {
		this.code = code;
	}

	public Integer getCode() {
		return code;
	}
}
