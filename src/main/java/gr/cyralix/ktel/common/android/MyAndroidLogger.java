/*
 * Logs timestamped messages to a print stream and Android's Log, and passes each entry to
 * registered listeners. A static block first makes a log directory on external storage and deletes
 * the oldest files so that 200 remain. It then opens a new file named by the current time and
 * creates the default instance. That instance's stream sends each byte both to the file and to a
 * shared buffer holding only the latest 4096 characters. Instances built without a stream write to
 * System.out.
 */
package gr.cyralix.ktel.common.android;

import android.os.Environment;
import android.util.Log;

import gr.cyralix.ktel.common.util.MyLoggerInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class MyAndroidLogger implements MyLoggerInterface {

	private static final int MAX_LOG_SIZE = 4096;
	
	/**
	 * Shared by all instances, and filled only through the default instance's stream.
	 */
	protected static volatile StringBuffer buffer = new StringBuffer();
	protected static FileOutputStream fileOut;
	private static volatile MyAndroidLogger singleton;

	static {
		try {
			File directoryToStoreFile = new File(Environment.getExternalStorageDirectory()+"/log/");
			directoryToStoreFile.mkdirs();
			File[] files = directoryToStoreFile.listFiles();
			// keep only the 200 most recently modified log files
			if (files != null && files.length > 200) {
				// Sorts oldest first by modification time. The sign is derived from the long
				// difference, because casting it to int could overflow. With 205 files, indexes 0
				// to 4 are deleted, and directories in that range are kept.
				Arrays.sort(files, new Comparator<File>() {
					public int compare(File lhs, File rhs) {
						long d = lhs.lastModified() - rhs.lastModified();
						return d < 0 ? -1 : d > 0 ? 1 : 0;
					}					
				});
				for (int i=0; i<files.length - 200; i++) {
					File f = files[i];
					if (f.isFile()) {
						f.delete();
					}
				}
			}
			
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd-HHmmss");
			String logFileName = f.format(new Date()) + ".log";			
			File file = new File(directoryToStoreFile, logFileName);
			fileOut = new FileOutputStream(file);
		} catch (Throwable t1) {
			// A null stream turns off file output, and the in-memory buffer still works.
			fileOut = null;
			t1.printStackTrace();
		}
		OutputStream out = new OutputStream() {

			private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
			private int expected;

			@Override
			public void write(int oneByte) throws IOException {
				// the in-memory buffer holds only the last MAX_LOG_SIZE characters
				int b = oneByte & 0xFF;
				if (pending.size() == 0) {
					// Counts the bytes of one UTF-8 character from its lead byte: 1 below 0x80, 4
					// from 0xF0, 3 from 0xE0, and 2 otherwise.
					expected = b < 0x80 ? 1 : b >= 0xF0 ? 4 : b >= 0xE0 ? 3 : 2;
				}
				pending.write(b);
				if (pending.size() >= expected) {
					// Decodes only a complete character, so a two-byte Greek letter is never split
					// into two broken characters.
					buffer.append(pending.toString("UTF-8"));
					pending.reset();
				}
				if (buffer.length() > MAX_LOG_SIZE) {
					// Drops the oldest characters. At length 4097, one character is removed.
					buffer.delete(0, buffer.length() - MAX_LOG_SIZE);
				}
				// Writes the raw byte even while a character is incomplete. Any file error is
				// swallowed, so logging never fails because of the file.
				try {
					if (fileOut != null) {
						fileOut.write(oneByte);						
					}
				} catch (Throwable t) {}
			}

			@Override
			public void flush() throws IOException {
				super.flush();
				if (fileOut != null) {
					fileOut.flush();
				}
			}			
			
		};
		
		PrintStream ps;
		try {
			// Autoflush is on, so each println reaches the file and the buffer immediately.
			ps = new PrintStream(out, true, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			ps = new PrintStream(out, true);
		}
		
		singleton = new MyAndroidLogger(ps);		
	}
	
	/**
	 * Shared by every instance, which is why log synchronizes on it.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
	
	public enum LogType { 
		DEBUG, INFO, WARNING, ERROR;
	}
	
	private PrintStream out;
	private PrintStream filteredOut;
	private List<MyAndroidLoggerListener> listeners;
	
	/**
	 * Starts at construction, so the first time mark measures from creation.
	 */
	private long lastTime;
	
	public static MyAndroidLogger getDefaultLogger() {
		return singleton;
	}
	
	public static StringBuffer getDefaultLoggerBuffer() {
		return buffer;
	}
	
	public MyAndroidLogger() {
		this(null);
	}
		
	public MyAndroidLogger(PrintStream out) {
		lastTime = System.currentTimeMillis();
		if (out == null) {
			this.out = System.out;
		} else {
			this.out = out;
		}		
		// Must run after out is set, because filteredOut wraps it.
		setupOutput();
		listeners = new Vector<MyAndroidLoggerListener>();
	}
	
	private void setupOutput() {
		// stack trace lines of platform and library classes are left out
		filteredOut = new PrintStream(out) {
			@Override
			public void println(Object x) {
				// Routes object lines through the String version so that they are filtered too.
				println(String.valueOf(x));
			}

			@Override
			public void println(String x) {
				// Trimmed before matching, because stack frame lines start with a tab.
				String t = x.trim();
				if (!(
					t.startsWith("at java.") ||
					t.startsWith("at javax.") ||
					t.startsWith("at dalvik.") ||
					t.startsWith("at android.") ||
					t.startsWith("at com.android.") ||
					t.startsWith("at com.mysql.") ||
					t.startsWith("at org.apache.")					
				)) {
					super.println(x);
				}
			}
		};
		
	}
	
	public void addListener(MyAndroidLoggerListener listener) {
		listeners.add(listener);
	}
	
	public void error(String message, Throwable throwable) {
		log(LogType.ERROR, message, throwable);
	}
	
	public void warning(String message) {
		warning(message, null);
	}
	
	public void warning(String message, Throwable throwable) {
		log(LogType.WARNING, message, throwable);
	}
	
	public void info(String message) {
		info(message, null);
	}
	
	public void info(String message, Throwable throwable) {
		log(LogType.INFO, message, throwable);
	}
	
	public void debug(String message) {
		debug(message, null);
	}
	
	public void debug(String message, Throwable throwable) {
		log(LogType.DEBUG, message, throwable);
	}
	
	public void debugSilent(String message) {
	}
	
	public void debugSilent(String message, Throwable throwable) {
		log(LogType.DEBUG, message, throwable);
	}
	
	public void timeMark(String message) {
		long now = System.currentTimeMillis();
		// Reports the milliseconds since the previous mark on this instance, then resets the start
		// point.
		log(LogType.DEBUG, "TIME MARK: " + message + " (time from last mark: " + (now - lastTime) + " ms)", null);
		lastTime = now;
	}
	
	private void log(LogType type, String message, Throwable throwable) {
		Date date = new Date();
		String time;
		synchronized (dateFormat) {
			time = dateFormat.format(date);
		}
		// The stack trace goes through filteredOut, which writes to this same out, so the trace
		// follows the message line.
		out.println(time + " " + type + ": " + message);
		if (throwable != null) {
			throwable.printStackTrace(filteredOut);
			filteredOut.flush();
		} 
		out.flush();
		// Entries are sent to Android's Log with an empty tag.
		String tag = "";
		switch(type) {
		case DEBUG:
			if (throwable == null) {
				Log.d(tag, message);
			} else {
				Log.d(tag, message, throwable);
			}
			break;
		case INFO:
			if (throwable == null) {
				Log.i(tag, message);
			} else {
				Log.i(tag, message, throwable);
			}
			break;
		case WARNING:
			if (throwable == null) {
				Log.w(tag, message);
			} else {
				Log.w(tag, message, throwable);
			}
			break;
		case ERROR:
			if (throwable == null) {
				Log.e(tag, message);
			} else {
				Log.e(tag, message, throwable);
			}
			break;
			// All four LogType values have their own case, so this branch is not reached.
			default:
				if (throwable == null) {
					Log.v(tag, message);
				} else {
					Log.v(tag, message, throwable);
				}				
		}
		if (listeners != null) {
			// Iterates over a copy, so listeners added during a callback do not affect the loop. A
			// listener that throws does not stop the others.
			for (MyAndroidLoggerListener listener : listeners.toArray(new MyAndroidLoggerListener[0])) {
				try { 
					listener.log(date, type, message, throwable);
				} catch (Throwable t) { 
					t.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Chains every cause, for example "java.io.IOException(x) caused by
	 * java.lang.NullPointerException(null)". A null argument returns the text "null".
	 */
	public static String formatThrowable(Throwable t) {
		if (t != null) {
			StringBuffer b = new StringBuffer();
			Throwable cause = t;
			for(;;) {
				b.append(cause.getClass().getName() +"("+ cause.getMessage() + ")");
				cause = cause.getCause();
				if (cause != null) {
					b.append(" caused by ");
				} else {
					break;
				}
			}
			return b.toString();
		} else {
			return "null";
		}
	}
	
}
