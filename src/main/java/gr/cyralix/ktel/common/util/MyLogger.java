/*
 * Writes log lines to a PrintStream, defaulting to System.out; each line is tagged with time,
 * level and the caller's file and line. Each instance starts a daemon timer that logs a heartbeat
 * after long silence. The most recently constructed instance is the one getDefaultLogger returns.
 * Throwables print through a wrapping stream that drops frames from the listed packages. debug2,
 * debug3, debug5 to debug7 and both debugSilent methods discard their arguments.
 */
package gr.cyralix.ktel.common.util;

import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MyLogger implements MyLoggerInterface {
	private static final long I_AM_ALIVE_PERIOD = 30l * 60l * 1000l;

	/**
	 * Both formats are static and shared by every instance; they differ only in the time zone set
	 * below.
	 */
	private static DateFormat dateFormatInMyTimeZone = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", InitialServices.usLocale); //$NON-NLS-1$
	private static DateFormat dateFormatInUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", InitialServices.usLocale); //$NON-NLS-1$
	static {
		dateFormatInMyTimeZone.setTimeZone(InitialServices.greekTimeZone);
		dateFormatInUTC.setTimeZone(InitialServices.utcTimeZone);
	}

	public static enum LogType {
		DEBUG, INFO, WARNING, ERROR
	}

	/**
	 * Every constructor sets this, so the latest logger replaces the default.
	 */
	private static volatile MyLogger singleton = null;

	public static MyLogger getDefaultLogger() {
		if (singleton == null) {
			singleton = new MyLogger();
		}
		return singleton;
	}

	private PrintStream out;
	private PrintStream filteredOut;
	private DateFormat dateFormat;

	protected volatile long lastLog;

	private long lastTime = System.currentTimeMillis();

	public MyLogger() {
		this(false, null);
	}

	public MyLogger(PrintStream out) {
		this(false, out);
	}

	public MyLogger(boolean useUtcTimeZone, PrintStream out) {
		if (useUtcTimeZone) {
			this.dateFormat = dateFormatInUTC;
		} else {
			this.dateFormat = dateFormatInMyTimeZone;
		}
		if (out == null) {
			this.out = System.out;
		} else {
			this.out = out;
		}
		setupOutput();
		setupIamAliveLog();
		// The warning goes out through the new logger, whose streams are already set up.
		if (singleton != null) {
			warning("More than one loggers are constructed", null, true); //$NON-NLS-1$
		}
		singleton = this;
	}

	private void setupOutput() {
		// Only println(String) and println(Object) are overridden. Lines passed to them that start
		// with the listed package frames are dropped.
		filteredOut = new PrintStream(out) {

			@Override
			public void println(Object x) {
				println(String.valueOf(x));
			}

			@Override
			public void println(String x) {
				String t = x.trim();
				if (t.startsWith("at java.") || //$NON-NLS-1$
				        t.startsWith("at javax.") || //$NON-NLS-1$
				        t.startsWith("at com.mysql.") || //$NON-NLS-1$
				        t.startsWith("at org.apache.") || //$NON-NLS-1$
				        t.startsWith("at jcifs.")) { //$NON-NLS-1$
					return;
				}
				super.println(x);
			}
		};
	}

	private void setupIamAliveLog() {
		this.lastLog = System.currentTimeMillis();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				// The timer checks once a minute; because debug updates lastLog, heartbeats repeat
				// about every 30 minutes while nothing else is logged.
				if (System.currentTimeMillis() > lastLog + I_AM_ALIVE_PERIOD) {
					debug("I am alive"); //$NON-NLS-1$
				}
			}
		};
		Timer timer = new Timer(true);
		timer.schedule(task, 60000, 60000);
	}

	@Override
	public void error(String message, Throwable throwable) {
		log(getCallerStackTraceElement(), LogType.ERROR, message, "", throwable); //$NON-NLS-1$
	}

	public void error(String message, Throwable throwable, boolean showStackTrace) {
		// Starting at index 3 skips getStackTrace, this method and its direct caller, whose
		// position is already printed as the source.
		log(getCallerStackTraceElement(), LogType.ERROR, message, showStackTrace ? formatStackTraceElements(Thread.currentThread().getStackTrace(), 3) : "", throwable); //$NON-NLS-1$
	}

	@Override
	public void warning(String message) {
		log(getCallerStackTraceElement(), LogType.WARNING, message, "", null); //$NON-NLS-1$
	}

	@Override
	public void warning(String message, Throwable throwable) {
		log(getCallerStackTraceElement(), LogType.WARNING, message, "", throwable); //$NON-NLS-1$
	}

	public void warning(String message, Throwable throwable, boolean showStackTrace) {
		log(getCallerStackTraceElement(), LogType.WARNING, message, showStackTrace ? formatStackTraceElements(Thread.currentThread().getStackTrace(), 3) : "", throwable); //$NON-NLS-1$
	}

	@Override
	public void info(String message) {
		log(getCallerStackTraceElement(), LogType.INFO, message, "", null); //$NON-NLS-1$
	}

	@Override
	public void info(String message, Throwable throwable) {
		log(getCallerStackTraceElement(), LogType.INFO, message, "", throwable); //$NON-NLS-1$
	}

	public void info(String message, Throwable throwable, boolean showStackTrace) {
		log(getCallerStackTraceElement(), LogType.INFO, message, showStackTrace ? formatStackTraceElements(Thread.currentThread().getStackTrace(), 3) : "", throwable); //$NON-NLS-1$
	}

	@Override
	public void debug(String message) {
		debug(message, null, false, 1);
	}

	@Override
	public void debug(String message, Throwable throwable) {
		debug(message, throwable, false, 1);
	}

	public void debug(String message, Throwable throwable, boolean showStackTrace) {
		debug(message, throwable, showStackTrace, 1);
	}

	public void debug(String message, Throwable throwable, boolean showStackTrace, int aditionalStackDepthToIgnore) {
		// aditionalStackDepthToIgnore counts the overload hops before this method: debug(String)
		// passes 1, so the source is read at index 4, the code that called debug(String).
		log(getCallerStackTraceElement(aditionalStackDepthToIgnore), LogType.DEBUG, message, showStackTrace ? formatStackTraceElements(Thread.currentThread().getStackTrace(), aditionalStackDepthToIgnore + 3) : "", throwable); //$NON-NLS-1$
	}

	@Override
	public void debugSilent(String message) {
	}

	@Override
	public void debugSilent(String message, Throwable throwable) {
	}

	public void debug2(String message, Throwable throwable, boolean showStackTrace) {
	}

	public void debug3(String message, Throwable throwable, boolean showStackTrace) {
	}

	public void debug4(String message, Throwable throwable, boolean showStackTrace) {
		debug(message, throwable, showStackTrace, 1);
	}

	public void debug4(String message) {
		debug(message, null, false, 1);
	}

	public void debug5(String message, Throwable throwable, boolean showStackTrace) {
	}

	public void debug6(String message, Throwable throwable, boolean showStackTrace) {
	}

	public void debug7(String message, Throwable throwable, boolean showStackTrace) {
	}

	public void timeMark(String message) {
		long now = System.currentTimeMillis();
		// The interval runs from the previous timeMark call, or from construction for the first
		// one.
		log(getCallerStackTraceElement(), LogType.DEBUG, "TIME MARK: " + message + " (time from last mark: " + (now - lastTime) + " ms)", "", null); //$NON-NLS-1$
		lastTime = now;
	}

	private static StackTraceElement getCallerStackTraceElement() {
		return getCallerStackTraceElement(1);
	}

	private static StackTraceElement getCallerStackTraceElement(int aditionalStackDepthToIgnore) {
		StackTraceElement element = null;
		try {
			// With depth 1 the index is 4: frames 0 to 3 are getStackTrace, this method, the
			// no-argument overload and the logging method, so frame 4 is the code that logged. A
			// shorter stack leaves null, which prints as "?".
			element = Thread.currentThread().getStackTrace()[3 + aditionalStackDepthToIgnore];
		} catch (Exception e) {
			// Do nothing.
		}
		return element;
	}

	private static String formatStackTraceElements(StackTraceElement[] stackTraceElements, int startElement) {
		StringBuffer b = new StringBuffer();
		for (int i = startElement; i < stackTraceElements.length; i++) {
			b.append(formatStackTraceElement(stackTraceElements[i]) + " "); //$NON-NLS-1$
		}
		return b.toString();
	}

	private void log(StackTraceElement source, LogType type, String message, String trace, Throwable throwable) {
		// The heartbeat timer measures silence from this time.
		this.lastLog = System.currentTimeMillis();
		String time;
		// SimpleDateFormat holds mutable state, and these instances are shared across loggers and
		// threads.
		synchronized (dateFormat) {
			time = dateFormat.format(new Date());
		}
		out.println(time + " " + type + //$NON-NLS-1$
		        " " + formatStackTraceElement(source) + ": " + message + " " + trace); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (throwable != null) {
			throwable.printStackTrace(filteredOut);
			filteredOut.flush();
		}
		out.flush();
	}

	private static String formatStackTraceElement(StackTraceElement element) {
		return element == null ? "?" : //$NON-NLS-1$
		        "(" + element.getFileName() + ":" + element.getLineNumber() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

}
