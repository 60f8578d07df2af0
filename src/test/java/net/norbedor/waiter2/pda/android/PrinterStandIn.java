package net.norbedor.waiter2.pda.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a network receipt printer: listens on 127.0.0.1:9100, records the bytes of each
 * connection (one print job) and answers the Star real-time status request ESC ACK SOH with seven
 * status bytes (all clear, or offline with the cover open).
 */
public class PrinterStandIn implements AutoCloseable {

	public final List<byte[]> jobs = new CopyOnWriteArrayList<>();
	public volatile boolean coverOpen;
	private final ServerSocket server;

	public PrinterStandIn() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 9100));
		Thread t = new Thread(this::serve, "printer stand-in");
		t.setDaemon(true);
		t.start();
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				ByteArrayOutputStream job = new ByteArrayOutputStream();
				InputStream in = s.getInputStream();
				byte[] b = new byte[8192];
				int n;
				while ((n = in.read(b)) > 0) {
					job.write(b, 0, n);
					byte[] all = job.toByteArray();
					if (all.length >= 3 && all[all.length - 3] == 0x1B && all[all.length - 2] == 0x06 && all[all.length - 1] == 0x01) {
						s.getOutputStream().write(new byte[] { 0x0F, 0, (byte) (coverOpen ? 0x28 : 0), 0, 0, 0, 0 });
					}
				}
				jobs.add(job.toByteArray());
			} catch (IOException e) {
			}
		}
	}

	/** Waits until the given number of jobs came in. */
	public void await(int count) throws InterruptedException {
		for (int i = 0; i < 200 && jobs.size() < count; i++) Thread.sleep(50);
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}
