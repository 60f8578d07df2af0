/*
 * Pairs a list of Ride schedules with a list of RideInstance records under one validity flag for
 * transfer through the serializer. store writes the flag, then the rides list and the instances
 * list only when the flag is true. restore reads them in that order, looking up each element class
 * by name once and caching it in the static fields. The shared invalidList instance is set to
 * false at class load.
 */
package gr.cyralix.ktel.common.dataobjects.pda.rides;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializableList;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

/**
 * This class holds a list of rides and a list of ride instances.
 */
public class RideList extends Object
											implements MySerializable{
	/**
	 * Filled lazily by restore, and null until the first valid restore runs.
	 */
	static Class rideClass;
	static Class rideInstanceClass;
	/**
	 * Predefined instance used in labelling invalid rideLists.
	 */
	public static RideList invalidList = new RideList();
	static{
		invalidList.valid=false;
	}
	protected boolean valid = true;
  protected MySerializableList rides;
  protected MySerializableList rideInstances;

	public RideList(){
	  this.valid = true;
	}

  public RideList(MySerializableList rides,
                  MySerializableList rideInstances){
	  this.valid=true;
    this.rides=rides;
    this.rideInstances=rideInstances;
  }
  
  /**
   * Appends to the existing list, so the lists must first come from the two-argument constructor
   * or a valid restore, because the no-argument constructor leaves them null.
   */
  public void addRide(Ride ride){
  	rides.add(ride);
  }
  
  public void addRideInstance(RideInstance rideInstance){
  	rideInstances.add(rideInstance);
  }
  
  public boolean isValid(){
  	return valid;
  }

  public int getRidesNumber(){
  	return rides.size();
  }
  
  public Ride getRide(int rideCounter){
  	return (Ride) rides.elementAt(rideCounter);
  }
  
  public int getRideInstancesNumber(){
  	return rideInstances.size();
  }
  
  public RideInstance getRideInstance(int rideInstanceCounter){
  	return ((RideInstance) rideInstances.elementAt(rideInstanceCounter));
  }

  public void restore(MySerializator in) throws MySerializatorException{
	  valid = in.restoreBoolean();
    if (valid){
      Class rideClassLocal;

      rideClassLocal = rideClass;
      if(rideClassLocal == null){
        try {
          rideClassLocal = Class.forName("gr.cyralix.ktel.common.dataobjects.pda.rides.Ride");
        } catch (ClassNotFoundException e) {
          throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
        rideClass = rideClassLocal;
      }
      // Rides are read before ride instances, mirroring store; swapping the two reads would pair
      // each list with the other's element class.
      rides = in.restoreList(rideClassLocal);

      Class rideInstanceClassLocal;

      rideInstanceClassLocal = rideInstanceClass;
      if(rideInstanceClassLocal == null){
        try {
          rideInstanceClassLocal = Class.forName("gr.cyralix.ktel.common.dataobjects.pda.rides.RideInstance");
        } catch (ClassNotFoundException e) {
          throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
        rideInstanceClass = rideInstanceClassLocal;
      }
      rideInstances = in.restoreList(rideInstanceClassLocal);
    }
  }

	public void store(MySerializator out) throws MySerializatorException{
	  out.storeBoolean(valid);
	  if (valid){
	    out.storeMySerializable(rides);
	    out.storeMySerializable(rideInstances);
	  }
	}
}
