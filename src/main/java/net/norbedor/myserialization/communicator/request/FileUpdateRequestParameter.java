/*
 * Login parameter for a file update request, with two encodings chosen by the first int after the
 * credentials. A plain version number means the default file "KtelPda.exe" at that version. The
 * marker 9999 means a file name and a separate version follow. Only the marked form writes the
 * name, so the short form stays a single int.
 */
package net.norbedor.myserialization.communicator.request;

import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public class FileUpdateRequestParameter extends CommonRequestParameter {

  private static final int NEW_REQUEST_VERSION_FLAG = 9999;

  private int              oldRequestVersion;  //set to 9999 for a request with a file name, otherwise to the real app version
  private String           name;
  private int              newRequestVersion;

  public FileUpdateRequestParameter() {
  }

  /**
   * With version 42, store writes only 42, and restore rebuilds name "KtelPda.exe" with version
   * 42.
   */
  public FileUpdateRequestParameter(String loginName, byte[] password, int version) {
    super(loginName, password);
    oldRequestVersion = version;
    name = "KtelPda.exe";
    newRequestVersion = oldRequestVersion;
  }

  public FileUpdateRequestParameter(String loginName, byte[] password, String name, int version) {
    super(loginName, password);
    oldRequestVersion = NEW_REQUEST_VERSION_FLAG;
    this.name = name;
    newRequestVersion = version;
  }

  public void restore(MySerializator ois) throws MySerializatorException {
    super.restore(ois);
    oldRequestVersion = ois.restoreInt();
    if (oldRequestVersion == NEW_REQUEST_VERSION_FLAG) {
      name = ois.restoreString();
      newRequestVersion = ois.restoreInt();
    } else {
      name = "KtelPda.exe";
      newRequestVersion = oldRequestVersion;
    }
  }

  public void store(MySerializator oos) throws MySerializatorException {
    super.store(oos);
    oos.storeInt(oldRequestVersion);
    // A version of 9999 passed to the short constructor also takes this branch. It still
    // round-trips, because name and newRequestVersion are already set there.
    if (oldRequestVersion == NEW_REQUEST_VERSION_FLAG) {
      oos.storeString(name);
      oos.storeInt(newRequestVersion);
    }
  }

  public int getVersion() {
    return newRequestVersion;
  }

  public String getName() {
    return name;
  }
}
