/*
 * Request parameter holding a login name and password bytes, written to and read from a
 * MySerializator in a fixed order: login name first, then password. Subclasses call super.store
 * and super.restore before handling their own fields, so these two values always lead the encoded
 * form.
 */
package net.norbedor.myserialization.communicator.request;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public class CommonRequestParameter implements MySerializable {

  private String   loginName;
  private byte[]   password;

  public CommonRequestParameter() {
  }

  public CommonRequestParameter(String loginName, byte[] password) {
    this.loginName = loginName;
    this.password = password;
  }

  public void restore(MySerializator ois) throws MySerializatorException {
    loginName = ois.restoreString();
    password = ois.restoreByteArray();
  }

  public void store(MySerializator oos) throws MySerializatorException {
    oos.storeString(loginName);
    oos.storeByteArray(password);
  }

  public String getLoginName() {
    return loginName;
  }

  public byte[] getPassword() {
    return password;
  }

}
