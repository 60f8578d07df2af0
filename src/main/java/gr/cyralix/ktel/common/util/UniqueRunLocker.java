package gr.cyralix.ktel.common.util;

import java.awt.Component;
import java.net.ServerSocket;
import java.util.List;
import java.util.Vector;

/**
 * User of the class can prevent running two or more instances of the same
 * application by having only one instance listening on a specific port.
 */
public class UniqueRunLocker {

	/**
	 * List holding all socket locks to be referenced by the application to
	 * prevent garbage collection from destroying them.
	 */
	private static List<ServerSocket> lockServerSockets = new Vector<ServerSocket>();

	/**
	 * Default constructor.
	 */
	private UniqueRunLocker() { }

	/**
	 * This call will cause an error message if application is already running
	 * by locking a {@link ServerSocket} on the specified port value.
	 * 
	 * @param port
	 *            the port to use for uniquely locking current instance. If this
	 *            port is in use then same application is already running.
	 * @param parentComponent
	 * 			  the {@link Component} to associate the dialog with (can be null)
	 */
	public static void uniqueRunLock(int port, Component parentComponent) {
		// Any bind failure counts as "already running", including a port held by an unrelated
		// program.
		boolean isUniqueRun = lock(port);

		// If application is already running show error and exit.
		if (!isUniqueRun) {
			MyLogger.getDefaultLogger().error("Applications is already running. Exiting.", null);
			KtelSwingUtil.showInfoDialog(parentComponent, "Η εφαρμογή αυτή εκτελείται ήδη σε αυτόν τον υπολογιστή.");

			// Exits with status 0 even though this run is refused.
			System.exit(0);
		}
	}

	/**
	 * Check if current application is already running by listening to port
	 * <code>port</code>.
	 * 
	 * @param port
	 *            the port to use for uniquely locking current instance. If this
	 *            port is in use then same application is already running.
	 * @return true if application is not already running.
	 */
	private static boolean lock(int port) {
		boolean retVal = false;

		// The socket is never accepted on or closed. Holding the bind keeps the port until the
		// process ends.
		try {
			// Socket to listen on for specified port.
			ServerSocket oneInstanceSocket = new ServerSocket(port);
			// Put to list so occasional run garbage collection will not release
			// ServerSocket.
			lockServerSockets.add(oneInstanceSocket);

			retVal = true;
		} catch (Exception loginEx) {
			// If no port available to bind to then application is already
			// running. Do not do anything.
			retVal = false;
		}

		return retVal;
	}

	public static void main(String[] args) throws InterruptedException {
		int usePort = 46436;

		UniqueRunLocker.uniqueRunLock(usePort, null);

		// Holds the lock for 5 seconds, so a second start within that time shows the dialog and
		// exits.
		Thread.sleep(5000);
	}
} // End of class.
