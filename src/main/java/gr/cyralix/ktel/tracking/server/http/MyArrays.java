/*
 * Copies a byte array to a requested length, cutting off extra bytes or padding with zeros, as
 * Arrays.copyOf does.
 */
package gr.cyralix.ktel.tracking.server.http;

public class MyArrays {

	private MyArrays() {}
	
	public static byte[] copyOf(byte[] original, int newLength) {
		byte[] buffer = new byte[newLength];
		int dataLength = Math.min(original.length, newLength);
		int i = 0;
		for (i = 0; i < dataLength; i++) {
			buffer[i] = original[i];
		}
		for (i = dataLength; i < buffer.length; i++) {
			buffer[i] = 0;
		}
		return buffer;
	}
}
