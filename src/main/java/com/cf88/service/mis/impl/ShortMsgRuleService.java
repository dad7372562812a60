/*
 * Holds one method per SMS rule. Each method takes a ShortMsgLog and is documented to return the
 * number of messages sent. Every method shown returns 0 without reading its argument, so callers
 * relying on the count always get zero.
 */
package com.cf88.service.mis.impl;

import com.cf88.model.mysql.mis.po.ShortMsgLog;

import org.springframework.stereotype.Service;

/**
 * 名称：短信服务配置
 * 功能：用于增加新的短信规则以及发送短信
 * 说明：一条规则会对应一个方法
 */
@Service
public class ShortMsgRuleService {

    /**
     * 方法说明：新增用户1天内未登陆（用户已完成注册）
     * @return 返回发送短信的数量
     */
    public int newUser1DayNotActive(ShortMsgLog shortMsgLog) {
        return 0;
    }
    /**
     * 方法说明：新增用户3天内未登陆（用户已完成注册）
     * @return 返回发送短信的数量
     */
    public int newUser3DayNotActive(ShortMsgLog shortMsgLog) {
        return 0;
    }
    /**
     * 方法说明：新增demo用户1天内未注册为真实用户
     * @return 返回发送短信的数量
     */
    public int newDemoUser1DayNotRealUser(ShortMsgLog shortMsgLog) {
        return 0;
    }
    /**
     * 方法说明：今日未活跃用户
     * @return 返回发送短信的数量
     */
    public int todayNotActiveUser(ShortMsgLog shortMsgLog) {
        return 0;
    }
  

    /**
     * 方法说明：活跃用户
     * @return 返回发送短信的数量
     */
    public int activedUser(ShortMsgLog shortMsgLog) {

        return 0;
    }
}
