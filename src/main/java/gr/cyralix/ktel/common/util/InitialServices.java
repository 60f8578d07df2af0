/*
 * Sets up shared application services: a JVM-wide default time zone, a pooled MySQL connection
 * published through a communicator singleton, and a database log of application starts. start must
 * run before addApplicationLog, because the log insert goes through the singleton that setupDb
 * initializes.
 */
package gr.cyralix.ktel.common.util;

import java.awt.HeadlessException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;

import javax.sql.DataSource;

import net.norbedor.mydbtools.communicator.MyDataSourceCommunicator;
import net.norbedor.mydbtools.communicator.MyDataSourceCommunicatorSingleton;
import net.norbedor.mydbtools.pooling.MyPoolingDataSource;

public class InitialServices {
	public static TimeZone greekTimeZone = TimeZone.getTimeZone("Europe/Athens");
	public static TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
	public static Locale greekLocale = new Locale("el", "GR");
	public static Locale usLocale = Locale.US;

	/**
	 * Holds the JVM default captured before the static block replaces it, so initializeTimezone
	 * can report the system's own zone.
	 */
	private static TimeZone oldTimeZone;
	
	static {
		// Runs once when the class loads and changes the default for the whole JVM. A failure is
		// printed rather than thrown, so class loading still succeeds.
		try {
			oldTimeZone = TimeZone.getDefault();
			
			TimeZone.setDefault(greekTimeZone);
		} catch (Throwable e) {
			System.err.println("Error setting default timezone");
			e.printStackTrace();
		}
	
	}
	
	public static Calendar getGreekCalendarInstance() {
		return Calendar.getInstance(greekTimeZone, greekLocale);
	}

	/**
	 * Time zone logging runs first, then database setup. A database failure reaches the caller as
	 * SQLException.
	 */
	public void start(MyProperties properties, MyLogger logger) throws SQLException {
		initializeTimezone(logger);
		initializeDb(properties, logger);
	}
	
	public void initializeTimezone(MyLogger logger) throws SQLException {			
		logger.info("Timezone: " + formatTimeZone(TimeZone.getDefault()), null, false);

		// Only warns when the system zone differed from Europe/Athens before the override.
		if(!TimeZone.getDefault().equals(oldTimeZone)) {
			logger.warning("System default timezone is: " + formatTimeZone(oldTimeZone) + ".", null, false);
		}
	}
	
	/**
	 * Uses host "localhost" and database "ktel" unless configured. Only when both username and
	 * password are configured does it connect without asking; otherwise the user is prompted, with
	 * any configured username filled in.
	 */
	public void initializeDb(MyProperties properties, MyLogger logger) throws SQLException {			
		try {
			String hostName = properties.getProperty("db.hostname", "localhost");
			String dbName = properties.getProperty("db.name", "ktel");
			String userName = properties.getProperty("db.username", (String) null);
			String password = properties.getProperty("db.password", (String) null);

			if (userName != null && password != null) {
				setupDb(hostName, dbName, userName, password, logger);
			} else {
				setupDbWithUserLogin(hostName, dbName, userName, password, logger);
			}
		} catch (SQLException e) {
			// Wraps the failure under a generic message, keeping the original as its cause.
			throw new SQLException("Error setting up database connection.", e);
		}
	}

	/**
	 * Cancelling the dialog or having no display both end as SQLException, and the dialog is
	 * always disposed. A failed connection is also shown to the user before being rethrown.
	 */
	private void setupDbWithUserLogin(String hostName, String dbName, String defaultUserName, String defaultPassword, MyLogger logger) throws SQLException {
		PasswordDialog d = null;
		try {
			try {
				d = new PasswordDialog(null);
				if (defaultUserName != null) {
					d.setName(defaultUserName);
				}
				boolean success = d.showDialog();
				if (!success) {
					throw new SQLException("User did not provide username/password for login.");
				}
				defaultUserName = d.getName();
				defaultPassword = d.getPass();
			} catch (HeadlessException e) {
				throw new SQLException("Can not request username/password from user.", e);
			}
		} finally {
			if (d != null) {
				d.dispose();
			}
		}

		try {
			setupDb(hostName, dbName, defaultUserName, defaultPassword, logger);
		} catch (SQLException e) {
			MyLogger.getDefaultLogger().error("Error communicating with db", e, false);
			KtelSwingUtil.showErrorDialog(null, "Δεν είναι δυνατή η σύνδεση. Δοκιμάστε ξανά.");
			throw e;
		}
	}

