/*
 * Callback that MyAndroidLogger calls after each logged entry, with its time, level, message and
 * throwable.
 */
package gr.cyralix.ktel.common.android;

import java.util.Date;

public interface MyAndroidLoggerListener {

	public void log(Date when, MyAndroidLogger.LogType type, String message, Throwable throwable);
	
}
