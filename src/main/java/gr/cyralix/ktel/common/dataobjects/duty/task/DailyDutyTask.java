/*
 * Holds one row of the daily-duty-task table on top of the shared Task fields, linking a daily
 * duty, the bundle task it came from and an issuer id. Tasks are loaded per daily duty with routes
 * attached and then sorted by time, copied with the id cleared, or saved under a new daily duty
 * id. The row's realTimeOfDayInMinutes and realDurationInMinutes columns fill Task's time fields,
 * so the same Task getters serve both subclasses.
 */
package gr.cyralix.ktel.common.dataobjects.duty.task;

import gr.cyralix.ktel.common.dataobjects.duty.DailyDuty;
import gr.cyralix.ktel.common.util.KtelJseUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.norbedor.mydbtools.communicator.MyDataSourceCommunicator;
import net.norbedor.mydbtools.communicator.MyResultSetRowMap;

public class DailyDutyTask extends Task {

    private static final long serialVersionUID = 6751114427822315369L;

    public static String defaultTableName = "daily_duty_task";

    /**
     * Database id; -1 marks an unsaved task, as set by cloneDailyDutyTask, generateNewRepoTask and
     * BundleTask.generateDailyDutyTask.
     */
    private int dailyDutyTaskId;

    private int dailyDutyId;

    /**
     * Id of the bundle task this task was generated from, or -1 when created by
     * generateNewRepoTask.
     */
    private int dailyDutyRefBundleTaskId;

    /**
     * Issuer id stored in issuerId; generateDailyDutyTask passes -1 and generateNewRepoTask passes
     * 0.
     */
    private int dailyDutyIssuerId;

    public DailyDutyTask(
            int dailyDutyTaskId,
            int dailyDutyId,
            int dailyDutyRefBundleTaskId,
            int dailyDutyIssuerId,
            String description,
            int timeOfDayInMinutes,
            int durationInMinutes,
            boolean isNonCountable,
            float realDistance,
            float pseudoDistance,
            boolean isRide,
            int routeId,
            double extraMoney,
            int otherTaskTypeId) {
        super(description, timeOfDayInMinutes, durationInMinutes, isNonCountable, realDistance, pseudoDistance, isRide, routeId, extraMoney,
                otherTaskTypeId);
        this.isBundleTask = false;
        this.dailyDutyTaskId = dailyDutyTaskId;
        this.dailyDutyId = dailyDutyId;
        this.dailyDutyRefBundleTaskId = dailyDutyRefBundleTaskId;
        this.dailyDutyIssuerId = dailyDutyIssuerId;
    }

    private DailyDutyTask(DailyDutyTask task) {
        this(task.dailyDutyTaskId, task.dailyDutyId, task.dailyDutyRefBundleTaskId, task.dailyDutyIssuerId, task.description, task.timeOfDayInMinutes,
                task.durationInMinutes, task.isNonCountable, task.realDistance, task.pseudoDistance, task.isRide, task.routeId, task.extraMoney,
                task.otherTaskTypeId);
    }

    /**
     * The ids and figures come from the row's own columns, with realTimeOfDayInMinutes and
     * realDurationInMinutes becoming the task's time and duration.
     */
    public DailyDutyTask(MyResultSetRowMap map, DailyDuty dailyDuty) {
        this(map.getInt("id"), map.getInt("dailyDutyId"), map.getInt("referencedBundleTaskId"), map.getInt("issuerId"), map.getString("description"),
                map.getInt("realTimeOfDayInMinutes"), map.getInt("realDurationInMinutes"), map.getBoolean("isNonCountable"),
                (float) map.getDouble("realDist"), (float) map.getDouble("pseudoDist"), map.getBoolean("isRide"), map.getInt("routeId"),
                map.getDouble("extraMoney"), map.getInt("otherTaskTypeId"));
    }

    public DailyDutyTask cloneDailyDutyTask() {
        final DailyDutyTask t = new DailyDutyTask(this);
        t.dailyDutyTaskId = -1;
        if (isRide()) {
            // Route details are outside the copy constructor's arguments, so they are copied here
            // as strings for ride tasks.
            t.setRoute(getRouteDescription(), getRouteName(), getRouteCode());
        }
        return t;
    }

    public static List<DailyDutyTask> loadDailyDutyTasks(DailyDuty dailyDuty) throws SQLException {
        MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();
        final List<MyResultSetRowMap> result = dsCommunicator.select(
                "SELECT * FROM `" + defaultTableName + "` WHERE dailyDutyId=? ORDER BY realTimeOfDayInMinutes ASC", dailyDuty.getDailyDutyId());
        final List<DailyDutyTask> tasks = new ArrayList<DailyDutyTask>(result.size());
        for (final MyResultSetRowMap row : result) {
            final DailyDutyTask task = new DailyDutyTask(row, dailyDuty);
            if (task.isRide()) {
                // One route query per ride row; a missing route leaves the task without route
                // details.
                final Route route = Route.loadRoute(task.getRouteId());
                if (route != null) {
                    task.setRoute(route);
                }
            }
            tasks.add(task);
        }
        // The list is re-sorted with TaskTimeComparator even though the query already ordered by
        // time.
        Collections.sort(tasks, TaskTimeComparator.getComparator());
        return tasks;
    }

    /**
     * Inserts a new row under newDailyDutyId and returns the generated key; dailyDutyTaskId is not
     * updated, so callers needing the new id must use the return value.
     */
    public long save(long newDailyDutyId) throws SQLException {
        MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();
        final long key = dsCommunicator
                .insert(
                        "INSERT INTO `" + defaultTableName + "` SET "
                                + " dailyDutyId=?, "
                                + "referencedBundleTaskId=?, "
                                + "issuerId=?, "
                                + "description=?, "
                                + "realTimeOfDayInMinutes=?, "
                                + "realDurationInMinutes=?, "
                                + "isNonCountable=?, "
                                + "realDist=?, "
                                + "pseudoDist=?, "
                                + "isRide=?, "
                                + "routeId=?, "
                                + "extraMoney=?, "
                                + "otherTaskTypeId=?",
                        true, newDailyDutyId, dailyDutyRefBundleTaskId, dailyDutyIssuerId, description,
                        timeOfDayInMinutes, durationInMinutes, isNonCountable, realDistance, pseudoDistance, isRide, routeId, extraMoney,
                        otherTaskTypeId);
        return key;
    }

    /**
     * Creates a new unsaved {@link DailyDutyTask} of other task type 3 for the given daily duty id.
     */
    @Deprecated
    public static DailyDutyTask generateNewRepoTask(final int dailyDutyId) {
        return new DailyDutyTask(
                -1,
                dailyDutyId,
                -1,
                0,
                "",
                0,
                0,
                false,
                0,
                0,
                false,
                0,
                0,
                3);
    }

    @Override
    public boolean withIssuer() {
        return true;
    }

    @Override
    public String getIssuerName() {
        return "" + dailyDutyIssuerId;
    }

    public int getDailyDutyRefBundleTaskId() {
        return dailyDutyRefBundleTaskId;
    }

}
