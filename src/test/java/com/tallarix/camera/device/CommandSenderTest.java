/*
 * Tests CommandSender's framing on in-memory streams: sendBytesToWire writes a payload as STX, hex
 * length, hex payload, checksum and ETX, and readBytesFromWire parses that text back, giving null
 * for malformed frames. One Harness and its slot 1 camera are shared by every test and only supply
 * the CommandSender; the tests use it on their own streams.
 */
package com.tallarix.camera.device;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class CommandSenderTest {

	private static final String STX = "\2", ETX = "\3";

	private static Harness h;
	private static CommandSender cs;

	/**
	 * Runs once for the class, so no test may close the shared camera or its sender; close() tears
	 * everything down after the last test.
	 */
	@BeforeAll
	static void connect() throws Exception {
		h = new Harness();
		cs = h.addCamera(1, "Cam A").getCommandSender();
	}

	@AfterAll
	static void close() {
		h.close();
	}

	private static byte[] read(String wire) throws IOException {
		// ISO-8859-1 maps each char below 256 to one byte, so control chars such as STX and ETX
		// pass through unchanged.
		return cs.readBytesFromWire(new ByteArrayInputStream(wire.getBytes(StandardCharsets.ISO_8859_1)));
	}

	@Test
	void framesWithChecksumAndReadsBackPastNoise() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		cs.sendBytesToWire(out, new byte[] { 0x1B, 0x09 }, false);
		String frame = out.toString(StandardCharsets.ISO_8859_1);
		// Worked checksum: ~(2 + 0x1B + 0x09) = ~0x26, whose low 16 bits 0xFFD9 are written low
		// byte first as D9FF.
		assertEquals(STX + "021B09D9FF" + ETX, frame);
		// The leading bytes, a stray ETX among them, come before any STX and are skipped.
		assertArrayEquals(new byte[] { 0x1B, 0x09 }, read("\1" + ETX + "xy" + frame));
	}

	@Test
	void payloadOver255BytesIsRefused() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		cs.sendBytesToWire(out, new byte[255], false);
		// 255 is the largest length two hex digits hold: STX, 2 length digits, 510 payload digits,
		// 4 checksum digits and ETX make 8 + 510 bytes.
		assertEquals(8 + 2 * 255, out.size());
		assertThrows(IOException.class, () -> cs.sendBytesToWire(new ByteArrayOutputStream(), new byte[256], false));
		OutputStream reset = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				throw new IOException("reset");
			}
		};
		// A stream that fails on write must surface as IOException from sendBytesToWire.
		assertThrows(IOException.class, () -> cs.sendBytesToWire(reset, new byte[] { 0x1B, 0x09 }, false));
	}

	@Test
	void endOfStreamEndsProcessing() {
		// Text with no STX reaches end of stream; the EOFException, unlike the null a malformed
		// frame gives, tells a closed input apart from a bad frame.
		assertThrows(EOFException.class, () -> cs.readAndProcessCommand(null,
				new DataInputStream(new ByteArrayInputStream("noise".getBytes(StandardCharsets.ISO_8859_1))), null));
	}

	/**
	 * A text shorter than the length, a length of "-1", bad hex, and a declared length longer than
	 * the text.
	 */
	@ParameterizedTest
	@ValueSource(strings = { STX + "1" + ETX, STX + "-1" + ETX, STX + "021BZZD9FF" + ETX, STX + "051B09D9FF" + ETX })
	void malformedFrameGivesNull(String wire) throws IOException {
		assertNull(read(wire));
	}
}
