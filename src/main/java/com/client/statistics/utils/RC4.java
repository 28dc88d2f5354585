/*
 * Encrypts text with RC4 into a lowercase hex string and reverses it; both directions share rc4,
 * which XORs the data with a keystream built from the key's UTF-8 bytes.
 */
package com.client.statistics.utils;

/** RC4 over UTF-8 text; the cipher text travels as lowercase hex. */
public class RC4 {

	public static String encry_RC4_string(String data, String key) {
		byte[] out = rc4(toUtf8(data), key);
		StringBuilder hex = new StringBuilder(out.length * 2);
		for (byte b : out) {
			// Masks each nibble so negative bytes print correctly, e.g. byte -1 gives "ff".
			hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return hex.toString();
	}

	public static String decry_RC4(String data, String key) {
		// Two hex digits per byte, so "0aff" gives 2 bytes.
		byte[] in = new byte[data.length() / 2];
		for (int i = 0; i < in.length; i++) {
			in[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
		}
		try {
			return new String(rc4(in, key), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] rc4(byte[] data, String key) {
		byte[] k = toUtf8(key);
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		// Key scheduling: the key bytes, repeated cyclically, shuffle the 256-entry table.
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		byte[] out = new byte[data.length];
		for (int n = 0, i = 0, j = 0; n < data.length; n++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			// The same XOR serves both directions, so applying rc4 twice with one key gives the
			// input back.
			out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
		}
		return out;
	}

	private static byte[] toUtf8(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
