/*
 * Drives camera devices end to end against a CameraStandIn over loopback: tests add a camera
 * through the Harness, write params with requestChange or push payloads from the camera side, then
 * poll the frames the CameraStandIn received or the param values. Many waits count payloads
 * starting 1B 09, which in these tests appears once per connect, reboot or refresh, to know a
 * refresh has run; a count of 2 means one more refresh after the add.
 */
package com.tallarix.camera.device;

import static com.tallarix.camera.device.Harness.bytes;
import static com.tallarix.camera.device.Harness.param;
import static com.tallarix.camera.device.Harness.set;
import static com.tallarix.camera.device.Harness.value;
import static com.tallarix.camera.device.Harness.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallarix.common.tally.TallyEvent;
import com.tallarix.common.tally.TallyService;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.DeviceListener2;
import com.tallarix.gear.param.ConstraintIntChoice;
import com.tallarix.gear.param.ConstraintIntRange;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.standin.CameraStandIn;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/**
 * Jobs 6-15 and 17 of a camera device, connected over loopback to the camera stand-in.
 */
class JobsCameraTest {

	@Test
	void connectFillsParamsFromCamera() throws Exception {
		try (Harness h = new Harness()) {
			// Sent before the add, so the device can learn these values only by asking the camera
			// during the connect.
			h.camera.send(bytes(0x32, 0x03, 0x07, 0x00));	// the camera's own state before any connection
			h.camera.send(bytes(0x32, 0x2B, 0x05, 0x00));
			CameraDevice cd = h.addCamera(1, "Cam A");
			assertEquals(7, value(cd, "paintbox.gamma.r"));
			assertEquals(5, value(cd, "paintbox.black.master_black"));
			assertEquals("Acme Broadcast", value(cd, "params.manufacturer"));
			assertEquals("AC-H200-UCHR", value(cd, "0x105"));
			assertEquals("CAM1", value(cd, "paintbox.camera_id"));
			assertEquals("1.0", value(cd, "params.cpu_version"));
			assertEquals("F5.6", value(cd, "paintbox.iris.f_stop"));
			// The loopback address the camera was added with, held as an int most significant byte
			// first.
			assertEquals(0x7F000001, value(cd, "params.ethernet.ip"));
			assertEquals(1, value(cd, "paintbox.control.on"));
			// Both prefixes must have reached the camera during the connect.
			assertTrue(h.received(0x57, 0x00) && h.received(0x23, 0x24));
		}
	}

	@Test
	void paintChangeGoesOutOnlyWhileControlIsOn() throws Exception {
		try (Harness h = new Harness()) {
			CameraDevice cd = h.addCamera(1, "Cam A");
			set(cd, "paintbox.gamma.r", 5);
			// The new value shows at once, before any frame goes out.
			assertEquals(5, value(cd, "paintbox.gamma.r"));
			// The change goes out as a 0x30 frame; the camera's report of the same register starts
			// with 0x32.
			waitFor(() -> h.received(0x30, 0x03, 0x05, 0x00), 5000);
			String[] levels = { "paintbox.auto_black_level", "paintbox.auto_flare_level", "paintbox.auto_gamma_level" };
			double[] middles = { 6.0, 12.0, 55.0 };	// each goes out as 0
			for (int i = 0; i < levels.length; i++) {
				// A final copy of i, since the lambda cannot capture the changing loop variable.
				final int id = i;
				set(cd, levels[i], middles[i]);
				// The level's index becomes the second byte of its 0x44 frame.
				waitFor(() -> h.received(0x44, id, 0x00), 5000);
				// The displayed value stays the double that was set, though the frame carried 0.
				assertEquals(middles[i], ((Number) value(cd, levels[i])).doubleValue(), 0.0001);
			}
			set(cd, "paintbox.control.on", 0);
			// Control changes only after the camera reports it, so the value is polled.
			waitFor(() -> Integer.valueOf(0).equals(value(cd, "paintbox.control.on")), 5000);
			set(cd, "paintbox.gamma.r", 9);
			// Refused while control is off: the old 5 stays.
			assertEquals(5, value(cd, "paintbox.gamma.r"));
			set(cd, "paintbox.control.on", 1);
			// Two control-on frames: one from the refresh after the add and one from this request.
			waitFor(() -> h.count(0x08, 0x00, 0xFF) == 2, 5000);	// sent after the refused change would have been
			assertFalse(h.received(0x30, 0x03, 0x09));
		}
	}

