/*
 * A plain bean, not Serializable, for a symbol's display data. Every numeric field is a primitive,
 * so unset values read 0 or 0.0 and can never be null. Setters store values without checks.
 */
package com.cf88.model.mysql.mis.vo;

/**
 * A tradable symbol with its display name, type and the sentiment ratios shown next to it.
 */
public class SymbolStock {

	private String symbol;
	private String name;
	/**
	 * A primitive int, so a missing type cannot be told apart from 0.
	 */
	private int type;
	/**
	 * The ratios are doubles with no enforced relation: sellRatios + buyRatios is not forced to
	 * any total, and binary floating point means 0.1 + 0.2 is not exactly 0.3.
	 */
	private double sellRatios;
	private double buyRatios;
	/**
	 * Stored as given; the class does no rounding or range check on any ratio.
	 */
	private double reliableRatios;
	private double recSellRatios;
	private double recBuyRatios;

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public double getSellRatios() {
		return sellRatios;
	}

	public void setSellRatios(double sellRatios) {
		this.sellRatios = sellRatios;
	}

	public double getBuyRatios() {
		return buyRatios;
	}

	public void setBuyRatios(double buyRatios) {
		this.buyRatios = buyRatios;
	}

	public double getReliableRatios() {
		return reliableRatios;
	}

	public void setReliableRatios(double reliableRatios) {
		this.reliableRatios = reliableRatios;
	}

	public double getRecSellRatios() {
		return recSellRatios;
	}

	public void setRecSellRatios(double recSellRatios) {
		this.recSellRatios = recSellRatios;
	}

	public double getRecBuyRatios() {
		return recBuyRatios;
	}

	public void setRecBuyRatios(double recBuyRatios) {
		this.recBuyRatios = recBuyRatios;
	}
}
