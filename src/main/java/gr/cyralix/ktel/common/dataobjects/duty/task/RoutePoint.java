/*
 * Represents points on routes and provides static queries and time-limited caches over the point,
 * route-to-point and point-feature tables. Route-ordered node and stop lists are read fresh on
 * each call. Stop lookups by id, feature-membership sets and the per-stop-pair VAT percentage map
 * are held in static fields and rebuilt when older than their age limit. isAbroad builds on the
 * feature-set lookups, and getBranchId falls back to isAbroad when neither the vehicle nor the
 * feature table gives a branch. Point identity is the id alone.
 */
package gr.cyralix.ktel.common.dataobjects.duty.task;

import gr.cyralix.ktel.common.dataobjects.pda.rides.route.PdaRouteBusStop;
import gr.cyralix.ktel.common.util.KtelJseUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import net.norbedor.mydbtools.communicator.MyDataSourceCommunicator;
import net.norbedor.mydbtools.communicator.MyResultSetRowMap;

public class RoutePoint {
    /**
     * Age limit of 1,200,000 ms for the two feature-membership maps and the VAT percentage map;
     * the stop cache uses its own limit of 300,000 ms.
     */
    private static final long MAX_CACHE_TIME = 1000 * 60 * 20; // 20 mins
    
    public static String defaultTableName = "route_point";
    public static String defaultRouteToPointTableName = "route_to_point";
    public static String defaultFeatureTableName = "route_point_feature";
    /**
     * Shared placeholder with id -1, coordinates 0,0 and both flags set.
     */
    public static final RoutePoint nowhere = new RoutePoint(-1, "Nowhere", 0, 0, true, true);

    /**
     * Guards every read and rebuild of routePointCash and its timestamp.
     */
    private static volatile Object routePointCashLock = new Object();
    /**
     * Raw rows of points with isStop=1, keyed by id; it stays null until the first lookup.
     */
    private static volatile HashMap<Integer, MyResultSetRowMap> routePointCash = null;
    private static volatile long routePointCashLastTimeUpdated = 0;
    
    /**
     * Membership sets stored as maps whose key and value are both the point id; only the presence
     * of a key is used.
     */
    private static Map<Integer, Integer> pointsWithOutsideGreeceFeature = null;
    private static long pointsWithOutsideGreeceFeatureUpdateTime = 0;

    private static Map<Integer, Integer> pointsWithOutsideEuFeature = null;
    private static long pointsWithOutsideEuFeatureUpdateTime = 0;
    
    /**
     * Keyed by an unordered stop pair, so A→B and B→A find the same entry.
     */
    private static Map<DepartureDestinationPair, Float> percentageWithVatMap = null;
    private static long percentageWithVatMapUpdateTime = 0;

    private int id;
    private String name;
    private float lat;
    private float lon;
    private boolean isNode;
    private boolean isStop;

    public RoutePoint(int id, String name, float lat, float lon, boolean isNode, boolean isStop) {
        this.id = id;
        this.name = name;
        this.lat = lat;
        this.lon = lon;
        this.isNode = isNode;
        this.isStop = isStop;
    }

    /**
     * lat and lon are read as doubles and narrowed to float.
     */
    public RoutePoint(MyResultSetRowMap map) {
        this.id = map.getInt("id");
        this.name = map.getString("name");
        this.lat = (float) map.getDouble("lat");
        this.lon = (float) map.getDouble("lon");
        this.isNode = map.getBoolean("isNode");
        this.isStop = map.getBoolean("isStop");
    }

    /**
     * All fields are primitives or a String, so the copy shares nothing mutable with its source.
     */
    public RoutePoint(RoutePoint pointToClone) {
        this.id = pointToClone.id;
        this.name = pointToClone.name;
        this.lat = pointToClone.lat;
        this.lon = pointToClone.lon;
        this.isNode = pointToClone.isNode;
        this.isStop = pointToClone.isStop;
    }

    /**
     * Reads fresh on every call and keeps points with isNode=1 in the route's sortOrder; an
     * unknown route yields an empty list.
     */
    public static List<RoutePoint> loadRouteNodePoints(int routeId) throws SQLException {
        MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();
        List<MyResultSetRowMap> result = dsCommunicator.select("SELECT * FROM " + defaultRouteToPointTableName + " as rp, "
                + defaultTableName + " as p WHERE rp.routeId=? AND rp.pointId=p.id AND p.isNode=1 ORDER BY rp.sortOrder ASC",
                routeId);
        List<RoutePoint> points = new ArrayList<RoutePoint>(result.size());
        for (MyResultSetRowMap row : result) {
            points.add(new RoutePoint(row));
        }
        return points;
    }

