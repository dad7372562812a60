package com.cf88.model.enums;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * SMS providers ("tunnels"). The code is what is stored in the logs and in the Redis tunnel
 * settings (cf:mis:sms:tunnel:*, sms:cuser:current:tunnel); 1 is the default batch tunnel.
 */
public enum SMSTunnelEnum {
	HUIYUANTONG(1, "汇源通"),
	MXTONG(2, "麦讯通"),
	LINGWANG(3, "凌网"),
	JINDAO(4, "金道"),
	NEWMXTONG(5, "新麦讯通"),
	ZHIZHEN(6, "智臻");

	private final Integer code;
	private final String name;

	SMSTunnelEnum(Integer code, String name) {
		this.code = code;
		this.name = name;
	}

	public Integer getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	/** Name of the tunnel with this code (Integer or its text), or "" when null or unknown. */
	public static String getChineseName(Object code) {
		if (code != null) {
			String text = code.toString().trim();
			for (SMSTunnelEnum tunnel : values()) {
				if (tunnel.code.toString().equals(text)) {
					return tunnel.name;
				}
			}
		}
		return "";
	}

	/** Every tunnel as {code, name}, for a choice list. */
	public static List<Map<String, Object>> getList() {
		List<Map<String, Object>> list = new ArrayList<>();
		for (SMSTunnelEnum tunnel : values()) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("code", tunnel.code);
			item.put("name", tunnel.name);
			list.add(item);
		}
		return list;
	}
}
