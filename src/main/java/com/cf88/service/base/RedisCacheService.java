/*
 * Wraps a RedisTemplate for cache access. Plain values are set with or without a time-to-live in
 * seconds, then read, expired or deleted. Collections of objects are written as one Redis hash
 * through a pipeline. The collection path turns each element into a field and value with the
 * template's hash serializers before calling the byte-level hmset, so the template's serializer
 * setup decides the stored form. setCache reports failure as false, the collection hmset as a
 * CFException, and getCache as null.
 */
package com.cf88.service.base;

import com.cf88.service.exception.CFException;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.SerializationException;
import org.springframework.stereotype.Service;

/**
 * redis cache
 * 
 *
 */
@Service
public class RedisCacheService implements ICache {
	public Logger log = LogManager.getLogger(this.getClass());
	@Autowired
	protected RedisTemplate<String, Object> redisTemplate;

	/**
	 * Stores the value with no expiry. Any exception is logged and returns false.
	 */
	public boolean setCache(String key, Object data) {
		try {
			this.redisTemplate.boundValueOps(key).set(data);
			return true;
		} catch (Exception e) {
			log.error(e.toString(), e);
			return false;
		}
	}

	public void hmset(final Map<byte[], byte[]> hashes, final byte[] key,
			final boolean flush, final Integer expireTime) {

		if (null == hashes || hashes.isEmpty()) {
			return;
		}

		this.redisTemplate.executePipelined(new RedisCallback<Object>() {
			public Object doInRedis(RedisConnection connection)
					throws DataAccessException {

				connection.openPipeline();
				// With flush set, the existing key is dropped first, since Redis deletes a key
				// given a non-positive expiry. The new fields then replace the old hash instead of
				// merging into it, and a positive expireTime in seconds is applied afterwards.
				if (flush) {
					connection.expire(key, -1L);
				}

				connection.hMSet(key, hashes);
				if (expireTime != null) {
					connection.expire(key, expireTime);
				}
				connection.closePipeline();
				return null;
			}
		});
	}

	public void hmset(final Map<byte[], byte[]> hashes, final byte[] key,
			final boolean flush) {
		this.hmset(hashes, key, flush, null);
	}

	/**
	 * map 转mapByte
	 * 
	 * @param coll
	 * @param key
	 */
	public void hmset(final Collection<?> coll, final String valueId,
			final String key, final boolean flush, final Integer expireTime) {
		// Reflection and serialization errors are rethrown as a CFException, like the one for
		// String or Number elements, so a hash that was not written is not taken for stored.
		try {
			// For example, objects whose id field holds 7 and 9, stored under key users, become
			// hash users with fields 7 and 9.
			this.hmset(this.getByteMap(coll, valueId), this.getKeySerializer()
					.serialize(key), flush, expireTime);
		} catch (SerializationException e) {
			throw new CFException(e.toString());
		} catch (NoSuchFieldException e) {
			throw new CFException(e.toString());
		} catch (SecurityException e) {
			throw new CFException(e.toString());
		} catch (IllegalArgumentException e) {
			throw new CFException(e.toString());
		} catch (IllegalAccessException e) {
			throw new CFException(e.toString());
		}
	}

	public void hmset(final Collection<?> coll, final String valueId,
			final String key, final boolean flush) {
		this.hmset(coll, valueId, key, flush, null);
	}

	@SuppressWarnings({ "unchecked" })
	private Map<byte[], byte[]> getByteMap(Collection coll, String valueId)
			throws NoSuchFieldException, SecurityException,
			SerializationException, IllegalArgumentException,
			IllegalAccessException {
		Map<byte[], byte[]> hash = new HashMap<byte[], byte[]>();
		if (coll == null || coll.isEmpty()) {
			return hash;
		}

		for (Object object : coll) {
			// String and Number elements are rejected with a CFException before any reflection.
			if (object instanceof String || object instanceof Number) {
				throw new CFException("不支持原始类型");
			}
			Class<?> clazz = object.getClass();
			// getDeclaredField finds only fields declared on the element's own class, not
			// inherited ones. setAccessible lets a private field be read.
			Field field = clazz.getDeclaredField(valueId);
			field.setAccessible(true);
			// The field's value becomes the hash field and the whole object becomes the hash
			// value.
			hash.put(this.getHashKeySerializer().serialize(field.get(object)),
					this.getHashValueSerializer().serialize(object));
		}

		return hash;
	}

	public RedisSerializer getKeySerializer() {
		return this.redisTemplate.getKeySerializer();
	}

	public RedisSerializer getHashKeySerializer() {
		return this.redisTemplate.getHashKeySerializer();
	}

	public RedisSerializer getHashValueSerializer() {
		return this.redisTemplate.getHashValueSerializer();
	}

	public RedisSerializer getValueSerializer() {
		return this.redisTemplate.getValueSerializer();
	}

	public RedisTemplate<String, Object> getRedisTemplate() {
		return redisTemplate;
	}

	public void setRedisTemplate(RedisTemplate<String, Object> redisTemplate) {
		this.redisTemplate = redisTemplate;
	}

	@Override
	public boolean setCache(String key, Object data, long expire) {
		try {
			this.redisTemplate.boundValueOps(key).set(data, expire,
					TimeUnit.SECONDS);
			return true;
		} catch (Exception e) {
			log.error(e.toString(), e);
			return false;
		}
	}

	@Override
	public Object getCache(String key) {

		Object o = null;
		try {
			o =redisTemplate.boundValueOps(key).get();
		} catch (Exception e) {
			// A failed read is logged at info level and returns null, the same as a missing key.
			log.info("get【{}】 errormssage【{}】",key,e.getMessage());
		}
		return o;
	}

	@Override
	public boolean deleteCache(String key) {
	    // An absent key returns false with no further call. Otherwise a non-positive expiry makes
	    // Redis drop the key, and the result of that expire call is returned.
	    if(redisTemplate.hasKey(key)){
		return redisTemplate.expire(key, -1, TimeUnit.MICROSECONDS);
	    }
	    return false;
	}
	
	public boolean deleteBatchCache(String keys){
	    // Keys are comma-separated, so "a,b" deletes a and b. True is returned however many of
	    // them existed.
	    redisTemplate.delete(Arrays.asList(keys.split(",")));
	    return true;
	}
	
	public void expireAt(String key, final Date deadLine){
        
        final byte[] rawKey = rawKey(key);
        
        this.redisTemplate.execute(new RedisCallback<Boolean>() {
            public Boolean doInRedis(RedisConnection connection) {
                // EXPIREAT takes whole seconds, so the milliseconds are divided down, e.g. 90,500
                // ms becomes 90.
                return connection.expireAt(rawKey, deadLine.getTime()/1000);
            }
        }, true);
    }
	private byte[] rawKey(Object key) {
        // A byte array is passed through unchanged only when no key serializer is set. Otherwise
        // the key is serialized.
        if (getKeySerializer() == null && key instanceof byte[]) {
            return (byte[]) key;
        }

        return getKeySerializer().serialize(key);
    }
}