	@Test
	void framesFromCameraUpdateParams() throws Exception {
		try (Harness h = new Harness()) {
			CameraDevice cd = h.addCamera(1, "Cam A");
			// The camera's 0x32 report sets gamma.r to 0x10, which is 16.
			h.camera.send(bytes(0x32, 0x03, 0x10, 0x00));
			waitFor(() -> Integer.valueOf(16).equals(value(cd, "paintbox.gamma.r")), 5000);
			// This payload from the camera makes the device run another refresh.
			h.camera.send(bytes(0x40, 0x00, 0x00));
			waitFor(() -> h.count(0x1B, 0x09) == 2, 5000);
		}
	}

	@Test
	void sceneSaveAndLoad() throws Exception {
		try (Harness h = new Harness()) {
			CameraDevice cd = h.addCamera(1, "Cam A");
			set(cd, "paintbox.control.iris.on", 1);
			// Iris control is turned on first, so the later check that the load keeps it at 1 has
			// something to test.
			waitFor(() -> h.received(0x08, 0x02, 0xFF), 5000);
			set(cd, "paintbox.gamma.r", 5);
			set(cd, "paintbox.scene.save_selection", 2);
			set(cd, "paintbox.scene.save", 1);
			// The save goes out carrying the chosen slot 2.
			waitFor(() -> h.received(0x61, 0x01, 0x02), 5000);
			set(cd, "paintbox.gamma.r", 9);
			waitFor(() -> h.received(0x30, 0x03, 0x09), 5000);
			// Control frames sent so far; the load must add none.
			int controlFrames = h.count(0x08);
			set(cd, "paintbox.scene.load_selection", 2);
			// The load selection reads -2 right after the request, before the camera has loaded
			// the scene.
			assertEquals(-2, value(cd, "paintbox.scene.load_selection"));
			// The scene saved with gamma.r 5 comes back, replacing the 9.
			waitFor(() -> h.received(0x60, 0x01, 0x02) && Integer.valueOf(5).equals(value(cd, "paintbox.gamma.r")), 10000);
			waitFor(() -> h.count(0x1B, 0x09) == 2, 10000);	// the refresh has passed where control was asked
			// The refresh after the load did not ask for control again, and iris control keeps its
			// 1.
			assertEquals(controlFrames, h.count(0x08));
			assertEquals(1, value(cd, "paintbox.control.iris.on"));
		}
	}

	@Test
	void networkSettingsCancelAndApply() throws Exception {
		try (Harness h = new Harness()) {
			CameraDevice cd = h.addCamera(1, "Cam A");
			set(cd, "params.ethernet.subnet", 0xFFFF0000);
			set(cd, "params.ethernet.gateway", 0x7F000003);
			set(cd, "params.ethernet.cancel", 1);
			// the gateway is asked last, so its answer ends the refresh
			waitFor(() -> h.count(0xEB, 0x03) == 2 && Integer.valueOf(0xFF000000).equals(value(cd, "params.ethernet.subnet"))
					&& Integer.valueOf(0x7F0000FE).equals(value(cd, "params.ethernet.gateway")), 5000);

			set(cd, "params.ethernet.ip", 0x7F000001);
			set(cd, "params.ethernet.subnet", 0xFFFFFF00);
			set(cd, "params.ethernet.gateway", 0x7F000002);
			set(cd, "params.ethernet.apply", 1);
			// Apply sends each address as four bytes, most significant first, then an E8 07 frame.
			waitFor(() -> h.received(0xE8, 0x02, 0x7F, 0, 0, 1) && h.received(0xE8, 0x03, 0xFF, 0xFF, 0xFF, 0)
					&& h.received(0xE8, 0x04, 0x7F, 0, 0, 2) && h.received(0xE8, 0x07), 5000);
			assertEquals("127.0.0.1", cd.getConnectionSettings().getSetting("address"));
			// reconnected, and the camera's applied words come back
			waitFor(() -> h.count(0x1B, 0x09) == 2, 10000);
			// After the reconnect the values are read back from the camera rather than kept from
			// the edit.
			waitFor(() -> Integer.valueOf(0xFFFFFF00).equals(value(cd, "params.ethernet.subnet"))
					&& Integer.valueOf(0x7F000002).equals(value(cd, "params.ethernet.gateway")), 5000);
		}
	}

