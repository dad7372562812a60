/*
 * Contract each SMS tunnel implements: send one logged message and report an integer balance.
 */
package com.cf88.service.sms;

import com.cf88.model.mysql.mis.po.ShortMsgLog;
import com.cf88.model.mysql.mis.vo.SmsResult;

public interface SMSTunnelService {

	SmsResult send(ShortMsgLog shortMsgLog);

	Integer queryBalance();

}
