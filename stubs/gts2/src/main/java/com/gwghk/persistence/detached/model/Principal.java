// Stand-in for the trading platform's client library (com.gwghk gts2 client), written from its callers in
// com.cf88.service; it is not the vendor's code. State lives in memory (see com.gwghk.gts2.client.LocalPlatform).
package com.gwghk.persistence.detached.model;

/**
 * Who makes a platform call: a user name and the client IP.
 */
public class Principal {

	private String name;
	private String ip;

	public Principal(String name, String ip) {
		this.name = name;
		this.ip = ip;
	}

	public String getName() {
		return name;
	}

	public String getIp() {
		return ip;
	}

	@Override
	public String toString() {
		return "Principal[name=" + name + ", ip=" + ip + "]";
	}
}
