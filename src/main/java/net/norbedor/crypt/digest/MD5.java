package net.norbedor.crypt.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 message digest (16 bytes). digest() resets the object, so it can be reused.
 */
public class MD5 {

	private final MessageDigest digester;

	public MD5() {
		try {
			digester = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	public void update(byte[] data) {
		digester.update(data);
	}

	public void update(byte[] data, int offset, int length) {
		digester.update(data, offset, length);
	}

	public byte[] digest() {
		return digester.digest();
	}
}
