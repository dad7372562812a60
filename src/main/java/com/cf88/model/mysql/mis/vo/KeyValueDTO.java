package com.cf88.model.mysql.mis.vo;

import java.io.Serializable;

/**
 * A key/value pair: (amount, default flag 0/1) in AmountSetting, (roleId, menuId) for the
 * role-menu relation insert. Cached in Redis inside AmountSetting, hence Serializable.
 */
public class KeyValueDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer key;
	private Object value;

	public KeyValueDTO() {
	}

	public KeyValueDTO(Integer key, Object value) {
		this.key = key;
		this.value = value;
	}

	public Integer getKey() {
		return key;
	}

	public void setKey(Integer key) {
		this.key = key;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
