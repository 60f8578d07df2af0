/*
 * Maps a ride instance between database rows and insert statements for the ride instance tables.
 * The instance time is kept as epoch milliseconds. The insert builders turn it into a Date, either
 * passed as a query parameter or formatted as a quoted literal.
 */
package gr.cyralix.ktel.common.dataobjects.carpc.rides;

import gr.cyralix.ktel.common.dataobjects.pda.rides.RideInstance;
import gr.cyralix.ktel.common.util.KtelJseUtil;

import java.util.Date;

import net.norbedor.mydbtools.communicator.MyQuery;
import net.norbedor.mydbtools.communicator.MyQueryableInterface;
import net.norbedor.mydbtools.communicator.MyResultSetRowMap;

public class DbRideInstance extends RideInstance implements MyQueryableInterface {

	public static String defaultTableName = "ride_instance";
	public static String defaultMemoryTableName = "ride_instance_mem";
	
	public DbRideInstance() {
		super();
	}
	
	public DbRideInstance(RideInstance rideInstance) {
		super(
			rideInstance.getId(),
			rideInstance.getRideId(),
			rideInstance.getVehicleId(),
			rideInstance.getDriverId(),
			rideInstance.getIssuerId(),
			rideInstance.getTime()
		);
	}
	
	/**
	 * The id comes from the row's taskId column, while the ride id is supplied by the caller.
	 */
	public DbRideInstance(MyResultSetRowMap row, int rideId) {
		// Time is the row date's milliseconds plus the time of day in milliseconds; for example,
		// 90 minutes adds 90 * 60 * 1000 = 5,400,000. The product is computed in int before the
		// cast, which fits for up to 1440 minutes (86,400,000).
		super(
			row.getInt("taskId"),
			rideId,
			row.getInt("vehicleId"),
			row.getInt("driverId"),
			row.getInt("issuerId"),
			row.getDate("date").getTime() + (long) (row.getInt("timeOfDayInMinutes") * 60 * 1000)
		);
	}
	
	public static String getInsertQueryHeader(String tableName) {
		return "INSERT INTO `" + tableName + "` (`id`, `rideId`, `vehicleId`, `driverId`, `issuerId`, `time`) VALUES"; 
	}
	
	@Override
	public MyQuery getInsertQuery(String tableName) {
		return new MyQuery(getInsertQueryHeader(tableName) + " (?, ?, ?, ?, ?, ?)",
				getId(),
				getRideId(),
				getVehicleId(),
				getDriverId(),
				getIssuerId(),
				new Date(getTime())
			);
	}
	
	@Override
	public String getInsertQueryValues() {
		return
			"("
			+ String.valueOf(getId())
			+ ","
			+ String.valueOf(getRideId())
			+ ","
			+ String.valueOf(getVehicleId())
			+ ","
			+ String.valueOf(getDriverId())
			+ ","
			+ String.valueOf(getIssuerId())
			+ ",'"
			+ KtelJseUtil.formatMachineDateTime(new Date(getTime()))
			+ "')";
	}
	
}
