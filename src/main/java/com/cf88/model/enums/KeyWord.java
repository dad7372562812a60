package com.cf88.model.enums;

/**
 * CMS tag that puts a news item into a division category (HXNews.division_category_id).
 * "专家评论" (category 1) is matched by the caller before these.
 */
public enum KeyWord {
	NEWS("环球新闻", 2);

	private final String name;
	private final int id;

	KeyWord(String name, int id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}
}
