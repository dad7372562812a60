/*
 * Serves as both a filter and a result row. Extending Page<TradeDetails> lets one object carry the
 * filter fields and the page data: a list of TradeDetails rows, the counts, start/length and
 * status. Every detail field is a String, including numeric ones such as execvolume and
 * currentRebete, so arithmetic needs parsing. For example, new BigDecimal(getCurrentRebete())
 * throws on null or non-numeric text.
 */
package com.cf88.model.mysql.mis.vo;

/**
 * Rebate detail row. Also the query object of ClientRecommendMapper (start/length come from
 * Page), and the page returned to the caller, hence it extends Page. isDemo "0" = real account;
 * ttime is the settlement time in ms as text.
 */
public class TradeDetails extends Page<TradeDetails> {

	/**
	 * Text, so leading zeros in the customer number survive.
	 */
	private String customerNumber;
	private String mobilePhone;
	private String customerName;
	private String excuteNumber;
	/**
	 * Compare with "0".equals(getIsDemo()), which returns false for null instead of throwing.
	 */
	private String isDemo;
	private String userLevel;
	private String activeId;
	private String symbolType;
	/**
	 * A volume held as text; parse it before summing.
	 */
	private String execvolume;
	private String excutePhone;
	private String relationType;
	private String direct;
	private String indirect;
	/**
	 * The property is currentRebete as spelled; mappers must use that exact name.
	 */
	private String currentRebete;
	/**
	 * Milliseconds as text: Long.parseLong("1000") gives 1000 ms, and null or non-digit text
	 * throws NumberFormatException.
	 */
	private String ttime;

	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getExcuteNumber() {
		return excuteNumber;
	}

	public void setExcuteNumber(String excuteNumber) {
		this.excuteNumber = excuteNumber;
	}

	public String getIsDemo() {
		return isDemo;
	}

	public void setIsDemo(String isDemo) {
		this.isDemo = isDemo;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public String getActiveId() {
		return activeId;
	}

	public void setActiveId(String activeId) {
		this.activeId = activeId;
	}

	public String getSymbolType() {
		return symbolType;
	}

	public void setSymbolType(String symbolType) {
		this.symbolType = symbolType;
	}

	public String getExecvolume() {
		return execvolume;
	}

	public void setExecvolume(String execvolume) {
		this.execvolume = execvolume;
	}

	public String getExcutePhone() {
		return excutePhone;
	}

	public void setExcutePhone(String excutePhone) {
		this.excutePhone = excutePhone;
	}

	public String getRelationType() {
		return relationType;
	}

	public void setRelationType(String relationType) {
		this.relationType = relationType;
	}

	public String getDirect() {
		return direct;
	}

	public void setDirect(String direct) {
		this.direct = direct;
	}

	public String getIndirect() {
		return indirect;
	}

	public void setIndirect(String indirect) {
		this.indirect = indirect;
	}

	public String getCurrentRebete() {
		return currentRebete;
	}

	public void setCurrentRebete(String currentRebete) {
		this.currentRebete = currentRebete;
	}

	public String getTtime() {
		return ttime;
	}

	public void setTtime(String ttime) {
		this.ttime = ttime;
	}
}
