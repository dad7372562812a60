package com.cf88.service.base;

/**
 * 缓存访问接口
 * 
 * @Description
 * 
 */
public interface ICache {
    /**
     * 设置内存缓存值
     * 
     * @Description
     * @param key
     * @param data 缓存值
     * @param expire 失效时间（秒）
     */
    boolean setCache(String key, Object data, long expire);

    /**
     * 获取内存缓存值
     * 
     * @Description
     * @param key
     * @return
     */
    Object getCache(String key);

    /**
     * 删除内存中的缓存值
     * 
     * @Description
     * @param key
     * @return
     */
    boolean deleteCache(String key);
}
