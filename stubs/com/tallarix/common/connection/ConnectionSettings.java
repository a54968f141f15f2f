// Stand-in for the host's framework: the settings of one connection, kept in memory. The
// persistent ones are what the host would save.
package com.tallarix.common.connection;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConnectionSettings {

	private final Map<String, String> persistent = new LinkedHashMap<String, String>();
	private final Map<String, String> temporary = new LinkedHashMap<String, String>();

	public ConnectionSettings(String[][] pairs) {
		for (String[] pair : pairs) {
			persistent.put(pair[0], pair[1]);
		}
	}

	public ConnectionSettings(String name) {
		persistent.put("name", name);
	}

	/**
	 * A temporary setting hides a persistent one of the same key; null when neither is set.
	 */
	public synchronized String getSetting(String key) {
		String value = temporary.get(key);
		return value != null ? value : persistent.get(key);
	}

	public synchronized boolean hasSetting(String key) {
		return getSetting(key) != null;
	}

	public synchronized void setPersistentSetting(String key, String value) {
		persistent.put(key, value);
	}

	public synchronized void setTemporarySetting(String key, String value) {
		temporary.put(key, value);
	}
}
