/*
 * Reads rows of the vehicle_group table into objects that expose their id, code and name only
 * through getters. Both loaders take the shared data-source communicator from KtelJseUtil, run a
 * select and build one VehicleGroup per returned row through the row-map constructor. Equality and
 * hashing use only the id, so two objects loaded separately for the same row are treated as one in
 * sets and maps.
 */
package gr.cyralix.ktel.common.dataobjects.duty;

import gr.cyralix.ktel.common.util.KtelJseUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.norbedor.mydbtools.communicator.MyDataSourceCommunicator;
import net.norbedor.mydbtools.communicator.MyResultSetRowMap;

public class VehicleGroup {

    private static String defaultTableName = "vehicle_group";

    private int id;

    private String code;

    private String name;

    /**
     * Reads the id, code and name columns by name, so any query whose rows reach here must return
     * all three.
     */
    public VehicleGroup(MyResultSetRowMap map) {
        this.id = map.getInt("id");
        this.code = map.getString("code");
        this.name = map.getString("name");
    }

    public static List<VehicleGroup> loadAllGroups() throws SQLException {
        final MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();
        final List<VehicleGroup> groups = new ArrayList<>();

        // ORDER BY id gives ascending id order, and an empty table gives an empty list rather than
        // null.
        final List<MyResultSetRowMap> result = dsCommunicator.select("SELECT * FROM `" + defaultTableName + "` ORDER BY id");
        for (final MyResultSetRowMap row : result) {
            groups.add(new VehicleGroup(row));
        }

        return groups;
    }

    public static List<VehicleGroup> loadGroups(final int[] ids) throws SQLException {
        final MyDataSourceCommunicator dsCommunicator = KtelJseUtil.getDsCommunicator();
        final List<VehicleGroup> groups = new ArrayList<>();

        // Runs one query per id in array order. An id with no row adds nothing and a repeated id
        // adds the group again, so the list can be shorter than ids or hold duplicates.
        for (final int id : ids) {
            final List<MyResultSetRowMap> result = dsCommunicator.select("SELECT * FROM `" + defaultTableName + "` WHERE id=?", id);
            for (final MyResultSetRowMap row : result) {
                groups.add(new VehicleGroup(row));
            }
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

    @Override
    public String toString() {
        return "[" + code + "]." + name;
    }

    @Override
    public boolean equals(final Object obj) {
        // Only ids are compared; code and name are ignored, which matches hashCode returning the
        // id itself.
        if (obj instanceof VehicleGroup) {
            final VehicleGroup other = (VehicleGroup) obj;
            return other.id == id;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id;
    }

}
