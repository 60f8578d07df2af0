/*
 * Opens a TCP connection and exposes the socket's streams through MyIoStreams. If connecting or
 * setup fails, the socket is closed and an IOException is thrown.
 */
package gr.cyralix.ktel.common.io;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class MyTcpIoStreams extends MyIoStreams {

	private Socket socket;

	public MyTcpIoStreams(String hostName, int port, int connectTimeout, int readTimeout) throws IOException {
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(hostName, port), connectTimeout);
			// SO_TIMEOUT makes a blocked read throw after readTimeout ms; zero waits forever.
			socket.setSoTimeout(readTimeout);

			setInputStream(socket.getInputStream());
			setOutputStream(socket.getOutputStream());
		} catch (Throwable e) {
			closeQuietly();
			if (e instanceof IOException) throw (IOException)e;
			throw new IOException(e);
		} 
	}

	@Override
	public void closeQuietly() {
		super.closeQuietly();
		try {
			if(socket!=null) socket.close();
		} catch (Throwable e) {}
	}
	
	@Override
	public String toString() {
		return "MyTcpIoStreams(" + socket + ")";
	}
	
}
