/*
 * Checked exception for request communication failures that carries an integer type code alongside
 * the message and cause. None of the constructors sets the code. It stays TYPE_UNKNOWN (0) unless
 * setType is called, for example with TYPE_CONNECTION, TYPE_VERIFICATION or TYPE_REQUEST.
 */
package net.norbedor.myserialization.communicator.request;

public class RequestCommunicatorException extends Exception {

  public static final int TYPE_UNKNOWN      = 0;
  public static final int TYPE_CONNECTION   = 1;
  public static final int TYPE_VERIFICATION = 2;
  public static final int TYPE_REQUEST      = 3;

  private int             type              = TYPE_UNKNOWN;

  public RequestCommunicatorException() {
    super();
  }

  public RequestCommunicatorException(String message) {
    super(message);
  }

  public RequestCommunicatorException(Throwable cause) {
    super(cause);
  }

  public RequestCommunicatorException(String message, Throwable cause) {
    super(message, cause);
  }
  
  public void setType(int type) {
    this.type = type;
  }
  
  public int getType() {
    return type;
  }
  
}
