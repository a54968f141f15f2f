// A plain stand-in for the camera and its network adapter, for trying the plug-in without the
// hardware. It is not a rebuild of either: it keeps a little state and answers from it.
package com.tallarix.standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

// Camera port: STX, length as 2 hex chars, payload in hex, checksum as 4 hex chars (low byte
// first), ETX. Adapter port: a line-based telnet setup menu over the same network words.
public class CameraStandIn {

	private static final int IP = 2, MASK = 3, GATEWAY = 4, APPLY = 7;
	private static final HexFormat HEX = HexFormat.of().withUpperCase();

	private final int port;
	private final int telnetPort;

	// camera state
	private int modelCode, brand;
	private String version, cameraId;
	private int menu = 0, alarm = 0, control = 0, irisControl = 0;
	private int fStop = 56;	// tenths: F5.6
	private final Map<Integer, Integer> levels = new HashMap<>();	// 0x30 id -> hi << 8 | lo
	private final Map<Integer, Integer> values54 = new HashMap<>();	// 0x54 id -> v
	private final Map<Integer, Integer> registers = new HashMap<>();	// 0x20 reg -> value
	private final Map<Integer, Integer> net = new HashMap<>();		// applied network words
	private final Map<Integer, Integer> pendingNet = new HashMap<>();	// set by 0xE8, applied by n = 7
	private final Map<Integer, Scene> scenes = new HashMap<>();

	private record Scene(Map<Integer, Integer> levels, Map<Integer, Integer> values54, Map<Integer, Integer> registers) {
	}

	private final List<byte[]> received = new ArrayList<>();
	private final Object writeLock = new Object();
	private volatile Socket client;
	private volatile boolean closed = false;
	private ServerSocket cameraServer;
	private ServerSocket telnetServer;

	public CameraStandIn(int port, int telnetPort, int modelCode, int brand, String version, String cameraId) {
		this.port = port;
		this.telnetPort = telnetPort;
		this.modelCode = modelCode & 0xFF;
		this.brand = brand & 0xFF;
		this.version = version;
		this.cameraId = cameraId;
		net.put(IP, 0x7F000001);	// 127.0.0.1
		net.put(MASK, 0xFF000000);	// 255.0.0.0
		net.put(GATEWAY, 0x7F0000FE);	// 127.0.0.254
		pendingNet.putAll(net);
	}

	/** Binds both ports and serves on daemon threads. */
	public void start() throws IOException {
		cameraServer = new ServerSocket(port);
		if (telnetPort > 0) {
			telnetServer = new ServerSocket(telnetPort);
		}
		daemon("camera accept", () -> {
			while (!closed) {
				try {
					Socket s = cameraServer.accept();
					Socket old = client;
					client = s;	// a new connection replaces the old one
					if (old != null) {
						old.close();
					}
					System.out.println("camera: plug-in connected from " + s.getRemoteSocketAddress());
					daemon("camera read", () -> readFrames(s));
				} catch (IOException e) {
					// closed
				}
			}
		});
		if (telnetServer != null) {
			daemon("adapter accept", () -> {
				while (!closed) {
					try {
						Socket s = telnetServer.accept();
						daemon("adapter menu", () -> playMenu(s));
					} catch (IOException e) {
						// closed
					}
				}
			});
		}
	}

	private static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	/** Sends one frame to the connected plug-in, as the camera reporting a change by itself. */
	public void send(byte[] payload) {
		synchronized (this) {
			learn(payload);
		}
		write(payload);
	}

	/** A copy of every payload received so far, in order. */
	public List<byte[]> received() {
		synchronized (received) {
			List<byte[]> copy = new ArrayList<>();
			for (byte[] b : received) {
				copy.add(b.clone());
			}
			return copy;
		}
	}

