// Stand-in for the host's framework: lenient number parsing.
package com.tallarix.common.connection.util;

public class StringParseUtils {

	/**
	 * Never throws: null or text that is no number gives 0.
	 */
	public static int parseInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
