/*
 * Wraps a serializable list of PdaTicketRide entries behind a validity flag and offers its size
 * and typed access to its elements. The flag is written first and the list only when the flag is
 * true. restore looks up the element class by name once, caches it in rideClass and rebuilds the
 * list with it. The shared invalidList instance is set to false at class load.
 */
package gr.cyralix.ktel.common.dataobjects.pda.rides;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializableList;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

/**
 * This class holds a list of PdaTicketRides.
 */
public class PdaTicketRideList extends Object
                               implements MySerializable{
	static Class rideClass;
	/**
	 * Predefined instance used in labelling invalid rideLists.
	 */
	public static PdaTicketRideList invalidList = new PdaTicketRideList();
	static{
		invalidList.valid=false;
	}
	private boolean valid = true;
  private MySerializableList list;

	public PdaTicketRideList(){
	  this.valid = true;
	}

  public PdaTicketRideList(MySerializableList list){
	  this.valid=true;
    this.list=list;
  }


  public void restore(MySerializator in) throws MySerializatorException{
	  valid = in.restoreBoolean();
    if (valid){
      Class rideClassLocal;

      rideClassLocal = rideClass;
      if(rideClassLocal == null){
        try {
          rideClassLocal = Class.forName("gr.cyralix.ktel.common.dataobjects.pda.rides.PdaTicketRide");
        } catch (ClassNotFoundException e) {
          throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
        rideClass = rideClassLocal;
      }
      list = in.restoreList(rideClassLocal);
    }
  }

	public void store(MySerializator out) throws MySerializatorException{
	  out.storeBoolean(valid);
	  if (valid){
	    out.storeMySerializable(list);
	  }
	}
	
	public boolean isValid() {
		return valid;
	}
  
  /**
   * Needs a list set by the one-argument constructor or by restoring a valid instance, because the
   * no-argument constructor leaves it null.
   */
  public int size() {
      return list.size();
  }

  public PdaTicketRide elementAt(int i) {
      return (PdaTicketRide)(list.elementAt(i));
  }
  
}
