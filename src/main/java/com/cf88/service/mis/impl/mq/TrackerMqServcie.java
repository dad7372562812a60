package com.cf88.service.mis.impl.mq;

import com.cf88.model.RedisBean;
import com.cf88.model.mq.TrackerRedisBen;
import com.cf88.service.base.AbstractMQProducer;
import com.cf88.service.mis.impl.TrackerService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TrackerMqServcie extends AbstractMQProducer<TrackerMqServcie> {
	@Autowired
	TrackerService trackerService;
	@Override
	public void accept(RedisBean message) {
		// A message of another type throws ClassCastException, which
		// mqRedisBean catches and sends on to sentToError.
		TrackerRedisBen trackerRedisBen = (TrackerRedisBen) message;
		if (trackerRedisBen.getTrackerForm()!=null) {
			
		}
	}
}
