/*
 * Checks that Base64Util.encrypt produces Base64 broken into 76-character lines with a newline,
 * and that decrypt turns it back into the input.
 */
package com.altavex.slide.home.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Base64UtilTest {

	private static final String PASSWORD =
			"share-password-0123456789-abcdefghijklmnopqrstuvwxyz-ABCDEFGHIJKLMNOPQRSTUVWXYZ-end";

	@Test
	public void longPasswordEncodesInSunFormatAndDecodesBack() {
		// 83 bytes: one full line of 76 characters, a line break, then the rest.
		String encoded = Base64Util.encrypt(PASSWORD);
		// 83 bytes are 27 full three-byte groups plus 2 bytes, so there are 28 groups and 112
		// characters: 76 before the break and 36 after it, the last ending in one '=' pad.
		assertEquals("c2hhcmUtcGFzc3dvcmQtMDEyMzQ1Njc4OS1hYmNkZWZnaGlqa2xtbm9wcXJzdHV2d3h5ei1BQkNE\n"
				+ "RUZHSElKS0xNTk9QUVJTVFVWV1hZWi1lbmQ=", encoded);
		assertEquals(PASSWORD, Base64Util.decrypt(encoded));
	}
}
