package gr.cyralix.ktel.common.util.timeout;

/**
 * An extension of Thread that can be used to execute a task await for it to finish and get the result
 * with a timeout. 
 * 
 * The task to be executed must be implemented by the user in a properly interruptable manner, this Thread
 * cannot terminate the user's task!
 * 
 */
public class TimeoutInterruptThread extends Thread {

    private long timeout;
    private InterruptableExecutable executable;
    /**
     * Volatile because the worker thread writes these and the caller of executeAndGetResult reads
     * them.
     */
    private volatile boolean finished;
    private volatile Object result;
    
    private Object lock;
    
    public TimeoutInterruptThread(long timeout, InterruptableExecutable timeoutRunnable) {
        super("TimeoutThread("+timeout+")");
        this.timeout = timeout;
        this.executable = timeoutRunnable;
        this.finished = false;
        this.result = null;
        
        this.lock = new Object();
        
    }
    
    public void run() {
        // The result is stored before finished is set under the lock, so a caller that sees
        // finished also sees the result.
        this.result = executable.execute();
        
        synchronized (lock) {
            this.finished = true;
            lock.notifyAll();
        }
    }
    
    /**
     * Starts this thread, so an instance can be used only once. Returns null on timeout, and also
     * when execute() itself returns null.
     */
    public Object executeAndGetResult() {
        
        this.start();
        
        synchronized (lock) {
            try {
                // A timeout of 0 waits with no limit, as Object.wait does.
                if (!finished) lock.wait(timeout);
            } catch (InterruptedException e) {}
        }
        
        Object result;
        
        if (!finished) {
            // The task is only asked to stop. It is not joined, so it may still be running after
            // this returns.
            executable.interrupt();
            result = null;
        } else {
            result = this.result;
        }
        
        return result;
        
    }
    
    
}