	@Test
	void tallyEventsReachTextAndLamps() throws Exception {
		try (Harness h = new Harness()) {
			CameraDevice cd = h.addCamera(1, "Cam A");
			set(cd, "tally.id", 4711);
			// The tally id is also kept as text in the connection settings.
			assertEquals("4711", cd.getConnectionSettings().getSetting("tally-id"));
			// Delivery updates the text synchronously, so it is checked with no wait, while the
			// lamp frames are polled.
			TallyService.getGlobalService().deliver(new TallyEvent(4711, "CAM", true, false, true, false));
			assertEquals("Tally: CAM", value(cd, "tally.text"));
			waitFor(() -> h.received(0x20, 0x03, 0x01, 0xFE) && h.received(0x20, 0x03, 0x02, 0xFD), 5000);

			set(cd, "tally.id", -1);
			// An id of -1 unbinds the tally: the text returns to Tally at once and both lamps get
			// an off frame.
			assertEquals("Tally", value(cd, "tally.text"));
			waitFor(() -> h.received(0x20, 0x03, 0x00, 0xFE) && h.received(0x20, 0x03, 0x00, 0xFD), 5000);
			TallyService.getGlobalService().deliver(new TallyEvent(4711, "OLD", true, false, false, false));
			// An event for the old id no longer reaches the device.
			assertEquals("Tally", value(cd, "tally.text"));
		}
	}

	@Test
	void heartbeatWhenIdleAndOfflineUntilCameraIsBack() throws Exception {
		try (Harness h = new Harness()) {
			CameraDevice cd = h.addCamera(1, "Cam A");
			long start = System.currentTimeMillis();
			// Counts the heartbeats already sent, so only a new one ends the wait.
			int before = h.count(0x23, 0x22);
			waitFor(() -> h.count(0x23, 0x22) > before, 10000);
			// The first new heartbeat arrives only after more than 4 s, so the device does not
			// send one while traffic is recent.
			assertTrue(System.currentTimeMillis() - start > 4000, "heartbeat before 5 s of quiet");

			h.camera.close();
			// With the camera gone the device goes offline and its list row turns grey.
			waitFor(() -> !cd.isOnline() && "Not Initialized<#AAAAAA>".equals(value(h.server, "params.cameralist.0.status")), 5000);
			// A new CameraStandIn on the same port, with telnet port 0; the device must reconnect
			// to it by itself.
			CameraStandIn back = new CameraStandIn(h.port, 0, 0x79, 3, "1.0", "CAM1");
			try {
				back.start();
				waitFor(() -> cd.isOnline() && "Ok<#00FF00>".equals(value(h.server, "params.cameralist.0.status")), 10000);
			} finally {
				back.close();
			}
		}
	}

	@Test
	void modelSpecificSetup() throws Exception {
		// Two independent frames and cameras, one per model code.
		try (Harness h200 = new Harness(0x79, 3); Harness z50 = new Harness(0x7c, 3)) {
			CameraDevice a = h200.addCamera(1, "H200");
			CameraDevice z = z50.addCamera(1, "Z50");
			// The master gain preset range depends on the model: a minimum of -6 for H200, -3 for
			// Z50.
			assertEquals(-6, ((ConstraintIntRange) param(a, "paintbox.mastergain.preset").getConstraint()).getMinval());
			assertEquals(-3, ((ConstraintIntRange) param(z, "paintbox.mastergain.preset").getConstraint()).getMinval());
			assertEquals("AC-Z50-UCHR", value(z, "0x105"));
			for (String oid : new String[] { "paintbox.sdi_out", "paintbox.mon_out" }) {
				assertEquals("[0=1080i, 1=480i (16:9), 2=480i (4:3)]",
						List.of(((ConstraintIntChoice) param(z, oid).getConstraint()).getChoices()).toString());
			}
			// The HDR param is removed for the Z50 only.
			assertNull(z.getParam(OIDUtils.getFrom("paintbox.hdr.on")));
			assertNotNull(a.getParam(OIDUtils.getFrom("paintbox.hdr.on")));
			// a reconnect rebuilds the params from the template, and the setup runs again
			z.connect("127.0.0.1");
			// Polled until initialized; the rebuilt params must again lack the HDR param, so the
			// model setup ran after the rebuild.
			waitFor(() -> z.isInitialized() && z.getParam(OIDUtils.getFrom("paintbox.hdr.on")) == null, 10000);
		}
	}

