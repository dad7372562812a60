package com.cf88.service.mis.postgre;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.sql.Timestamp;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Conversions of the values read from the trading platform's databases (GTS2 PostgreSQL views and
 * the BI log view). Nothing here throws: null or unreadable input gives the default.
 */
public class GtsDataChange {

	private static final Pattern OFFSET = Pattern.compile("(.*?)\\s*([+-]\\d{2})(:?(\\d{2}))?$");

	private static final DateTimeFormatter OFFSET_TIME = new DateTimeFormatterBuilder()
			.appendPattern("yyyy-MM-dd HH:mm:ss").optionalStart()
			.appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).optionalEnd().appendOffset("+HH:MM", "Z")
			.toFormatter();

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
	 * ".0" or ".123", a 'T' separator, or a zone offset like "+08" / "+08:00") as epoch
	 * milliseconds. Text without an offset is read in the JVM zone; a date alone is its midnight;
	 * digits only are taken as milliseconds already. 0 for null, blank or unreadable text.
	 */
	public static long timeToLong(String s) {
		if (s == null) {
			return 0L;
		}
		String text = s.trim().replace('T', ' ');
		if (text.isEmpty()) {
			return 0L;
		}
		try {
			if (text.matches("\\d+")) {
				return Long.parseLong(text);
			}
			if (text.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
				text = text + " 00:00:00";
			}
			Matcher m = OFFSET.matcher(text);
			if (text.length() > 19 && m.matches()) {
				String offset = m.group(2) + ":" + (m.group(4) == null ? "00" : m.group(4));
				return OffsetDateTime.parse(m.group(1) + offset, OFFSET_TIME).toInstant().toEpochMilli();
			}
			return Timestamp.valueOf(text).getTime();
		} catch (RuntimeException e) {
			return 0L;
		}
	}

	/**
	 * Action text of a platform login record: 1 for a login, 2 for a logout, 0 otherwise. The codes
	 * "1"/"2" themselves and the words login/logon/登录, logout/logoff/登出 (any case) are
	 * recognised.
	 */
	public static int loginTypeToInt(String action) {
		if (action == null) {
			return 0;
		}
		String a = action.trim().toLowerCase();
		if ("1".equals(a) || "2".equals(a)) {
			return Integer.parseInt(a);
		}
		if (a.contains("logout") || a.contains("logoff") || a.contains("登出")) {
			return 2;
		}
		if (a.contains("login") || a.contains("logon") || a.contains("登录")) {
			return 1;
		}
		return 0;
	}

	/**
	 * Client type text of a platform login record: 1 PC client (PCUI), 2 iOS, 3 Android, 0
	 * otherwise. The codes "1".."3" themselves are kept.
	 */
	public static int uiTypeToInt(String uiType) {
		if (uiType == null) {
			return 0;
		}
		String t = uiType.trim().toLowerCase();
		if ("1".equals(t) || "2".equals(t) || "3".equals(t)) {
			return Integer.parseInt(t);
		}
		if (t.contains("android")) {
			return 3;
		}
		if (t.contains("ios") || t.contains("iphone") || t.contains("ipad")) {
			return 2;
		}
		if (t.contains("pc")) {
			return 1;
		}
		return 0;
	}

	/**
	 * An IP value of a login record as printable text: an IPv4 held as a number (unsigned 32 bit,
	 * network order, e.g. 3232235777 gives "192.168.1.1") or as raw address bytes is formatted;
	 * text (also a PostgreSQL inet value) is kept, without a "/32" or "/128" host mask. "" for
	 * null.
	 */
	public static String obToIp(Object o) {
		if (o == null) {
			return "";
		}
		if (o instanceof byte[]) {
			try {
				return InetAddress.getByAddress((byte[]) o).getHostAddress();
			} catch (Exception e) {
				return "";
			}
		}
		String text = o.toString().trim();
		if (o instanceof Number || text.matches("\\d+")) {
			BigInteger n = o instanceof Number ? BigInteger.valueOf(((Number) o).longValue()) : new BigInteger(text);
			if (n.signum() < 0 || n.bitLength() > 32) {
				return text;
			}
			long v = n.longValue();
			return ((v >> 24) & 0xFF) + "." + ((v >> 16) & 0xFF) + "." + ((v >> 8) & 0xFF) + "." + (v & 0xFF);
		}
		if (text.endsWith("/32") || text.endsWith("/128")) {
			return text.substring(0, text.lastIndexOf('/'));
		}
		return text;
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
