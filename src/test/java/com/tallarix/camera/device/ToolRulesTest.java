/*
 * Pins down which occurrences replaceAllInFile renames: quoted ones, one after _d_, and ones next
 * to a semicolon or comma. Bare, parenthesised, dotted or longer-name occurrences stay unchanged.
 */
package com.tallarix.camera.device;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ToolRulesTest {

	@Test
	void onlyDelimitedIdsAreRenamed() {
		String text = "\"_d_gamma.r\" 'gamma.r' \"gamma.r\" a;gamma.r gamma.r;b gamma.r, gamma.rx gamma.r.x (gamma.r) gamma.r b;gamma.rx xgamma.r; y.gamma.r,";
		assertEquals("\"_d_gain.red\" 'gain.red' \"gain.red\" a;gain.red gain.red;b gain.red, gamma.rx gamma.r.x (gamma.r) gamma.r b;gamma.rx xgamma.r; y.gamma.r,",
				new OIDUpdate().replaceAllInFile("gamma.r", "gain.red", text));
	}
}
