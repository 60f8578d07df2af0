/*
 * Binds the DPP350 driver to a named serial port at 115200 baud with no flow control; the
 * inherited constructor performs the printer activation.
 */
package gr.cyralix.ktel.common.io.printer;

import gr.cyralix.ktel.common.io.MySerialIoStreams;

import java.io.IOException;

public class DatecsDPP350PrinterSerial extends DatecsDPP350Printer {

	public DatecsDPP350PrinterSerial(String printerPort) throws IOException {
		super(new MySerialIoStreams(printerPort, 115200, MySerialIoStreams.FlowControlMode.NONE));
	}

}
