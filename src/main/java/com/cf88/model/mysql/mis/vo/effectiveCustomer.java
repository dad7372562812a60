/*
 * Carries one row of a customer listing together with the paging state inherited from Page. It
 * serves both as the filter passed into a query and as a result row read back. Every value except
 * isDemo is held as text, so numeric or time values must be parsed by whoever compares or formats
 * them.
 */
package com.cf88.model.mysql.mis.vo;

/**
 * Customer who reached an activity's target. Query object of ClientRecommendMapper (start/length
 * from Page; length 0 = unpaged) and export row. isDemo 1 = demo account; ctime is the time the
 * target was reached, in ms as text.
 */
public class effectiveCustomer extends Page<effectiveCustomer> {

	/**
	 * Text, so leading zeros or letters in a customer number are kept exactly as given.
	 */
	private String customerNumber;
	/**
	 * Primitive, so an object whose demo flag was never set reads 0, which is the same as a
	 * real-account value.
	 */
	private int isDemo;
	private String userLevel;
	private String mobilePhone;
	private String chineseName;
	private String directPhone;
	private String indirectPhone;
	private String activeId;
	/**
	 * Amounts and volumes here are kept as strings. Sorting or summing them needs a numeric parse
	 * first, because as text "100" sorts before "20".
	 */
	private String amountTrade;
	private String lowAmount;
	private String symbolType;
	private String execVolume;
	private String quantity;
	/**
	 * Held as text of milliseconds. A reader must parse it to a long before building a date, and
	 * an empty or non-numeric value will not parse.
	 */
	private String ctime;

	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	/**
	 * A 0 here cannot be told apart from "not set", because the field is a primitive int.
	 */
	public int getIsDemo() {
		return isDemo;
	}

	public void setIsDemo(int isDemo) {
		this.isDemo = isDemo;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getChineseName() {
		return chineseName;
	}

	public void setChineseName(String chineseName) {
		this.chineseName = chineseName;
	}

	public String getDirectPhone() {
		return directPhone;
	}

	public void setDirectPhone(String directPhone) {
		this.directPhone = directPhone;
	}

	public String getIndirectPhone() {
		return indirectPhone;
	}

	public void setIndirectPhone(String indirectPhone) {
		this.indirectPhone = indirectPhone;
	}

	public String getActiveId() {
		return activeId;
	}

	public void setActiveId(String activeId) {
		this.activeId = activeId;
	}

	public String getAmountTrade() {
		return amountTrade;
	}

	public void setAmountTrade(String amountTrade) {
		this.amountTrade = amountTrade;
	}

	public String getLowAmount() {
		return lowAmount;
	}

	public void setLowAmount(String lowAmount) {
		this.lowAmount = lowAmount;
	}

	public String getSymbolType() {
		return symbolType;
	}

	public void setSymbolType(String symbolType) {
		this.symbolType = symbolType;
	}

	public String getExecVolume() {
		return execVolume;
	}

	public void setExecVolume(String execVolume) {
		this.execVolume = execVolume;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
}
