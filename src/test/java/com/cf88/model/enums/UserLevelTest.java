/*
 * Checks UserLevel.get by numeric id: 5 gives the level named AGT, 2 the level with code STD, and
 * an unknown id gives null.
 */
package com.cf88.model.enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UserLevelTest {

	@Test
	public void getLooksUpByIdAndLevelFiveIsNamedByTheAgentCode() {
		// The sync jobs compare UserLevel.AGT.getName() with account_level_code.
		assertEquals("AGT", UserLevel.get(5).getName());
		assertEquals("STD", UserLevel.get(2).getCode());
		assertNull(UserLevel.get(99));
	}
}
