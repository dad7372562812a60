package com.cf88.util.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Display names of the trading symbols.
 */
public class SymbolUtils {

	private static final Map<String, String> CURRENCY = new HashMap<String, String>();
	private static final Map<String, String> PRODUCT = new HashMap<String, String>();
	static {
		CURRENCY.put("AUD", "澳元");
		CURRENCY.put("USD", "美元");
		CURRENCY.put("JPY", "日元");
		CURRENCY.put("EUR", "欧元");
		CURRENCY.put("GBP", "英镑");
		CURRENCY.put("NZD", "纽元");
		CURRENCY.put("CAD", "加元");
		CURRENCY.put("CHF", "瑞郎");
		CURRENCY.put("CNH", "离岸人民币");
		CURRENCY.put("HKD", "港元");

		PRODUCT.put("XAUUSD", "现货黄金");
		PRODUCT.put("XAGUSD", "现货白银");
		PRODUCT.put("SP500", "标普500");
		PRODUCT.put("DJ30", "道琼斯30");
		PRODUCT.put("Tech100", "纳斯达克100");
		PRODUCT.put("JPN225", "日经225");
		PRODUCT.put("CHINA300", "沪深300");
		PRODUCT.put("HK50", "恒生指数");
		PRODUCT.put("USOil", "美国原油");
		PRODUCT.put("UKOil", "英国原油");
	}

	/**
	 * Metals, indices and oil by their own names; a currency pair as base/quote, e.g. AUDUSD gives
	 * "澳元/美元". An unknown symbol (or null) is returned unchanged.
	 */
	public static String getSymbolName(String symbol) {
		if (symbol == null) {
			return null;
		}
		String name = PRODUCT.get(symbol);
		if (name != null) {
			return name;
		}
		if (symbol.length() == 6) {
			String base = CURRENCY.get(symbol.substring(0, 3));
			String quote = CURRENCY.get(symbol.substring(3));
			if (base != null && quote != null) {
				return base + "/" + quote;
			}
		}
		return symbol;
	}
}
