package com.tallarix.camera.device;

import static com.tallarix.camera.device.Harness.param;
import static com.tallarix.camera.device.Harness.set;
import static com.tallarix.camera.device.Harness.value;
import static com.tallarix.camera.device.Harness.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.ExternalObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Jobs 1-5, 16, 17 (server) and 18 of the slot 0 server device, through a CameraFrame as the host
 * makes it.
 */
class JobsServerTest {

	private static final String OK = "Ok<#00FF00>";

	@Test
	void startShowsServerWithBlankListAndPlaceholderSelector() throws Exception {
		try (Harness h = new Harness()) {
			assertTrue(h.frame.getDevices().get(0) instanceof CameraServerDevice);
			assertEquals("Camera Server", value(h.server, "0x105"));
			assertEquals(1, param(h.server, "params.cameralist").getElementCount());
			assertEquals("", value(h.server, "params.cameralist.0.name"));
			assertEquals(1, param(h.server, "params.camslots").getElementCount());
			assertEquals(-1, value(h.server, "params.camslots.0.slot"));
		}
	}

	@Test
	void addCameraTakesFirstFreeSlotListsItAndResetsInputs() throws Exception {
		try (Harness h = new Harness()) {
			CameraDevice cd = h.addCamera(0, "Cam A");
			assertEquals(1, cd.getSlot());
			waitFor(() -> OK.equals(value(h.server, "params.cameralist.0.status")), 5000);
			assertEquals("AC-H200-UCHR", value(h.server, "params.cameralist.0.model"));
			assertEquals(1, value(h.server, "params.camslots.0.slot"));
			assertEquals("", value(h.server, "params.add_camera_name"));
			assertEquals(10001, value(h.server, "params.add_camera_port"));
			assertTrue(h.received(0x1B, 0x09));

			// slot 1 is taken, so slot 2; nothing listens there, so its row stays grey
			h.press(1, "Cam B", "127.0.0.1", Harness.freePort());
			assertEquals("Cam B", h.frame.getDevices().get(2).getDeviceName());
			waitFor(() -> "Not Initialized<#AAAAAA>".equals(value(h.server, "params.cameralist.1.status")), 5000);

			h.press(3, "", "127.0.0.1", h.port);
			h.press(3, "Cam C", "", h.port);
			assertNull(h.frame.getDevices().get(3));
		}
	}

	@Test
	void removeFromListClosesCamera() throws Exception {
		try (Harness h = new Harness()) {
			CameraDevice cd = h.addCamera(1, "Cam A");
			set(h.server, "params.cameralist.0.remove", 1);
			assertTrue(cd.isClosed());
			assertNull(cd.getCommandSender());
			assertNull(h.frame.getDevices().get(1));
			assertEquals("", value(h.server, "params.cameralist.0.name"));
			assertEquals(-1, value(h.server, "params.camslots.0.slot"));
		}
	}

	@Test
	void renameFromListRenamesAndPersists() throws Exception {
		try (Harness h = new Harness()) {
			CameraDevice cd = h.addCamera(1, "Cam A");
			set(h.server, "params.cameralist.0.name", "Studio");
			assertEquals("Studio", value(cd, "0xFF01"));
			assertEquals("Studio", cd.getConnectionSettings().getSetting("node-name"));
			assertEquals("Studio", value(h.server, "params.cameralist.0.name"));
			assertEquals("Studio", value(h.server, "params.camslots.0.name"));
		}
	}

	@Test
	void readdressFromListReconnects() throws Exception {
		try (Harness h = new Harness()) {
			CameraDevice cd = h.addCamera(1, "Cam A");
			// localhost is 127.0.0.1 by the hosts file, yet another address text
			set(h.server, "params.cameralist.0.ip", "localhost");
			assertEquals("localhost", cd.getConnectionSettings().getSetting("address"));
			waitFor(() -> h.count(0x1B, 0x09) == 2 && cd.isOnline(), 10000);
			waitFor(() -> "localhost".equals(value(h.server, "params.cameralist.0.ip")), 5000);
		}
	}

