package gr.cyralix.ktel.common.io;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Function;

/**
 * Stand-in for a device on a serial port: socat makes a pty pair; the program under test opens
 * one end as its serial port (listed to nrjavaserial in gnu.io.rxtx.SerialPorts), this stand-in
 * holds the other, records every byte the program sends and writes back what the responder
 * returns for the bytes received so far (null: nothing).
 */
public class SerialDeviceStandIn implements AutoCloseable {

	private final Process socat;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private final FileOutputStream toProgram;
	private final FileInputStream fromProgram;
	/** The canonical path of the program's end, e.g. /dev/pts/5. */
	public final String port;

	public SerialDeviceStandIn(Function<byte[], byte[]> responder) throws Exception {
		File dir = Files.createTempDirectory("serial").toFile();
		File program = new File(dir, "program"), device = new File(dir, "device");
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + program, "pty,raw,echo=0,link=" + device).redirectErrorStream(true).start();
		for (int i = 0; i < 100 && !(program.exists() && device.exists()); i++) Thread.sleep(50);
		port = program.getCanonicalPath();
		System.setProperty("gnu.io.rxtx.SerialPorts", port);
		toProgram = new FileOutputStream(device);
		fromProgram = new FileInputStream(device);
		Thread t = new Thread(() -> {
			byte[] b = new byte[4096];
			try {
				int n;
				while ((n = fromProgram.read(b)) > 0) {
					byte[] all;
					synchronized (received) {
						received.write(b, 0, n);
						all = received.toByteArray();
					}
					byte[] answer = responder.apply(all);
					if (answer != null) {
						toProgram.write(answer);
						toProgram.flush();
					}
				}
			} catch (IOException e) {
			}
		}, "serial stand-in");
		t.setDaemon(true);
		t.start();
	}

	public byte[] received() {
		synchronized (received) {
			return received.toByteArray();
		}
	}

	public String receivedText(String charset) throws Exception {
		return new String(received(), charset);
	}

	/** Whether the program still holds its end of the pair open as a serial port. */
	public boolean portOpen() {
		try {
			return CommPortIdentifier.getPortIdentifier(port).isCurrentlyOwned();
		} catch (NoSuchPortException e) {
			// nrjavaserial's lookup leaves out a port that is locked because it is open
			return true;
		}
	}

	/** Writes bytes to the program on the device's own account (e.g. a card swiped). */
	public void send(byte[] data) throws IOException {
		toProgram.write(data);
		toProgram.flush();
	}

	/** Whether the received bytes end with the given ones. */
	public static boolean endsWith(byte[] all, int... tail) {
		if (all.length < tail.length) return false;
		for (int i = 0; i < tail.length; i++) if ((all[all.length - tail.length + i] & 0xFF) != tail[i]) return false;
		return true;
	}

	@Override
	public void close() {
		socat.destroy();
	}
}