	/**
	 * Name of choice 0 of the shutter's variable constraint, which changes with the scan rate the
	 * camera reports.
	 */
	private static String firstShutterChoice(Device d) {
		return ((ConstraintIntChoice) param(d, "paintbox.shutter.variable").getConstraint()).getChoices()[0].getName();
	}

	@Test
	void dependentChoicesAndAccess() throws Exception {
		try (Harness h = new Harness()) {
			CameraDevice cd = h.addCamera(1, "Cam A");
			assertEquals("1/60", firstShutterChoice(cd));
			h.camera.send(bytes(0x22, 0x24, 0x01, 0x00));	// scan rate 1
			waitFor(() -> "1/50".equals(firstShutterChoice(cd)), 5000);
			h.camera.send(bytes(0x22, 0x24, 0x10, 0x00));	// scan rate 2
			waitFor(() -> "1/60".equals(firstShutterChoice(cd)), 5000);

			// Save has access 0 while no save slot is chosen, 1 once slot 3 is, and 0 again at -1.
			assertEquals(0, param(cd, "paintbox.scene.save").getAccess());
			set(cd, "paintbox.scene.save_selection", 3);
			assertEquals(1, param(cd, "paintbox.scene.save").getAccess());
			set(cd, "paintbox.scene.save_selection", -1);
			assertEquals(0, param(cd, "paintbox.scene.save").getAccess());

			h.camera.send(bytes(0x22, 0x18, 0x40, 0x00));	// HDR on
			// HDR on from the camera changes access on both params: gamma.r to 0 and hdr.select to
			// 1.
			waitFor(() -> param(cd, "paintbox.gamma.r").getAccess() == 0, 5000);
			assertEquals(1, param(cd, "paintbox.hdr.select").getAccess());
		}
	}

	@Test
	void persistedSettingsComeBackAfterReconnect() throws Exception {
		try (Harness h = new Harness()) {
			CameraDevice cd = h.addCamera(1, "Cam A");
			set(cd, "0xFF01", "Studio");
			set(cd, "params.ui.bg_color", "#123456");
			set(cd, "tally.id", 4712);
			set(cd, "paintbox.scene.save_selection", 3);	// not persisted: the template's -1 comes back
			// Reconnecting rebuilds the params from the template; the asserts right after it have
			// no wait, so persisted values are back before connect returns.
			cd.connect("127.0.0.1");
			assertEquals(-1, value(cd, "paintbox.scene.save_selection"));
			assertEquals("Studio", value(cd, "0xFF01"));
			assertEquals("#123456", value(cd, "params.ui.bg_color"));
			assertEquals(4712, value(cd, "tally.id"));
			// The new name also reaches the selector once the refresh has run.
			waitFor(() -> h.count(0x1B, 0x09) == 2 && "Studio".equals(value(h.server, "params.camslots.0.name")), 10000);
		}
	}

	@Test
	void rebootAndRefreshReinitialize() throws Exception {
		try (Harness h = new Harness()) {
			CameraDevice cd = h.addCamera(1, "Cam A");
			// Copy-on-write because status changes arrive on the device's threads while the test
			// thread polls.
			List<Boolean> initialized = new CopyOnWriteArrayList<>();
			cd.addDeviceListener(new DeviceListener2() {
				@Override
				public void statusChanged(Device d) {
					// Records whether the device is initialized at each status change.
					initialized.add(d.isInitialized());
				}

				@Override
				public void deviceChanged(Device d) {
				}

				@Override
				public void deviceClosed(Device d) {
				}

				@Override
				public void propertyUpdated(String name, Object oldValue, Object newValue) {
				}
			});
			cd.reboot();
			// initialized turns true before its status change goes out, so the refresh waits for it
			waitFor(() -> initialized.size() >= 2 && h.count(0x1B, 0x09) == 2, 10000);
			// refreshAll must take initialized to false and back to true, as the reboot did.
			cd.refreshAll();
			waitFor(() -> initialized.size() >= 4 && h.count(0x1B, 0x09) == 3, 10000);
			// Exactly these four entries, so no other status change happened.
			assertEquals(List.of(false, true, false, true), initialized);
		}
	}
}
