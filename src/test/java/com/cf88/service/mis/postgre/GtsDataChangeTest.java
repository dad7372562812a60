/*
 * Pins GtsDataChange's conversions of database values. Null and unparsable input fall back to a
 * default: zero or an empty string, unless a default is passed. Numeric strings, longs and
 * BigDecimal are accepted, and decimal strings lose their fraction when read as an int. Time
 * strings parse with or without milliseconds, and login and UI type names map to small codes, with
 * 0 for an unknown or null name.
 */
package com.cf88.service.mis.postgre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.junit.Test;

public class GtsDataChangeTest {

	@Test
	public void obToString() {
		assertEquals("", GtsDataChange.obToString(null));
		assertEquals("12", GtsDataChange.obToString(12L));
		assertEquals("_", GtsDataChange.obToString(null, "_"));
		// A null default is returned as is, so this overload can yield null.
		assertNull(GtsDataChange.obToString(null, null));
		assertEquals("abc", GtsDataChange.obToString("abc", "_"));
	}

	@Test
	public void obToIntAndLong() {
		assertEquals(0, GtsDataChange.obToInt(null));
		assertEquals(999, GtsDataChange.obToInt("", 999));
		assertEquals(-1, GtsDataChange.obToInt("abc", -1));
		// Surrounding spaces are ignored: " 7 " reads as 7.
		assertEquals(7, GtsDataChange.obToInt(" 7 "));
		// "12.9" gives 12, so the fraction is dropped, not rounded.
		assertEquals(12, GtsDataChange.obToInt("12.9"));
		assertEquals(3, GtsDataChange.obToInt(new BigDecimal("3.00")));
		assertEquals(5, GtsDataChange.obToInt(5L));
		assertEquals(80000123456L, GtsDataChange.obToLong("80000123456"));
		assertEquals(80000123456L, GtsDataChange.obToLong(new BigDecimal("80000123456")));
		assertEquals(-1L, GtsDataChange.obToLong(null, -1L));
		assertEquals(0L, GtsDataChange.obToLong("x"));
		// Integer times a long literal is computed as a long: 1500000000 * 1000 = 1500000000000,
		// which would overflow in int arithmetic.
		assertEquals(1500000000000L, GtsDataChange.obToLong(Integer.valueOf(1500000000) * 1000L));
	}

	@Test
	public void obToDouble() {
		assertEquals(0d, GtsDataChange.obToDouble(null), 0d);
		assertEquals(100.5d, GtsDataChange.obToDouble("100.5"), 0d);
		assertEquals(2.25d, GtsDataChange.obToDouble(new BigDecimal("2.25")), 0d);
		assertEquals(0d, GtsDataChange.obToDouble("n/a"), 0d);
	}

	@Test
	public void timeToLong() throws Exception {
		// SimpleDateFormat uses the default zone, so the expected value matches timeToLong only
		// when it parses in that zone too.
		long expected = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2018-05-07 10:20:30").getTime();
		assertEquals(expected, GtsDataChange.timeToLong("2018-05-07 10:20:30"));
		// The ".123" suffix adds exactly 123 ms to the same second.
		assertEquals(expected + 123, GtsDataChange.timeToLong("2018-05-07 10:20:30.123"));
		// a Timestamp read from the database reaches timeToLong through obToString
		assertEquals(expected, GtsDataChange.timeToLong(GtsDataChange.obToString(new Timestamp(expected))));
		// An empty string gives 0, not an exception.
		assertEquals(0L, GtsDataChange.timeToLong(""));
	}

	@Test
	public void loginAndUiTypes() {
		assertEquals(1, GtsDataChange.loginTypeToInt("LOGIN"));
		assertEquals(2, GtsDataChange.loginTypeToInt("Logout"));
		assertEquals(0, GtsDataChange.loginTypeToInt(null));
		assertEquals(1, GtsDataChange.uiTypeToInt("PCUI"));
		assertEquals(2, GtsDataChange.uiTypeToInt("IOS"));
		assertEquals(3, GtsDataChange.uiTypeToInt("android"));
		// A name outside the known set, here "web", maps to 0.
		assertEquals(0, GtsDataChange.uiTypeToInt("web"));
	}
}
