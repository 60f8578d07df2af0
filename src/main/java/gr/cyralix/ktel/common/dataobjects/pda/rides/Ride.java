/*
 * Holds one scheduled ride as six plain fields: its id, route id, start time and duration in
 * minutes, a day-of-week number and an extra-issuer flag. It has no validity flag, so store and
 * restore move all six fields every time, in the same fixed order of five ints followed by a
 * boolean.
 */
package gr.cyralix.ktel.common.dataobjects.pda.rides;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

/**
 * This class holds a scheduled ride of a route.
 */
public class Ride extends Object
                  implements MySerializable{
    private int id;
    private int routeId;
    private int timeOfDayInMinutes;
    private int durationInMinutes;
    private int dayOfWeekFromSunday;
    private boolean withExtraIssuer;

    public Ride() {
    }

    /**
     * Values are stored as given, with no range checks on the minute counts or the day number.
     */
    public Ride(int id,
                int routeId, 
                int timeOfDayInMinutes,
                int durationInMinutes, 
                int dayOfWeekFromSunday,
                boolean withExtraIssuer){
        this.id = id;
        this.routeId = routeId;
        this.timeOfDayInMinutes = timeOfDayInMinutes;
        this.durationInMinutes = durationInMinutes;
        this.dayOfWeekFromSunday = dayOfWeekFromSunday;
        this.withExtraIssuer = withExtraIssuer;
    }

    /**
     * Reads the fields in the same order that store writes them, so changing the order on one side
     * only would assign the values to the wrong fields.
     */
    public void restore(MySerializator in) throws MySerializatorException{
        id = in.restoreInt();
        routeId = in.restoreInt();
        timeOfDayInMinutes = in.restoreInt();
        durationInMinutes = in.restoreInt();
        dayOfWeekFromSunday = in.restoreInt();
        withExtraIssuer = in.restoreBoolean();
    }

    public void store(MySerializator out) throws MySerializatorException{
        out.storeInt(id);
        out.storeInt(routeId);
        out.storeInt(timeOfDayInMinutes);
        out.storeInt(durationInMinutes);
        out.storeInt(dayOfWeekFromSunday);
        out.storeBoolean(withExtraIssuer);
    }

    public int getId() {
        return id;
    }
    
    public int getRouteId() {
        return routeId;
    }

    public int getTimeOfDayInMinutes() {
        return timeOfDayInMinutes;
    }

    public int getDurationInMinutes() {
        return durationInMinutes;
    }

    public int getDayOfWeekFromSunday() {
        return dayOfWeekFromSunday;
    }

    public boolean isWithExtraIssuer() {
        return withExtraIssuer;
    }

}
