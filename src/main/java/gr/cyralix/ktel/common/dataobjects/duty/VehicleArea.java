/*
 * Holds one row of the vehicle area table, read through a row map; loadAllAreas reads every row
 * ordered by id. Equality and hash code use only id, so two areas loaded at different times
 * compare equal when their ids match.
 */
package gr.cyralix.ktel.common.dataobjects.duty;

import gr.cyralix.ktel.common.util.KtelJseUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.norbedor.mydbtools.communicator.MyDataSourceCommunicator;
import net.norbedor.mydbtools.communicator.MyResultSetRowMap;

public class VehicleArea {
	public static String defaultTableName = "vehicle_area";

	private int id;
	private int sectorId;
	private String code;
	private String name;
	private String description;

	/**
	 * Expects the columns id, sectorId, code, name and description in the row.
	 */
	public VehicleArea(MyResultSetRowMap map) {
		id = map.getInt("id");
		sectorId = map.getInt("sectorId");
		code = map.getString("code");
		name = map.getString("name");
		description = map.getString("description");
	}

	public static List<VehicleArea> loadAllAreas() throws SQLException {
		MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();

		List<VehicleArea> areas = new ArrayList<VehicleArea>();
		List<MyResultSetRowMap> result = dsCommunicator.select("SELECT * FROM `" + defaultTableName + "` ORDER BY id");

		for (MyResultSetRowMap row : result) {
			areas.add(new VehicleArea(row));
		}

		return areas;
	}

	public int getId() {
		return id;
	}

	public int getSectorId() {
		return sectorId;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Shows the code in brackets before the name, so code A1 and name North give [A1].North.
	 */
	public String toString() {
		return "[" + code + "]." + name;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;

		if (obj instanceof VehicleArea) {
			VehicleArea other = (VehicleArea) obj;

			if (other.id == this.id) {
				result = true;
			}
		}

		return result;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
