package gr.cyralix.ktel.common.util.timeout;

/**
 * Work run by TimeoutInterruptThread; execute() must return promptly once interrupt() is called
 * from another thread.
 */
public abstract class InterruptableExecutable {

    /**
     * The operation to be executed. It must be implemented by the user in a
     * properly interruptable manner
     */
    public abstract Object execute();
    
    /**
     * Must interrupt the thread executing the execute() method
     */
    public abstract void interrupt();
    
}
