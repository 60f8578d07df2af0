/*
 * Stand-in for the Sewoo printer SDK's network port: one shared TCP connection to the printer,
 * whose output stream PortMediator hands out.
 */
package com.sewoo.port.android;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import com.sewoo.port.PortMediator;

public class WiFiPort {

	private static final WiFiPort instance = new WiFiPort();
	private Socket socket;

	public static WiFiPort getInstance() {
		return instance;
	}

	public synchronized void connect(String host, int port) throws IOException {
		socket = new Socket();
		socket.connect(new InetSocketAddress(host, port), 5000);
		PortMediator.getInstance().setOs(socket.getOutputStream());
	}

	public synchronized boolean isConnected() {
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	public synchronized void disconnect() throws IOException {
		if (socket != null) socket.close();
		socket = null;
		PortMediator.getInstance().setOs(null);
	}
}
