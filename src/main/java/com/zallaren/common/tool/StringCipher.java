package com.zallaren.common.tool;

import com.zallaren.common.tool.codec.Base32Coder;
import com.zallaren.common.tool.codec.StringCoding;

/**
 * Reversible encoding of folder passwords as they are stored. null and "" pass through.
 */
public final class StringCipher {
	private static final String CHARSET = "UTF-8";

	public static String encrypt(String text) {
		return StringCoding.bytesToString(new Base32Coder().encode(StringCoding.stringToBytes(text, CHARSET)), CHARSET);
	}

	public static String decrypt(String text) {
		return StringCoding.bytesToString(new Base32Coder().decode(StringCoding.stringToBytes(text, CHARSET)), CHARSET);
	}
}
