/*
 * Pins down StringUtil's phone-number rule with accepted and rejected numbers, and checks that
 * getFileName keeps the text after the last slash, spaces included.
 */
package com.garsalix.edu.kindergartenv2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void phoneNumberRule() {
		assertTrue(StringUtil.checkPhoneNumber("13800000001"));
		assertTrue(StringUtil.checkPhoneNumber("19912345678"));
		// The rejected numbers have ten digits, a leading 2, a second digit of 2, and a letter.
		assertFalse(StringUtil.checkPhoneNumber("1380000000"));
		assertFalse(StringUtil.checkPhoneNumber("23800000001"));
		assertFalse(StringUtil.checkPhoneNumber("12800000001"));
		assertFalse(StringUtil.checkPhoneNumber("1380000000a"));
	}

	@Test
	public void downloadNameIsLastSegment() {
		assertEquals("plan 1.pdf", StringUtil.getFileName("/files/2024/plan 1.pdf"));
	}
}
