/*
 * Holds one row of the bundle-task table on top of the shared Task fields and marks itself with
 * isBundleTask. Tasks are loaded per bundle or found by searches, and each ride task gets its
 * Route looked up by routeId so route names and codes are available. A task can be copied with its
 * id cleared, saved under a new bundle id, or turned into an unsaved DailyDutyTask that refers
 * back to this task's id. searchRouteAsBundleTasks builds unsaved tasks straight from routes, with
 * ids of -1, so a route can be offered as if it were a stored bundle task.
 */
package gr.cyralix.ktel.common.dataobjects.duty.task;

import gr.cyralix.ktel.common.dataobjects.duty.Bundle;
import gr.cyralix.ktel.common.dataobjects.duty.DailyDuty;
import gr.cyralix.ktel.common.dataobjects.duty.Season;
import gr.cyralix.ktel.common.util.KtelJseUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.norbedor.mydbtools.communicator.MyDataSourceCommunicator;
import net.norbedor.mydbtools.communicator.MyResultSetRowMap;

public class BundleTask extends Task {

    private static final long serialVersionUID = 6443868581598315261L;

    public static String defaultTableName = "season_bundle_task";

    /**
     * Database id of this row; -1 marks an unsaved task, as set by cloneBundleTask and by tasks
     * built from routes.
     */
    private int bundleTaskId;

    private int bundleId;

    private boolean withIssuer;

    public BundleTask(int bundleTaskId, int bundleId, boolean withIssuer, String description, int timeOfDayInMinutes, int durationInMinutes,
            boolean isNonCountable, float realDistance, float pseudoDistance, boolean isRide, int routeId, double extraMoney, int otherTaskTypeId) {
        super(description, timeOfDayInMinutes, durationInMinutes, isNonCountable, realDistance, pseudoDistance, isRide, routeId, extraMoney,
                otherTaskTypeId);
        // isBundleTask is a Task field; it is true here and false in DailyDutyTask, letting code
        // that holds a plain Task tell the two subclasses apart.
        this.isBundleTask = true;
        this.bundleTaskId = bundleTaskId;
        this.bundleId = bundleId;
        this.withIssuer = withIssuer;
    }

    /**
     * Column names differ from field names: id becomes bundleTaskId, and realDist and pseudoDist
     * are read as doubles and narrowed to float.
     */
    private BundleTask(MyResultSetRowMap map) {
        this(map.getInt("id"), map.getInt("bundleId"), map.getBoolean("withIssuer"), map.getString("description"), map.getInt("timeOfDayInMinutes"),
                map.getInt("durationInMinutes"), map.getBoolean("isNonCountable"), (float) map.getDouble("realDist"), (float) map.getDouble("pseudoDist"),
                map.getBoolean("isRide"), map.getInt("routeId"), map.getDouble("extraMoney"), map.getInt("otherTaskTypeId"));
    }

    /**
     * Copies only what the main constructor takes; route name, description and code are not part
     * of it, which is why cloneBundleTask sets them afterwards.
     */
    private BundleTask(final BundleTask task) {
        this(task.bundleTaskId, task.bundleId, task.withIssuer, task.description, task.timeOfDayInMinutes, task.durationInMinutes, task.isNonCountable,
                task.realDistance, task.pseudoDistance, task.isRide, task.routeId, task.extraMoney, task.otherTaskTypeId);
    }

    public BundleTask cloneBundleTask() {
        final BundleTask t = new BundleTask(this);
        // The copy is marked unsaved so it is not taken for the original row; save inserts a new
        // row regardless of this id.
        t.bundleTaskId = -1;
        if (isRide()) {
            t.setRoute(getRouteDescription(), getRouteName(), getRouteCode());
        }
        return t;
    }

    public static List<BundleTask> loadBundleTasks(Bundle bundle) throws SQLException {
        MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();
        final List<MyResultSetRowMap> result = dsCommunicator.select("SELECT * FROM `" + defaultTableName + "` WHERE bundleId=? ORDER BY timeOfDayInMinutes ASC", bundle.getBundleId());
        final List<BundleTask> tasks = new ArrayList<BundleTask>(result.size());
        addResultSetToTasks(result, tasks);
        // The query already orders by time of day, but the list is sorted again with
        // TaskTimeComparator, and that order is what callers get.
        Collections.sort(tasks, TaskTimeComparator.getComparator());
        return tasks;
    }

