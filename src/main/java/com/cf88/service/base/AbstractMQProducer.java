/*
 * Queues RedisBean messages onto Redis lists. The public send writes to the normal list and
 * sentToError to its error list, and both go through the private send. Before the push, the
 * private send stamps the message with a class name taken from the subclass's generic type
 * argument. So a concrete producer must extend this class with a concrete type, such as
 * AbstractMQProducer<Order>.
 */
package com.cf88.service.base;

import com.cf88.model.RedisBean;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * 消息生产者 抽象类
 *
 * @param <T>
 */
@Component
public abstract class AbstractMQProducer<T> implements IMQ {
    public Logger log = LogManager.getLogger(this.getClass());

    @Resource
    private RedisTemplate<Object, Object> redisTemplate;

 

    @Override
    public void send(RedisBean message) {
        this.send(0, message);
    }
    
    public void sentToError(RedisBean message){
        this.send(1, message);
    }
    
    
    /**
     * 发送 MQ 消息
     *
     * @param type
     * @param message
     */
    private void send(int type,RedisBean message) {
        // Type 0 keeps tracter:list. Any other type appends :error, giving tracter:list:error.
        String key="tracter:list";
        if(type==0){
            key="tracter:list";
        }else{
            key=key+":error";
        }
        
        // For a subclass typed on Order, this sets className to order.
        message.setClassName(this.firstLetterToLowerCase(getClassEntity()
                .getSimpleName()));
        log.info("type{}->key=>{}", type,message.getKey());
        this.redisTemplate.boundListOps(key).leftPush(message);

        
    }
    public String firstLetterToLowerCase(String name){
        char[] cs=name.toCharArray();
        // Adding 32 turns an ASCII capital into its lowercase letter, e.g. 'O' (79) becomes 'o'
        // (111). The name must be non-empty.
        cs[0]+=32;
        return String.valueOf(cs);
    }
    /**
     * 利用反射获取子类泛型类型
     *
     * @return
     * @desc
     */
    @SuppressWarnings("unchecked")
    private final Class<T> getClassEntity() {
        // 返回表示此 Class 所表示的实体（类、接口、基本类型或 void）的直接超类的 Type。
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            // 返回表示此类型实际类型参数的 Type 对象的数组。
            ParameterizedType pt = (ParameterizedType) type;
            Type[] actualTypeArguments = pt.getActualTypeArguments();
            // For a class declared as extending AbstractMQProducer<Order>, this returns
            // Order.class.
            return (Class<T>) actualTypeArguments[0];
        }
        // Without type arguments, the direct superclass itself is returned.
        return (Class<T>) type;
    }

}
