// Stand-in for the host's framework: one value of a choice list and its name.
package com.tallarix.common.util;

public class NamedChoice {

	private final int value;
	private final String name;

	public NamedChoice(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return value + "=" + name;
	}
}
