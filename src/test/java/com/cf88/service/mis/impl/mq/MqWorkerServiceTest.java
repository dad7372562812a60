package com.cf88.service.mis.impl.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cf88.model.RedisBean;
import com.cf88.model.mq.TrackerRedisBen;
import com.cf88.service.base.ContextTest;
import com.cf88.service.base.RedisCacheService;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.data.redis.RedisConnectionFailureException;
import org.springframework.data.redis.core.BoundListOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.support.GenericWebApplicationContext;

/**
 * The consumer of "tracter:list": a queued RedisBean goes to the bean its class name names; one that
 * bean fails on goes to "tracter:list:error". The beans are looked up in the web context, as under jetty.
 */
public class MqWorkerServiceTest extends ContextTest {
    @Autowired MqWorkerService mqWorkerService;
    @Autowired TrackerMqServcie trackerMqServcie;
    @Autowired RedisTemplate<Object, Object> redisTemplate;
    @Autowired RedisCacheService redisCacheService;
    @Autowired ApplicationContext applicationContext;

    MockServletContext servletContext = new MockServletContext();
    ContextLoader loader;
    /** distinct per run, so runs at the same time do not take each other's messages */
    String run = "w6-" + System.nanoTime();

    @After
    public void clean() {
        redisTemplate.delete(run);
        loader.closeWebApplicationContext(servletContext);
    }

    @Test
    public void dispatch() {
        GenericWebApplicationContext web = new GenericWebApplicationContext();
        web.setParent(applicationContext);
        web.refresh();
        loader = new ContextLoader(web);
        loader.initWebApplicationContext(servletContext);

        TrackerRedisBen good = new TrackerRedisBen();
        good.setKey(run + "-good");
        trackerMqServcie.send(good);
        assertEquals("trackerMqServcie", good.getClassName());
        // it was pushed to tracter:list; this test drains its own copy of the queue
        assertEquals(1L, redisTemplate.opsForList().remove("tracter:list", 1, good).longValue());
        RedisBean bad = new RedisBean();
        bad.setKey(run + "-bad");
        bad.setClassName("trackerMqServcie");
        BoundListOperations<String, Object> queue = redisCacheService.getRedisTemplate().boundListOps(run);
        queue.leftPush(good);
        queue.leftPush(bad);

        mqWorkerService.mqRedisBean(null, queue);
        assertEquals(1L, queue.size().longValue());
        assertEquals(0L, redisTemplate.opsForList().remove("tracter:list:error", 0, good).longValue());
        mqWorkerService.mqRedisBean(null, queue);
        assertEquals(0L, queue.size().longValue());
        assertEquals(1L, redisTemplate.opsForList().remove("tracter:list:error", 0, bad).longValue());

        // the pop itself fails: the message handled before is not stored as an error again
        Thread.currentThread().interrupt(); // ends the pause after the failure at once
        mqWorkerService.mqRedisBean(null, (BoundListOperations<String, Object>) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {BoundListOperations.class}, (p, m, a) -> { throw new RedisConnectionFailureException("w6 down"); }));
        assertEquals(0L, redisTemplate.opsForList().remove("tracter:list:error", 0, bad).longValue());
        // a message handled in a pass of the worker: no pause after it
        queue.leftPush(good);
        long start = System.currentTimeMillis();
        mqWorkerService.dealwith(queue);
        assertEquals(0L, queue.size().longValue());
        assertTrue(System.currentTimeMillis() - start < 20000);
    }
}
