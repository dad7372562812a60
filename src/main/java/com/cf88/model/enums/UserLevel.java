package com.cf88.model.enums;

/**
 * Customer account level: numeric id, level code (account_level_code) and display name.
 * The agent level (id 5) is named by its code "AGT": the sync jobs compare AGT.getName()
 * with account_level_code.
 */
public enum UserLevel {
	MIN(1, "MIN", "迷你"),
	STD(2, "STD", "标准"),
	PLA(3, "PLA", "白金"),
	ZER(4, "ZER", "零点差"),
	AGT(5, "AGT", "AGT");

	private final int id;
	private final String code;
	private final String name;

	UserLevel(int id, String code, String name) {
		this.id = id;
		this.code = code;
		this.name = name;
	}

	/** The level with this id, or null. */
	public static UserLevel get(int id) {
		for (UserLevel level : values()) {
			if (level.id == id) {
				return level;
			}
		}
		return null;
	}

	public int getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
