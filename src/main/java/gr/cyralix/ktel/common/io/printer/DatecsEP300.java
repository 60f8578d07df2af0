/*
 * Drives the EP300, encoding text as Cp1253 with the euro sign, and is the base class of
 * DatecsEP2000. Callers restore defaults and select the Greek table before printing and finish
 * with endPrinting(), which here is a full cut, as main shows.
 */
package gr.cyralix.ktel.common.io.printer;

import gr.cyralix.ktel.common.io.MyIoStreams;
import gr.cyralix.ktel.common.io.MySerialIoStreams;

import java.io.IOException;

public class DatecsEP300 extends MyIoPrinter {

	public DatecsEP300(MyIoStreams streams) {
		super(streams, "Cp1253", '\u20ac');
	}

	@Override
	public int getMaxWidth() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getMaxWithHalf() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Puts every setting it touches back to a fixed baseline and flushes, so the reset reaches the
	 * printer before any later text.
	 */
	@Override
	public void restoreDefaultSettings() throws IOException {
		setCharacterSpaceNormal();
		setLineFeedRateNormal();
		setPrintingMode(false, false, false, false, false);
		setUserDefinedCharacters(false);
		selectInternationalCharacterSet(0); // USA
		setIntensityLevel(3);
		setAlignLeft();
		flush();
	}
	
	@Override
	public boolean readNearEndSensorStatus(long timeout) throws IOException {
		// NOT SUPPORTED
		return true;
	}
	
	@Override
	public void cut() throws IOException {
		// ESC i (1B 69h)
		esc();
		write('i'); // full cut
		flush();
	}
	
	@Override
	public void setGreek() throws IOException {
		selectCharacterCodeTable(16);
	}
	
	/**
	 * Because this delegates to cut(), a subclass that overrides cut(), such as DatecsEP2000, also
	 * changes how jobs end.
	 */
	@Override
	public void endPrinting() throws IOException {
		cut();
	}
	
	/**
	 * Uses /dev/ttyUSB0 unless a port is given, at 57600 baud with RTS/CTS, and prints the
	 * inherited feature and character tests.
	 */
	public static void main(String[] args) throws IOException {
		DatecsEP300 p = new DatecsEP300(new MySerialIoStreams(args.length > 0 ? args[0] : "/dev/ttyUSB0", 57600, MySerialIoStreams.FlowControlMode.RTSCTS));
		try {
			p.restoreDefaultSettings();
			p.setGreek();

			p.testAllFeatures(true);
			p.testCharacters(true);
			
			p.endPrinting();
		} finally {
			p.closeQuietly();
		}
	}
}
