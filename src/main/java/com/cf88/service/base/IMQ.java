package com.cf88.service.base;

import com.cf88.model.RedisBean;

/**
*消息接收服务接口
 *
 */
public interface IMQ {
    /**
     * 消息发送
     * @Description
     * @param message
     */
    void send(RedisBean message);
    /**
     * 消息消化
     */
    void accept(RedisBean message);
}
