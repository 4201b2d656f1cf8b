// Replaces kObjects' org.kobjects.base64.Base64 (shipped with kSOAP2): standard Base64 decoding.
package org.kobjects.base64;

import java.io.ByteArrayOutputStream;

public class Base64 {
	private static final String ALPHABET =
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/** Characters outside the alphabet (padding, line breaks, spaces) carry no bits and are skipped. */
	public static byte[] decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int bits = 0;
		int count = 0;
		for (int i = 0; i < s.length(); i++) {
			int v = ALPHABET.indexOf(s.charAt(i));
			if (v < 0) {
				continue;
			}
			bits = (bits << 6) | v;
			count += 6;
			if (count >= 8) {
				count -= 8;
				out.write((bits >> count) & 0xFF);
			}
		}
		return out.toByteArray();
	}
}
