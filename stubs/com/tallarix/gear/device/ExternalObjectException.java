// Stand-in for the host's framework: an external object that cannot be made.
package com.tallarix.gear.device;

@SuppressWarnings("serial")
public class ExternalObjectException extends Exception {

	public ExternalObjectException(String message) {
		super(message);
	}
}
