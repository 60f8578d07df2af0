/*
 * Puts a time limit on one handler. It waits up to timeout ms on its own monitor and is woken
 * early by threadFinished. If the handler has not finished by then, it closes the handler's socket
 * to unblock it, pauses 2 s, and logs whether the handler thread is still alive.
 */
package net.norbedor.myserialization.communicator.response;

import gr.cyralix.ktel.common.util.MyLoggerInterface;

/**
 * This thread watches another thread and forces to close any connections after
 * a specific timeout.
 */
public class ResponseCommunicatorHandlerWatcher extends Thread {

    private MyLoggerInterface logger;
    private ResponseCommunicatorHandler threadToWatch;
    private long timeout;
    /**
     * The flag is volatile because it is read again outside the lock after the wait.
     */
    private volatile boolean threadToWatchFinished;

    public ResponseCommunicatorHandlerWatcher(MyLoggerInterface logger, ResponseCommunicatorHandler toWatch, long timeout) {
        super("ThreadWatcher(" + toWatch.getName() + "," + timeout + ")");

        this.logger = logger;
        this.threadToWatch = toWatch;
        this.timeout = timeout;
        this.threadToWatchFinished = false;
    }

    public void run() {
        long startTime = System.currentTimeMillis();
        synchronized (this) {
            // The flag is checked under the lock before waiting, so a threadFinished that already
            // ran makes the wait be skipped. A timeout of 0 makes wait block until notified.
            if (!threadToWatchFinished) {
                try {
                    wait(timeout);
                } catch (InterruptedException e) {
                }
            }
        }

        long time = System.currentTimeMillis() - startTime;
        if (threadToWatchFinished) {
            logger.debugSilent("Thread '" + threadToWatch.getName() + "' finished in " + time + " ms");
        } else {
            // The time reported includes the full wait, for example about 3600000 ms with the
            // default watcher timeout.
            threadToWatch.closeConnection();

            //Wait a while until thread realises socket closed and exit
            try {
                // The 2 s pause gives the handler time to see the closed socket, so the isAlive
                // value in the log is meaningful.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }

            logger.error("Thread '" + threadToWatch.getName() + "' FORCED TO CLOSE CONNECTION after " + time + " ms. Thread status: alive:" + threadToWatch.isAlive(), null);
        }
    }

    //Call when threads finishes to notify this watcher
    public void threadFinished() {
        // Setting the flag and calling notifyAll under the same lock as the check in run ensures a
        // wait already in progress wakes up.
        synchronized (this) {
            threadToWatchFinished = true;
            notifyAll();
        }
    }
}
