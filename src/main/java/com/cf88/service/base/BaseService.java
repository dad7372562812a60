/*
 * Base for services that share the injected RedisCacheService and its RedisTemplate. It adds a
 * whitelist check backed by a Redis set and a host-name check on the request.
 */
package com.cf88.service.base;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.BoundSetOperations;
import org.springframework.data.redis.core.RedisTemplate;

public abstract class BaseService {
    public Logger log = LogManager.getLogger(this.getClass());
    
    @Autowired
    protected RedisCacheService redisCacheService;
    
    protected RedisTemplate<String, Object> getRedisTemplate() {
        return this.redisCacheService.getRedisTemplate();
    }
    


    /**
     * 是否在白名单中
     * 
     * @param content
     * @return
     */
    public boolean isInwhite(String content) {
        // The loopback address passes without any Redis lookup.
        if("127.0.0.1".equals(content)){
            if(log.isDebugEnabled()){
                log.debug("ip[{}] in white list",content);
            }
            return true;
        }
        // The set key comes from getWhiteKey, so a subclass can point the check at another set by
        // overriding that method.
        BoundSetOperations<String, Object> boundSetOperations = this.getRedisTemplate().boundSetOps(getWhiteKey());
        if (boundSetOperations.isMember(content)) {
            if(log.isDebugEnabled()){
                log.debug("content[{}] in white list",content);
            }
            return true;
        } else {
            return false;
        }

    }

    public String getWhiteKey() {
        return "sms:white";
    }
    
    
    public boolean isPro(HttpServletRequest request) {
        String serverName = request.getServerName();
        // The marker is found anywhere in the lower-cased server name, so it matches in any letter
        // case.
        if (serverName.toLowerCase().indexOf("cf139") >= 0) {
            return true;
        }
        return false;

    }
    
    
    
    
    
}
