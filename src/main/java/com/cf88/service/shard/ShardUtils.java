package com.cf88.service.shard;

/**
 * Table node of a sharded table: key modulo the node count, zero-padded to four digits and
 * appended to the table prefix. With 13 nodes the months 1..12 map to their own tables, e.g. month
 * 3 gives "0003" (cf_bi_applog_0003) and month 11 gives "0011".
 */
public class ShardUtils {

	private final int nodes;

	private ShardUtils(int nodes) {
		this.nodes = nodes;
	}

	/**
	 * An instance for that node count.
	 */
	public static ShardUtils getInstance(int nodes) {
		return new ShardUtils(nodes);
	}

	/**
	 * The node of key, from "0000" to the node count - 1, four digits.
	 */
	public String getTableNode(int key) {
		return String.format("%04d", Math.floorMod(key, nodes));
	}
}
