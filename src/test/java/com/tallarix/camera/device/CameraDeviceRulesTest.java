/*
 * Checks how a camera device handles edits it should not carry out: a null value, an edit on a
 * device that is connected but not yet initialized, an edit aimed at a port nothing listens on,
 * and a menu key whose requests reject the change. Each test builds a Harness, adds cameras
 * through the server's add inputs and edits params with Harness.set, as the host would.
 */
package com.tallarix.camera.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class CameraDeviceRulesTest {

	/**
	 * A camera with control on (the refresh turns it on), so only the rule under test can keep a
	 * value.
	 */
	private static CameraDevice controlled(Harness h) throws Exception {
		CameraDevice cd = h.addCamera(1, "Cam A");
		Harness.waitFor(() -> Integer.valueOf(1).equals(Harness.value(cd, "paintbox.control.on")), 5000);
		return cd;
	}

	@Test
	void nullValueOrUninitializedDeviceEchoesOldValue() throws Exception {
		// The extra ServerSocket accepts connections through its backlog but is never read or
		// written, so a camera pointed at it gets a socket and no answers; try-with-resources
		// closes it along with the Harness.
		try (Harness h = new Harness(); ServerSocket silent = new ServerSocket(0)) {
			CameraDevice cd = controlled(h);
			Harness.set(cd, "paintbox.gamma.r", null);
			// The null request leaves the old 0 in place instead of storing null.
			assertEquals(0, Harness.value(cd, "paintbox.gamma.r"));

			// connects, but never answers the refresh, so it stays uninitialized
			h.press(2, "Silent", "127.0.0.1", silent.getLocalPort());
			CameraDevice quiet = (CameraDevice) h.frame.getDevices().get(2);
			Harness.waitFor(quiet::isOnline, 5000);
			assertFalse(quiet.isInitialized());
			// The slot 2 camera is online but not initialized, so this edit is refused and its 0
			// stays.
			Harness.set(quiet, "paintbox.gamma.r", 7);
			assertEquals(0, Harness.value(quiet, "paintbox.gamma.r"));
		}
	}

	@Test
	void changeOnUnreachableCameraFailsNoThread() throws Exception {
		// The default handler collects anything thrown on other threads; the list is copy-on-write
		// because the handler can run on any thread while the test thread reads it.
		List<Throwable> thrown = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
		try (Harness h = new Harness()) {
			h.press(2, "Off", "127.0.0.1", Harness.freePort());
			CameraDevice off = (CameraDevice) h.frame.getDevices().get(2);
			Harness.waitFor(off::isInitialized, 5000);
			Harness.set(off, "paintbox.gamma.r", 7);
			// Gives any worker that sends the change time to fail before the list is checked, so
			// an empty list means no thread died.
			Thread.sleep(500);
			assertEquals(List.of(), thrown);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}

	@Test
	void rejectedBatchKeepsOldDisplayValueAndIsSent() throws Exception {
		try (Harness h = new Harness()) {
			CameraDevice cd = controlled(h);
			Harness.set(cd, "params.menu.up", 1);
			// Both the press and the release frame must reach the camera, yet the param keeps its
			// old 0 because these requests reject the change.
			Harness.waitFor(() -> h.received(0x20, 0x10, 0x10, 0x0D) && h.received(0x20, 0x10, 0x00, 0x0D), 5000);
			assertEquals(0, Harness.value(cd, "params.menu.up"));
		}
	}
}
