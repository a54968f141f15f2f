/*
 * Checks that RCPPassThrough listens on a port only when it is enabled and its slot holds a
 * camera, and that moving it to another slot drops the clients already connected. Each test builds
 * a Harness frame, points the pass-through at a slot and a free port, and probes that port with
 * listening(). The pass-through is closed in a finally block, so its server stops even when an
 * assertion fails.
 */
package com.tallarix.camera.device;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

import org.junit.jupiter.api.Test;

class RCPPassThroughTest {

	/**
	 * JUnit makes a new instance for each test method by default, so each test gets its own free
	 * port.
	 */
	private final int port = Harness.freePort();

	/**
	 * Any IOException, such as a refused connection or the 500 ms connect timeout, counts as
	 * nothing listening. The probe socket is closed at once by try-with-resources.
	 */
	private boolean listening() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", port), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Test
	void disabledOnlyRecordsSlotAndPort() throws Exception {
		try (Harness h = new Harness()) {
			h.addCamera(1, "Cam A");
			RCPPassThrough rcp = new RCPPassThrough(h.frame);
			try {
				rcp.passThrough(1, port);
				// The pause gives a server that should not exist time to bind. Without it, the
				// check could pass only because its thread had not started yet.
				Thread.sleep(300);
				assertFalse(listening());
				rcp.setEnabled(true);
				// passThrough was called while disabled, so slot 1 and the port must already be
				// stored, and enabling alone has to open the listener within 5000 ms.
				Harness.waitFor(this::listening, 5000);
			} finally {
				rcp.close();
			}
		}
	}

	@Test
	void enablingOnAnEmptySlotStartsNoServer() throws Exception {
		try (Harness h = new Harness()) {
			RCPPassThrough rcp = new RCPPassThrough(h.frame);
			try {
				// No camera was added to this Harness, so slot 3 is empty and enabling must not
				// bind the port.
				rcp.passThrough(3, port);
				rcp.setEnabled(true);
				Thread.sleep(300);
				assertFalse(listening());
			} finally {
				rcp.close();
			}
		}
	}

	@Test
	void switchingSlotDropsTheConnectedRcps() throws Exception {
		try (Harness h = new Harness()) {
			CameraDevice a = h.addCamera(1, "Cam A");
			h.press(2, "Cam B", "127.0.0.1", Harness.freePort());
			RCPPassThrough rcp = new RCPPassThrough(h.frame);
			try {
				rcp.passThrough(1, port);
				rcp.setEnabled(true);
				Harness.waitFor(this::listening, 5000);
				try (Socket s = new Socket("127.0.0.1", port)) {
					// The timeout bounds each read. A SocketTimeoutException is not a
					// SocketException, so a connection that is never dropped fails the test after
					// 5 s instead of hanging.
					s.setSoTimeout(5000);
					InputStream in = s.getInputStream();
					CommandSender cs = a.getCommandSender();
					// the model inquiry goes on to camera A, and its answer comes back
					cs.sendBytesToWire(s.getOutputStream(), new byte[] { 0x13, 0x00 }, false);
					byte[] reply;
					// Frames that do not start with 0x12 0x00 are skipped. If the stream ends
					// first, reply is null and assertNotNull fails.
					do {
						reply = cs.readBytesFromWire(in);
					} while (reply != null && !(reply[0] == 0x12 && reply[1] == 0x00));
					assertNotNull(reply);

					// Re-pointing to slot 2 on the same port must close this client. The loop ends
					// only on end of stream or a reset.
					rcp.passThrough(2, port);
					try {
						while (in.read() >= 0) {
						}
					} catch (SocketException e) {
						// reset: closed as well
					}
				}
			} finally {
				rcp.close();
			}
		}
	}
}