    /**
     * Same query as loadRouteNodePoints but filtered on isStop=1, so a point flagged both ways
     * appears in both lists.
     */
    public static List<RoutePoint> loadRouteStopPoints(int routeId) throws SQLException {
        MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();
        List<MyResultSetRowMap> result = dsCommunicator.select("SELECT * FROM " + defaultRouteToPointTableName + " as rp, "
                + defaultTableName + " as p WHERE rp.routeId=? AND rp.pointId=p.id AND p.isStop=1 ORDER BY rp.sortOrder ASC",
                routeId);
        List<RoutePoint> points = new ArrayList<RoutePoint>(result.size());
        for (MyResultSetRowMap row : result) {
            points.add(new RoutePoint(row));
        }
        return points;
    }

    public static List<RoutePoint> loadRouteStationPoints() throws SQLException {
        List<RoutePoint> stations = new ArrayList<RoutePoint>();
        MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();
        // Selects points that have feature 1002, sorted by name rather than by route order.
        List<MyResultSetRowMap> result = dsCommunicator.select("SELECT * FROM `" + RoutePoint.defaultTableName + "` WHERE id IN (" +
        		"SELECT pointId FROM `" + RoutePoint.defaultFeatureTableName + "` WHERE featureId=?" +
        		") ORDER BY name;", 1002);
        for (MyResultSetRowMap row : result) {
            stations.add(new RoutePoint(row));
        }
        return stations;
    }

    /**
     * Returns null when the id is unknown or the point is not a stop, because only stop rows are
     * cached; the passed communicator is used only when a rebuild is due.
     */
    public static PdaRouteBusStop getRoutePointByIdAsPdaRouteBusStop(MyDataSourceCommunicator dsCommunicator, int pointId) throws SQLException {
        synchronized (routePointCashLock) {
            // Rebuilds when no cache exists yet or the cache is older than 300,000 ms; the whole
            // map is replaced, so rows deleted since the last load disappear.
            if (routePointCash == null || System.currentTimeMillis() - routePointCashLastTimeUpdated > 300000L) {
                List<MyResultSetRowMap> result = dsCommunicator.select("SELECT * FROM `" + RoutePoint.defaultTableName + "` WHERE isStop=1");
                routePointCash = new HashMap<Integer, MyResultSetRowMap>(result.size());
                for (MyResultSetRowMap map : result) {
                    routePointCash.put(map.getInt("id"), map);
                }
                routePointCashLastTimeUpdated = System.currentTimeMillis();
            }
            MyResultSetRowMap map = routePointCash.get(pointId);
            // A new object is built on each call from the cached row.
            return map == null ? null : new PdaRouteBusStop(map.getInt("id"), map.getString("name"), (float) map.getDouble("lat"),
                    (float) map.getDouble("lon"));
        }
    }
    
    public static Map<Integer, Integer> getPointsWithOutsideGreeceFeature() throws SQLException {
        // Reloads when the map was never loaded or the last load is older than MAX_CACHE_TIME;
        // otherwise the same map instance as before is returned.
        if (pointsWithOutsideGreeceFeature == null || pointsWithOutsideGreeceFeatureUpdateTime < System.currentTimeMillis() - MAX_CACHE_TIME) {
            MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();
            List<MyResultSetRowMap> result = dsCommunicator.select("SELECT * FROM " + defaultFeatureTableName + " WHERE featureId=?",
                    1001);
            // The new map is filled completely before it replaces the field.
            Map<Integer, Integer> points = new Hashtable<Integer, Integer>(result.size());
            for (MyResultSetRowMap map : result) {
                Integer id = map.getInt("pointId");
                points.put(id, id);
            }
            pointsWithOutsideGreeceFeature = points;
            pointsWithOutsideGreeceFeatureUpdateTime = System.currentTimeMillis();
        }
        return pointsWithOutsideGreeceFeature;
    }
    
    public static Map<Integer, Integer> getPointsWithOutsideEuFeature() throws SQLException {
        if (pointsWithOutsideEuFeature == null || pointsWithOutsideEuFeatureUpdateTime < System.currentTimeMillis() - MAX_CACHE_TIME) {
            MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();
            // Reads rows with featureId 1003; each reload replaces the previous map with a new
            // one.
            List<MyResultSetRowMap> result = dsCommunicator.select("SELECT * FROM " + defaultFeatureTableName + " WHERE featureId=?",
                    1003);
            pointsWithOutsideEuFeature = new Hashtable<Integer, Integer>(result.size());
            for (MyResultSetRowMap map : result) {
                Integer id = map.getInt("pointId");
                pointsWithOutsideEuFeature.put(id, id);
            }
            pointsWithOutsideEuFeatureUpdateTime = System.currentTimeMillis();
        }
        return pointsWithOutsideEuFeature;
    }

