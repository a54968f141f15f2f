// Stand-in for the host's framework: a value that cannot be turned into a param's type.
package com.tallarix.gear.param;

@SuppressWarnings("serial")
public class ParameterEncodingException extends Exception {

	public ParameterEncodingException(String message) {
		super(message);
	}
}
