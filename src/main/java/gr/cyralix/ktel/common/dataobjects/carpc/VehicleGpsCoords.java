/*
 * Holds one GPS fix for a vehicle and carries it between three forms: database rows (the row
 * constructor and the query builders), the binary serializer (store and restore), and plain Java
 * values. It also gives flat-grid distance and bearing helpers, which the distance comparator uses
 * to sort fixes. Positions are float degrees and are turned into meters with two fixed scale
 * constants.
 */
package gr.cyralix.ktel.common.dataobjects.carpc;

import gr.cyralix.ktel.common.util.KtelJseUtil;

import java.util.Date;

import net.norbedor.mydbtools.communicator.MyQuery;
import net.norbedor.mydbtools.communicator.MyResultSetRowMap;
import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public class VehicleGpsCoords implements MySerializable {

	/**
	 * Fixed meters per degree of latitude and of longitude. Distance and direction treat the area
	 * as a flat grid with these scales.
	 */
	public static final int latMetersPerDegree = 110932;
	public static final int lonMetersPerDegree = 91481;
	
	/**
	 * These table names are public and not final, so callers may change them. Each query builder
	 * takes its table name as an argument.
	 */
	public static String defaultServerTableName = "vehicle_gpscoords";
	public static String serverLatestTableName = "vehicle_gpscoords_latest_valid";
	public static String defaultCarpcTableName = "vehicle_gpscoords";
	
	private int vehicleId;
	private boolean valid;
	private float lat;
	private float lon;
	private Date gpsTime;
	private Date timeTaken;
	private int altitude;
	private int direction;
	private int speedInKmh;
	private int satellites;
	private int hdop;

	public VehicleGpsCoords() {
	}
	
	public VehicleGpsCoords(int vehicleId, boolean valid, float lat, float lon, Date gpsTime, Date timeTaken, int altitude, int direction, int speedInKmh, int satellites, int hdop) {
		this.vehicleId = vehicleId;
		this.valid = valid;
		this.lat = lat;
		this.lon = lon;
		this.gpsTime = gpsTime;
		this.timeTaken = timeTaken;
		this.altitude = altitude;
		this.direction = direction;
		this.speedInKmh = speedInKmh;
		this.satellites = satellites;
		this.hdop = hdop;
	}

	/**
	 * The row must contain every listed column. Latitude and longitude are read as doubles and
	 * narrowed to float.
	 */
	public VehicleGpsCoords(MyResultSetRowMap map) {
		this.vehicleId = map.getInt("vehicleId");
		this.valid = map.getBoolean("valid");
		this.lat = (float) map.getDouble("lat");
		this.lon = (float) map.getDouble("lon");
		this.gpsTime = map.getDate("gpsTime");
		this.timeTaken = map.getDate("timeTaken");
		this.altitude = map.getInt("altitude");
		this.direction = map.getInt("direction");
		this.speedInKmh = map.getInt("speedInKmh");
		this.satellites = map.getInt("satellites");
		this.hdop = map.getInt("hdop");
	}
	
	/**
	 * Selects rows with the same vehicle and the same capture time. Only those two fields are
	 * compared, so rows that differ in any other value still match.
	 */
	public MyQuery getEqualCoordsQuery(String tableName) {
		return new MyQuery("SELECT * FROM `" + tableName + "` WHERE vehicleId=? AND timeTaken=?", vehicleId, timeTaken);
	}
	
	/**
	 * The table name goes into the SQL text inside backticks. The eleven values are bound to the
	 * placeholders in the same order as the column list.
	 */
	public MyQuery getInsertQuery(String tableName) {
		return new MyQuery("INSERT INTO `" + tableName + "` (`vehicleId`, `valid`, `lat`, `lon`, `gpsTime`, `timeTaken`, `altitude`, `direction`, `speedInKmh`, `satellites`, `hdop`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", vehicleId, valid, lat, lon, gpsTime, timeTaken, altitude, direction, speedInKmh, satellites, hdop);
	}

	/**
	 * Sets timeReceived to the database's current time and overwrites at most one row for this
	 * vehicle. vehicleId is bound last because it fills the WHERE placeholder.
	 */
	public MyQuery getUpdateQuery(String tableName) {
		return new MyQuery("UPDATE `" + tableName + "` SET timeReceived=NOW(), valid=?, lat=?, lon=?, gpsTime=?, timeTaken=?, altitude=?, direction=?, speedInKmh=?, satellites=?, hdop=? WHERE vehicleId=? LIMIT 1", valid, lat, lon, gpsTime, timeTaken, altitude, direction, speedInKmh, satellites, hdop, vehicleId);
	}


	public void setVehicleId(int vehicleId) {
		this.vehicleId = vehicleId;
	}

	/**
	 * Reads fields in exactly the order store writes them, and any change must be made to both
	 * methods. Both dates are rebuilt from epoch milliseconds, so they are never null after a
	 * restore.
	 */
	@Override
	public void restore(MySerializator serializator) throws MySerializatorException {
		vehicleId = serializator.restoreInt();
		valid = serializator.restoreBoolean();
		lat = serializator.restoreFloat();
		lon = serializator.restoreFloat();
		gpsTime = new Date(serializator.restoreLong());
		timeTaken = new Date(serializator.restoreLong());
		altitude = serializator.restoreInt();
		direction = serializator.restoreInt();
		speedInKmh = serializator.restoreInt();
		satellites = serializator.restoreInt();
		hdop = serializator.restoreInt();
	}

	/**
	 * Both dates must be non-null, because getTime is called on each of them.
	 */
	@Override
	public void store(MySerializator serializator) throws MySerializatorException {
		serializator.storeInt(vehicleId);
		serializator.storeBoolean(valid);
		serializator.storeFloat(lat);
		serializator.storeFloat(lon);
		serializator.storeLong(gpsTime.getTime());
		serializator.storeLong(timeTaken.getTime());
		serializator.storeInt(altitude);
		serializator.storeInt(direction);
		serializator.storeInt(speedInKmh);
		serializator.storeInt(satellites);
		serializator.storeInt(hdop);
	}

	/**
	 * The result is positive when this fix was taken later than the other one.
	 */
	public long timeDifferenceInMillis(VehicleGpsCoords other) {
		return this.timeTaken.getTime() - other.timeTaken.getTime();
	}

	/**
	 * Truncates to whole meters. For example, a difference of 0.001 degrees in both latitude and
	 * longitude gives about 110.9 m and 91.5 m, sqrt(20674.7) ≈ 143.8, which is returned as 143.
	 */
	public int distanceInMeters(float otherLat, float otherLon) {
		float latDiffMeters = (lat - otherLat)*latMetersPerDegree;
		float lonDiffMeters = (lon - otherLon)*lonMetersPerDegree;
		return (int)Math.sqrt(latDiffMeters*latDiffMeters+lonDiffMeters*lonDiffMeters);
	}

	public int distanceInMeters(VehicleGpsCoords otherCoords) {
		return distanceInMeters(otherCoords.lat, otherCoords.lon);
	}

	// Direction in degrees (0-360) from the given point towards this one
	public int directionFrom(float thisLat, float thisLon) {
		float latDiffMeters = (thisLat - lat)*latMetersPerDegree;
		float lonDiffMeters = (thisLon - lon)*lonMetersPerDegree;
		// atan2 gives the bearing from this fix to the given point, with north 0 and east 90.
		// Adding PI turns it into the bearing from the point back to this fix. For a point due
		// east, latDiff is 0 and the result is PI/2 + PI, which gives 270.
		double result = Math.atan2(lonDiffMeters, latDiffMeters) + Math.PI;
		// A point due south with an equal longitude gives exactly 2*PI, so the result is 360, not
		// 0.
		return (int)(360.0 * result / (2.0*Math.PI));
	}

	
	public boolean isValid() {
		return valid;
	}
	
	public long getVehicleId() {
		return vehicleId;
	}

	public float getLat() {
		return lat;
	}
	
	public float getLon() {
		return lon;
	}
	
	public int getAltitude() {
		return altitude;
	}
	
	public int getDirection() {
		return direction;
	}
	
	public Date getGpsTime() {
		return gpsTime;
	}
	
	public int getHdop() {
		return hdop;
	}

	public int getSatellites() {
		return satellites;
	}
	
	public Date getTimeTaken() {
		return timeTaken;
	}

	public int getSpeedInKmh() {
		return speedInKmh;
	}

	/**
	 * The dates are compared in a null-safe way. Floats are compared with ==.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof VehicleGpsCoords) {
			VehicleGpsCoords other = (VehicleGpsCoords) obj;
			return vehicleId == other.vehicleId
				&& valid == other.valid
				&& lat == other.lat
				&& lon == other.lon
				&& (gpsTime == null ? other.gpsTime == null : gpsTime.equals(other.gpsTime))
				&& (timeTaken == null ? other.timeTaken == null : timeTaken.equals(other.timeTaken))
				&& altitude == other.altitude
				&& direction == other.direction
				&& speedInKmh == other.speedInKmh
				&& satellites == other.satellites
				&& hdop == other.hdop;
		} else {
			return false;
		}
	}
	
	/**
	 * Both dates must be non-null, because getTime is called on each of them.
	 */
	public int hashCode() {
		return (int) (vehicleId+(valid?1:0)+lat+lon+gpsTime.getTime()+timeTaken.getTime()+altitude+direction+speedInKmh+satellites+hdop);
	}

	public String toString() {
		if (valid) {
			return "VehicleGpsCoords:"
				   +"vehicleId:" + vehicleId
				   + " time:" + KtelJseUtil.formatMachineDateTime(timeTaken)
				   + " gps time:" + KtelJseUtil.formatMachineDateTime(gpsTime)
				   + " sat:" + satellites
				   + " HDOP:" + hdop
				   + " lat:" + lat
				   + " lon:" + lon
				   + " alt:" + altitude
				   + " speed:" + speedInKmh +" km/h"
				   + " dir:" + direction;
		} else {
			// Fixes that are not valid show only the vehicle and the raw capture time.
			return "VehicleGpsCoords NOT VALID:"
			+ " vehicleId:" + vehicleId
			+ " time: " + timeTaken;
		}
	}
	
	/**
	 * Prints directionFrom for four points around c1 and for latitude 0, longitude 0. Each printed
	 * value is the bearing from that point towards c1.
	 */
	public static void main(String[] args) {
		VehicleGpsCoords c1 = new VehicleGpsCoords(0, true, 35.339172f, 25.133130f, new Date(), new Date(), 0, 0, 0, 0, 0);
		VehicleGpsCoords c2;
		c2 = new VehicleGpsCoords(0, true, 35.334633f, 25.133137f, new Date(), new Date(), 0, 0, 0, 0, 0);
		System.out.println("B:" + c1.directionFrom(c2.lat, c2.lon));
		c2 = new VehicleGpsCoords(0, true, 35.339504f, 25.123892f, new Date(), new Date(), 0, 0, 0, 0, 0);
		System.out.println("A:" + c1.directionFrom(c2.lat, c2.lon));
		c2 = new VehicleGpsCoords(0, true, 35.344124f, 25.133158f, new Date(), new Date(), 0, 0, 0, 0, 0);
		System.out.println("N:" + c1.directionFrom(c2.lat, c2.lon));
		c2 = new VehicleGpsCoords(0, true, 35.339460f, 25.142641f, new Date(), new Date(), 0, 0, 0, 0, 0);
		System.out.println("D:" + c1.directionFrom(c2.lat, c2.lon));
		System.out.println("X:" + c1.directionFrom(0, 0));
	}
}
