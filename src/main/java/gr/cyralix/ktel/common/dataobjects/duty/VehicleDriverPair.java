/*
 * Pairs a vehicle with the person who drives it, by ids plus a code and a name for display.
 * getAllDefaultVehicleDriverPairs builds the list for a group: the drivers assigned to vehicles,
 * with daily duty pairs from a date range inserted after the same vehicle, or non-driver personnel
 * when no vehicle has a driver. Further static methods look up one pair by vehicle code and login
 * name, and a vehicle's base route point. Equality needs both ids to match.
 */
package gr.cyralix.ktel.common.dataobjects.duty;

import gr.cyralix.ktel.common.KtelUtil;
import gr.cyralix.ktel.common.dataobjects.duty.task.RoutePoint;
import gr.cyralix.ktel.common.util.KtelJseUtil;

import java.io.Serializable;
import java.sql.Date;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import net.norbedor.mydbtools.communicator.MyDataSourceCommunicator;
import net.norbedor.mydbtools.communicator.MyResultSetRowMap;

public class VehicleDriverPair implements Serializable {
	private static final long serialVersionUID = -6006430168239628322L;

	private int vehicleId;
	private String vehicleCode;

	private int driverId;
	private String driverName;

	public VehicleDriverPair(int vehicleId, String vehicleCode, int driverId, String driverName) {
		this.vehicleId = vehicleId;
		this.vehicleCode = vehicleCode;
		this.driverId = driverId;
		this.driverName = driverName;
	}

	@Deprecated
	public VehicleDriverPair(VehicleDriverPair vehicleDriverPair) {
		this.vehicleId = vehicleDriverPair.vehicleId;
		this.vehicleCode = vehicleDriverPair.vehicleCode;
		this.driverId = vehicleDriverPair.driverId;
		this.driverName = vehicleDriverPair.driverName;
	}

	public VehicleDriverPair(MyResultSetRowMap map) {
		// Reads the aliased columns vehicleId, vehicleCode, driverId and driverName that every
		// query here selects.
		this(map.getInt("vehicleId"), map.getString("vehicleCode"), map.getInt("driverId"), map.getString("driverName"));
	}

	/**
	 * Uses the same date for both bounds, so only duties on that one day are added.
	 */
	public static List<VehicleDriverPair> getAllDefaultVehicleDriverPairs(int groupId, MyDate date) throws SQLException {
		return getAllDefaultVehicleDriverPairs(groupId, date, date);
	}

	public static List<VehicleDriverPair> getAllDefaultVehicleDriverPairs(int groupId, MyDate dateFrom, MyDate dateTo) throws SQLException {
		MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();

		Vector<VehicleDriverPair> vector = new Vector<VehicleDriverPair>();
		List<VehicleDriverPair> list = vector;
		List<MyResultSetRowMap> result;

		//
		// Φέρε τα ζεύγη όχημα-οδηγός όπως ορίζονται στα οχήματα
		//
		result = dsCommunicator.select("SELECT p.id AS driverId, p. name AS driverName, " +
				" v.id AS vehicleId, v.code AS vehicleCode, v.name AS vehicleName" +
				" FROM personnel AS p, vehicle AS v" +
				" WHERE v.driverId=p.id AND v.groupId=?" +
				" ORDER BY v.sortOrder ASC",
				groupId);

		for (MyResultSetRowMap row : result) {
			vector.add(new VehicleDriverPair(row));
		}

		// The fallback comes from a separate query, so that list is returned while vector stays
		// empty.
		if (vector.isEmpty()) {
			//
			// Αν δεν βρέθηκαν, φέρε όλο το προσωπικό χωρίς όχημα
			//
			list = getAllPersonnelAsVehicleDriverPairs(groupId);
		}
		else {
			//
			// Διαφορετικά πρόσθεσε και τα ζεύγη των ημερήσιων υπηρεσιών
			// του διαστήματος, μετά από το ίδιο όχημα
			//
			for (MyResultSetRowMap row : dsCommunicator.select("SELECT p.id AS driverId, p. name AS driverName, " +
					" v.id AS vehicleId, v.code AS vehicleCode, v.name AS vehicleName" +
					" FROM daily_duty AS d, vehicle AS v, personnel AS p" +
					" WHERE v.groupId=? AND d.date>=? AND d.date<=? AND d.vehicleId=v.id AND d.driverId=p.id" +
					" ORDER BY v.sortOrder ASC",
					groupId, new Date(dateFrom.getTime()), new Date(dateTo.getTime()))) {
				// Both date bounds are inclusive. For example, with [V1-D1, V2-D2], a duty row
				// V1-D3 gives [V1-D1, V1-D3, V2-D2].
				VehicleDriverPair p = new VehicleDriverPair(row);

				// A pair already in the list is skipped. A pair whose vehicle has no entry finds
				// no position in the backward scan and is left out.
				if (!vector.contains(p)) {
					// Scanning from the end puts the new pair after the last entry of that
					// vehicle, so several duty pairs of one vehicle keep the order the query
					// returns them in.
					for (int i = vector.size() - 1; i >= 0; i--) {
						if (vector.get(i).getVehicleId() == p.getVehicleId()) {
							vector.insertElementAt(p, i + 1);
							break;
						}
					}
				}
			}
		}

		return list;
	}

