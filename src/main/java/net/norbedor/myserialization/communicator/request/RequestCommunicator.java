/*
 * Base for request clients that talk to one of two configured hosts through a MySerializator. Its
 * protected methods provide a key handshake (initializeSecureCommunication), an echo check
 * (verify) and a typed request/response exchange (request). The public abstract request is left to
 * subclasses. The current host is chosen by a shared flag that usePrimaryHost and useSecondaryHost
 * switch, and that getCurrentHostName and getCurrentHostPort read.
 */
package net.norbedor.myserialization.communicator.request;

import gr.cyralix.ktel.common.Constants;

import net.norbedor.crypt.KeyPair;
import net.norbedor.crypt.MyRandom;
import net.norbedor.crypt.digest.MD5;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public abstract class RequestCommunicator {

  public static int      COMMUNICATOR_VERSION  = 20070823;
  public static String   VERIFICATION_STRING   = "Verified";

  /**
   * Names and the flag are volatile, so changes made on one thread are seen by others. Ports are
   * set only in the constructor.
   */
  private volatile String primaryHostName;
  private int             primaryHostPort;
  private volatile String secondaryHostName;
  private int             secondaryHostPort;
  private volatile boolean usingPrimaryHost;

  protected int          myId;
  protected byte[]       receivingKey;
  protected byte[]       transmitingKey;

  public RequestCommunicator(String primaryHostName, int primaryHostPort, String secondaryHostName, int secondaryHostPort,
      int myId, byte[] receivingKey, byte[] transmitingKey) {
    this.primaryHostName = primaryHostName;
    this.primaryHostPort = primaryHostPort;
    this.secondaryHostName = secondaryHostName;
    this.secondaryHostPort = secondaryHostPort;
    usingPrimaryHost = true;
    this.myId = myId;
    this.receivingKey = receivingKey;
    this.transmitingKey = transmitingKey;
  }

  /**
   * Both slots get the same address, so switching hosts does not change the target, and toString
   * prints one address.
   */
  public RequestCommunicator(String hostName, int hostPort, int myId, byte[] receivingKey, byte[] transmitingKey) {
    this(hostName, hostPort, hostName, hostPort, myId, receivingKey, transmitingKey);
  }

  protected KeyPair initializeSecureCommunication(MySerializator ms, MyRandom myRandom) throws MySerializatorException,
      RequestCommunicatorException {

    ms.storeInt(COMMUNICATOR_VERSION);
    ms.storeInt(myId);

    // flush is called before the first read, so the version, id and client key are sent before the
    // server's key is awaited.
    byte[] clientRandKey = myRandom.generateRandomBytes(Constants.RANDOM_KEY_LENGTH);
    ms.storeByteArray(clientRandKey);
    ms.flush();

    byte[] serverRandKey = ms.restoreByteArray();
    // A server key of any other length stops the handshake before any key is derived.
    if (serverRandKey.length != Constants.RANDOM_KEY_LENGTH)
      throw new RequestCommunicatorException("SECURITY ERROR: Wrong key length of received key:" + serverRandKey.length);

    // use MD5
    MD5 md5 = new MD5();
    // The receive key is the MD5 digest of receivingKey, then the client key, then the server key.
    // The transmit key uses transmitingKey the same way. The peer must hash the same sequence to
    // get matching keys.
    md5.update(receivingKey);
    md5.update(clientRandKey);
    md5.update(serverRandKey);
    byte[] finalReceivingKey = md5.digest();

    md5.update(transmitingKey);
    md5.update(clientRandKey);
    md5.update(serverRandKey);
    byte[] finalTransmitingKey = md5.digest();

    return new KeyPair(finalReceivingKey, finalTransmitingKey);

  }

  protected void verify(MySerializator ms) throws RequestCommunicatorException {

    String verification;
    try {
      // Any failure while writing or reading is wrapped here. The string comparison below sits
      // outside the try, so a null or mismatched reply is reported with its own message.
      ms.storeString(VERIFICATION_STRING);
      ms.flush();

      verification = ms.restoreString();
    } catch (Exception e) {
      throw new RequestCommunicatorException("Error verifing integrity of communication", e);
    }

    if ((verification == null) || (!verification.equals(VERIFICATION_STRING)))
      throw new RequestCommunicatorException("SECURITY ERROR: Integrity of communication WAS NOT verified.");

  }

  protected Object request(MySerializator ms, RequestType request, Object requestParameter, Class responseClass)
      throws RequestCommunicatorException {

    try {
      ms.storeMySerializable(request);
      ms.storeKnownObject(requestParameter);
      ms.flush();

      return ms.restoreKnownObject(responseClass);
    } catch (Exception e) {
      // Any failure, including a failed read of the response, is wrapped here, and the exception's
      // type is left at TYPE_UNKNOWN.
      throw new RequestCommunicatorException("Error performing request '" + request, e);
    }

  }

  public abstract Object request(RequestType request, Object requestParameter, Class responseClass)
      throws RequestCommunicatorException;

  public void usePrimaryHost() {
    usingPrimaryHost = true;
  }

  public void useSecondaryHost() {
    usingPrimaryHost = false;
  }

  public boolean isPrimaryHostUsed() {
    return usingPrimaryHost;
  }

  public String getCurrentHostName() {
    return usingPrimaryHost ? primaryHostName : secondaryHostName;
  }

  public int getCurrentHostPort() {
    return usingPrimaryHost ? primaryHostPort : secondaryHostPort;
  }

  public String getPrimaryHostName() {
    return primaryHostName;
  }

  public void changeHostNames(String newPrimaryHostName, String newSecondaryHostName) {
    primaryHostName = newPrimaryHostName;
    secondaryHostName = newSecondaryHostName;
  }

  public String toString() {
    // With primary a:1 and secondary b:2 this gives "a:1 & b:2". If name and port are both equal,
    // it gives only "a:1".
    return primaryHostName
        + ":" + primaryHostPort
        + (primaryHostName.equals(secondaryHostName) && primaryHostPort == secondaryHostPort ?
           "" :
           " & " + secondaryHostName + ":" + secondaryHostPort);
  }

}
