// Stand-in for the host's framework: a TSL 5 event for a screen and index, with no text and no
// lamps.
package com.tallarix.common.tally;

public class TallyEventTSL5 extends TallyEvent {

	public TallyEventTSL5(int screen, int index) {
		super(index, null, false, false, false, false);
	}
}
