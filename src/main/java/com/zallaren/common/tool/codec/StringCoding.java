/*
 * Converts between strings and bytes in a named charset, passing null through as null. An unknown
 * charset name becomes an unchecked IllegalStateException whose message joins the name and the
 * cause.
 */
package com.zallaren.common.tool.codec;

import java.io.UnsupportedEncodingException;

public final class StringCoding {
	private static IllegalStateException wrapEncodingException(String name, UnsupportedEncodingException cause) {
		return new IllegalStateException(name + ": " + cause);
	}
	public static String bytesToString(byte[] b, String charsetName) {
		try {
			return ((b == null) ? null : new String(b, charsetName));
		} catch (UnsupportedEncodingException cause) {
			throw wrapEncodingException(charsetName, cause);
		}
	}
	public static byte[] stringToBytes(String s, String charsetName) {
		try {
			return ((s == null) ? null : s.getBytes(charsetName));
		} catch (UnsupportedEncodingException cause) {
			throw wrapEncodingException(charsetName, cause);
		}
	}
}
