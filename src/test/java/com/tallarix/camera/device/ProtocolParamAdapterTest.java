/*
 * Tests ProtocolParamAdapter with no connection: getCameraMessageForParam turns a value of a
 * device loaded from the JSON template into outgoing requests, and processIncomingMessage writes
 * incoming payloads back into its params. Encoding gives an array of requests, each with its
 * bytes, target ObjectID and flags, or null when no message applies. Setup values are written with
 * setValue and a Report update rather than through requestChange.
 */
package com.tallarix.camera.device;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.json.file.JsonFileDevice;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.Param;

import java.io.File;
import java.util.HexFormat;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ProtocolParamAdapterTest {

	private static final ProtocolParamAdapter PPA = ProtocolParamAdapter.getDefault();

	private Device device;

	@BeforeEach
	void load() throws Exception {
		// A fresh device per test, so values one test writes cannot leak into the next.
		device = JsonFileDevice.createDeviceWithFrame(new File("src/main/resources/com/tallarix/camera/device/templates/DeviceTemplate.ogjson"));
	}

	private static byte[] hex(String s) {
		// Spaces only aid reading; HexFormat parses the rest two digits per byte.
		return HexFormat.of().parseHex(s.replace(" ", ""));
	}

	private CameraParamChangeRequest[] encode(String oid, Number value) {
		return PPA.getCameraMessageForParam(device, OIDUtils.getFrom(oid), value);
	}

	private void set(String oid, Object value) throws Exception {
		device.getParam(OIDUtils.getFrom(oid)).setValue(device, value, 0, Param.UpdateType.Report);
	}

	private Object get(String oid) {
		return device.getParam(OIDUtils.getFrom(oid)).getValue(0);
	}

	private void decode(String bytes) throws Exception {
		PPA.processIncomingMessage(device, hex(bytes));
	}

	/**
	 * Each special form of the level, 0x54 and bit-field groups: the bytes sent, and the camera's
	 * report of them (command + 2, as the camera echoes a set) decoding back to the value.
	 */
	@ParameterizedTest
	@CsvSource({
		"paintbox.whitebalance.gain.r, 100, 30 00 64 00",
		"paintbox.gamma.table, 5.5, 30 25 D0 00",
		"paintbox.gamma.blackstretch.level, 31, 30 2D 78 00",
		"paintbox.masking.hue.r, -10, 30 40 EC 00",
		"paintbox.gl_phase, -1, 30 34 FF C0",
		"paintbox.shutter.variable, 300, 30 38 01 2C",
		"paintbox.detail.frequency, 20, 30 57 60 00",
		"paintbox.detail.pn_balance, 2, 30 56 E0 00",
		"paintbox.masking.sat.rm, -7, 54 06 F2 00",
		"paintbox.ugamma.table, 75, 54 0D E0 00",
		"paintbox.whitebalance.mode, 2, 20 04 08 F3",
		"paintbox.gamma.on, 1, 20 02 00 FD",
		"paintbox.flare.on, 0, 20 06 80 7F",
		"paintbox.chardisplay.on, 0, 20 1B 01 FE",
		"paintbox.shutter.mode, 0, 20 05 00 FE",
		"paintbox.shutter.mode, 2, 20 05 03 F8",
		"paintbox.shutter.preset, 5, 20 05 28 C7",
		"paintbox.mastergain.preset, -6, 20 01 80 30",
		"paintbox.mastergain.preset, 9, 20 01 03 30",
		"paintbox.mastergain.agc_limit, 36, 20 26 24 00",
		"paintbox.mastergain.alc_low, -3, 20 54 FD 00",
		"paintbox.alc.gate, 3, 20 1D 20 8F",
		"paintbox.whiteshading.lens, 1, 20 28 00 F8",
		"paintbox.scan_rate, 2, 20 24 10 EE",
		"paintbox.mon_out, 3, 20 61 03 F0",
		"paintbox.sdi_out, 3, 20 61 30 0F",
	})
	void formEncodesAndDecodesBack(String oid, double value, String bytes) throws Exception {
		// The CSV column is a double; gamma.table is encoded from a float and every other param
		// from an int.
		Number n = oid.equals("paintbox.gamma.table") ? (Number) (float) value : (Number) (int) value;
		CameraParamChangeRequest[] reqs = encode(oid, n);
		assertEquals(1, reqs.length);
		assertArrayEquals(hex(bytes), reqs[0].getMessageBytes());
		assertTrue(reqs[0].isUpdateAllowed());
		assertFalse(reqs[0].isRejectChange());

		set(oid, 99);
		byte[] report = reqs[0].getMessageBytes().clone();
		// Turns the set command into the camera's report of it: 0x30 becomes 0x32, 0x54 becomes
		// 0x56 and 0x20 becomes 0x22.
		report[0] += 2;
		PPA.processIncomingMessage(device, report);
		assertEquals(value, ((Number) get(oid)).doubleValue(), 0.0001);
	}

	@Test
	void valuesOutsideAFieldGiveNoMessage() {
		assertNull(encode("paintbox.ugamma.table", 60));
		// Out-of-range values give null rather than a clamped request.
		assertNull(encode("paintbox.mastergain.agc_limit", 0));
		assertNull(encode("paintbox.mastergain.agc_limit", 37));
		assertNull(encode("paintbox.mastergain.alc_low", 1));
		assertNull(encode("paintbox.mastergain.alc_mid", 22));
		assertNull(encode("paintbox.mastergain.alc_high", 2));
		// An OID the device lacks also gives null.
		assertNull(encode("paintbox.no_such_param", 1));
	}

	@Test
	void z50SplitsMonitorAndSdiOutputs() throws Exception {
		set("0x105", "AC-Z50-UCHR");
		// With the model text set to Z50, mon_out becomes two requests, the aspect one first and
		// then the output, each with its own ObjectID.
		CameraParamChangeRequest[] mon = encode("paintbox.mon_out", 2);
		assertEquals(2, mon.length);
		assertEquals(OIDUtils.getFrom("paintbox.mon_aspect"), mon[0].getOid());
		assertArrayEquals(hex("20 07 40 BF"), mon[0].getMessageBytes());
		assertEquals(OIDUtils.getFrom("paintbox.mon_out"), mon[1].getOid());
		assertArrayEquals(hex("20 25 10 EF"), mon[1].getMessageBytes());

		CameraParamChangeRequest[] sdi = encode("paintbox.sdi_out", 1);
		assertEquals(2, sdi.length);
		assertEquals(OIDUtils.getFrom("paintbox.sdi_aspect"), sdi[0].getOid());
		assertArrayEquals(hex("20 25 00 7F"), sdi[0].getMessageBytes());
		// The SDI aspect and output requests share the 20 25 register and differ in the later
		// bytes.
		assertArrayEquals(hex("20 25 40 BF"), sdi[1].getMessageBytes());
	}

	@Test
	void menuKeysPressAndRelease() {
		CameraParamChangeRequest[] up = encode("params.menu.up", 1);
		// Press then release: two requests for one value.
		assertEquals(2, up.length);
		assertArrayEquals(hex("20 10 10 0D"), up[0].getMessageBytes());
		assertArrayEquals(hex("20 10 00 0D"), up[1].getMessageBytes());
		for (CameraParamChangeRequest r : up) {
			// Both reject the change and disallow merging, so the menu param keeps its old value
			// and the queue never folds the release into the press.
			assertTrue(r.isRejectChange());
			assertFalse(r.isUpdateAllowed());
		}
		CameraParamChangeRequest[] on = encode("params.menu.on", 1);
		assertEquals(2, on.length);
		assertArrayEquals(hex("20 10 02 FD"), on[0].getMessageBytes());
		assertArrayEquals(hex("20 10 00 FD"), on[1].getMessageBytes());
		// menu.on sends the same press-and-release pair but lets the displayed value change.
		assertFalse(on[0].isRejectChange());
		assertFalse(on[1].isRejectChange());
	}

	@Test
	void acknowledgedAndRejectedRequests() {
		// control waits for the camera's report before the display changes
		CameraParamChangeRequest[] control = encode("paintbox.control.on", 0);
		assertArrayEquals(hex("08 00 00"), control[0].getMessageBytes());
		assertFalse(control[0].isAckRequired());
		assertTrue(control[0].isRejectChange());

		CameraParamChangeRequest[] white = encode("paintbox.auto_white", 1);
		assertArrayEquals(hex("40 10"), white[0].getMessageBytes());
		// Auto white waits for the camera's acknowledgement and keeps the old display value.
		assertTrue(white[0].isAckRequired());
		assertTrue(white[0].isRejectChange());

		CameraParamChangeRequest[] hdr = encode("paintbox.hdr.on", 1);
		assertArrayEquals(hex("20 18 40 BF"), hdr[0].getMessageBytes());
		// HDR waits for an acknowledgement yet shows the new value.
		assertTrue(hdr[0].isAckRequired());
		assertFalse(hdr[0].isRejectChange());
	}

	@Test
	void maskByteDecidesWhichFieldsApply() throws Exception {
		for (String oid : new String[] { "paintbox.gamma.on", "paintbox.knee.on", "paintbox.masking.on" }) {
			set(oid, 7);
		}
		// This mask byte selects only gamma.on, so knee and masking keep 7.
		decode("22 02 00 FD");
		assertEquals(1, get("paintbox.gamma.on"));
		assertEquals(7, get("paintbox.knee.on"));
		assertEquals(7, get("paintbox.masking.on"));

		// no mask byte: every field of the register
		decode("22 02 80");
		assertEquals(1, get("paintbox.knee.on"));
		assertEquals(1, get("paintbox.masking.on"));
	}

	@Test
	void brandDecidesManufacturerAndModelNames() throws Exception {
		decode("1A 09 03");
		assertEquals("Acme Broadcast", get("params.manufacturer"));
		assertEquals("#C2FF5D", get("params.buttonbg"));
		assertEquals("FlashBack", get("params.sillystuff.sceneword"));
		// The model name depends on the brand last decoded, so brand comes first: 79 gives
		// AC-H200-UCHR under brand 3 and DK-H200 under brand 1.
		decode("12 00 79");
		assertEquals("AC-H200-UCHR", get("0x105"));
		decode("12 00 7C");
		assertEquals("AC-Z50-UCHR", get("0x105"));

		decode("1A 09 01");
		assertEquals("Hitachi", get("params.manufacturer"));
		assertEquals("Scene", get("params.sillystuff.sceneword"));
		decode("12 00 79");
		assertEquals("DK-H200", get("0x105"));
		decode("12 00 05");
		// An unknown model code shows as hex text without padding.
		assertEquals("0x5", get("0x105"));
	}

	@Test
	void versionText() throws Exception {
		// A trailing 00 ends the text but is optional, as the next payload shows.
		decode("12 01 31 2E 30 00");
		assertEquals("1.0", get("params.cpu_version"));
		decode("12 01 32 2E 30");
		assertEquals("2.0", get("params.cpu_version"));
	}

	@Test
	void alarmFollowsFanMode() throws Exception {
		decode("12 13 00");
		// Before any fan mode report, a raw alarm of 00 reads as 4.
		assertEquals(4, get("params.alarm"));
		decode("22 3D 01 00");
		assertEquals(1, get("paintbox.fan_mode"));
		// Fan mode 1 clears that 4 straight away, without a new alarm payload.
		assertEquals(0, get("params.alarm"));
		decode("12 13 00");
		assertEquals(0, get("params.alarm"));
		decode("12 13 21");
		assertEquals(0x21, get("params.alarm"));
		decode("22 3D 00 00");
		assertEquals(0, get("paintbox.fan_mode"));
		// With fan mode 0 the 0x04 bit is set again on the stored 0x21, giving 0x25.
		assertEquals(0x25, get("params.alarm"));
	}

	@Test
	void fStopAndItsSentinels() throws Exception {
		decode("12 22 00 38");
		assertEquals("F5.6", get("paintbox.iris.f_stop"));
		decode("12 22 FF FF");
		// FF FF and FF 00 are not f-numbers and show as CLOSED and NO LENS.
		assertEquals("CLOSED", get("paintbox.iris.f_stop"));
		decode("12 22 FF 00");
		assertEquals("NO LENS", get("paintbox.iris.f_stop"));
	}
}
