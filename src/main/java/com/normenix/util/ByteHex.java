/*
 * Converts between byte arrays and hex text. Encoding always writes two upper-case digits per
 * byte, while decoding accepts either case.
 */
package com.normenix.util;

import java.io.ByteArrayOutputStream;

public final class ByteHex {

	public static boolean flowFlag = false;
	private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public static String convert(byte[] value) {
		StringBuffer buffer = new StringBuffer(value.length * 2);

		for (int i = 0; i < value.length; i++) {
			// The mask drops the sign bits that the shift copies in from negative bytes; for 0xA1
			// (-95) the shift gives 0xFFFFFFFA, the mask leaves 10, so 'A' is written, then '1'
			// from the low nibble.
			buffer.append(hexDigits[(value[i] >> 4) & 0x0f]);
			buffer.append(hexDigits[value[i] & 0x0f]);
		}

		return buffer.toString();
	}

	public static byte[] convert(String value) {
		ByteArrayOutputStream s = new ByteArrayOutputStream();

		for (int i = 0; i < value.length();) {
			char c = value.charAt(i);
			char d;

			// A string of odd length has an unpaired last digit and is rejected rather than
			// padded.
			if (i + 1 >= value.length()) {
				throw new IllegalArgumentException();
			}

			d = value.charAt(i + 1);

			byte b;

			if (c >= '0' && c <= '9') {
				// The high digit is scaled by 16 and the cast wraps values above 127, so "A1"
				// gives 160 as -96; adding the low digit 1 yields -95, the same bits as 0xA1.
				b = (byte) ((c - 48) * 16);
			} else if (c >= 'a' && c <= 'f') {
				b = (byte) ((c - 97 + 10) * 16);
			} else if (c >= 'A' && c <= 'F') {
				b = (byte) ((c - 65 + 10) * 16);
			} else {
				throw new IllegalArgumentException();
			}

			if (d >= '0' && d <= '9') {
				b += (byte) (d - 48);
			} else if (d >= 'a' && d <= 'f') {
				b += (byte) (d - 97 + 10);
			} else if (d >= 'A' && d <= 'F') {
				b += (byte) (d - 65 + 10);
			} else {
				throw new IllegalArgumentException();
			}

			s.write(b);
			i += 2;
		}

		return s.toByteArray();
	}
}
