/*
 * Holds relative endpoint paths for the content API, meant to be joined to a base address, plus an
 * array of three newsflash source names.
 */
package com.cf88.service.m.impl;

public class CMSAPIConst {

	public static final String detailurl = "/api/newsContent/detail.jspx";   //内容详情查询api地址
	
	public static final String plurl = "/api/newsContent/list.jspx";   //内容文章列表查询api地址
	
	public static final String newsurl = "/api/newsContent/greaterListById.jspx";   //内容文章更新列表查询api地址

	public static final String financeUrl = "/api/finance/list.jspx";

	public static final String advertising = "/api/advertising/list.jspx";

	public static final String newsflash = "/api/newsFlash/list.jspx";

	public static final String[] seekNames = {"FX168财经快讯","汇通快讯","金十快讯"};

	public static final String tokenUrl = "/oauth/token";

	/**
	 * Ends in a slash, so callers append a further path segment.
	 */
	public static final String modifyUrl = "/cms/synchronizer/";

}
