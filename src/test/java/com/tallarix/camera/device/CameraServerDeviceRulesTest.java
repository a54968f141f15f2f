/*
 * Checks that writing a value other than 1 to a camera list row's remove param only stores that
 * value: the camera stays open and stays in slot 1 of the frame's device list.
 */
package com.tallarix.camera.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class CameraServerDeviceRulesTest {

	@Test
	void removeWithAValueOtherThanOneOnlyEchoes() throws Exception {
		try (Harness h = new Harness()) {
			CameraDevice cd = h.addCamera(1, "Cam A");
			// Waiting for the Ok status means row 0 is filled before remove is written.
			Harness.waitFor(() -> "Ok<#00FF00>".equals(Harness.value(h.server, "params.cameralist.0.status")), 5000);
			Harness.set(h.server, "params.cameralist.0.remove", 2);
			assertEquals(2, Harness.value(h.server, "params.cameralist.0.remove"));
			assertFalse(cd.isClosed());
			assertSame(cd, h.frame.getDevices().get(1));
		}
	}
}
