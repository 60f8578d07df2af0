/*
 * Runs a task under a time limit by starting it on a RunnableWatcher and waiting on a private
 * monitor. The watcher wakes the wait when the task finishes; if the thread is still alive when
 * the wait ends, it is interrupted.
 */
package gr.cyralix.ktel.common.timeout;

public class Timeout {

	private Object lock = new Object();
	
	protected Runnable runnable;

	private long timeout;

	public Timeout(Runnable runnable, long timeout) {
		this.runnable = runnable;
		this.timeout = timeout;
	}

	public void start() {
		
		RunnableWatcher runnableWatcher = new RunnableWatcher(runnable, this);

		// Starting the thread while holding the lock means its finish notification cannot run
		// until wait() releases the monitor, so an early finish cannot be missed.
		synchronized (lock) {
            runnableWatcher.executeRunnable();
			
			try {
				lock.wait(timeout);
			} catch (InterruptedException interuptedException) {
			}

			if (runnableWatcher.isAlive()) {
				System.out.println("Interrupting runnable...");
				runnableWatcher.interrupt();
				System.out.println("Done.");
			}
		}
	}
	
	public void runnableFinishedNotification() {
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	public static void main(String[] args) {
	}
}