	/**
	 * Gives every non-driver vehicle id 0 and code '0', ordered by role flags and then by name.
	 */
	private static List<VehicleDriverPair> getAllPersonnelAsVehicleDriverPairs(int groupId) throws SQLException {
		MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();

		List<VehicleDriverPair> list = new Vector<VehicleDriverPair>();
		List<MyResultSetRowMap> result;

		//
		// Φέρε όλο το προσωπικό που δεν είναι οδηγοί
		//
		result = dsCommunicator.select("SELECT p.id AS driverId, p. name AS driverName, " +
				" 0 AS vehicleId, '0' AS vehicleCode, '0' AS vehicleName" +
				" FROM personnel AS p" +
				" WHERE p.groupId=? AND p.isDriver=0" +
				" ORDER BY p.isIssuer DESC, p.isInspector DESC, p.isStationMaster DESC, p.isBooker DESC, p.name ASC",
				groupId);

		for (MyResultSetRowMap row : result) {
			list.add(new VehicleDriverPair(row));
		}

		return list;
	}

	/**
	 * Both arguments are LIKE patterns. Vehicle and person are matched independently and the first
	 * combined row is used; the result is null if either finds nothing.
	 */
	public static VehicleDriverPair getVehicleDriverPair(String vehicleCode, String personnelLoginName) throws SQLException {
		MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();

		List<MyResultSetRowMap> result;

		result = dsCommunicator.select("SELECT p.id AS driverId, p. name AS driverName, " +
				" v.id AS vehicleId, v.code AS vehicleCode, v.name AS vehicleName" +
				" FROM personnel AS p, vehicle AS v" +
				" WHERE v.code like ? AND p.loginName like ? LIMIT 1",
				vehicleCode, personnelLoginName);

		return result.isEmpty() ? null : new VehicleDriverPair(result.get(0));
	}

	public RoutePoint getVehicleBasePoint() throws SQLException {
		return VehicleDriverPair.getVehicleBasePoint(getVehicleId());
	}

	/**
	 * Joins the vehicle's edra column to the route point id; returns null when the vehicle or its
	 * point is missing.
	 */
	public static RoutePoint getVehicleBasePoint(int vehicleId) throws SQLException {
		MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();

		List<MyResultSetRowMap> result = dsCommunicator.select("SELECT p.* FROM vehicle AS v, route_point AS p WHERE v.id=? AND v.edra=p.id LIMIT 1", vehicleId);
		return result.isEmpty() ? null : new RoutePoint(result.get(0));
	}

	public int getVehicleId() {
		return vehicleId;
	}

	public String getVehicleCode() {
		return vehicleCode;
	}

	public int getDriverId() {
		return driverId;
	}

	public String getDriverName() {
		return driverName;
	}

	@Override
	public String toString() {
		return vehicleCode + " - " + driverName + "("
				+ KtelUtil.increaseLength(String.valueOf(driverId), 4, '0', false) + ")";
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;

		if (obj instanceof VehicleDriverPair) {
			VehicleDriverPair other = (VehicleDriverPair) obj;

			if (other.vehicleId == this.vehicleId && other.driverId == this.driverId) {
				result = true;
			}
		}

		return result;
	}

	@Override
	public int hashCode() {
		// Uses the same two ids as equals, so equal pairs get equal hash codes.
		return vehicleId * 10000 + driverId;
	}
}
