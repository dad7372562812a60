/*
 * Checks the cache key builders: recommendation activity keys must be the only keys under the
 * recommend:acts: prefix, and keys built from different arguments must differ.
 */
package com.cf88.util.consts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CacheKeyTest {

    /** ClientRecommendService scans KEYS recommend:acts:* and expects only activity keys. */
    @Test
    public void onlyActivityKeysMatchTheScan() {
        // The regex form of the KEYS glob recommend:acts:*.
        String scan = "recommend:acts:.*";
        assertTrue(CacheKey.getRecommendActiveKey("P100").matches(scan));
        assertTrue(CacheKey.getRecommendActiveKey("P100").endsWith(":P100"));
        for (String other : new String[] { CacheKey.getActAllKey(7), CacheKey.getActAllKeyTotal(7),
                CacheKey.getActKey(8001L), CacheKey.MULTIPLE_TOP4 }) {
            assertFalse(other, other.matches(scan));
        }
    }

    @Test
    public void keysDoNotCollide() {
        assertNotEquals(CacheKey.getActAllKey(7), CacheKey.getActAllKeyTotal(7));
        assertNotEquals(CacheKey.getActAllKey(7), CacheKey.getActAllKey(8));
        // The same two values in swapped roles across two builders must still give different keys.
        assertNotEquals(CacheKey.getActAmountKey(1, 8001L), CacheKey.getAlreadRebateKey(8001L, 1));
        assertNotEquals(CacheKey.getActAmountKey(1, 8001L), CacheKey.getActAmountKey(2, 8001L));
        // 1 and 11 share leading digits, yet their keys must differ.
        assertNotEquals(CacheKey.getActKey(1L), CacheKey.getActKey(11L));
    }
}
