/*
 * Test helper for the MariaDB test database: it recreates the tables from the shipped schema file,
 * runs one-off SQL statements, and writes temporary properties files that point the library at the
 * same database. Tests call loadSchema before inserting their rows, as KtelTrackingServerTest
 * does. connect opens the library's shared communicator only when getCommunicator cannot supply
 * one.
 */
package gr.cyralix.ktel;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * The test database that .ci/run creates (MariaDB, database ktel, user ktel): loads the shipped
 * schema afresh and writes a properties file for InitialServices.
 */
public class KtelDatabase {

	public static final String URL = "jdbc:mysql://127.0.0.1/ktel?useUnicode=true&characterEncoding=UTF-8";

	public static void loadSchema() throws Exception {
		String schema = new String(Files.readAllBytes(Paths.get("src/main/resources/ktel_schema.sql")), StandardCharsets.UTF_8);
		try (Connection c = DriverManager.getConnection(URL, "ktel", "ktelpass"); Statement s = c.createStatement()) {
			// Splitting on the CREATE TABLE prefix leaves each later piece starting with a table
			// name. The first piece is the text before the first table and is skipped when it
			// starts with a comment. Dropping each table first makes the later CREATE TABLE IF NOT
			// EXISTS build it empty and with the current columns.
			for (String table : schema.split("CREATE TABLE IF NOT EXISTS ")) {
				// The name runs up to the first space, so a piece starting "vehicle (" drops table
				// vehicle.
				if (!table.startsWith("--")) s.execute("DROP TABLE IF EXISTS " + table.substring(0, table.indexOf(' ')));
			}
			// Comment lines are blanked before splitting on semicolons, so a semicolon inside a
			// comment cannot cut a statement. Pieces that are only whitespace, such as the one
			// after the last semicolon, are skipped.
			for (String statement : schema.replaceAll("(?m)^--.*$", "").split(";")) {
				if (statement.trim().length() > 0) s.execute(statement);
			}
		}
	}

	/** Opens the library's database as InitialServices does, once per test run. */
	public static void connect() throws Exception {
		// Any SQLException here is taken to mean that no communicator is open yet. The database is
		// then opened through InitialServices, with a properties file that holds only the
		// connection settings.
		try {
			net.norbedor.mydbtools.communicator.MyDataSourceCommunicatorSingleton.getCommunicator();
		} catch (java.sql.SQLException notYet) {
			gr.cyralix.ktel.common.util.MyLogger logger = new gr.cyralix.ktel.common.util.MyLogger();
			new gr.cyralix.ktel.common.util.InitialServices().initializeDb(new gr.cyralix.ktel.common.util.MyProperties(logger, properties("").getPath()), logger);
		}
	}

	public static void execute(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "ktel", "ktelpass"); Statement s = c.createStatement()) {
			s.execute(sql);
		}
	}

	/**
	 * Each call makes a new temp file holding the fixed connection settings followed by extra,
	 * which callers pass as newline-separated key=value lines.
	 */
	public static File properties(String extra) throws Exception {
		File f = File.createTempFile("ktel", ".properties");
		try (FileWriter w = new FileWriter(f)) {
			w.write("db.hostname=127.0.0.1\ndb.name=ktel\ndb.username=ktel\ndb.password=ktelpass\n" + extra);
		}
		return f;
	}
}
