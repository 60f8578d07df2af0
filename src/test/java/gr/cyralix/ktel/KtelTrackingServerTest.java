/*
 * End-to-end tests of the tracking HTTP server against the test database. The class setup reloads
 * the schema and inserts two vehicles with their GPS fixes and latest positions. It then starts a
 * single server on a free port with an empty temporary results folder, and every test shares that
 * server. Tests talk to it through get, which returns the status code and the body, and unpack KMZ
 * answers with kml. One test starts the standalone echo server on port 8080, and another builds a
 * responder directly.
 */
package gr.cyralix.ktel;

import static net.norbedor.SharedLibrariesTest.freePort;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import gr.cyralix.ktel.tracking.server.KtelTrackingHttpResponder;
import gr.cyralix.ktel.tracking.server.KtelTrackingServer;

public class KtelTrackingServerTest {

	private static int port;
	private static File results;

	@BeforeClass
	public static void startServer() throws Exception {
		KtelDatabase.loadSchema();
		KtelDatabase.execute("INSERT INTO vehicle (id, code) VALUES (1, 'ΚΗΧ-1001'), (2, 'ΚΗΧ-2002')");
		// Fixes on 2026-03-10 (Athens time) for both vehicles, one on 2026-03-11 for vehicle 1.
		KtelDatabase.execute("INSERT INTO vehicle_gpscoords (vehicleId, valid, lat, lon, timeTaken, speedInKmh) VALUES "
				+ "(1, 1, 38.1001, 23.5001, '2026-03-10 08:00:00', 40), (1, 1, 38.1002, 23.5002, '2026-03-10 08:01:00', 50),"
				+ "(2, 1, 39.2001, 22.4001, '2026-03-10 09:00:00', 60), (1, 1, 37.9999, 23.9999, '2026-03-11 10:00:00', 30),"
				+ "(1, 0, 10.0, 10.0, '2026-03-10 08:30:00', 0)");
		// The latest-valid table is filled directly here, not derived from the fixes above, with
		// each time set to the current moment.
		KtelDatabase.execute("INSERT INTO vehicle_gpscoords_latest_valid (vehicleId, valid, lat, lon, timeTaken, speedInKmh) VALUES "
				+ "(1, 1, 37.9999, 23.9999, NOW(), 30), (2, 1, 39.2001, 22.4001, NOW(), 60)");
		port = freePort();
		results = Files.createTempDirectory("results").toFile();
		// the server opens the database itself, as its start does in production
		net.norbedor.mydbtools.communicator.MyDataSourceCommunicatorSingleton.closeCommunicator();
		// The properties file sets the free port and the results folder. start has to return with
		// the server still serving, because the tests connect to it afterwards.
		new KtelTrackingServer(KtelDatabase.properties("tracking.server.port=" + port + "\ntracking.server.results.path=" + results).getPath()).start();
	}

	private static Object[] get(String query) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + query).openConnection();
		// HttpURLConnection gives the body of a 400-or-above status only through the error stream;
		// getInputStream would throw instead.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		in.transferTo(b);
		// Returns {Integer status, byte[] body}, and callers cast each part.
		return new Object[] { c.getResponseCode(), b.toByteArray() };
	}

	/** The KML document inside a KMZ. */
	static String kml(byte[] kmz) throws IOException {
		// Only the first zip entry is read and it must exist; readAllBytes stops at the end of
		// that entry.
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(kmz));
		assertNotNull(zip.getNextEntry());
		return new String(zip.readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void queryStoresTheDaysFixesPerVehicleAndResultReturnsThem() throws Exception {
		// A result needs an earlier query under the same id, so asking first gives 400 with a body
		// that says so.
		assertEquals(400, get("/tracking?action=result&id=viewer1")[0]);
		assertTrue(new String((byte[]) get("/tracking?action=result&id=viewer1")[1]).contains("must query first"));

		Object[] r = get("/tracking?action=query&id=viewer1&vehicles=1,2&year=2026&month=3&day=10");
		assertEquals(200, r[0]);
		assertEquals("done", new String((byte[]) r[1]).trim());
		// The results folder starts empty for this class, so one query leaves exactly one stored
		// file.
		assertEquals(1, results.listFiles().length);

		String kml = kml((byte[]) get("/tracking?action=result&id=viewer1")[1]);
		assertTrue(kml, kml.contains("ΚΗΧ-1001") && kml.contains("ΚΗΧ-2002"));
		assertTrue(kml.contains("23.5001") && kml.contains("22.4001"));
		// The fix at 37.9999,23.9999 lies on the following day, and the fix at 10.0,10.0 has valid
		// 0, so the day's query must leave out both.
		assertFalse("the next day's fix is not in the day", kml.contains("23.9999"));
		assertFalse("invalid fixes are left out", kml.contains("10.0,10.0"));

		// With reply=kml the query answers with the KMZ itself instead of "done". Day 11 holds
		// only vehicle 1's later fix.
		String direct = kml((byte[]) get("/tracking?action=query&id=viewer2&vehicles=1&year=2026&month=3&day=11&reply=kml")[1]);
		assertTrue(direct.contains("23.9999") && !direct.contains("23.5001"));
	}

	@Test
	public void latestCoordsAnswerWithEachVehiclesPosition() throws Exception {
		// A request with no action must give the same answer as latestcoords.
		for (String query : new String[] { "/tracking?action=latestcoords", "/tracking" }) {
			Object[] r = get(query);
			assertEquals(200, r[0]);
			String kml = kml((byte[]) r[1]);
			assertTrue(kml, kml.contains("ΚΗΧ-1001") && kml.contains("ΚΗΧ-2002") && kml.contains("39.2001"));
		}
	}

	@Test
	public void otherPathsAndActionsAreRefused() throws Exception {
		assertEquals(404, get("/other")[0]);
		assertEquals(400, get("/tracking?action=delete")[0]);
		// a header that never ends is refused once it is too large, not buffered on
		try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) {
			s.setSoTimeout(5000);
			s.getOutputStream().write(("GET /tracking HTTP/1.0\r\nX-Long: " + "a".repeat(9000)).getBytes());
			assertTrue(new String(s.getInputStream().readNBytes(24)).startsWith("HTTP/1.0 400"));
		}
	}

	@Test
	public void echoServerAnswersWithWhatItReceived() throws Exception {
		// main starts the echo server on port 8080, the port in the URL below. The query value is
		// sent percent-encoded, and the echo shows it decoded as UTF-8.
		gr.cyralix.ktel.tracking.server.http.HttpServer.main(new String[0]);
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080/hello?name=%CE%B1").openConnection();
		String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(answer, answer.contains("uri: /hello") && answer.contains("[name]: [α]"));
	}

	@Test(expected = IOException.class)
	public void aResultsPathThatIsNotAFolderIsRefused() throws Exception {
		// createTempFile makes a plain file, so the constructor's folder check must throw
		// IOException.
		new KtelTrackingHttpResponder(File.createTempFile("not", ".dir").getPath());
	}
}
