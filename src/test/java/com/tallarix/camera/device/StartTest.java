package com.tallarix.camera.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest {

	@Test
	void addedCameraTurnsOkWithItsModel() throws Exception {
		try (Harness h = new Harness()) {
			CameraDevice cd = h.addCamera(1, "Cam A");
			assertEquals(1, cd.getSlot());
			Harness.waitFor(() -> "Ok<#00FF00>".equals(Harness.value(h.server, "params.cameralist.0.status")), 5000);
			assertEquals("AC-H200-UCHR", Harness.value(h.server, "params.cameralist.0.model"));
			assertTrue(h.received(0x1B, 0x09));
		}
	}
}
