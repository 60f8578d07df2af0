/*
 * Growable in-memory byte sink that exposes its backing array and fill index and can test whether
 * the bytes written so far end with a given sequence, which lets readUntil stop exactly at a
 * delimiter. Only the first index bytes of the buffer hold data.
 */
package gr.cyralix.ktel.tracking.server.http;

import java.io.IOException;
import java.io.OutputStream;

public class MyByteArrayOutputStream extends OutputStream {

	protected byte[] buffer;
	protected int index;
	
	public MyByteArrayOutputStream(int initialLength) {
		buffer = new byte[initialLength];
	}

	/**
	 * Capacity at least doubles on each growth, so single-byte writes copy the array rarely; for
	 * example, 8192 becomes 16384 when the 8193rd byte arrives.
	 */
	private void checkBufferLength(int minLength) {
		if (buffer.length < minLength) {
			buffer = MyArrays.copyOf(buffer, Math.max(buffer.length * 2, minLength));
		}
	}
	
	@Override
	public synchronized void write(int b) {
		int newIndex = index + 1;
		checkBufferLength(newIndex);
		buffer[index] = (byte) b;
		index = newIndex;
	}
	
	@Override
	public synchronized void write(byte[] b, int off, int len) {
		int newIndex = index + len;
		checkBufferLength(newIndex);
		System.arraycopy(b, off, buffer, index, len);
		index = newIndex;
	}

	@Override
	public void close() throws IOException {
		
	}

	/**
	 * Compares the last keyword.length bytes written with keyword; the result is false while fewer
	 * bytes than that have been written.
	 */
	public boolean endsWith(byte[] keyword) {
		boolean result = false;
		if (index >= keyword.length) {
			int i = 0;
			while (true) {
				if (i >= keyword.length) {
            		result = true;
            		break;
            	}
				if (buffer[index - keyword.length + i] != keyword[i]) {
					break;
				}
				i++;
			}
		}
		return result;
	}
	
	public byte[] getData() {
		return MyArrays.copyOf(buffer, index);
	}
	
	/**
	 * Returns the live array, which is usually longer than the data; only the first getIndex()
	 * bytes are valid.
	 */
	public byte[] getBuffer() {
		return buffer;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
}
