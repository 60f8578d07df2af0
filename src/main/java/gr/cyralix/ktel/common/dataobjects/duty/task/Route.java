/*
 * Loads route rows from the route table and computes per-route figures from related tables.
 * loadRoute fills a shared static cache with every route the first time it finds the cache empty,
 * then serves lookups from that cache and falls back to a single-row query for ids the cache
 * lacks. calculateRealAndPseudoDist and calculateNodeSequence both start from getNodes, which
 * lists a route's node points in sort order. The first sums segment distances between consecutive
 * nodes, and the second formats each node as an id-and-name string.
 */
package gr.cyralix.ktel.common.dataobjects.duty.task;

import gr.cyralix.ktel.common.dataobjects.cache.MyCache;
import gr.cyralix.ktel.common.util.KtelJseUtil;

import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import net.norbedor.mydbtools.communicator.MyDataSourceCommunicator;
import net.norbedor.mydbtools.communicator.MyDataSourceCommunicatorSingleton;
import net.norbedor.mydbtools.communicator.MyResultSetRowMap;

public class Route {
    public static String defaultTableName = "route";

    /**
     * Shared by all callers of loadRoute and keyed by route id; it is filled in one pass from the
     * whole table.
     */
    private static volatile MyCache<Route> routeCache = new MyCache<Route>(1024);

    private int id;
    private String name;
    private String description;
    private String code;

    public Route(int id, String name, String description, String code) {
        super();
        this.id = id;
        this.name = name;
        this.description = description;
        this.code = code;
    }

    public Route(MyResultSetRowMap map) {
        this.id = map.getInt("id");
        this.name = map.getString("name");
        this.description = map.getString("description");
        this.code = map.getString("code");
    }

    public static Route loadRoute(int routeId) throws SQLException {
        Route r;
        // The bulk load runs only while the cache is empty, so later calls skip this query.
        if (routeCache.isCacheEmpty()) {
            MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();
            List<MyResultSetRowMap> result = dsCommunicator.select("SELECT * FROM `" + defaultTableName + "`");
            for (MyResultSetRowMap row : result) {
                r = new Route(row);
                routeCache.putToCache(r.id, r);
            }
        }
        r = routeCache.getFromCache(routeId);
        if (r == null) {
            // An id missing from the cache is read straight from the table, and the result is not
            // added to the cache, so each such lookup queries again; null comes back when no row
            // exists.
            r = loadRouteFromDb(routeId);
        }
        return r;
    }

    public static Route loadRouteFromDb(int routeId) throws SQLException {
        MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();
        List<MyResultSetRowMap> result = dsCommunicator.select("SELECT * FROM `" + defaultTableName
                + "` WHERE id=? LIMIT 1", routeId);
        return result.size() > 0 ? new Route(result.get(0)) : null;
    }

    /**
     * Each distance is summed over consecutive node pairs from the one route_segment row joining
     * them in either direction. For example, nodes A, B, C with segments A-B of 12.4 and C-B of
     * 7.3 give 19.7, rounded to 20. The array holds realDist first, then pseudoDist.
     */
    public static double[] calculateRealAndPseudoDist(int routeId) throws SQLException {
        List<MyResultSetRowMap> nodes = getNodes(routeId);
        double realDist = 0, pseudoDist = 0;
        int pointId, lastPointId = -1;
        MyResultSetRowMap s;

        MyDataSourceCommunicator communicator = MyDataSourceCommunicatorSingleton.getCommunicator();

        for (MyResultSetRowMap map : nodes) {
            pointId = map.getInt("pointId");
            // The first node has no predecessor, so -1 marks that no pair exists yet.
            if (lastPointId != -1) {
                List<MyResultSetRowMap> segments = communicator.select(
                        "SELECT * FROM `route_segment` WHERE (fromNodeId=? AND toNodeId=?) OR (fromNodeId=? AND toNodeId=?)",
                        lastPointId, pointId, pointId, lastPointId);
                // A pair with no segment or with several segments adds nothing to either total; it
                // is only reported on standard error.
                if (segments.isEmpty()) {
                    System.err.println("NO SEGMENT for routeId: " + routeId + " point: " + lastPointId + " -> "
                            + pointId);
                } else if (segments.size() > 1) {
                    System.err.println("MORE THAN ONE SEGMENT for routeId: " + routeId + " point: " + lastPointId
                            + " -> " + pointId);
                } else {
                    s = segments.get(0);
                    realDist += s.getDouble("realDist");
                    pseudoDist += s.getDouble("pseudoDist");
                }
            }
            lastPointId = pointId;
        }
        // Math.round yields a long, which is widened back to double here, so both values are whole
        // numbers.
        return new double[] { Math.round(realDist), Math.round(pseudoDist) };
    }

    public static List<String> calculateNodeSequence(int routeId) throws SQLException {
        List<MyResultSetRowMap> nodes = getNodes(routeId);
        List<String> nodeSequence = new Vector<String>(nodes.size());
        int pointId;
        String pointName;
        for (MyResultSetRowMap node : nodes) {
            pointId = node.getInt("pointId");
            pointName = node.getString("name");
            // Each entry is the point id, a space, then the point name, e.g. "17 Central".
            nodeSequence.add(new StringBuilder(Integer.toString(pointId)).append(" ").append(pointName).toString());
        }
        return nodeSequence;
    }

    private static List<MyResultSetRowMap> getNodes(int routeId) throws SQLException {
        MyDataSourceCommunicator communicator = MyDataSourceCommunicatorSingleton.getCommunicator();

        // Only points flagged isNode=1 are returned, in their sortOrder within the route; both the
        // distance and the sequence calculations rely on this order.
        List<MyResultSetRowMap> nodes = communicator
                .select("SELECT * FROM `route_to_point` AS r, route_point AS p WHERE r.routeId=? AND r.pointId=p.id AND p.isNode=1 ORDER BY r.sortOrder ASC",
                        routeId);
        return nodes;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and the hash code use only the id, so routes with the same id match regardless
        // of name or code.
        return obj instanceof Route&&((Route)obj).id==id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
