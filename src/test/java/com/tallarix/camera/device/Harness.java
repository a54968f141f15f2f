/*
 * Builds a CameraFrame together with a CameraStandIn listening on loopback ports, and gives tests
 * static helpers to find, read and request changes to params by dotted OID text, to poll for a
 * condition, and to count the payloads the CameraStandIn has received. Cameras are added by
 * writing the server device's add inputs and then its button, after which addCamera polls until
 * the new device is initialized, online and listed in the selector. close shuts every device of
 * the frame, then the CameraStandIn.
 */
package com.tallarix.camera.device;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.standin.CameraStandIn;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/**
 * A CameraFrame with a camera stand-in on free loopback ports, joined as the host joins them.
 */
final class Harness implements AutoCloseable {

	/**
	 * Field initializers run before the constructor body, so both ports are chosen before the
	 * CameraStandIn is created with them.
	 */
	final int port = freePort();
	final int telnetPort = freePort();
	final CameraStandIn camera;
	final CameraFrame frame = new CameraFrame();
	/**
	 * Device 0 of a new frame is the server device, which holds the add inputs, the camera list
	 * and the selector.
	 */
	final CameraServerDevice server = (CameraServerDevice) frame.getDevices().get(0);

	Harness() throws IOException {
		// Model code 0x79 with brand 3 is the camera the tests read back as AC-H200-UCHR.
		this(0x79, 3);
	}

	Harness(int modelCode, int brand) throws IOException {
		camera = new CameraStandIn(port, telnetPort, modelCode, brand, "1.0", "CAM1");
		camera.start();
	}

	/**
	 * Binding port 0 lets the system pick a free port; the socket is closed and only the number is
	 * returned for reuse.
	 */
	static int freePort() {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Fills slot 0's add inputs and presses its button, as a person does.
	 */
	void press(int slot, String name, String ip, int cameraPort) throws ParameterEncodingException {
		set(server, "params.add_camera_slot", slot);
		set(server, "params.add_camera_name", name);
		set(server, "params.add_camera_ip", ip);
		set(server, "params.add_camera_port", cameraPort);
		set(server, "params.add_camera_button", 1);
	}

	/**
	 * Adds a camera through slot 0's inputs and button, and waits until it is initialized and
	 * listed in the selector.
	 */
	CameraDevice addCamera(int slot, String name) throws ParameterEncodingException {
		press(slot, name, "127.0.0.1", port);
		CameraDevice cd = null;
		// The lookup runs with no wait right after the button, so the new device must already be
		// in the frame's list; if names repeat, the last match wins.
		for (Device d : frame.getDevices()) {
			if (d instanceof CameraDevice && name.equals(d.getDeviceName())) {
				cd = (CameraDevice) d;
			}
		}
		final CameraDevice added = cd;
		// If no device had the name, added is null and the wait fails with timed out after 15 s.
		waitFor(() -> added != null && added.isInitialized() && added.isOnline() && selectable(name), 15000);
		return added;
	}

	private boolean selectable(String name) {
		// Scans each element of the selector list, building the OID of its name field from the
		// index.
		for (int i = 0; i < param(server, "params.camslots").getElementCount(); i++) {
			if (name.equals(value(server, "params.camslots." + i + ".name"))) {
				return true;
			}
		}
		return false;
	}

	static Param<?> param(Device d, String oid) {
		return d.locateParam(OIDUtils.getFrom(oid));
	}

	static Object value(Device d, String oid) {
		return param(d, oid).getValue(0);
	}

	/**
	 * What the host does for a person's edit.
	 */
	static void set(Device d, String oid, Object value) throws ParameterEncodingException {
		// requestChange goes through the device's own change handling, so it can send frames to
		// the camera or be refused, as the tests check.
		param(d, oid).requestChange(value);
	}

	static void waitFor(BooleanSupplier condition, long millis) {
		// The condition is tested before the deadline, so one that already holds returns at once;
		// otherwise it is polled every 20 ms and the test fails with timed out once millis have
		// passed.
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	static byte[] bytes(int... v) {
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++) {
			// The cast keeps the low 8 bits, so callers can write 0xFF instead of -1.
			b[i] = (byte) v[i];
		}
		return b;
	}

	/**
	 * How many payloads starting with these bytes the stand-in has received.
	 */
	int count(int... start) {
		int n = 0;
		for (byte[] p : camera.received()) {
			// A payload shorter than the prefix cannot match; an empty prefix matches every
			// payload.
			boolean match = p.length >= start.length;
			for (int i = 0; match && i < start.length; i++) {
				// Masking with 0xFF compares the byte unsigned, so prefixes written from 0x00 to
				// 0xFF match.
				match = (p[i] & 0xFF) == start[i];
			}
			n += match ? 1 : 0;
		}
		return n;
	}

	boolean received(int... start) {
		return count(start) > 0;
	}

	@Override
	public void close() {
		for (Device d : frame.getDevices()) {
			d.close();
		}
		camera.close();
	}
}
