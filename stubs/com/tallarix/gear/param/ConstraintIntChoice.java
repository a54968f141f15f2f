// Stand-in for the host's framework: a list of named int choices.
package com.tallarix.gear.param;

import com.tallarix.common.util.NamedChoice;

import java.util.Arrays;

public class ConstraintIntChoice extends Constraint {

	private final NamedChoice[] choices;

	public ConstraintIntChoice(NamedChoice... choices) {
		this.choices = choices;
	}

	public NamedChoice[] getChoices() {
		return choices.clone();
	}

	@Override
	public String toString() {
		return "choices " + Arrays.toString(choices);
	}
}
