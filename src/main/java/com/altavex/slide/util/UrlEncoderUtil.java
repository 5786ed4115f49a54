package com.altavex.slide.util;

import java.nio.charset.Charset;

/**
 * Makes a URL with spaces or non-ASCII file names (e.g. Chinese) requestable.
 */
public class UrlEncoderUtil {

	/**
	 * Percent-encodes, as UTF-8, every space, control or non-ASCII character; everything else,
	 * including ":/?&=%#", stays as it is. Surrounding blanks (from the XML text) are dropped;
	 * null stays null.
	 */
	public static String encoderUrl(String url) {
		if (url == null) {
			return null;
		}
		url = url.trim();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c > ' ' && c < 0x7F) {
				sb.append(c);
			} else {
				int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
				for (byte b : url.substring(i, end).getBytes(Charset.forName("UTF-8"))) {
					sb.append('%').append(String.format("%02X", b & 0xFF));
				}
				i = end - 1;
			}
		}
		return sb.toString();
	}
}
