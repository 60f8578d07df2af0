package net.norbedor.waiter2.common.ditron;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a Ditron cash register on 127.0.0.1:1470: reads each key-emulation frame
 * (DLE STX count 0 0 0 code data DLE ETX checksum, DLE doubled in the data), checks its checksum,
 * records its data, answers ACK (or NAK for the first nakFirst frames) and then a reply frame that
 * it waits to see acknowledged.
 */
public class DitronEcrStandIn implements AutoCloseable {

	public static final int PORT = 1470;
	public final List<byte[]> frames = new CopyOnWriteArrayList<>();
	public volatile int nakFirst;
	private final ServerSocket server;

	public DitronEcrStandIn() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
		Thread t = new Thread(this::serve, "ECR stand-in");
		t.setDaemon(true);
		t.start();
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				InputStream in = s.getInputStream();
				OutputStream out = s.getOutputStream();
				while (true) {
					byte[] data = readFrame(in);
					if (data == null) break;
					if (nakFirst > 0) {
						nakFirst--;
						out.write(0x15);
						continue;
					}
					frames.add(data);
					out.write(0x06);
					out.write(new byte[] { 0x10, 0x02, 0, 0, 0, 0, 0x41, 0x10, 0x03, 0x42 });
					out.flush();
					if (in.read() != 0x06) break;
				}
			} catch (IOException e) {
			}
		}
	}

	/** The data of the next frame, or null at the end of the connection. */
	private static byte[] readFrame(InputStream in) throws IOException {
		int b = in.read();
		if (b < 0) return null;
		if (b != 0x10 || read(in) != 0x02) throw new IOException("no DLE STX");
		int count = read(in);
		if (count == 0x10) count = read(in);
		for (int i = 0; i < 3; i++) read(in);
		int code = read(in);
		int checksum = count ^ code ^ 0x03;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		while (true) {
			int d = read(in);
			if (d == 0x10) {
				d = read(in);
				if (d == 0x03) break;
			}
			data.write(d);
			checksum ^= d;
		}
		if ((read(in) & 0xFF) != (checksum & 0xFF)) throw new IOException("bad checksum");
		return data.toByteArray();
	}

	private static int read(InputStream in) throws IOException {
		int b = in.read();
		if (b < 0) throw new EOFException();
		return b;
	}

	/** Waits until the given number of frames came in. */
	public void await(int count) throws InterruptedException {
		for (int i = 0; i < 200 && frames.size() < count; i++) Thread.sleep(50);
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}
