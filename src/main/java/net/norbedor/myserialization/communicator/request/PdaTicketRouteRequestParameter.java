/*
 * Extends the common login parameter with an integer route id, written after the login name and
 * password. Both store and restore call the parent first, so the int always follows the
 * credentials in the stream.
 */
package net.norbedor.myserialization.communicator.request;

import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public class PdaTicketRouteRequestParameter extends CommonRequestParameter {

  private int   routeId;

  public PdaTicketRouteRequestParameter() {
  }

  public PdaTicketRouteRequestParameter(String loginName, byte[] password, int routeId) {
    super(loginName, password);
    this.routeId = routeId;
  }

  public void restore(MySerializator ois) throws MySerializatorException {
    super.restore(ois);
    routeId = ois.restoreInt();
  }

  public void store(MySerializator oos) throws MySerializatorException {
    super.store(oos);
    oos.storeInt(routeId);
  }

  public int getRouteId() {
    return routeId;
  }

}
