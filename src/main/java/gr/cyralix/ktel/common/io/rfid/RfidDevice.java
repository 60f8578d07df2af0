/*
 * Reader operations the communicators use: buzzing, reading pages and writing one page, each able
 * to fail with IOException.
 */
package gr.cyralix.ktel.common.io.rfid;

import java.io.IOException;

public abstract interface RfidDevice {
	
	public void buzz(boolean ack) throws IOException;

	public byte[] readPages(int page) throws IOException;

	public byte[] readFourPages(byte page) throws IOException;

	public byte[] readUpToPage15() throws IOException;

	public byte[] readUpToPage43() throws IOException;

	/**
	 * Takes the page number and its four bytes.
	 */
	public void writeOnePage(int page, byte a, byte b, byte c, byte d) throws IOException;

}
