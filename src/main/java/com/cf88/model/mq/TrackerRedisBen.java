package com.cf88.model.mq;

import com.cf88.model.RedisBean;
import com.cf88.model.mysql.mis.vo.TrackerForm;

/**
 * Tracker message handled by TrackerMqServcie; carries the submitted tracking form.
 */
public class TrackerRedisBen extends RedisBean {

	private static final long serialVersionUID = 1L;

	private TrackerForm trackerForm;

	public TrackerForm getTrackerForm() {
		return trackerForm;
	}

	public void setTrackerForm(TrackerForm trackerForm) {
		this.trackerForm = trackerForm;
	}
}
