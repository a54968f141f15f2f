// Stand-in for the host's framework: a TCP client that keeps itself connected while started and
// hands the stream to a command processor.
package com.tallarix.common.connection.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class GenericConnection {

	public interface ICommandProcessor {
		void connected(Socket socket, DataInputStream dis, DataOutputStream dos);

		/**
		 * False ends the connection.
		 */
		boolean readAndProcessCommand(Socket socket, DataInputStream dis, DataOutputStream dos) throws IOException;

		void disconnected(Socket socket);
	}

	private final String host;
	private final int port;
	private ICommandProcessor processor;
	private volatile boolean started = false;
	private volatile Socket socket;
	private Thread thread;

	public GenericConnection(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void setProcessor(ICommandProcessor processor) {
		this.processor = processor;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Connects on a thread of its own, and again about once a second after a failure or a lost
	 * connection, until destroyConnection.
	 */
	public synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		thread = new Thread(this::run, "Connection " + host + ":" + port);
		thread.setDaemon(true);
		thread.start();
	}

	private void run() {
		while (started) {
			Socket s = new Socket();
			boolean wasConnected = false;
			try {
				socket = s;
				s.connect(new InetSocketAddress(host, port), 3000);
				DataInputStream dis = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
				wasConnected = true;
				processor.connected(s, dis, dos);
				while (started && processor.readAndProcessCommand(s, dis, dos)) {
				}
			} catch (Exception ex) {
				if (started) {
					socketException(ex);
				}
			} finally {
				closeQuietly(s);
				if (wasConnected) {
					processor.disconnected(s);
				}
			}
			pause();
		}
	}

	private void pause() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	protected void socketException(Exception ex) {
		System.err.println("Connection to " + host + ":" + port + ": " + ex);
	}

	public void destroyConnection() {
		started = false;
		closeQuietly(socket);
	}

	static void closeQuietly(Socket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}
}
