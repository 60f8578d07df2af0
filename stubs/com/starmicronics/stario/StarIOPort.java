/*
 * Stand-in for the StarIO SDK: a "TCP:host" port is a socket to the printer's port 9100. The
 * status is the printer's answer to the real-time status request ESC ACK SOH: byte 2 bit 3
 * offline, bit 5 cover open; byte 5 bit 3 receipt paper empty.
 */
package com.starmicronics.stario;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class StarIOPort {

	private final Socket socket;

	private StarIOPort(Socket socket) {
		this.socket = socket;
	}

	public static StarIOPort getPort(String portName, String portSettings, int timeoutMillis) throws StarIOPortException {
		if (!portName.toUpperCase().startsWith("TCP:")) throw new StarIOPortException("Unsupported port: " + portName);
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(portName.substring(4), 9100), timeoutMillis);
			s.setSoTimeout(timeoutMillis);
			return new StarIOPort(s);
		} catch (IOException e) {
			throw new StarIOPortException("Failed to open port " + portName, e);
		}
	}

	public static void releasePort(StarIOPort port) throws StarIOPortException {
		try {
			port.socket.close();
		} catch (IOException e) {
			throw new StarIOPortException("Failed to release port", e);
		}
	}

	public StarPrinterStatus retreiveStatus() throws StarIOPortException {
		try {
			socket.getOutputStream().write(new byte[] { 0x1B, 0x06, 0x01 });
			socket.getOutputStream().flush();
			InputStream in = socket.getInputStream();
			byte[] b = new byte[7];
			for (int i = 0; i < b.length; i++) {
				int c = in.read();
				if (c < 0) throw new StarIOPortException("Printer closed the connection");
				b[i] = (byte) c;
			}
			StarPrinterStatus status = new StarPrinterStatus();
			status.offline = (b[2] & 0x08) != 0;
			status.coverOpen = (b[2] & 0x20) != 0;
			status.receiptPaperEmpty = (b[5] & 0x08) != 0;
			return status;
		} catch (IOException e) {
			throw new StarIOPortException("Failed to read status", e);
		}
	}

	public void writePort(byte[] data, int offset, int length) throws StarIOPortException {
		try {
			socket.getOutputStream().write(data, offset, length);
			socket.getOutputStream().flush();
		} catch (IOException e) {
			throw new StarIOPortException("Failed to write", e);
		}
	}
}
