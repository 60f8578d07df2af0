/*
 * Reads rows of the vehicle_sector table into objects with an id, code, name and description.
 * loadAllSectors takes the shared communicator from KtelJseUtil and builds one VehicleSector per
 * row in ascending id order. As in VehicleGroup, equality and hashing depend on the id alone.
 */
package gr.cyralix.ktel.common.dataobjects.duty;

import gr.cyralix.ktel.common.util.KtelJseUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.norbedor.mydbtools.communicator.MyDataSourceCommunicator;
import net.norbedor.mydbtools.communicator.MyResultSetRowMap;

public class VehicleSector {

    /**
     * Public and not final, so outside code can read or reassign it; loadAllSectors reads it each
     * time it builds its query.
     */
    public static String defaultTableName = "vehicle_sector";

    private int id;

    private String code;

    private String name;

    private String description;

    /**
     * The row must carry a description column as well as id, code and name.
     */
    public VehicleSector(final MyResultSetRowMap map) {
        this.id = map.getInt("id");
        this.code = map.getString("code");
        this.name = map.getString("name");
        this.description = map.getString("description");
    }

    public static List<VehicleSector> loadAllSectors() throws SQLException {
        final MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();
        final List<VehicleSector> groups = new ArrayList<>();

        final List<MyResultSetRowMap> result = dsCommunicator.select("SELECT * FROM `" + defaultTableName + "` ORDER BY id");
        for (final MyResultSetRowMap row : result) {
            groups.add(new VehicleSector(row));
        }

        return groups;
    }

    public int getId() {
        return id;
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

    @Override
    public String toString() {
        return "[" + code + "]." + name;
    }

    @Override
    public boolean equals(final Object obj) {
        // Compares ids only, so sectors with the same id but different text are equal, consistent
        // with hashCode.
        if (obj instanceof VehicleSector) {
            final VehicleSector other = (VehicleSector) obj;
            return other.id == id;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id;
    }

}
