/*
 * Maps a ride between database rows and insert statements for the ride tables. One constructor
 * copies an existing Ride field by field. The row constructor takes the new ride id from the
 * caller rather than from the row, and reads only the route, time of day and duration.
 */
package gr.cyralix.ktel.common.dataobjects.carpc.rides;

import gr.cyralix.ktel.common.dataobjects.pda.rides.Ride;

import net.norbedor.mydbtools.communicator.MyQuery;
import net.norbedor.mydbtools.communicator.MyQueryableInterface;
import net.norbedor.mydbtools.communicator.MyResultSetRowMap;

public class DbRide extends Ride implements MyQueryableInterface {

	public static String defaultCarpcTableName = "ride";
	public static String defaultCarpcMemoryTableName = "ride_mem";
	
	public DbRide() {
		super();
	}
	
	public DbRide(Ride ride) {
		super(
			ride.getId(),
			ride.getRouteId(),
			ride.getTimeOfDayInMinutes(),
			ride.getDurationInMinutes(),
			ride.getDayOfWeekFromSunday(),
			ride.isWithExtraIssuer()
		);
	}
	
	/**
	 * Day of week is fixed at 0 and the extra issuer flag at false, whatever the row holds.
	 */
	public DbRide(int newRideId, MyResultSetRowMap row) {
		super(
			newRideId,
			row.getInt("routeId"),
			row.getInt("timeOfDayInMinutes"),
			row.getInt("durationInMinutes"),
			0,
			false
		);
	}
	
	/**
	 * Six columns, in the same order as the arguments of getInsertQuery and the tuple of
	 * getInsertQueryValues.
	 */
	public static String getInsertQueryHeader(String tableName) {
		return "INSERT INTO `" + tableName + "` (`id`, `routeId`, `timeOfDayInMinutes`, `durationInMinutes`, `dayOfWeekFromSunday`, `withExtraIssuer`) VALUES"; 
	}
	
	@Override
	public MyQuery getInsertQuery(String tableName) {
		return new MyQuery(getInsertQueryHeader(tableName) + " (?, ?, ?, ?, ?, ?)",
				getId(),
				getRouteId(),
				getTimeOfDayInMinutes(),
				getDurationInMinutes(),
				getDayOfWeekFromSunday(),
				isWithExtraIssuer()
			);
	}
	
	@Override
	public String getInsertQueryValues() {
		return
			"("
			+ String.valueOf(getId())
			+ ","
			+ String.valueOf(getRouteId())
			+ ","
			+ String.valueOf(getTimeOfDayInMinutes())
			+ ","
			+ String.valueOf(getDurationInMinutes())
			+ ","
			+ String.valueOf(getDayOfWeekFromSunday())
			+ ","
			+ String.valueOf(isWithExtraIssuer())
			+ ")";
	}
	
}
