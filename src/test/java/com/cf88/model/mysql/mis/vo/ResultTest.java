/*
 * Checks that Result.error and Result.info keep the given message and report opposite outcomes
 * through error(), and that code 200 with an empty message is not an error.
 */
package com.cf88.model.mysql.mis.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResultTest {

	@Test
	public void errorAndInfoCarryTheMessageAndTheirOutcome() {
		Result error = Result.error("该手机号已注册");
		assertTrue(error.error());
		assertEquals("该手机号已注册", error.getMsg());
		Result info = Result.info("success");
		assertFalse(info.error());
		assertEquals("success", info.getMsg());
		assertFalse(new Result(200, "", null).error());
	}
}
