// Stand-in for the trading platform's client library (com.gwghk gts2 client), written from its callers in
// com.cf88.service; it is not the vendor's code. State lives in memory (see com.gwghk.gts2.client.LocalPlatform).
package com.gwghk.gts2.client.models;

import com.gwghk.gts2.client.enums.ResultCode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answer of a platform call: a code, a typed result and a context of named values
 * (e.g. "GTS2" / "customerNumber" = the new account number). The context is never null.
 */
public class ResultMap<T> {

	private ResultCode code;
	private T result;
	private Map<String, Object> context = new LinkedHashMap<String, Object>();

	public ResultMap(ResultCode code, T result) {
		this.code = code;
		this.result = result;
	}

	public ResultCode getCode() {
		return code;
	}

	public void setCode(ResultCode code) {
		this.code = code;
	}

	public T getResult() {
		return result;
	}

	public Map<String, Object> getContext() {
		return context;
	}

	/** a value of the context */
	public Object get(String key) {
		return context.get(key);
	}

	@Override
	public String toString() {
		return "ResultMap[code=" + code + ", result=" + result + ", context=" + context + "]";
	}
}
