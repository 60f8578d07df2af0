/*
 * Holds stdout, which the serial and RFID tests also use to capture a main's printing, and tests a
 * few small mains and helpers: the random key printer, GPS bearings, language bundle lookups,
 * FileUpdater against a local HttpServer, and the two timeout helpers.
 */
package gr.cyralix.ktel.common.util;

import static net.norbedor.SharedLibrariesTest.freePort;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Test;

import gr.cyralix.ktel.common.dataobjects.carpc.VehicleGpsCoords;
import gr.cyralix.ktel.common.timeout.Timeout;
import gr.cyralix.ktel.common.util.timeout.InterruptableExecutable;
import gr.cyralix.ktel.common.util.timeout.TimeoutInterruptThread;
import gr.cyralix.ktel.tracking.server.http.HttpResponse;
import gr.cyralix.ktel.tracking.server.http.HttpServer;
import net.norbedor.crypt.jse.MyJseRandom;

public class SmallProgramsTest {

	/** Code that prints; it may look at what it printed so far. */
	public interface Printing {
		/**
		 * The buffer is passed in so the code can poll what it printed so far and stop waiting
		 * once a marker shows up.
		 */
		void run(ByteArrayOutputStream printed) throws Exception;
	}

	/** What the code prints on standard output. */
	public static String stdout(Printing code) throws Exception {
		// System.out is process-wide, so while code runs every thread's printing, including daemon
		// mains started inside it, lands in this buffer.
		PrintStream old = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Autoflush makes each println reach the buffer at once, which the callers' polling loops
		// rely on.
		System.setOut(new PrintStream(b, true, "UTF-8"));
		try {
			code.run(b);
		} finally {
			// Restored in finally so an exception from the code still gives later tests the real
			// standard output.
			System.setOut(old);
		}
		return b.toString("UTF-8");
	}

	@Test
	public void theSmallMainsPrintKeysBearingsAndBundleTexts() throws Exception {
		String keys = stdout(printed -> MyJseRandom.main(new String[0]));
		String[] lines = keys.split("\n");
		// The second printed line must hold 16 comma-separated values once its braces are removed.
		assertEquals(16, lines[1].replaceAll("[{}]", "").split(",").length);

		String bearings = stdout(printed -> VehicleGpsCoords.main(new String[0]));
		VehicleGpsCoords c = new VehicleGpsCoords(0, true, 35.339172f, 25.133130f, new Date(), new Date(), 0, 0, 0, 0, 0);
		// directionFrom gives the bearing from the given point to c; the point is due south, so
		// about 0, and (x + 1) % 360 <= 2 accepts both sides of the wrap, e.g. 359.5 gives 0.5 and
		// 0.7 gives 1.7.
		assertTrue((c.directionFrom(35.334633f, 25.133137f) + 1) % 360 <= 2);
		// A point west of c gives about 90, north about 180, east about 270, each within 3
		// degrees.
		assertEquals(90, c.directionFrom(35.339504f, 25.123892f), 3);
		assertEquals(180, c.directionFrom(35.344124f, 25.133158f), 3);
		assertEquals(270, c.directionFrom(35.339460f, 25.142641f), 3);
		assertTrue(bearings, bearings.contains("B:") && bearings.contains("X:"));

		File f = File.createTempFile("routes", ".properties");
		try (FileWriter w = new FileWriter(f)) {
			w.write("123=Athens - Lamia\n");
		}
		LanguageBundle.addBundleMap(LanguageBundle.Language.ENGLISH, LanguageBundle.ROUTES_BUNDLE, new LanguageBundle(new MyLogger(), f.getPath()));
		assertEquals("Athens - Lamia", LanguageBundle.getText("123", LanguageBundle.ROUTES_BUNDLE, LanguageBundle.Language.ENGLISH));
		// A key missing from the English map comes back unchanged, as does the Greek lookup, for
		// which this test registers no map.
		assertEquals("999", LanguageBundle.getText("999", LanguageBundle.ROUTES_BUNDLE, LanguageBundle.Language.ENGLISH));
		assertEquals("123", LanguageBundle.getText("123", LanguageBundle.ROUTES_BUNDLE, LanguageBundle.Language.GREEK));
	}

	@Test
	public void fileUpdaterReplacesANewerFileFromTheUpdateServer() throws Exception {
		File target = Files.createTempDirectory("target").toFile();
		File app = new File(target, "app.jar");
		Files.write(app.toPath(), "old".getBytes());
		// The server answers only the versions list and the jar and gives 404 for anything else;
		// it is a daemon so it never blocks JVM exit.
		int port = freePort();
		HttpServer server = new HttpServer(port, (address, uri, method, headers, parameters) -> uri.equals("/updates/file_versions.txt")
				? new HttpResponse("200 OK", "text/plain", "app.jar=7\nother.jar=1\n")
				: uri.equals("/updates/app.jar") ? new HttpResponse("200 OK", "application/octet-stream", "new") : new HttpResponse("404 Not Found", "text/plain", ""));
		server.setDaemon(true);
		server.start();
		File props = File.createTempFile("update", ".properties");
		try (FileWriter w = new FileWriter(props)) {
			w.write("update.server.url.prefix=http://127.0.0.1:" + port + "/updates\nupdate.target.path=" + target + "\n");
		}
		MyProperties properties = new MyProperties(new MyLogger(), props.getPath());
		// The installed version 7 equals the listed app.jar=7, so nothing is fetched; with 6 the
		// newer jar is downloaded and the old bytes are kept as app.jar_OLD.
		assertFalse("same version: nothing to do", FileUpdater.checkForUpdate(properties, 7, new String[] { "app.jar" }, false));
		assertEquals("old", new String(Files.readAllBytes(app.toPath())));
		assertTrue(FileUpdater.checkForUpdate(properties, 6, new String[] { "app.jar" }, false));
		assertEquals("new", new String(Files.readAllBytes(app.toPath())));
		assertEquals("old", new String(Files.readAllBytes(new File(target, "app.jar_OLD").toPath())));
	}

	@Test
	public void timeoutsInterruptWorkThatRunsTooLong() throws Exception {
		// A one-element array so the lambda can record the interrupt.
		final boolean[] interrupted = { false };
		long start = System.currentTimeMillis();
		new Timeout(() -> {
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				interrupted[0] = true;
			}
		}, 200).start();
		// start must return long before the 10-second sleep ends; the loop then gives the 200 ms
		// timeout up to a second to interrupt it.
		assertTrue(System.currentTimeMillis() - start < 5000);
		for (int i = 0; i < 50 && !interrupted[0]; i++) Thread.sleep(20);
		assertTrue(interrupted[0]);

		InterruptableExecutable quick = new InterruptableExecutable() {
			public Object execute() {
				return "done";
			}

			public void interrupt() {
			}
		};
		assertEquals("done", new TimeoutInterruptThread(2000, quick).executeAndGetResult());
		final Thread[] worker = new Thread[1];
		InterruptableExecutable slow = new InterruptableExecutable() {
			public Object execute() {
				// The worker thread is saved here because interrupt, called from the timeout
				// thread, needs it.
				worker[0] = Thread.currentThread();
				try {
					Thread.sleep(10000);
					return "late";
				} catch (InterruptedException e) {
					return "interrupted";
				}
			}

			public void interrupt() {
				worker[0].interrupt();
			}
		};
		// The slow task is interrupted after 200 ms, and the result is null rather than the
		// "interrupted" its catch returns.
		assertNull(new TimeoutInterruptThread(200, slow).executeAndGetResult());
	}
}
