// Stand-in for the host's framework: makes external objects from resources.
package com.tallarix.gear.util;

import com.tallarix.gear.device.ExternalObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ExternalObjectCreator {

	private static final ExternalObjectCreator single = new ExternalObjectCreator();

	public static ExternalObjectCreator getDefault() {
		return single;
	}

	/**
	 * Reads the URL's bytes; IOException when the URL is null or cannot be read.
	 */
	public ExternalObject createExternalObject(int id, String type, URL url) throws IOException {
		if (url == null) {
			throw new IOException("No resource for external object " + id);
		}
		try (InputStream in = url.openStream()) {
			return new ExternalObject(id, type, in.readAllBytes());
		}
	}

	public void setShowStatus(ExternalObject eo, boolean showStatus) {
		eo.setShowStatus(showStatus);
	}
}
