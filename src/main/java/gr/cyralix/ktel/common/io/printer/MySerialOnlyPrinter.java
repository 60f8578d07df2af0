/*
 * Opens a MySerialIoStreams for the given port, speed and flow control, and hands it to the
 * printer base.
 */
package gr.cyralix.ktel.common.io.printer;

import gr.cyralix.ktel.common.io.MySerialIoStreams;

import java.io.IOException;

public abstract class MySerialOnlyPrinter extends MyIoPrinter {

	public MySerialOnlyPrinter(String serialPortName, int speed, MySerialIoStreams.FlowControlMode flowControlMode) throws IOException {
		super(new MySerialIoStreams(serialPortName, speed, flowControlMode));
	}

}
