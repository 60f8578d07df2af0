/*
 * Links a ride to the vehicle, driver and issuer ids that ran it, plus a long time value, as a
 * serializable record with no validity flag. store writes five ints and then the long, and restore
 * reads them back in that same order.
 */
package gr.cyralix.ktel.common.dataobjects.pda.rides;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

/**
 * This class holds an instance of a ride with its vehicle, driver and issuer.
 */
public class RideInstance extends Object
                          implements MySerializable{
    private int id;
    private int rideId;
    private int vehicleId;
    private int driverId;
    private int issuerId;
    /**
     * Held as a long and passed through unchanged, with no unit conversion applied anywhere in
     * this class.
     */
    private long time;

    public RideInstance() {
    }

    public RideInstance(int id,
                        int rideId,
                        int vehicleId,
                        int driverId,
                        int issuerId,
																			long time){
        this.id = id;
        this.rideId = rideId;
        this.vehicleId = vehicleId;
        this.driverId = driverId;
        this.issuerId = issuerId;
        this.time = time;
    }

    /**
     * The time must be read last, with restoreLong, to match storeLong in store; reading it
     * earlier or as an int would shift the other values.
     */
    public void restore(MySerializator in) throws MySerializatorException{
        id = in.restoreInt();
        rideId = in.restoreInt();
        vehicleId = in.restoreInt();
        driverId = in.restoreInt();
        issuerId = in.restoreInt();
        time = in.restoreLong();
    }

    public void store(MySerializator out) throws MySerializatorException{
        out.storeInt(id);
        out.storeInt(rideId);
        out.storeInt(vehicleId);
        out.storeInt(driverId);
        out.storeInt(issuerId);
        out.storeLong(time);
    }

    public int getId() {
        return id;
    }
    public int getRideId() {
        return rideId;
    }
    public int getVehicleId() {
        return vehicleId;
    }
    public int getDriverId() {
        return driverId;
    }
    public int getIssuerId() {
        return issuerId;
    }

    public long getTime() {
        return time;
    }

}
