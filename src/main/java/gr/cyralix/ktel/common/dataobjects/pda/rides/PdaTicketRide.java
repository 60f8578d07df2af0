/*
 * Bundles a route with a ride id and a ride instance id so that a ride can be shown in a ride
 * list, and exposes the route's code, name, id and bus stops through delegating getters. It has no
 * validity flag: store writes the route and then the two ints, and restore reads them back in that
 * order. Every route getter needs a non-null route, which the three-argument constructor or
 * restore sets.
 */
package gr.cyralix.ktel.common.dataobjects.pda.rides;

import gr.cyralix.ktel.common.dataobjects.pda.rides.route.PdaRoute;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializableList;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

/**
 * This class holds the data that the pda needs in order to show a ride
 * in a ride list: its route, ride id and ride instance id.
 */
public class PdaTicketRide extends Object
                          implements MySerializable{
    /**
     * Caches the PdaRoute class found by name on the first restore, so later restores skip the
     * Class.forName lookup.
     */
    static Class routeClass;

    private PdaRoute route;
    private int rideId;
    private int rideInstanceId;

     public PdaTicketRide() {
     }

    public PdaTicketRide (PdaRoute route,
                          int rideId,
                          int rideInstanceId){
        this.route = route;
        this.rideId = rideId;
        this.rideInstanceId = rideInstanceId;
    }

    public void restore(MySerializator in) throws MySerializatorException{
        Class routeClassLocal;

        routeClassLocal = routeClass;
        if(routeClassLocal == null){
          try {
            routeClassLocal = Class.forName("gr.cyralix.ktel.common.dataobjects.pda.rides.route.PdaRoute");
          } catch (ClassNotFoundException e) {
            // A missing route class is turned into NoClassDefFoundError, an Error, because restore
            // declares only MySerializatorException.
            throw new java.lang.NoClassDefFoundError(e.getMessage());
          }
          routeClass = routeClassLocal;
        }
        route = (PdaRoute)in.restoreMySerializable(routeClassLocal);
        rideId = in.restoreInt();
        rideInstanceId = in.restoreInt();
    }

    public void store(MySerializator out) throws MySerializatorException{
        out.storeMySerializable(route);
        out.storeInt(rideId);
        out.storeInt(rideInstanceId);
    }

    public String getRouteCode() {
        return route.getCode();
    }

    public String getRouteName() {
        return route.getName();
    }


    /**
     * An empty code shows only the name; otherwise code and name are combined, so code "12" and
     * name "Express" give "12 (Express)".
     */
    public String getRouteDescription() {
      return(route.getCode().length()>0?
              (route.getCode()+
               " ("+
               route.getName()+
               ")"):
              route.getName());
    }
    
    public MySerializableList getRouteBusStops(){
    	return route.getBusStops();
    }

    public int getRouteId() {
        return route.getId();
    }
    public int getRideId() {
        return rideId;
    }
    public int getRideInstanceId() {
        return rideInstanceId;
    }

    
    public String toString() {
        return getRouteDescription();
    }

}
