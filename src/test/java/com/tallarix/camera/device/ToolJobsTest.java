/*
 * Tests two command-line tools. TelnetToCamera must read back the three values it sets through the
 * harness's telnet port, and must throw when a one-shot server sends a truncated menu. OIDUpdate
 * must rename an id across a small directory tree. It must also print the oid of every param in
 * the device template, in file order.
 */
package com.tallarix.camera.device;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 19 (TelnetToCamera) and 20 (OIDUpdate).
 */
class ToolJobsTest {

	/**
	 * This path is resolved against the working directory, so the test has to run from the project
	 * root.
	 */
	private static final String TEMPLATE = "src/main/resources/com/tallarix/camera/device/templates/DeviceTemplate.ogjson";

	@Test
	void telnetSetsThenReadsNetworkSettings() throws Exception {
		try (Harness h = new Harness()) {
			TelnetToCamera telnet = new TelnetToCamera("127.0.0.1", h.telnetPort);
			assertTrue(telnet.setIPAddress(0x7F000001, 0xFFFFFF00, 0x7F000002));
			assertArrayEquals(new int[] { 0x7F000001, 0xFFFFFF00, 0x7F000002 }, telnet.getIPSettings());
		}
		// a menu that ends before all three values is an error
		try (ServerSocket menu = new ServerSocket(0)) {
			// The thread writes only the first of the three menu lines, then closes the socket, so
			// the reader hits end of stream early.
			new Thread(() -> {
				try (Socket s = menu.accept()) {
					s.getOutputStream().write("IP Address ............ (127) .(000) .(000) .(001)\r\n".getBytes());
				} catch (IOException e) {
				}
			}).start();
			assertThrows(IOException.class, () -> new TelnetToCamera("127.0.0.1", menu.getLocalPort()).getIPSettings());
		}
	}

	@Test
	void oidUpdateRenamesAcrossFilesAndListsTemplateIds(@TempDir Path dir) throws Exception {
		// A.java holds the id and a longer id that starts with it, and U.grid sits in a
		// subdirectory. The assertions require renaming only the exact quoted id, recursion into
		// sub, and leaving the .txt file untouched.
		Files.createDirectory(dir.resolve("sub"));
		Files.writeString(dir.resolve("A.java"), "getFrom(\"old.id\"); getFrom(\"old.idx\");");
		Files.writeString(dir.resolve("T.ogjson"), "{\"oid\": \"old.id\"}");
		Files.writeString(dir.resolve("sub/U.grid"), "<w oid='old.id'/>");
		Files.writeString(dir.resolve("N.txt"), "\"old.id\"");
		new OIDUpdate().replaceAllInAllFiles("old.id", "new.id", dir.toFile());
		assertEquals("getFrom(\"new.id\"); getFrom(\"old.idx\");", Files.readString(dir.resolve("A.java")));
		assertEquals("{\"oid\": \"new.id\"}", Files.readString(dir.resolve("T.ogjson")));
		assertEquals("<w oid='new.id'/>", Files.readString(dir.resolve("sub/U.grid")));
		assertEquals("\"old.id\"", Files.readString(dir.resolve("N.txt")));

		List<String> ids = new ArrayList<>();
		// With Jackson, path() gives a missing node for an absent key, so a template without
		// payload.params yields an empty list instead of a NullPointerException.
		for (JsonNode p : new ObjectMapper().readTree(new File(TEMPLATE)).path("payload").path("params")) {
			ids.add(p.get("oid").asText());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// System.out is restored in finally, so an exception from main cannot leave later tests
		// printing into this buffer.
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			OIDUpdate.main(new String[] { TEMPLATE });
		} finally {
			System.setOut(old);
		}
		// other tests' stand-in threads may still print, so only the template's ids are compared
		assertEquals(ids, out.toString(StandardCharsets.UTF_8).lines().filter(ids::contains).toList());
	}
}