    /**
     * Each ride row triggers its own Route.loadRoute query; if no route is found the task is kept
     * without route details instead of failing. Non-ride rows are added unchanged.
     */
    private static void addResultSetToTasks(List<MyResultSetRowMap> result, List<BundleTask> tasks) throws SQLException {
        for (final MyResultSetRowMap row : result) {
            final BundleTask task = new BundleTask(row);
            if (task.isRide()) {
                final Route route = Route.loadRoute(task.getRouteId());
                if (route != null) {
                    task.setRoute(route);
                }
            }
            tasks.add(task);
        }
    }

    public static List<BundleTask> searchBundleTasks(String departureCode, String departureName, String destinationCode, String destinationName,
            String description, boolean withReturn, int startTime, int endTime) throws SQLException {
        final MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();

        Integer startFrom;
        Integer startTo;
        Integer endFrom;
        Integer endTo;

        final Integer MIN_TIME = 0;
        final Integer MAX_TIME = 7 * 24 * 60; // 1 week

        // A time of 0 disables the filter with the full 0..10080 window; otherwise the window is
        // 15 minutes either side, so startTime 480 gives 465..495 and startTime 10 gives -5..25,
        // which still matches from 0.
        if (startTime == 0) {
            startFrom = MIN_TIME;
            startTo = MAX_TIME;
        } else {
            startFrom = startTime - 15;
            startTo = startTime + 15;
        }
        // The end window is compared against time of day plus duration in the query, not against
        // the start.
        if (endTime == 0) {
            endFrom = MIN_TIME;
            endTo = MAX_TIME;
        } else {
            endFrom = endTime - 15;
            endTo = endTime + 15;
        }

        int specificRouteId = -1;

        // A numeric description is treated as a route id, and when above 0 the query filters on
        // routeId instead of the description pattern; a non-numeric one leaves -1 and the
        // exception is ignored. description must not be null, since setupDescriptionKeywords trims
        // it.
        try {
            specificRouteId = Integer.parseInt(description);
        } catch (final NumberFormatException e) {
        }

        final String s = setupDescriptionKeywords(description);

        final List<BundleTask> tasks = new ArrayList<BundleTask>();
        // The limit of 1000 applies to each query, so with withReturn up to 2000 tasks can be
        // returned.
        getResultsAndAddToTasks(dsCommunicator, departureCode, departureName, destinationCode, destinationName, specificRouteId, s, startFrom, endFrom,
                startTo, endTo, tasks, 1000);
        if (withReturn) {
            // The return leg swaps departure and destination, but the start and end time windows
            // stay as given.
            getResultsAndAddToTasks(dsCommunicator, destinationCode, destinationName, departureCode, departureName, specificRouteId, s, startFrom, endFrom,
                    startTo, endTo, tasks, 1000);
        }

        return tasks;
    }

