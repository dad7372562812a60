package com.cf88.service.shard;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Table node of a sharded table: key modulo the node count, zero-padded to four digits and
 * appended to the table prefix. With 13 nodes the months 1..12 map to their own tables, e.g. month
 * 3 gives "0003" (cf_bi_applog_0003) and month 11 gives "0011".
 */
public class ShardUtils {

	private static final ConcurrentMap<Integer, ShardUtils> INSTANCES = new ConcurrentHashMap<Integer, ShardUtils>();

	private final int nodes;

	private ShardUtils(int nodes) {
		this.nodes = nodes;
	}

	/**
	 * The shared instance for that node count (must be positive).
	 */
	public static ShardUtils getInstance(int nodes) {
		if (nodes <= 0) {
			throw new IllegalArgumentException("nodes must be positive: " + nodes);
		}
		ShardUtils shard = INSTANCES.get(nodes);
		if (shard == null) {
			INSTANCES.putIfAbsent(nodes, new ShardUtils(nodes));
			shard = INSTANCES.get(nodes);
		}
		return shard;
	}

	/**
	 * The node of key, from "0000" to the node count - 1, four digits.
	 */
	public String getTableNode(int key) {
		return String.format("%04d", Math.floorMod(key, nodes));
	}
}
