/*
 * Drains RedisBean messages from the Redis list "tracter:list" in an endless loop and hands each
 * one to an AbstractMQProducer, either the one passed in or the Spring bean named by the message's
 * class name. dealwith() never returns. Each pass blocks up to 10 seconds on a pop, and a message
 * whose handling throws goes to the producer's sentToError. The redisBean field carries the
 * in-flight message from mqRedisBean to dealwith(BoundListOperations), so passes on one instance
 * must not overlap.
 */
package com.cf88.service.mis.impl.mq;

import com.cf88.model.RedisBean;
import com.cf88.model.StaticConfigData;
import com.cf88.service.base.AbstractMQProducer;
import com.cf88.service.base.BaseService;

import java.util.concurrent.TimeUnit;

import net.sf.json.JSONObject;

import org.springframework.data.redis.core.BoundListOperations;
import org.springframework.stereotype.Service;
import org.springframework.web.context.ContextLoader;

@Service
public class MqWorkerService extends BaseService {
	/**
	 * Holds the bean being handled. It stays set only when handling it failed, so dealwith pauses
	 * 31 seconds after a pass whose message failed.
	 */
	RedisBean redisBean = null; //错误数据commands

	/**
	 * 处理
	 */
	public void dealwith() {
		BoundListOperations<String, Object> boundListOperations = getRedisTemplate().boundListOps("tracter:list");
		while (true) {
			// Anything that escapes a pass is logged and paused on here, such as a failure while
			// reporting a failed message.
			try {
				dealwith(boundListOperations);
			} catch (Exception e) {
				log.error(e.toString(), e);
				sleep(1000 * 31);
			}
		}
	}

	/**
	 * 处理
	 * @param boundListOperations
	 */
	public void dealwith(BoundListOperations<String, Object> boundListOperations) {
		if (StaticConfigData.iCanDone(1, "mq_redis")) {
			mqRedisBean(null, boundListOperations);
		}
		// mqRedisBean has already slept 31 seconds, so a failed message pauses the loop for about
		// 62 seconds in all.
		if (redisBean != null) {
			sleep(1000 * 31);
		}
	}

	/**
	 * 业务数据处理入口与类
	 * @param boundListOperations
	 */
	public void mqRedisBean(AbstractMQProducer<?> producer, BoundListOperations<String, Object> boundListOperations) {
		Object ob = null;
		redisBean = null;
		try {
			// Returns null after 10 seconds with nothing to pop; a popped element that is not a
			// RedisBean is dropped without handling.
			ob = boundListOperations.rightPop(10, TimeUnit.SECONDS);
			if (ob != null && ob instanceof RedisBean) {
				redisBean = (RedisBean) ob;
				handleMessage(producer, redisBean);
				redisBean = null;
			}
		} catch (Exception e) {
			log.error(e.toString(), e);
			// message is null here if rightPop itself failed, and then nothing is reported.
			handleErrorMessage(producer, redisBean);
			sleep(1000 * 31);
		}
	}

	/**
	 * 分发去处理器处理
	 * @param message
	 */
	private void handleMessage(AbstractMQProducer<?> producer, RedisBean message) {
		if (message != null) {
			log.info("ErrorRedisBean->key->{}", message.getKey());
			if (log.isDebugEnabled()) {
				log.debug("业务数据处理=>{}", JSONObject.fromObject(message).toString());
			}
			if (producer != null) {
				producer.accept(message);
			}else{
				getMQProducer(message).accept(message);
			}
		}
	}

	/**
	 * 存出错数据
	 * @param message
	 */
	private void handleErrorMessage(AbstractMQProducer<?> producer, RedisBean message) {
		if (message != null) {
			log.info("ErrorRedisBean->key->{}", message.getKey());
			if (log.isDebugEnabled()) {
				log.debug("出错业务数据=>{}", JSONObject.fromObject(message).toString());
			}
			if (producer != null) {
				producer.sentToError(message);
			} else {
				getMQProducer(message).sentToError(message);
			}
		}
	}

	/**
	 * 按消息中的类名从Spring容器取处理器
	 * @param message
	 */
	private AbstractMQProducer<?> getMQProducer(RedisBean message) {
		return (AbstractMQProducer<?>) ContextLoader.getCurrentWebApplicationContext()
				.getBean(message.getClassName());
	}

	/**
	 * An interrupt is logged and swallowed, so it shortens the pause but does not stop the loop.
	 */
	private void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			log.info("Thread.sleep=>{}", e.getMessage());
		}
	}
}
