package com.midenex.encrypt;

import java.nio.charset.StandardCharsets;

/**
 * Standard Base64 on one line, handed on to java.util.Base64.
 */
public class Base64 {

	private Base64() {
	}

	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	public static byte[] decode(byte[] source) {
		// trim drops surrounding whitespace such as a trailing newline, which the basic decoder
		// would otherwise reject.
		return java.util.Base64.getDecoder().decode(new String(source, StandardCharsets.US_ASCII).trim());
	}

}
