// Stand-in for the Decoder jar (a repackaged sun.misc BASE64 coder).
package Decoder;

import java.util.Base64;

/**
 * sun.misc format: standard alphabet with '=' padding, a "\n" after each full line of 76
 * characters (57 input bytes); a last, shorter line has none.
 */
public class BASE64Encoder {

	public String encode(byte[] data) {
		StringBuilder out = new StringBuilder();
		for (int start = 0; start < data.length; start += 57) {
			int end = Math.min(start + 57, data.length);
			out.append(Base64.getEncoder().encodeToString(java.util.Arrays.copyOfRange(data, start, end)));
			if (end - start == 57) {
				out.append('\n');
			}
		}
		return out.toString();
	}
}
