package com.cf88.model;

import java.io.Serializable;

/**
 * Message envelope pushed to the Redis list "tracter:list". className is the Spring bean name of
 * the AbstractMQProducer that handles it (set by the producer); key identifies the message in logs.
 */
public class RedisBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private String className;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
}
