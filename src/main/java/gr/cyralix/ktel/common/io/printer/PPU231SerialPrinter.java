/*
 * Sends a short test job to a printer on a named serial port through the gnu.io serial API. The
 * constructor resolves the name to a serial port identifier once and fails with an IOException if
 * none matches. test() then opens that port and sets 115200 baud, 8 data bits, 1 stop bit and no
 * parity. It writes a reset sequence, one line of text encoded as ISO-8859-7, and the two-byte
 * sequence 27, 105, then closes the port whether or not the writes succeeded. main runs this
 * against the first argument, or /dev/ttyS0 if none is given.
 */
package gr.cyralix.ktel.common.io.printer;

import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;

public class PPU231SerialPrinter {

	/**
	 * Set only by the constructor, which throws instead of leaving it null, so test() can use it
	 * without a check.
	 */
	private CommPortIdentifier portId;

	/**
	 * 
	 * @param portName
	 *            name of the serial port
	 * @throws IOException
	 *             if no serial port with that name exists
	 */
	public PPU231SerialPrinter(String portName) throws IOException {
		portId = getPortId(portName);
		if (portId == null) {
			throw new IOException("Port with name '" + portName
					+ "' not found.");
		}
	}

	/**
	 * Skips ports that are not serial and compares names ignoring case, so "com8" matches "COM8".
	 * Returns the first match, or null when none matches.
	 */
	private static CommPortIdentifier getPortId(String serialPortName) {
		CommPortIdentifier portId;
		Enumeration portList = CommPortIdentifier.getPortIdentifiers();
		// Find the serial port with the given name.
		while (portList.hasMoreElements()) {
			portId = (CommPortIdentifier) portList.nextElement();
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {

				if (portId.getName().equalsIgnoreCase(serialPortName)) {
					return portId;
				}

			}
		}
		return null;
	}

	public void test() throws IOException {
		SerialPort serialPort = null;
		try {
			// The first argument is the owner name recorded for the port. The second is the wait
			// in milliseconds, after which a PortInUseException is thrown.
			serialPort = (SerialPort) portId.open("PPU231SerialPrinter", // Name of the
					// Application
					2000); // Wait max. 2 sec. to acquire port
			serialPort.setSerialPortParams(115200, SerialPort.DATABITS_8,
					SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);

			// PrintWriter does not throw on write failures, so the code uses the checkError call
			// below to detect them.
			PrintWriter out = new PrintWriter(new OutputStreamWriter(
					serialPort.getOutputStream(), "ISO-8859-7"));

			// reset
			out.write(0x1B);// 27
			out.write(0x40);// 64
			out.flush();

			out.println("test");

			out.write(0x1B);// 27
			out.write(0x69);// 105
			out.flush();
			// checkError also reports failures from the writes and flushes made before it, not
			// only the last one.
			if (out.checkError()) {
				throw new IOException("Write to serial port failed.");
			}

			System.out.println("done");
		} catch (final PortInUseException e) {
			throw new IOException(e);
		} catch (final UnsupportedCommOperationException e) {
			throw new IOException(e);
		} catch (final Exception e) {
			throw new IOException(e);
		} finally {
			// Errors from close are ignored so that they cannot replace an exception already
			// thrown in the try block.
			if (serialPort != null) {
				try {
					serialPort.close();
				} catch (final Exception e) {
				}
			}
		}
	}

	public static void main(String[] args) throws IOException {
		PPU231SerialPrinter p = new PPU231SerialPrinter(args.length > 0 ? args[0] : "/dev/ttyS0");
		p.test();
	}
}
