/*
 * Holds one temperature reading for a vehicle at a given time. It converts the reading between a
 * database row, parameterized SQL for lookup and insert, and the binary serializer.
 */
package gr.cyralix.ktel.common.dataobjects.carpc;

import java.util.Date;

import net.norbedor.mydbtools.communicator.MyQuery;
import net.norbedor.mydbtools.communicator.MyResultSetRowMap;
import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public class VehicleTemperature implements MySerializable {
	
	/**
	 * These table names are public and not final, so callers may change them. The query builders
	 * take their table name as an argument.
	 */
	public static String defaultServerTableName = "vehicle_temperature";
	public static String defaultCarpcTableName = "vehicle_temperature";
	
	private int vehicleId;
	private Date time;
	private float temperature;

	public VehicleTemperature() {
	}

	public VehicleTemperature(int vehicleId, Date time, float temperature) {
		this.vehicleId = vehicleId;
		this.time = time;
		this.temperature = temperature;
	}

	/**
	 * The temperature column is read as a double and narrowed to float.
	 */
	public VehicleTemperature(MyResultSetRowMap map) {
		this.vehicleId = map.getInt("vehicleId");
		this.time = map.getDate("time");
		this.temperature = (float) map.getDouble("temperature");
	}
	
	/**
	 * Finds stored readings for the same vehicle at the same time. The temperature value is not
	 * compared.
	 */
	public MyQuery getEqualTemperatureQuery(String tableName) {
		return new MyQuery("SELECT * FROM `" + tableName + "` WHERE vehicleId=? AND time=?", vehicleId, time);
	}

	/**
	 * The table name goes into the SQL text inside backticks. The three values are bound to the
	 * placeholders in column order.
	 */
	public MyQuery getInsertQuery(String tableName) {
		return new MyQuery("INSERT INTO `" + tableName + "` (`vehicleId`, `time`, `temperature`) VALUES (?, ?, ?)", vehicleId, time, temperature);
	}
	
	public void setVehicleId(int vehicleId) {
		this.vehicleId = vehicleId;
	}
	
	/**
	 * Writes the vehicle, then the time as epoch milliseconds, then the temperature, which is the
	 * order restore reads. time must be non-null.
	 */
	@Override
	public void store(MySerializator serializator) throws MySerializatorException {
		serializator.storeInt(vehicleId);
		serializator.storeLong(time.getTime());
		serializator.storeFloat(temperature);
	}

	/**
	 * A restored time is always a new non-null Date.
	 */
	@Override
	public void restore(MySerializator serializator) throws MySerializatorException {
		vehicleId = serializator.restoreInt();
		time = new Date(serializator.restoreLong());
		temperature = serializator.restoreFloat();
	}

	public int getVehicleId() {
		return vehicleId;
	}

	public Date getTime() {
		return time;
	}
	
	public float getTemperature() {
		return temperature;
	}
	
}
