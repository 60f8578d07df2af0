/*
 * A ByteArrayOutputStream that hands out its internal buffer uncopied; only the first size() bytes
 * hold data.
 */
package gr.cyralix.ktel.common.util;

import java.io.ByteArrayOutputStream;

public class MyByteArrayOutputStream extends ByteArrayOutputStream {
	public MyByteArrayOutputStream() {
		super();
	}

	public MyByteArrayOutputStream(int size) {
		super(size);
	}

	public byte[] getInnerBuffer() {
		return this.buf;
	}
}
