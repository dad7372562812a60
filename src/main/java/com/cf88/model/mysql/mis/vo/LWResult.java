/*
 * Unmarshalled with JAXB from the reply. With XmlAccessType.NONE, only the three @XmlElement
 * fields bind. Elements such as remainpoint and successCounts are skipped, and no setters exist,
 * so JAXB writes the fields directly.
 */
package com.cf88.model.mysql.mis.vo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * LINGWANG send reply:
 * <pre>
 * &lt;returnsms&gt;&lt;returnstatus&gt;Success&lt;/returnstatus&gt;&lt;message&gt;ok&lt;/message&gt;
 *   &lt;remainpoint&gt;..&lt;/remainpoint&gt;&lt;taskID&gt;..&lt;/taskID&gt;&lt;successCounts&gt;1&lt;/successCounts&gt;&lt;/returnsms&gt;
 * </pre>
 */
@XmlRootElement(name = "returnsms")
@XmlAccessorType(XmlAccessType.NONE)
public class LWResult {

	/**
	 * The element name match is case-sensitive; a missing element leaves the field null.
	 */
	@XmlElement(name = "returnstatus")
	private String returnstatus;
	@XmlElement(name = "message")
	private String message;
	/**
	 * Bound to "taskID" with that exact casing; "TaskID" would not match.
	 */
	@XmlElement(name = "taskID")
	private String taskID;

	public String getReturnstatus() {
		return returnstatus;
	}

	public String getMessage() {
		return message;
	}

	public String getTaskID() {
		return taskID;
	}
}
