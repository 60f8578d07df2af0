/*
 * Represents one user account as a numeric id, a display name, a login name, a stored password
 * digest and three role flags, exchanged through the serializer. Password checks hand the stored
 * bytes to MyDigest, and the digest can be wiped with clearEncryptedPassword. Serialization writes
 * a validity flag and, only when it is true, the seven fields in a fixed order that restore reads
 * back identically. The shared invalidPersonnel instance is flagged false at class load.
 */
package gr.cyralix.ktel.common.dataobjects.pda;

import net.norbedor.crypt.digest.MyDigest;
import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

/**
 * 
 * The Personnel class represents a personnel.
 * Personnels are users administrator can add to the system.
 * When users log in Pda client should choose here among the personnels
 * added.
 * Personnel may be one of : Driver, Income Issuer or Inspector.
 */
public class Personnel implements MySerializable {
	/**
	 * Predefined instance used in labelling invalid Personnels.
	 */
	public static Personnel invalidPersonnel = new Personnel();
	static{
		invalidPersonnel.valid = false;
	}
	
	private boolean valid = true;
	private int id;
	private String name;
	private String loginName;
    private byte[] encryptedPassword;

    private boolean isDriver;
	private boolean isIssuer;
	private boolean isInspector;

	public Personnel(){
	    valid=true;
	}

	public Personnel(int id,
			 String name,
			 String loginName, 
			 byte[] encryptedPassword,
			 boolean isDriver,
			 boolean isIssuer,
			 boolean isInspector){
		this.valid =true;
	    this.id = id;
	    this.name = name;
	    this.loginName = loginName;
	    this.encryptedPassword = encryptedPassword;
	    this.isDriver = isDriver;
	    this.isIssuer = isIssuer;
	    this.isInspector = isInspector;
	}

	public boolean isValid(){
		return valid;
	}
	
  public int getId() {
      return id;
  }
  public String getName() {
      return name;
  }
  public String getLoginName() {
      return loginName;
  }
  protected byte[] getEncryptedPassword() {
      return encryptedPassword;
  }
  /**
   * Replaces the digest with an empty array rather than null, so a later store still writes a byte
   * array, and verifyPassword then compares against zero bytes.
   */
  public void clearEncryptedPassword() {
      encryptedPassword=new byte[0];
  }
  public boolean isDriver() {
      return isDriver;
  }
  public boolean isIssuer() {
      return isIssuer;
  }
  public boolean isInspector() {
      return isInspector;
  }
  /**
   * Passes the candidate password and the stored digest to MyDigest, which decides whether they
   * match. The plain password is not kept on the object.
   */
  public boolean verifyPassword(byte[] password) {
      return MyDigest.verifyDigestedPassword(password,
              this.encryptedPassword);
  }
  
  
  public void restore(MySerializator in) throws net.norbedor.myserialization.base.MySerializatorException{
	valid = in.restoreBoolean();
    if (valid){
      id = in.restoreInt();
      name = in.restoreString();
      loginName = in.restoreString();
      this.encryptedPassword = in.restoreByteArray();
      isDriver = in.restoreBoolean();
      isIssuer = in.restoreBoolean();
      isInspector = in.restoreBoolean();
    }
  }

	public void store(MySerializator out) throws net.norbedor.myserialization.base.MySerializatorException{
	  out.storeBoolean(valid);
	  if (valid){
	    out.storeInt(id);
	    out.storeString(name);
	    out.storeString(loginName);
	    out.storeByteArray(encryptedPassword);
	    out.storeBoolean(isDriver);
	    out.storeBoolean(isIssuer);
	    out.storeBoolean(isInspector);
	  }
	}
	
	/**
	 * Builds a summary of the id, login name, name and roles, and leaves out the password digest.
	 * The role tags are joined and then trimmed, so an issuer-only user shows "is" with no leading
	 * space, and a driver who is also an inspector shows "dr in".
	 */
	public String toString() {
        return new StringBuffer("Personnel(")
                .append(id)
                .append(", [")
                .append(loginName)
                .append("], [")
                .append(name)
                .append("], ")
                .append(	((isDriver  ? "dr" : "") +
          						(isIssuer  ? " is" : "") +
          						(isInspector  ? " in" : "")).trim() )
          					
                .append(")").toString();
    }
}