	@Test
	void externalObjectsOfBothDevices() throws Exception {
		try (Harness h = new Harness()) {
			CameraDevice cd = h.addCamera(1, "Cam A");
			assertObjects(h.server, "1 acidcam_16.png", "2 ServerTreeDefinition.xml", "5 AllCameras.grid",
					"6 AllCameras-RCP.grid", "7 Server-UI.grid", "245 gamma_correction_16.png", "246 gamma_correction_16.png");
			assertObjects(cd, "2 TreeDefinition.xml", "5 Basic-UI.grid", "6 RCP-UI.grid", "10 widget-descriptors.xml",
					"244 acidcam_large.png", "245 gamma_correction_16.png", "246 gamma_correction_16.png", "247 acidcam_large_dark.png");
			h.camera.send(Harness.bytes(0x1A, 0x09, 0x01));	// any brand but 3 and 4 is Hitachi
			waitFor(() -> "Hitachi".equals(value(cd, "params.manufacturer")), 5000);
			assertObjects(cd, "244 hitachi_large.png", "247 hitachi_large_dark.png");
			assertNull(h.server.getExternalObject(3));
			assertNull(cd.getExternalObject(3));
		}
	}

	private static void assertObjects(Device d, String... idAndFile) throws Exception {
		for (String s : idAndFile) {
			String[] w = s.split(" ");
			ExternalObject eo = d.getExternalObject(Integer.parseInt(w[0]));
			try (InputStream in = CameraServerDevice.class.getResourceAsStream("templates/" + w[1])) {
				assertArrayEquals(in.readAllBytes(), eo.getBytes(), s);
			}
			assertEquals(w[1].endsWith(".png") ? "image-data" : "xml", eo.getType(), s);
		}
	}

	@Test
	void serverRefreshReloadsTemplateKeepingPassThrough() throws Exception {
		try (Harness h = new Harness()) {
			// slot 5 holds no camera, so nothing listens on 10001
			set(h.server, "params.pass_through_slot", 5);
			set(h.server, "params.pass_through_follow", 1);
			set(h.server, "params.pass_through_enabled", 1);
			set(h.server, "params.add_camera_name", "pending");
			h.server.refreshAll();
			assertEquals("", value(h.server, "params.add_camera_name"));
			assertEquals(5, value(h.server, "params.pass_through_slot"));
			assertEquals(1, value(h.server, "params.pass_through_follow"));
			assertEquals(1, value(h.server, "params.pass_through_enabled"));
		}
	}

	@Test
	void rcpPassThroughOnPort10001() throws Exception {
		try (Harness h = new Harness()) {
			CameraDevice cd = h.addCamera(1, "Cam A");
			set(h.server, "params.pass_through_slot", 1);
			set(h.server, "params.pass_through_enabled", 1);
			try (Socket rcp = connect(10001)) {
				rcp.setSoTimeout(10000);
				rcp.getOutputStream().write(frame(0x30, 0x40, 0xEC, 0x00));	// rescaled on decoding, forwarded as received
				rcp.getOutputStream().flush();
				waitFor(() -> h.received(0x30, 0x40, 0xEC, 0x00), 5000);
				assertEquals(-10, value(cd, "paintbox.masking.hue.r"));
				String reply = new String(frame(0x32, 0x40, 0xEC, 0x00), StandardCharsets.US_ASCII);
				ByteArrayOutputStream got = new ByteArrayOutputStream();
				InputStream in = rcp.getInputStream();
				while (!got.toString(StandardCharsets.US_ASCII).contains(reply)) {
					int c = in.read();
					assertTrue(c >= 0, "RCP connection ended");
					got.write(c);
				}
			} finally {
				set(h.server, "params.pass_through_enabled", 0);
			}
		}
	}

	private static Socket connect(int port) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			try {
				return new Socket("127.0.0.1", port);
			} catch (IOException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
	}

	/**
	 * STX, hex length, hex payload, checksum ~(length + sum) low byte first, ETX.
	 */
	private static byte[] frame(int... payload) {
		StringBuilder sb = new StringBuilder("\u0002").append(hex(payload.length));
		int sum = payload.length;
		for (int b : payload) {
			sb.append(hex(b));
			sum += b;
		}
		int cs = ~sum & 0xFFFF;
		return sb.append(hex(cs & 0xFF)).append(hex(cs >> 8)).append('\u0003').toString().getBytes(StandardCharsets.US_ASCII);
	}

	private static String hex(int b) {
		return new String(CommandSender.byteToString((byte) b), StandardCharsets.US_ASCII);
	}
}