    /**
     * Runs one search leg and appends matches through addResultSetToTasks, so ride tasks get their
     * routes loaded the same way as in loadBundleTasks.
     */
    private static void getResultsAndAddToTasks(MyDataSourceCommunicator dsCommunicator, String departureCode, String departureName, String destinationCode,
            String destinationName, int specificRouteId, final String s, Integer startFrom, Integer endFrom, Integer startTo, Integer endTo,
            List<BundleTask> tasks, final int limit) throws SQLException {

        // Only ride tasks of seasons flagged both isValid and isFresh are searched. The first
        // subquery matches the departure against the route's first node point, lowest sortOrder,
        // the second the destination against its last node point, highest sortOrder. The outer
        // GROUP BY collapses tasks repeated across bundles with the same route, times and figures,
        // so each distinct trip appears once. Bound values must follow the placeholders: four LIKE
        // patterns, route id or description, four time bounds, limit.
        final List<MyResultSetRowMap> result = dsCommunicator
                .select(
                "SELECT t.* FROM `" + defaultTableName + "` t, " + Bundle.defaultTableName + " b, " + Season.defaultTableName + " s"
                        + " WHERE t.bundleId=b.id AND b.seasonId=s.id" + " AND s.isValid=1 AND s.isFresh=1"
                        + " AND t.isRide=1"
                        + " AND t.routeId IN"
                        + "  (SELECT rp.routeId FROM `" + RoutePoint.defaultRouteToPointTableName + "` rp, `" + RoutePoint.defaultTableName + "` p"
                        + "        WHERE p.isNode=1 AND rp.pointId=p.id AND rp.pointId like ? AND p.name like ?"
                        + "        AND rp.sortOrder=(SELECT MIN(rp2.sortOrder) FROM `" + RoutePoint.defaultRouteToPointTableName + "` rp2, `" + RoutePoint.defaultTableName + "` p2"
                        + "          WHERE p2.isNode=1 AND rp2.pointId=p2.id AND rp2.routeId=rp.routeId))"
                        + " AND t.routeId IN"
                        + "  (SELECT rp.routeId FROM `" + RoutePoint.defaultRouteToPointTableName + "` rp, `" + RoutePoint.defaultTableName + "` p"
                        + "        WHERE p.isNode=1 AND rp.pointId=p.id AND rp.pointId like ? AND p.name like ?"
                        + "        AND rp.sortOrder=(SELECT MAX(rp2.sortOrder) FROM `" + RoutePoint.defaultRouteToPointTableName + "` rp2, `" + RoutePoint.defaultTableName + "` p2"
                        + "          WHERE p2.isNode=1 AND rp2.pointId=p2.id AND rp2.routeId=rp.routeId))"
                        + (specificRouteId > 0 ? " AND t.routeId=?" : " AND t.description like ?") + " AND t.timeOfDayInMinutes>=?"
                        + " AND t.timeOfDayInMinutes<=?" + " AND t.timeOfDayInMinutes+t.durationInMinutes>=?"
                        + " AND t.timeOfDayInMinutes+t.durationInMinutes<=?"
                        + " GROUP BY t.routeId, t.timeOfDayInMinutes, t.durationInMinutes,"
                        + "   t.isNonCountable, t.realDist, t.pseudoDist, t.extraMoney"
                        + " ORDER BY t.description, t.timeOfDayInMinutes"
                        + " LIMIT ?",
                        "%" + KtelJseUtil.strip(departureCode) + "%", "%" + KtelJseUtil.strip(departureName) + "%",
                        "%" + KtelJseUtil.strip(destinationCode) + "%", "%" + KtelJseUtil.strip(destinationName) + "%",
                        (specificRouteId > 0 ? Integer.valueOf(specificRouteId) : s), startFrom, startTo, endFrom, endTo, limit);

        addResultSetToTasks(result, tasks);

    }

    /**
     * This is a search to imitate a virtual {@link BundleTask} to create a new {@link Task}
     */
    public static List<BundleTask> searchRouteAsBundleTasks(String departureCode, String departureName, String destinationCode, String destinationName,
            String description, boolean withReturn) throws SQLException {
        // Takes no time arguments, since routes carry no time of day; the numeric-description rule
        // is the same as in searchBundleTasks.
        final MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();

        int specificRouteId = -1;

        try {
            specificRouteId = Integer.parseInt(description);
        } catch (final NumberFormatException e) {
        }

        final String s = setupDescriptionKeywords(description);

        final List<BundleTask> tasks = new ArrayList<BundleTask>();
        getResultsAndAddToTasks(dsCommunicator, departureCode, departureName, destinationCode, destinationName, specificRouteId, s, tasks, 1000);
        if (withReturn) {
            getResultsAndAddToTasks(dsCommunicator, destinationCode, destinationName, departureCode, departureName, specificRouteId, s, tasks, 1000);
        }

        return tasks;
    }

