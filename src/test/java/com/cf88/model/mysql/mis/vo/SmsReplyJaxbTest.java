/*
 * Unmarshals sample replies from three SMS gateways with JAXB into SmsResult, LWResult and
 * LmobileResult, then checks fields that read back as strings. Two of the replies declare a
 * default namespace. String.replace cuts that namespace out before parsing, so their elements bind
 * with no namespace. The LWResult reply has no namespace and is parsed as given.
 */
package com.cf88.model.mysql.mis.vo;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;

import org.junit.Test;

/** The gateway replies, after the namespace strip the tunnels do, bind to the result classes. */
public class SmsReplyJaxbTest {

	/**
	 * Builds a JAXBContext for just the given class on each call and reads the whole string
	 * through a StringReader.
	 */
	private static Object parse(String xml, Class<?> type) throws Exception {
		return JAXBContext.newInstance(type).createUnmarshaller().unmarshal(new StringReader(xml));
	}

	@Test
	public void repliesOfTheThreeXmlGatewaysParse() throws Exception {
		String mx = "<?xml version=\"1.0\" encoding=\"utf-8\"?><ROOT xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns=\"JobSendedDescription\"><RetCode>Sucess</RetCode><JobID>159142093</JobID>"
				+ "<OKPhoneCounts>1</OKPhoneCounts><StockReduced>1</StockReduced><ErrPhones /></ROOT>";
		// The replace removes only the default xmlns attribute. The xsi prefix declaration stays,
		// and it does not change any element name.
		SmsResult sms = (SmsResult) parse(mx.replace("xmlns=\"JobSendedDescription\"", ""), SmsResult.class);
		assertEquals("Sucess", sms.getRetCode());
		assertEquals("159142093", sms.getJobID());

		LWResult lw = (LWResult) parse("<?xml version=\"1.0\" encoding=\"utf-8\" ?><returnsms><returnstatus>Success</returnstatus>"
				+ "<message>ok</message><remainpoint>98</remainpoint><taskID>1504</taskID><successCounts>1</successCounts></returnsms>",
				LWResult.class);
		assertEquals("Success", lw.getReturnstatus());
		assertEquals("1504", lw.getTaskID());
		assertEquals("ok", lw.getMessage());

		String lm = "<?xml version=\"1.0\" encoding=\"utf-8\"?><CSubmitState xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns=\"http://tempuri.org/\"><State>0</State><MsgID>77</MsgID><MsgState>提交成功</MsgState><Reserve>0</Reserve></CSubmitState>";
		// Same treatment as the first reply: only the default namespace attribute is removed, so
		// State, MsgID and MsgState bind unqualified.
		LmobileResult lmobile = (LmobileResult) parse(lm.replace("xmlns=\"http://tempuri.org/\"", ""), LmobileResult.class);
		assertEquals("0", lmobile.getState());
		assertEquals("77", lmobile.getMsgID());
		assertEquals("提交成功", lmobile.getMsgState());
	}
}
