/*
 * Maps a route between database rows and insert statements, and loads a whole route with its
 * ordered bus stops from the server. Only id, name and code go into the route table. The bus stop
 * list is filled separately: either a constructor receives it, or getPdaRouteFromServer gathers it
 * by joining route_to_point with route_point.
 */
package gr.cyralix.ktel.common.dataobjects.carpc.rides;

import gr.cyralix.ktel.common.dataobjects.pda.rides.route.PdaRoute;
import gr.cyralix.ktel.common.dataobjects.pda.rides.route.PdaRouteBusStop;
import gr.cyralix.ktel.common.util.KtelJseUtil;

import java.sql.SQLException;
import java.util.List;

import net.norbedor.mydbtools.communicator.MyDataSourceCommunicator;
import net.norbedor.mydbtools.communicator.MyQuery;
import net.norbedor.mydbtools.communicator.MyQueryableInterface;
import net.norbedor.mydbtools.communicator.MyResultSetRowMap;
import net.norbedor.myserialization.base.MySerializableList;
import net.norbedor.myserialization.jse.MyJseSerializableList;

public class DbPdaRoute extends PdaRoute implements MyQueryableInterface {

	public static String defaultTableName = "route";
	public static String defaultMemoryTableName = "route_mem";
	
	public DbPdaRoute() {
		super();
	}
	
	public DbPdaRoute(PdaRoute pdaRoute) {
		super(
			pdaRoute.getId(),
			pdaRoute.getName(),
			pdaRoute.getCode(),
			pdaRoute.getBusStops()
		);
	}
	
	public DbPdaRoute(MyResultSetRowMap row, MySerializableList busStops) {
		super(
			row.getInt("id"),
			row.getString("name"),
			row.getString("code"),
			busStops
		);
	}
	
	public static String getInsertQueryHeader(String tableName) {
		return "INSERT INTO `" + tableName + "` (`id`, `name`, `code`) VALUES"; 
	}
	
	@Override
	public MyQuery getInsertQuery(String tableName) {
		return new MyQuery(getInsertQueryHeader(tableName) + " (?, ?, ?)",
				getId(),
				getName(),
				getCode()
			);
	}
	
	@Override
	public String getInsertQueryValues() {
		return
			"("
			+ String.valueOf(getId())
			+ ",'"
			+ KtelJseUtil.strip(getName())
			+ "','"
			+ KtelJseUtil.strip(getCode())
			+ "')";
	}
	
	/**
	 * Returns null when no route row has the given id. Otherwise it builds the route with an empty
	 * bus stop list, then runs a second query that keeps only points flagged as stops, sorted by
	 * ascending sortOrder, and appends one DbPdaRouteBusStop per row. For example, a route with
	 * points A, B, C at sort orders 1, 2, 3, where B is not a stop, yields the list A, C.
	 */
	public static PdaRoute getPdaRouteFromServer(int routeId, MyDataSourceCommunicator dsc) throws SQLException {
		List<MyResultSetRowMap> rowList;
		DbPdaRoute dbRoute;
		PdaRoute route;
		int i;
		
		rowList = dsc.select("SELECT * FROM `" + defaultTableName + "` WHERE id=?", routeId);
		if (rowList.isEmpty()) {
			route = null;
		} else {
			dbRoute = new DbPdaRoute(rowList.get(0), new MyJseSerializableList(PdaRouteBusStop.class));
			
			//restore bus stop members of route
			rowList = dsc.select(
				"SELECT p.`id` as `pointId`, rp.`routeId` as `routeId`, p.`name` as `name`, p.`lat` as lat, p.`lon` as `lon` FROM `route_to_point` as rp, `route_point` AS p WHERE rp.`routeId`=? AND rp.`pointId`=p.`id` AND p.`isStop`=true ORDER BY rp.`sortOrder` ASC",
				dbRoute.getId());
			for (i = 0; i < rowList.size(); i++) {
				dbRoute.getBusStops().add(new DbPdaRouteBusStop(rowList.get(i)));
			}
			route = dbRoute;			
		}
		return route;
	}
	
}
