/*
 * Runs RedisCacheService against the Redis of the shared Spring context. A set value reads back, a
 * delete reports whether the key existed, and expireAt replaces the expiry that setCache gave.
 * hmset is expected to throw CFException when the element class has no field with the named id.
 */
package com.cf88.service.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cf88.service.exception.CFException;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class RedisCacheServiceTest extends ContextTest {
    @Autowired
    RedisCacheService redisCacheService;

    @Test
    public void setGetExpireDelete() {
        assertTrue(redisCacheService.setCache("test:cache", 42L));
        assertEquals(42L, redisCacheService.getCache("test:cache"));
        assertTrue(redisCacheService.deleteCache("test:cache"));
        assertNull(redisCacheService.getCache("test:cache"));
        // A second delete of the same key returns false, since the key is already gone.
        assertFalse(redisCacheService.deleteCache("test:cache"));

        redisCacheService.setCache("test:cache", "v", 100);
        // expireAt thirty seconds ahead replaces the expiry from setCache. getExpire reports
        // seconds, so it must fall between 1 and 30.
        redisCacheService.expireAt("test:cache", new Date(System.currentTimeMillis() + 30000));
        long ttl = redisCacheService.getRedisTemplate().getExpire("test:cache");
        assertTrue(ttl > 0 && ttl <= 30);
        redisCacheService.deleteBatchCache("test:cache");
        assertNull(redisCacheService.getCache("test:cache"));
    }

    /** An element class lacking the id field writes nothing, so the caller is told. */
    @Test(expected = CFException.class)
    public void hmsetWithoutIdField() {
        redisCacheService.hmset(Collections.singletonList(new Date()), "w8id", "test:hash:w8i21", false, null);
    }
}
