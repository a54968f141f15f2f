// Stand-in for the host's framework: hands out the one ObjectID of each id. A hex text such as
// "0x105" is the same id as the number 261.
package com.tallarix.gear.param;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OIDUtils {

	private static final Map<String, ObjectID> ids = new ConcurrentHashMap<String, ObjectID>();

	public static ObjectID getFrom(int number) {
		return getFrom("0x" + Integer.toHexString(number).toUpperCase());
	}

	public static ObjectID getFrom(String name) {
		if (name.matches("0[xX][0-9a-fA-F]+")) {
			name = "0x" + Integer.toHexString(Integer.parseInt(name.substring(2), 16)).toUpperCase();
		}
		return ids.computeIfAbsent(name, ObjectID::new);
	}
}
