// Stand-in for the host's framework: one tally event, with its id, text and lamps.
package com.tallarix.common.tally;

public class TallyEvent {

	private final int id;
	private final String text;
	private final boolean redLeft;
	private final boolean redRight;
	private final boolean greenLeft;
	private final boolean greenRight;

	public TallyEvent(int id, String text, boolean redLeft, boolean redRight, boolean greenLeft, boolean greenRight) {
		this.id = id;
		this.text = text;
		this.redLeft = redLeft;
		this.redRight = redRight;
		this.greenLeft = greenLeft;
		this.greenRight = greenRight;
	}

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public boolean isRedLeft() {
		return redLeft;
	}

	public boolean isRedRight() {
		return redRight;
	}

	public boolean isGreenLeft() {
		return greenLeft;
	}

	public boolean isGreenRight() {
		return greenRight;
	}
}
