package net.norbedor.crypt.jse;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.norbedor.crypt.RC4;

/**
 * Decrypts every byte read from the underlying stream with the given RC4.
 */
public class MyJseEncryptedInputStream extends FilterInputStream {

	private final RC4 rc4;

	public MyJseEncryptedInputStream(InputStream in, RC4 rc4) {
		super(in);
		this.rc4 = rc4;
	}

	@Override
	public int read() throws IOException {
		int b = in.read();
		return b < 0 ? b : rc4.encrypt((byte) b) & 0xFF;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = in.read(b, off, len);
		if (n > 0) rc4.encrypt(b, off, b, off, n);
		return n;
	}

	/** Skipped bytes are read and decrypted too, so the cipher stays in step with the stream. */
	@Override
	public long skip(long n) throws IOException {
		return n <= 0 ? 0 : Math.max(0, read(new byte[(int) Math.min(n, 4096)]));
	}

	@Override
	public boolean markSupported() {
		return false;
	}
}
