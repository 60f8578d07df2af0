/*
 * Carries the parcel records logged for one vehicle as a serializable list, together with the
 * vehicle id, and can total their prices. Serialization writes a validity flag first, then the
 * list and the id only when the flag is true, and restore reads them back in that same order. The
 * shared invalidList instance is set to false at class load, so it serializes to that single flag.
 */
package gr.cyralix.ktel.common.dataobjects.parcel;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializableList;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

/**
 * Data Object model for a complete log of parcels issued for a vehicle.
 */
public class PdaParcelLogListWrapper extends Object
                                     implements MySerializable{
	/**
	 * Predefined instance used in labelling invalid parcelLogListWrappers.
	 */
	public static PdaParcelLogListWrapper invalidList = new PdaParcelLogListWrapper();
	static{
		invalidList.valid=false;
	}
	private boolean valid = true;
  private MySerializableList pdaParcelList;
	private int vehicleId;

	public PdaParcelLogListWrapper(){
	  this.valid = true;
	}

	public PdaParcelLogListWrapper(MySerializableList pdaParcelList,
                               int vehicleId){
	  this.valid=true;
      this.pdaParcelList = pdaParcelList;
      this.vehicleId = vehicleId;
	}

	public boolean isValid(){
	  return valid;
	}


	public MySerializableList getPdaParcelList() {
      return pdaParcelList;
  }

  public int getVehicleId() {
      return vehicleId;
  }

  /**
   * Sums getPrice over every element, and each element must be a PdaParcel or the cast fails. A
   * null or empty list gives 0, and prices 2.5 and 1.5 give 4.0.
   */
  public float getTotalPrice() {
      float totalPrice = 0;
      if (this.pdaParcelList != null) {
          for (int i = 0; i < this.pdaParcelList.size(); i++) {
              totalPrice += ((PdaParcel)(this.pdaParcelList.elementAt(i))).getPrice();
          }
          return totalPrice;
      } else {
          return totalPrice;
      }
  }

  public void restore(MySerializator in) throws MySerializatorException{
	  valid = in.restoreBoolean();
    if (valid){
      pdaParcelList = in.restoreList(PdaParcel.class);
      vehicleId = in.restoreInt();
    }
  }

	public void store(MySerializator out) throws MySerializatorException{
	  out.storeBoolean(valid);
	  if (valid){
	    out.storeMySerializable(pdaParcelList);
	    out.storeInt(vehicleId);
	  }
	}
}
