/*
 * Runs a task on its own non-daemon thread and, once the task returns normally, reports back to
 * the owning Timeout.
 */
package gr.cyralix.ktel.common.timeout;

public class RunnableWatcher extends Thread {

	private Runnable runnable;
	private Timeout listener;
	
	public RunnableWatcher(Runnable runnable, Timeout listener) {
		super("RunnableWatcher");
		setDaemon(false);
		this.runnable = runnable;
		this.listener = listener;
	}

    public void executeRunnable() {
        start();
    }
    
	public void stopRunnable() {
		interrupt();
	}

	/**
	 * The notification is skipped if the task throws, because the exception ends this thread
	 * before reaching it.
	 */
	public void run() {
		runnable.run();
		listener.runnableFinishedNotification();
	}
}
