// Stand-in for the host's framework: told of tally events for the id it registered under.
package com.tallarix.common.tally;

public interface ITallyListener {
	void tallyUpdate(TallyEvent e);
}