	/** Closes the current plug-in connection; the listener accepts the next. */
	public void dropClient() {
		Socket s = client;
		client = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	public void close() {
		closed = true;
		try {
			cameraServer.close();
			if (telnetServer != null) {
				telnetServer.close();
			}
		} catch (IOException e) {
		}
		dropClient();
	}

	// ---- camera port ----

	private void readFrames(Socket s) {
		try {
			InputStream in = s.getInputStream();
			byte[] payload;
			while ((payload = readFrame(in)) != null) {
				System.out.println("<- " + hex(payload));
				synchronized (received) {
					received.add(payload.clone());
				}
				byte[] answer;
				synchronized (this) {
					answer = handle(payload);
				}
				if (answer != null) {
					write(answer);
				}
			}
		} catch (IOException e) {
			// connection closed
		}
		try {
			s.close();
		} catch (IOException e) {
		}
		if (client == s) {
			client = null;
		}
		System.out.println("camera: plug-in disconnected");
	}

	/** Skips to STX, reads to ETX and decodes length and payload; null at end of stream. */
	private static byte[] readFrame(InputStream in) throws IOException {
		int c;
		while (true) {
			while ((c = in.read()) != 2) {
				if (c < 0) {
					return null;
				}
			}
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			while ((c = in.read()) != 3) {
				if (c < 0) {
					return null;
				}
				text.write(c);
			}
			String t = text.toString(StandardCharsets.US_ASCII);
			try {
				int len = Integer.parseInt(t.substring(0, 2), 16);
				byte[] p = HEX.parseHex(t, 2, 2 + 2 * len);
				String sum = t.substring(2 + 2 * len);
				int cs = checksum(p);
				if (!sum.equalsIgnoreCase(HEX.toHexDigits((byte) cs) + HEX.toHexDigits((byte) (cs >> 8)))) {
					System.out.println("camera: bad checksum '" + sum + "' in " + t);
				}
				return p;
			} catch (RuntimeException e) {
				System.out.println("camera: bad frame " + t);
			}
		}
	}

	/** ~(length + sum of unsigned payload bytes), 16 bits. */
	private static int checksum(byte[] p) {
		int sum = p.length;
		for (byte b : p) {
			sum += b & 0xFF;
		}
		return ~sum & 0xFFFF;
	}

	/** Writes one whole frame to the current client, if any. */
	private void write(byte[] p) {
		int cs = checksum(p);
		String frame = "\u0002" + HEX.toHexDigits((byte) p.length) + HEX.formatHex(p)
				+ HEX.toHexDigits((byte) cs) + HEX.toHexDigits((byte) (cs >> 8)) + "\u0003";
		synchronized (writeLock) {
			Socket s = client;
			if (s == null) {
				System.out.println("camera: no plug-in connected, not sent: " + hex(p));
				return;
			}
			try {
				OutputStream os = s.getOutputStream();
				os.write(frame.getBytes(StandardCharsets.US_ASCII));
				os.flush();
				System.out.println("-> " + hex(p));
			} catch (IOException e) {
				System.out.println("camera: write failed: " + e.getMessage());
			}
		}
	}

	/** Applies a payload from the plug-in to the state; returns the answer, or null for none. */
	private byte[] handle(byte[] p) {
		if (p.length < 2) {
			return null;
		}
		int cmd = p[0] & 0xFF;
		int b1 = p[1] & 0xFF;
		switch (cmd) {
		case 0x30:	// level set
		case 0x54:
		case 0x20:	// register set
			if (p.length < 3) {
				return null;
			}
			byte[] report = p.clone();
			report[0] = (byte) (cmd + 2);
			learn(report);
			return cmd == 0x30 ? level(b1) : cmd == 0x54 ? value54(b1) : register(b1);
		case 0x33:
			return level(b1);
		case 0x57:
			return value54(b1);
		case 0x23:
			return register(b1);
		case 0x08:	// control (0) / iris control (2)
			if (p.length < 3 || (b1 != 0 && b1 != 2)) {
				return null;
			}
			learn(bytes(0x0A, b1 + 1, p[2]));
			return bytes(0x0A, b1 + 1, b1 == 0 ? control : irisControl);
		case 0xE8:	// network words, n = 7 applies them
			if (p.length < 6) {
				return null;
			}
			if (b1 == APPLY) {
				net.putAll(pendingNet);
				System.out.println("camera: network applied " + dotted(net.get(IP)) + " mask " + dotted(net.get(MASK))
						+ " gateway " + dotted(net.get(GATEWAY)));
			} else {
				pendingNet.put(b1, word(p, 2));
			}
			return null;
		case 0xEB:
			int w = net.getOrDefault(b1, 0);
			return bytes(0xEA, b1, w >> 24, w >> 16, w >> 8, w);
		case 0x1B:
			return b1 == 0x09 ? bytes(0x1A, 0x09, brand) : null;
		case 0x13:
			return information(b1);
		case 0x61:	// scene save
			if (p.length > 2 && b1 == 1) {
				scenes.put(p[2] & 0xFF, new Scene(new HashMap<>(levels), new HashMap<>(values54), new HashMap<>(registers)));
				System.out.println("camera: saved scene " + (p[2] & 0xFF));
			}
			return null;
		case 0x60:	// scene load; an unsaved scene leaves the state
			Scene sc = p.length > 2 && b1 == 1 ? scenes.get(p[2] & 0xFF) : null;
			if (sc != null) {
				levels.clear();
				levels.putAll(sc.levels());
				values54.clear();
				values54.putAll(sc.values54());
				registers.clear();
				registers.putAll(sc.registers());
				System.out.println("camera: loaded scene " + (p[2] & 0xFF));
			}
			return null;
		default:	// 0x40 triggers and anything else: printed only
			return null;
		}
	}

	/** Answers 0x13 code from the state; codes it does not know go unanswered. */
	private byte[] information(int code) {
		switch (code) {
		case 0x00:
			return bytes(0x12, 0x00, modelCode);
		case 0x01:
			return text(0x01, version + "\0");	// version text ends in 0
		case 0x02:
			return text(0x02, cameraId);
		case 0x0E:
			return bytes(0x12, 0x0E, menu);
		case 0x13:
			return bytes(0x12, 0x13, alarm);
		case 0x22:
			return bytes(0x12, 0x22, fStop >> 8, fStop);
		default:
			return null;
		}
	}

	private static byte[] text(int code, String t) {
		byte[] b = t.getBytes(StandardCharsets.US_ASCII);
		byte[] r = new byte[b.length + 2];
		r[0] = 0x12;
		r[1] = (byte) code;
		System.arraycopy(b, 0, r, 2, b.length);
		return r;
	}

	private byte[] level(int id) {
		int v = levels.getOrDefault(id, 0);
		return bytes(0x32, id, v >> 8, v);
	}

	private byte[] value54(int id) {
		return bytes(0x56, id, values54.getOrDefault(id, 0), 0);
	}

	private byte[] register(int reg) {
		return bytes(0x22, reg, registers.getOrDefault(reg, 0), 0);
	}

	/** Takes a payload in report form into the state (sets are turned into this form first). */
	private void learn(byte[] p) {
		if (p.length < 3) {
			return;
		}
		int cmd = p[0] & 0xFF;
		int b1 = p[1] & 0xFF;
		int b2 = p[2] & 0xFF;
		int b3 = p.length > 3 ? p[3] & 0xFF : 0;
		switch (cmd) {
		case 0x32:
			levels.put(b1, b2 << 8 | b3);
			break;
		case 0x56:
			values54.put(b1, b2);
			break;
		case 0x22:
			// Bits set in the mask are kept; the others come from the value. No mask sets it all.
			int old = registers.getOrDefault(b1, 0);
			int mask = p.length > 3 ? b3 : 0;
			int now = (old & mask) | (b2 & ~mask);
			registers.put(b1, now);
			if (b1 == 0x10 && (now & ~old & 0x02) != 0) {
				menu = menu == 0 ? 1 : 0;	// the menu key opens or closes the menu
			}
			break;
		case 0x0A:
			if (b1 == 1) {
				control = b2;
			} else if (b1 == 3) {
				irisControl = b2;
			}
			break;
		case 0x1A:
			if (b1 == 0x09) {
				brand = b2;
			}
			break;
		case 0xEA:
			if (p.length >= 6) {
				net.put(b1, word(p, 2));
				pendingNet.put(b1, word(p, 2));
			}
			break;
		case 0x12:
			switch (b1) {
			case 0x00:
				modelCode = b2;
				break;
			case 0x01:
				int end = p[p.length - 1] == 0 ? p.length - 1 : p.length;
				version = new String(p, 2, end - 2, StandardCharsets.US_ASCII);
				break;
			case 0x02:
				cameraId = new String(p, 2, p.length - 2, StandardCharsets.US_ASCII);
				break;
			case 0x0E:
				menu = b2;
				break;
			case 0x13:
				alarm = b2;
				break;
			case 0x22:
				if (p.length > 3) {
					fStop = b2 << 8 | b3;
				}
				break;
			}
			break;
		}
	}

	// ---- adapter port: telnet setup menu ----

	/**
	 * "0" shows the settings and starts a set: then the address line, the gateway line (after
	 * "y"), the host-bit count line and the save line ("nn9") follow. Empty lines keep a value; the
	 * set is applied only when the save line ends in 9.
	 */
	private void playMenu(Socket s) {
		try (s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
			Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.US_ASCII);
			String[] prompts = { "New IP address (empty keeps it):", "Change gateway (y/n), then the address:",
				"Number of host bits in the netmask (empty keeps it):", "Save with 9, leave without saving with anything else:" };
			String[] entered = new String[4];
			int step = -1;
			out.write("Network adapter setup\r\n0 : network settings\r\n");
			out.flush();
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (step < 0 && line.equals("0")) {
					out.write(settings());
					step = 0;
				} else if (step >= 0) {
					entered[step++] = line;
				}
				if (step == entered.length) {
					out.write(entered[3].endsWith("9") ? save(entered) : "existing without save\r\n");
					step = -1;
				}
				out.write((step < 0 ? "0 : network settings" : prompts[step]) + "\r\n");
				out.flush();
			}
		} catch (IOException e) {
			// client gone
		}
	}

	private synchronized String settings() {
		return "IP Address ............ " + bracketed(net.get(IP)) + "\r\n"
				+ "Gateway IP ............ " + bracketed(net.get(GATEWAY)) + "\r\n"
				+ "Netmask: " + dotted(net.get(MASK)) + " host bits (" + Integer.numberOfTrailingZeros(net.get(MASK)) + ") \r\n";
	}

	/** Applies the entered address, gateway and host-bit count to the network words. */
	private synchronized String save(String[] entered) {
		try {
			int ip = entered[0].isEmpty() ? net.get(IP) : parseDotted(entered[0]);
			String g = entered[1].replaceFirst("^[yYnN]", "");
			int gateway = g.isEmpty() ? net.get(GATEWAY) : parseDotted(g);
			int mask = net.get(MASK);
			if (!entered[2].isEmpty()) {
				int bits = Integer.parseInt(entered[2]);
				mask = bits >= 32 ? 0 : -1 << bits;
			}
			net.put(IP, ip);
			net.put(MASK, mask);
			net.put(GATEWAY, gateway);
			pendingNet.putAll(net);
			System.out.println("adapter: saved " + dotted(ip) + " mask " + dotted(mask) + " gateway " + dotted(gateway));
			return "Parameters stored\r\n";
		} catch (RuntimeException e) {
			return "Bad value, nothing stored\r\n";
		}
	}

	// ---- helpers ----

	private static int word(byte[] p, int at) {
		return (p[at] & 0xFF) << 24 | (p[at + 1] & 0xFF) << 16 | (p[at + 2] & 0xFF) << 8 | (p[at + 3] & 0xFF);
	}

	private static byte[] bytes(int... v) {
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++) {
			b[i] = (byte) v[i];
		}
		return b;
	}

	private static String dotted(int w) {
		return (w >>> 24) + "." + (w >> 16 & 0xFF) + "." + (w >> 8 & 0xFF) + "." + (w & 0xFF);
	}

	/** 192.168.1.10 shows as (192) .(168) .(001) .(010) */
	private static String bracketed(int w) {
		return String.format("(%03d) .(%03d) .(%03d) .(%03d)", w >>> 24, w >> 16 & 0xFF, w >> 8 & 0xFF, w & 0xFF);
	}

	private static int parseDotted(String s) {
		String[] parts = s.split("\\.");
		if (parts.length != 4) {
			throw new IllegalArgumentException(s);
		}
		int w = 0;
		for (String part : parts) {
			int o = Integer.parseInt(part.trim());
			if (o < 0 || o > 255) {
				throw new IllegalArgumentException(s);
			}
			w = w << 8 | o;
		}
		return w;
	}

	private static String hex(byte[] p) {
		return HexFormat.ofDelimiter(" ").withUpperCase().formatHex(p);
	}

	/** Usage: CameraStandIn port telnetPort [modelCode] [brand] [version] [cameraId] */
	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.out.println("usage: CameraStandIn <port> <telnetPort> [modelCode] [brand] [version] [cameraId]");
			System.exit(1);
		}
		CameraStandIn cam = new CameraStandIn(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
				args.length > 2 ? Integer.decode(args[2]) : 0x79, args.length > 3 ? Integer.decode(args[3]) : 3,
				args.length > 4 ? args[4] : "1.0", args.length > 5 ? args[5] : "CAM1");
		cam.start();
		System.out.println("camera stand-in: camera port " + args[0]
				+ (cam.telnetPort > 0 ? ", adapter menu port " + args[1] : ", no adapter menu"));
		// each line of hex bytes (spaces optional) goes out as one frame
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String h = line.replaceAll("\\s", "");
			try {
				if (!h.isEmpty()) {
					cam.send(HEX.parseHex(h));
				}
			} catch (IllegalArgumentException e) {
				System.out.println("not hex bytes: " + line);
			}
		}
		// standard input closed: keep serving
		Thread.currentThread().join();
	}
}
