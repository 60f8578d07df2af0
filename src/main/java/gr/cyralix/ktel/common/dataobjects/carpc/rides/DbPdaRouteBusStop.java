/*
 * Maps a route bus stop between database rows and insert statements for the bus stop tables. The
 * inherited data carries point id, name and coordinates. The route id and sort order that the
 * insert needs exist only in this class, so setTemporaryRouteIdAndSortOrder sets them before
 * either insert form is built.
 */
package gr.cyralix.ktel.common.dataobjects.carpc.rides;

import gr.cyralix.ktel.common.dataobjects.pda.rides.route.PdaRouteBusStop;
import gr.cyralix.ktel.common.util.KtelJseUtil;

import java.sql.SQLException;
import java.util.List;

import net.norbedor.mydbtools.communicator.MyDataSourceCommunicator;
import net.norbedor.mydbtools.communicator.MyQuery;
import net.norbedor.mydbtools.communicator.MyQueryableInterface;
import net.norbedor.mydbtools.communicator.MyResultSetRowMap;

public class DbPdaRouteBusStop extends PdaRouteBusStop implements MyQueryableInterface {
	
	public static String defaultTableName = "route_busstop";
	public static String defaultMemoryTableName = "route_busstop_mem";
	
	/**
	 * Both stay 0 until setTemporaryRouteIdAndSortOrder is called; no constructor sets them.
	 */
	private int routeId;
	private int sortOrder;
	
	public DbPdaRouteBusStop() {
		super();
	}
	
	public DbPdaRouteBusStop(PdaRouteBusStop pdaRouteBusStop) {
		super(
			pdaRouteBusStop.getPointId(),
			pdaRouteBusStop.getName(),
			pdaRouteBusStop.getLat(),
			pdaRouteBusStop.getLon()
		);
	}
	
	/**
	 * Coordinates are read as double and narrowed to float, so digits beyond float precision are
	 * lost.
	 */
	public DbPdaRouteBusStop(MyResultSetRowMap row) {
		super(
			row.getInt("pointId"),
			row.getString("name"),
			(float) row.getDouble("lat"),
			(float) row.getDouble("lon")
		);
	}
	
	/**
	 * Returns the first matching row as a bus stop, or null when no row has the given point id.
	 * Route id and sort order are not read from the row.
	 */
	public static DbPdaRouteBusStop getDbPdaRouteBusStopByPointId(MyDataSourceCommunicator dsc, int pointId) throws SQLException {
		List<MyResultSetRowMap> list;
		list = dsc.select("SELECT * FROM `" + defaultTableName + "` WHERE `pointId`=? LIMIT 1", pointId);
		return (list.isEmpty() ? null : new DbPdaRouteBusStop(list.get(0)));
	}
	
	public static String getInsertQueryHeader(String tableName) {
		return "INSERT INTO `" + tableName + "` (`pointId`, `routeId`, `name`, `lat`, `lon`, `sortOrder`) VALUES"; 
	}
	
	public void setTemporaryRouteIdAndSortOrder(int routeId, int sortOrder) {
		this.routeId = routeId;
		this.sortOrder = sortOrder;
	}
	
	@Override
	public MyQuery getInsertQuery(String tableName) {
		return new MyQuery(getInsertQueryHeader(tableName) + " (?, ?, ?, ?, ?, ?)",
				getPointId(),
				routeId,
				getName(),
				getLat(),
				getLon(),
				sortOrder
			);
	}
	
	@Override
	public String getInsertQueryValues() {
		return
			"("
			+ String.valueOf(getPointId())
			+ ","
			+ String.valueOf(routeId)
			+ ",'"
			+ KtelJseUtil.strip(getName())
			+ "',"
			+ String.valueOf(getLat())
			+ ","
			+ String.valueOf(getLon())
			+ ","
			+ String.valueOf(sortOrder)
			+ ")";
	}
	
}
