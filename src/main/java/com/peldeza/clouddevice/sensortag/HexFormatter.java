/*
 * Formats the first n bytes of an array as uppercase two-digit hex pairs joined by colons.
 */
package com.peldeza.clouddevice.sensortag;

import java.util.Formatter;

public final class HexFormatter {
	public static String toHexString(final byte[] bytes, final int n) {
		final StringBuilder sb = new StringBuilder(bytes.length * 3);
		final Formatter formatter = new Formatter(sb);
		for (int i = 0; i < n; ++i) {
			// Every byte except the last gets a trailing colon: {0x0A, 0xFF} with n 2 gives
			// "0A:FF", and n 0 gives an empty string.
			if (i < n - 1) {
				formatter.format("%02X:", bytes[i]);
			}
			else {
				formatter.format("%02X", bytes[i]);
			}
		}
		formatter.close();
		return sb.toString();
	}
}
