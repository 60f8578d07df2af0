package gr.cyralix.ktel.common.dataobjects.duty.task;

import java.util.Comparator;

/**
 * Orders tasks by description, ignoring case, then by TaskTimeComparator for equal descriptions.
 * Descriptions must be non-null.
 */
public class TaskDescriptionComparator implements Comparator<Task> {
    
    private static volatile TaskDescriptionComparator singleton = null;
    
    private TaskDescriptionComparator() {
        // empty constructor required for singleton
    }
    
    /**
     * Built on the first call and then reused.
     */
    public static Comparator<? super Task> getComparator() {
        if (singleton == null) {
            singleton = new TaskDescriptionComparator();
        }
        return singleton;
    }

    @Override
    public int compare(Task task1, Task task2) {
        int c = task1.getDescription().compareToIgnoreCase(task2.getDescription());
        if (c == 0) {
            c = TaskTimeComparator.getComparator().compare(task1, task2);
        }
        return c;
    }
    
}
