package com.midenex.commlib.util;

/**
 * Parses numbers without throwing: text that is not a number gives null.
 */
public class SimpleTypeParser {

	private SimpleTypeParser() {
	}

	/**
	 * @return the parsed value, or null when the text is not a long
	 */
	public static Long parseLong(String content) {
		try {
			// A null text also gives null, since Long.parseLong throws NumberFormatException for
			// it.
			return Long.parseLong(content);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * @return the parsed value, or null when the text is not a double
	 */
	public static Double parseDouble(String content) {
		try {
			return Double.parseDouble(content);
		} catch (NumberFormatException e) {
			return null;
		}
	}

}
