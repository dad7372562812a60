/*
 * Checks ShardUtils.getTableNode: the key modulo the node count, made non-negative and written as
 * four zero-padded digits. With 13 nodes, each month 1 to 12 maps to its own cf_bi_applog table.
 */
package com.cf88.service.shard;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShardUtilsTest {

	@Test
	public void monthsMapToTheirOwnZeroPaddedBiAppLogTable() {
		// With 13 nodes no month wraps: 12 % 13 = 12 gives "0012", and only 13 would fold back to
		// "0000".
		ShardUtils shard = ShardUtils.getInstance(13);
		for (int month = 1; month <= 12; month++) {
			// the readers in BiAppLogService build the same names by hand
			String expected = month < 10 ? "cf_bi_applog_000" + month : "cf_bi_applog_00" + month;
			assertEquals(expected, "cf_bi_applog_" + shard.getTableNode(Integer.valueOf(month)));
		}
	}

	@Test
	public void nodeIsKeyModuloNodeCount() {
		assertEquals("0000", ShardUtils.getInstance(13).getTableNode(13));
		assertEquals("0001", ShardUtils.getInstance(13).getTableNode(27));
		// -1 with 13 nodes gives "0012". Java's % would give -1, so the node must be moved into
		// the range 0 to 12.
		assertEquals("0012", ShardUtils.getInstance(13).getTableNode(-1));
		assertEquals("0003", ShardUtils.getInstance(4).getTableNode(7));
	}
}
