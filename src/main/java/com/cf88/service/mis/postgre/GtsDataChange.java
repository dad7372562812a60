package com.cf88.service.mis.postgre;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Conversions of the values read from the trading platform's databases (GTS2 PostgreSQL views and
 * the BI log view). Null input, and text that is no number, give the default.
 */
public class GtsDataChange {

	/**
	 * o.toString(), "" for null.
	 */
	public static String obToString(Object o) {
		return obToString(o, "");
	}

	/**
	 * o.toString(), def for null.
	 */
	public static String obToString(Object o, String def) {
		return o == null ? def : o.toString();
	}

	public static int obToInt(Object o) {
		return obToInt(o, 0);
	}

	/**
	 * A Number, or text holding a number ("12", " 12 ", "12.0"), as int; def for null, blank or
	 * other text. A fraction is cut off.
	 */
	public static int obToInt(Object o, int def) {
		BigDecimal d = toDecimal(o);
		return d == null ? def : d.intValue();
	}

	public static long obToLong(Object o) {
		return obToLong(o, 0L);
	}

	/**
	 * As {@link #obToInt(Object, int)}, for long.
	 */
	public static long obToLong(Object o, long def) {
		BigDecimal d = toDecimal(o);
		return d == null ? def : d.longValue();
	}

	/**
	 * A Number or numeric text as double; 0 for null or other text.
	 */
	public static double obToDouble(Object o) {
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		BigDecimal d = toDecimal(o);
		return d == null ? 0d : d.doubleValue();
	}

	/**
	 * Timestamp text of the platform ("yyyy-MM-dd HH:mm:ss", optionally with a fraction such as
	 * ".0") as epoch milliseconds in the JVM zone; 0 for null or blank text.
	 */
	public static long timeToLong(String s) {
		if (s == null || s.trim().isEmpty()) {
			return 0L;
		}
		return Timestamp.valueOf(s.trim()).getTime();
	}

	/**
	 * Action text of a platform login record: 1 for LOGIN, 2 for LOGOUT (any case), 0 otherwise.
	 */
	public static int loginTypeToInt(String action) {
		return "LOGIN".equalsIgnoreCase(action) ? 1 : "LOGOUT".equalsIgnoreCase(action) ? 2 : 0;
	}

	/**
	 * Client type text of a platform login record: 1 PCUI, 2 IOS, 3 ANDROID (any case), 0 otherwise.
	 */
	public static int uiTypeToInt(String uiType) {
		if ("PCUI".equalsIgnoreCase(uiType)) {
			return 1;
		}
		if ("IOS".equalsIgnoreCase(uiType)) {
			return 2;
		}
		return "ANDROID".equalsIgnoreCase(uiType) ? 3 : 0;
	}

	/**
	 * An IP value (text) of a login record; "" for null.
	 */
	public static String obToIp(Object o) {
		return obToString(o);
	}

	private static BigDecimal toDecimal(Object o) {
		if (o == null) {
			return null;
		}
		if (o instanceof BigDecimal) {
			return (BigDecimal) o;
		}
		if (o instanceof Long || o instanceof Integer || o instanceof Short || o instanceof Byte) {
			return BigDecimal.valueOf(((Number) o).longValue());
		}
		if (o instanceof BigInteger) {
			return new BigDecimal((BigInteger) o);
		}
		if (o instanceof Number) {
			double d = ((Number) o).doubleValue();
			return Double.isNaN(d) || Double.isInfinite(d) ? null : BigDecimal.valueOf(d);
		}
		if (o instanceof Date) {
			return BigDecimal.valueOf(((Date) o).getTime());
		}
		String text = o.toString().trim();
		if (text.isEmpty()) {
			return null;
		}
		try {
			return new BigDecimal(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
