/*
 * Extends the common login parameter with an integer vehicle id, which is encoded as an int after
 * the login name and password. Both store and restore call the parent first, so writer and reader
 * see the same field order.
 */
package net.norbedor.myserialization.communicator.request;

import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public class CommonRequestParameterWithVehicleId extends CommonRequestParameter {

  private int   vehicleId;

  public CommonRequestParameterWithVehicleId() {
  }

  public CommonRequestParameterWithVehicleId(String loginName, byte[] password, int vehicleId) {
    super(loginName, password);
    this.vehicleId = vehicleId;
  }

  public void restore(MySerializator ois) throws MySerializatorException {
    super.restore(ois);
    vehicleId = ois.restoreInt();
  }

  public void store(MySerializator oos) throws MySerializatorException {
    super.store(oos);
    oos.storeInt(vehicleId);
  }

  public int getVehicleId() {
    return vehicleId;
  }
}