    /**
     * Uses the same first-node and last-node matching as the task search, but over the route table
     * directly, with no season or time conditions and results ordered by route name.
     */
    private static void getResultsAndAddToTasks(MyDataSourceCommunicator dsCommunicator, String departureCode, String departureName, String destinationCode,
            String destinationName, int specificRouteId, final String s, List<BundleTask> tasks, final int limit) throws SQLException {

        final List<MyResultSetRowMap> result = dsCommunicator
                .select(
                "SELECT * FROM `" + Route.defaultTableName + "`" + " WHERE" + " id IN"
                        + "  (SELECT rp.routeId FROM `" + RoutePoint.defaultRouteToPointTableName + "` rp, `" + RoutePoint.defaultTableName + "` p"
                        + "        WHERE p.isNode=1 AND rp.pointId=p.id AND rp.pointId like ? AND p.name like ?"
                        + "        AND rp.sortOrder=(SELECT MIN(rp2.sortOrder) FROM `" + RoutePoint.defaultRouteToPointTableName + "` rp2, `" + RoutePoint.defaultTableName + "` p2"
                        + "          WHERE p2.isNode=1 AND rp2.pointId=p2.id AND rp2.routeId=rp.routeId))"
                        + " AND id IN"
                        + "  (SELECT rp.routeId FROM `" + RoutePoint.defaultRouteToPointTableName + "` rp, `" + RoutePoint.defaultTableName + "` p"
                        + "        WHERE p.isNode=1 AND rp.pointId=p.id AND rp.pointId like ? AND p.name like ?"
                        + "        AND rp.sortOrder=(SELECT MAX(rp2.sortOrder) FROM `" + RoutePoint.defaultRouteToPointTableName + "` rp2, `" + RoutePoint.defaultTableName + "` p2"
                        + "          WHERE p2.isNode=1 AND rp2.pointId=p2.id AND rp2.routeId=rp.routeId))"
                        + (specificRouteId > 0 ? " AND id=?" : " AND description like ?") + " ORDER BY name"
                        + " LIMIT ?",
                        "%" + KtelJseUtil.strip(departureCode) + "%", "%" + KtelJseUtil.strip(departureName) + "%",
                        "%" + KtelJseUtil.strip(destinationCode) + "%", "%" + KtelJseUtil.strip(destinationName) + "%",
                        (specificRouteId > 0 ? Integer.valueOf(specificRouteId) : s), limit);

        for (final MyResultSetRowMap row : result) {
            final Route route = new Route(row);
            // Index 0 holds the real distance and index 1 the pseudo distance; this adds one call
            // per matching route.
            final double[] dist = Route.calculateRealAndPseudoDist(route.getId());
            final float realDist = (float) dist[0];
            final float pseudoDist = (float) dist[1];
            // The built task is unsaved: bundle task and bundle ids -1, no issuer, empty
            // description, time and duration 0, marked as a ride with otherTaskTypeId 1.
            final BundleTask task = new BundleTask(-1, -1, false, "", 0, 0, false, realDist, pseudoDist, true, route.getId(), 0, 1);
            task.setRoute(route);
            tasks.add(task);
        }

    }

    /**
     * Turns user text into a LIKE pattern in which * is the wildcard: user % signs are first
     * changed to *, then every * becomes %. Without a star the text is wrapped, so Athens gives
     * %Athens%; Ath* gives Ath%, 50% gives 50* and then 50%, and blank text gives % to match
     * everything.
     */
    private static String setupDescriptionKeywords(String description) {
        description = description.trim();
        if (description.contains("%")) {
            description = description.replace('%', '*');
        }
        return description.isEmpty() ? "%" : (description.contains("*") ? description.replace('*', '%') : "%" + description + "%");
    }

    /**
     * Inserts a new row under newBundleId rather than this task's bundleId and returns the
     * generated key; bundleTaskId is not updated. The values after the leading flag must stay in
     * the order of the SET list.
     */
    public long save(long newBundleId) throws SQLException {
        MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();
        final long key = dsCommunicator
                .insert(
                        "INSERT INTO `" + defaultTableName + "` SET "
                                + "bundleId=?, "
                                + "description=?, "
                                + "timeOfDayInMinutes=?, "
                                + "durationInMinutes=?, "
                                + "isNonCountable=?, "
                                + "realDist=?, "
                                + "pseudoDist=?, "
                                + "isRide=?, "
                                + "routeId=?, "
                                + "extraMoney=?, "
                                + "withIssuer=?, "
                                + "otherTaskTypeId=?",
                        true, newBundleId, description, timeOfDayInMinutes,
                        durationInMinutes, isNonCountable, realDistance, pseudoDistance, isRide, routeId, extraMoney, withIssuer, otherTaskTypeId);
        return key;
    }

    /**
     * Copies the shared fields into an unsaved DailyDutyTask with id -1 and issuer -1 for the
     * given daily duty, keeping bundleTaskId as its reference. Ride tasks get a Route built from
     * the route name, description and code already held here, without a database load.
     */
    public DailyDutyTask generateDailyDutyTask(DailyDuty dailyDuty) {
        final DailyDutyTask task = new DailyDutyTask(
                -1,
                dailyDuty.getDailyDutyId(),
                bundleTaskId,
                -1,
                description,
                timeOfDayInMinutes,
                durationInMinutes,
                isNonCountable,
                realDistance,
                pseudoDistance,
                isRide,
                routeId,
                extraMoney, otherTaskTypeId
        );
        if (isRide) {
            task.setRoute(new Route(routeId, routeName, routeDescription, routeCode));
        }
        return task;
    }

    @Override
    public boolean withIssuer() {
        // Returns the flag read from the withIssuer column or passed to the constructor.
        return withIssuer;
    }

}
