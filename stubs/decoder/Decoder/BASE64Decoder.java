// Stand-in for the Decoder jar (a repackaged sun.misc BASE64 coder).
package Decoder;

import java.io.IOException;
import java.util.Base64;

/**
 * Reads the BASE64Encoder text back; line breaks are skipped.
 */
public class BASE64Decoder {

	public byte[] decodeBuffer(String text) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
