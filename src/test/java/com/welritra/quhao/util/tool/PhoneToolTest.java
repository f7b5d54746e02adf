/*
 * Checks that validatePhoneNumber accepts an eleven-digit number starting 138 and rejects a
 * ten-digit number and a dashed landline number.
 */
package com.welritra.quhao.util.tool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PhoneToolTest {

	@Test
	public void signUpTakesOnlyElevenDigitMobileNumbers() {
		assertTrue(PhoneTool.validatePhoneNumber("13800000001"));
		assertFalse(PhoneTool.validatePhoneNumber("1380000000"));
		assertFalse(PhoneTool.validatePhoneNumber("010-62345678"));
	}
}