	/**
	 * The ID is followed by the short name for the zone's current daylight state, e.g.
	 * "Europe/Athens (EEST)" in summer.
	 */
	private String formatTimeZone(TimeZone tz) {
		return tz.getID() + " (" + tz.getDisplayName(tz.inDaylightTime(new Date()), TimeZone.SHORT) + ")";
	}
	
	private void setupDb(String hostName, String dbName, String userName, String password, MyLogger logger) throws SQLException {
		String uri = "jdbc:mysql://" + hostName + "/" + dbName + "?useUnicode=true&characterEncoding=UTF-8&jdbcCompliantTruncation=false";
		
		final DataSource ds = new MyPoolingDataSource("com.mysql.jdbc.Driver", uri,	userName, password,	"SELECT 1", 2, 4);
				
		// The callback handed to the singleton closes this pool.
		MyDataSourceCommunicatorSingleton.initialize(ds, new Runnable() {
			@Override
			public void run() {
				if (ds != null) {
					try {
						((MyPoolingDataSource)ds).close();
					} catch (Exception e) {
					}
				}
			}
		});
		
		// Runs a trivial query at once, so bad host or credentials surface here as SQLException
		// instead of at first real use.
		MyDataSourceCommunicatorSingleton.getCommunicator().select("SELECT 1");
		
		logger.info("Database connection: '" + uri + "' established successfully.", null, false);
	}
	
	/**
	 * Errors are logged rather than thrown, so a failed log insert never stops the caller.
	 */
	protected void addApplicationLog(String applicationName, int version, int personnelId) {
		try {
			MyDataSourceCommunicator dsCommunicator = MyDataSourceCommunicatorSingleton.getCommunicator();

			// USER() and NOW() are evaluated by the database server, so the row records the
			// connected account and server time.
			dsCommunicator.insert("INSERT INTO `application_log` (`applicationName`,`applicationVersion`,`dbUser`,`personnelId`,`workstationDescription`,`time`) VALUES (?, ?,USER(),?,?,NOW());",
					false,
					applicationName,
					version,
					personnelId,
					getWorkstationDescription());
		} catch (SQLException e) {
			MyLogger.getDefaultLogger().error("Error updating application log in db", e);
		}
	}

	/**
	 * Builds a space-separated string: the host name, then for each non-loopback interface with a
	 * hardware address, that address in upper-case hex followed by its IP addresses. Each section
	 * catches and logs its own errors, so a failure in one still leaves the other's output.
	 */
	private static String getWorkstationDescription() {
		StringBuffer workstationDescription = new StringBuffer();
		
		/* Get the local host name */
		try {
			InetAddress localHost = InetAddress.getLocalHost();
			if (localHost == null) {
				MyLogger.getDefaultLogger().warning("InetAddress.getLocalHost() returned null");
			} else {
				String hostName = localHost.getHostName();
				if (hostName != null) {
					workstationDescription.append(hostName+" ");
				}
			}
		} catch (Exception e) {
			MyLogger.getDefaultLogger().warning("Error getting local host address",e , false);
		}
		
		/* Get all available IP addresses associated with local host */
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

			while (interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();

				byte[] hardwareAddress = ni.getHardwareAddress();

				// Append hardware and IP addresses of non-loopback interfaces.
				if (!ni.isLoopback() && hardwareAddress != null) {
					workstationDescription.append(KtelJseUtil.dataToHexString(hardwareAddress).toUpperCase() + " ");

					Enumeration<InetAddress> addresses = ni.getInetAddresses();
					while (addresses.hasMoreElements()) {
						InetAddress address = (InetAddress) addresses.nextElement();
						String hostAddress = address.getHostAddress();
						if (hostAddress != null) {
							workstationDescription.append(hostAddress+" ");
						}
					}
				}
			}
		} catch (Exception e) {
			MyLogger.getDefaultLogger().warning("Error getting network interfaces",e , false);
		}

		// trim removes the trailing separator space, and the result is an empty string if nothing
		// could be read.
		return workstationDescription.toString().trim();
	}
}
