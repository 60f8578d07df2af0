/*
 * Wraps an output stream so each byte passes through the RC4 keystream before it is written. The
 * keystream advances with every byte, so the reading side must decrypt the bytes in the same
 * order.
 */
package net.norbedor.crypt.jse;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.norbedor.crypt.RC4;

/**
 * Encrypts every byte written to the underlying stream with the given RC4.
 */
public class MyJseEncryptedOutputStream extends FilterOutputStream {

	private final RC4 rc4;

	public MyJseEncryptedOutputStream(OutputStream out, RC4 rc4) {
		super(out);
		this.rc4 = rc4;
	}

	@Override
	public void write(int b) throws IOException {
		out.write(rc4.encrypt((byte) b));
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// Encrypting into a new buffer leaves the caller's array unchanged.
		byte[] encrypted = new byte[len];
		rc4.encrypt(b, off, encrypted, 0, len);
		out.write(encrypted);
	}
}
