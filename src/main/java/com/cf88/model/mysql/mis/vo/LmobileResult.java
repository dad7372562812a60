/*
 * Unmarshalled with JAXB with only the annotated fields bound (XmlAccessType.NONE). Reserve is
 * ignored, and the annotations declare no namespace, so element names must match exactly.
 */
package com.cf88.model.mysql.mis.vo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * HUIYUANTONG (Lmobile web service) send reply, once its default namespace is stripped:
 * <pre>
 * &lt;CSubmitState&gt;&lt;State&gt;0&lt;/State&gt;&lt;MsgID&gt;..&lt;/MsgID&gt;&lt;MsgState&gt;..&lt;/MsgState&gt;&lt;Reserve&gt;0&lt;/Reserve&gt;&lt;/CSubmitState&gt;
 * </pre>
 */
@XmlRootElement(name = "CSubmitState")
@XmlAccessorType(XmlAccessType.NONE)
public class LmobileResult {

	/**
	 * State is kept as text, so compare it as a string, e.g. "0".equals(getState()).
	 */
	@XmlElement(name = "State")
	private String state;
	@XmlElement(name = "MsgID")
	private String msgID;
	/**
	 * MsgState is held as text and is not interpreted here.
	 */
	@XmlElement(name = "MsgState")
	private String msgState;

	public String getState() {
		return state;
	}

	public String getMsgID() {
		return msgID;
	}

	public String getMsgState() {
		return msgState;
	}
}
