package net.norbedor.crypt;

/**
 * This class encapsulates the necessary information for
 * Encrypting / Decrypting two sides of a socket connection.
 */
public class KeyPair {	
	
	private byte[] receivingKey;
	private byte[] transmitingKey;
	
	/**
	 * @param receivingKey
	 * @param transmitingKey
	 */
	public KeyPair(byte[] receivingKey,byte[] transmitingKey) {
		this.receivingKey = receivingKey;
		this.transmitingKey = transmitingKey;
	}

	/**
	 * @return Returns the receivingKey.
	 */
	public byte[] getReceivingKey() {
		return receivingKey;
	}
	/**
	 * @return Returns the transmitingKey.
	 */
	public byte[] getTransmitingKey() {
		return transmitingKey;
	}
}
