// Stand-in for the host's framework: a TCP listener that serves each client on its own thread
// through a command processor.
package com.tallarix.common.connection.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class GenericServer {

	private int port;
	private final GenericConnection.ICommandProcessor processor;
	private volatile boolean started = false;
	private volatile ServerSocket listener;
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

	public GenericServer(int port, GenericConnection.ICommandProcessor processor) {
		this.port = port;
		this.processor = processor;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Listens on a thread of its own, retrying about once a second while the port is taken.
	 */
	public synchronized void startWithRetry() {
		if (started) {
			return;
		}
		started = true;
		Thread t = new Thread(this::listen, "Server :" + port);
		t.setDaemon(true);
		t.start();
	}

	private void listen() {
		while (started) {
			try (ServerSocket ss = new ServerSocket()) {
				ss.setReuseAddress(true);
				ss.bind(new InetSocketAddress(port));
				listener = ss;
				if (!started) {
					return;
				}
				while (started) {
					Socket client = ss.accept();
					clients.add(client);
					Thread t = new Thread(() -> serve(client), "Client " + client.getRemoteSocketAddress());
					t.setDaemon(true);
					t.start();
				}
			} catch (IOException e) {
				if (started) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ie) {
						return;
					}
				}
			}
		}
	}

	private void serve(Socket client) {
		try {
			DataInputStream dis = new DataInputStream(new BufferedInputStream(client.getInputStream()));
			DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(client.getOutputStream()));
			processor.connected(client, dis, dos);
			while (started && processor.readAndProcessCommand(client, dis, dos)) {
			}
		} catch (IOException e) {
		} finally {
			clients.remove(client);
			GenericConnection.closeQuietly(client);
			processor.disconnected(client);
		}
	}

	/**
	 * Moves a started server to another port.
	 */
	public synchronized void setPort(int port) {
		boolean wasStarted = started;
		destroyConnection();
		this.port = port;
		if (wasStarted) {
			startWithRetry();
		}
	}

	public synchronized void destroyConnection() {
		started = false;
		if (listener != null) {
			try {
				listener.close();
			} catch (IOException e) {
			}
			listener = null;
		}
		for (Socket client : clients) {
			GenericConnection.closeQuietly(client);
		}
	}
}
