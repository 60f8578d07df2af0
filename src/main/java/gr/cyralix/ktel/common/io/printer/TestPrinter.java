/*
 * Gives MySerialOnlyPrinter minimal hooks so that its test routine can be run by hand. It reports
 * 32 columns, or 14 at half width. Cut, endPrinting and setGreek do nothing, and the near-end
 * sensor always reads true. readStatus is not overridden, so it comes from the base class. main
 * opens the port from the first argument or com8 at 115200 baud with no flow control. It then
 * resets, restores defaults, runs testAllFeatures(false) and closes, printing progress markers to
 * stdout.
 */
package gr.cyralix.ktel.common.io.printer;

import gr.cyralix.ktel.common.io.MySerialIoStreams;

import java.io.IOException;

public class TestPrinter extends MySerialOnlyPrinter {

	public TestPrinter(String serialPortName, int speed,
			MySerialIoStreams.FlowControlMode flowControlMode)
			throws IOException {
		super(serialPortName, speed, flowControlMode);
	}

	@Override
	public int getMaxWidth() {
		return 32;
	}

	@Override
	public int getMaxWithHalf() {
		// This value is set on its own, not computed from getMaxWidth.
		return 14;
	}

	@Override
	public void cut() throws IOException {

	}

	@Override
	public void endPrinting() throws IOException {
	}

	@Override
	public boolean readNearEndSensorStatus(long timeout) throws IOException {
		return true;
	}

	@Override
	public void setGreek() throws IOException {
	}

	public static void main(String[] args) throws IOException {
		System.out.println("0");
		TestPrinter p = new TestPrinter(args.length > 0 ? args[0] : "com8", 115200,
				MySerialIoStreams.FlowControlMode.NONE);
		System.out.println("1");

		p.reset();
		p.restoreDefaultSettings();
		System.out.println("2");
		p.testAllFeatures(false);
		System.out.println("4");
		p.closeQuietly();
		System.out.println("5");
	}

}