    public static Map<DepartureDestinationPair, Float> getPercentageWithVatMap() throws SQLException {
        if (percentageWithVatMap == null || percentageWithVatMapUpdateTime < System.currentTimeMillis() - MAX_CACHE_TIME) {
            MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();
            List<MyResultSetRowMap> result = dsCommunicator.select("SELECT * FROM `ticket_price_feature`");
            percentageWithVatMap = new Hashtable<DepartureDestinationPair, Float>(result.size());
            for (MyResultSetRowMap row : result) {
                DepartureDestinationPair p = new DepartureDestinationPair(row.getInt("departureBusStopId"), row.getInt("destinationBusStopId"));
                float inside = (float)row.getDouble("kmInsideGreece");
                float outside = (float)row.getDouble("kmOutsideGreece");
                float sum = inside + outside;
                Float percentageWithVat;
                // Outside distance of zero or less gives 100, even when inside is also zero,
                // because it is checked first; inside distance of zero or less with a positive
                // outside distance gives 0. Otherwise, for example, 30 km inside and 10 km outside
                // give 100*30/40 = 75.
                if (outside <= 0) {
                    percentageWithVat = 100.0F;
                } else if (inside <= 0) {
                    percentageWithVat = 0.0F;
                } else {
                    percentageWithVat = 100.0F * inside / sum;
                }
                // Because the key ignores direction, rows for A→B and B→A collide, and the one
                // read later replaces the earlier value.
                percentageWithVatMap.put(p, percentageWithVat);
            }
            percentageWithVatMapUpdateTime = System.currentTimeMillis();
        }
        return percentageWithVatMap;
    }
    
    public static boolean isPointOutsideGreece(int pointId) throws SQLException {
        return getPointsWithOutsideGreeceFeature().containsKey(pointId);
    }
    
    public static boolean isPointOutsideEu(int pointId) throws SQLException {
        return getPointsWithOutsideEuFeature().containsKey(pointId);
    }
    
    public static boolean isAbroad(int departureBusStopId, int destinationBusStopId) throws SQLException {
        // True when either endpoint is in the set from getPointsWithOutsideGreeceFeature; the call
        // may trigger a reload of that cache.
        return isPointOutsideGreece(departureBusStopId) || isPointOutsideGreece(destinationBusStopId);
    }

    @Deprecated
    public static boolean isTicketCtrs(int vehicleId, int departureBusStopId, int destinationBusStopId) throws SQLException {
        // vehicleId is ignored, so the result always equals isAbroad.
        return isAbroad(departureBusStopId, destinationBusStopId);
    }
    
    /**
     * Picks a branch in three steps. It uses the vehicle's own branchId when vehicleId is positive
     * and that row has a positive branchId. Otherwise it uses the branchId of a feature-1004 row
     * on either stop. Otherwise it returns 2 when isAbroad holds and 1 when not.
     */
    public static int getBranchId(int vehicleId, int departureBusStopId, int destinationBusStopId) throws SQLException {
        int i;
        MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();
        if (vehicleId > 0) {
            List<MyResultSetRowMap> result = dsCommunicator.select("SELECT branchId FROM `vehicle` WHERE id=? LIMIT 1",
                    vehicleId);
            if (!result.isEmpty()) {
                i = result.get(0).getInt("branchId");
                if (i > 0) {
                    return i;
                }
            }
        }
        // A vehicle without a row, or with a branchId of 0 or less, also ends up here.
        List<MyResultSetRowMap> result = dsCommunicator.select("SELECT branchId FROM " + defaultFeatureTableName + " WHERE featureId=? AND pointId in (?,?) LIMIT 1",
                1004, departureBusStopId, destinationBusStopId);
        if (result.isEmpty()) {
            boolean abroad = RoutePoint.isAbroad(departureBusStopId, destinationBusStopId);
            return abroad ? 2 : 1;
        } else {
            return result.get(0).getInt("branchId");
        }
    }
    
    public static float getPercentageWithVat(int departureBusStopId, int destinationBusStopId) throws SQLException {
        Float p = getPercentageWithVatMap().get(new DepartureDestinationPair(departureBusStopId, destinationBusStopId));
        // A stop pair with no ticket_price_feature row in either direction defaults to 100.
        return p == null ? 100.0F : p.floatValue();
    }

    @Override
    public int hashCode() {
        // Hash and equality both use only the id, so they agree with each other.
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RoutePoint && ((RoutePoint) obj).id == id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getLat() {
        return lat;
    }

    public float getLon() {
        return lon;
    }

    public boolean isNode() {
        return isNode;
    }

    public boolean isStop() {
        return isStop;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Map key for a stop pair that ignores order.
     */
    private static class DepartureDestinationPair {
        private int departureBusStopId;
        private int destinationBusStopId;

        public DepartureDestinationPair(int departureBusStopId, int destinationBusStopId) {
            this.departureBusStopId = departureBusStopId;
            this.destinationBusStopId = destinationBusStopId;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof DepartureDestinationPair) {
                DepartureDestinationPair other = (DepartureDestinationPair) obj;
                // Equal when the ids match in the same order or swapped.
                return (departureBusStopId == other.departureBusStopId && destinationBusStopId == other.destinationBusStopId)
                        || (departureBusStopId == other.destinationBusStopId && destinationBusStopId == other.departureBusStopId);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // The product is symmetric, so swapped pairs hash alike, as equals requires; e.g.
            // (3,5) and (5,3) both give 15.
            return departureBusStopId * destinationBusStopId;
        }
    }
}
