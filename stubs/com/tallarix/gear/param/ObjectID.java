// Stand-in for the host's framework: the id of a param, a name or a number. OIDUtils hands out one
// instance per id.
package com.tallarix.gear.param;

public final class ObjectID {

	private final String name;

	ObjectID(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ObjectID && ((ObjectID) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	/**
	 * A name as it was given; a number as 0x and its upper-case hex digits, e.g. "0xFF01".
	 */
	@Override
	public String toString() {
		return name;
	}
}
