/*
 * Sorts a day's tasks into a fixed order. Repo comes first, then vacation, then doctor pass, then
 * timed tasks by start and duration, with DN last.
 */
package gr.cyralix.ktel.common.dataobjects.duty.task;

import java.util.Comparator;

public class TaskTimeComparator implements Comparator<Task> {
    
    private static volatile TaskTimeComparator singleton = null;
    
    private TaskTimeComparator() {
        // empty constructor required for singleton
    }
    
    /**
     * Built on the first call and then reused.
     */
    public static Comparator<? super Task> getComparator() {
        if (singleton == null) {
            singleton = new TaskTimeComparator();
        }
        return singleton;
    }

    @Override
    public int compare(Task task1, Task task2) {
        // like switch-case
        int startTimeDiff;
        // The checks run in priority order, and whichever task matches first decides. So a repo
        // precedes everything and a DN follows every other kind.
        if (task1.isRepo()) {
            startTimeDiff = task2.isRepo() ? 0 : -1;
        } else if (task2.isRepo()) {
            startTimeDiff = 1;
        } else if (task1.isVacation()) {
            startTimeDiff = task2.isVacation() ? 0 : -1;
        } else if (task2.isVacation()) {
            startTimeDiff = 1;
        } else if (task1.isDoctorPass()) {
            startTimeDiff = task2.isDoctorPass() ? 0 : -1;
        } else if (task2.isDoctorPass()) {
            startTimeDiff = 1;
        } else if (task1.isDN()) {
            startTimeDiff = task2.isDN() ? 0 : 1;
        } else if (task2.isDN()) {
            startTimeDiff = -1;
        } else { // not any of Repo, vacation, DN or doctor pass
            // Example: 450 against 480 gives -30, so the 07:30 task sorts first. On equal starts
            // the shorter duration goes first.
            startTimeDiff = task1.getTimeOfDayInMinutes() - task2.getTimeOfDayInMinutes();
            if (startTimeDiff == 0) { // start time is the same so compare duration
                startTimeDiff = task1.getDurationInMinutes() - task2.getDurationInMinutes();
            }
        }
        return startTimeDiff;
    }
}
