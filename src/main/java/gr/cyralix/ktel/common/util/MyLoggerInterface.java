/*
 * Declares message-only and Throwable-taking logging calls per level; MyLogger implements
 * debugSilent as doing nothing.
 */
package gr.cyralix.ktel.common.util;

public interface MyLoggerInterface {
	public void error(String message, Throwable throwable);

	public void warning(String message);

	public void warning(String message, Throwable throwable);

	public void info(String message);

	public void info(String message, Throwable throwable);

	public void debug(String message);

	public void debug(String message, Throwable throwable);

	public void debugSilent(String message);

	public void debugSilent(String message, Throwable throwable);
}
