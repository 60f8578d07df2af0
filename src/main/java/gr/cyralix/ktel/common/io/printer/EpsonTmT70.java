/*
 * Drives a TM-T70 over any stream pair, with a convenience constructor for a serial port at 19200
 * baud with RTS/CTS. Text is encoded as Cp1253, and the overrides below send the baseline
 * settings, the Greek code table and a feed-then-cut ending.
 */
package gr.cyralix.ktel.common.io.printer;

import gr.cyralix.ktel.common.io.MyIoStreams;
import gr.cyralix.ktel.common.io.MySerialIoStreams;

import java.io.IOException;

public class EpsonTmT70 extends MyIoPrinter {

	public EpsonTmT70(MyIoStreams streams) {
		super(streams, "Cp1253", '\u20ac');
	}
	
	public EpsonTmT70(String serialPortName) throws IOException {
		this(new MySerialIoStreams(serialPortName, 19200, MySerialIoStreams.FlowControlMode.RTSCTS));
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
	 * The baseline matches the Datecs EP300 driver and is flushed so it takes effect before any
	 * text.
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
	
	/**
	 * Writes ESC M followed by 1 for the small font or 0 for the normal one; nothing is flushed,
	 * so the command goes out with the next flush.
	 */
	@Override
	@Deprecated
	public void setSmallCharacterFont(boolean smallCharacterFont) throws IOException {
		esc();
		write('M'); // 0x4D
		if (smallCharacterFont) {
			write(0x1);
		} else {
			write(0x0);
		}
	}
	
	@Override
	public boolean readNearEndSensorStatus(long timeout) throws IOException {
		// NOT SUPPORTED
		return true;
	}
	
	/**
	 * One line feed and then printerBufferFlushAndFeedLines(3) come before the ESC i cut, and the
	 * final flush sends the whole sequence.
	 */
	@Override
	public void cut() throws IOException {
		lf();
		printerBufferFlushAndFeedLines(3);
		
		// <ESC>i (1B 69h) full cut
		esc();
		write('i');
		flush();
	}
	
	@Override
	public void setGreek() throws IOException {
		// Table 47 is WPC1253, the Cp1253 that the constructor encodes with (16 is WPC1252).
		selectCharacterCodeTable(47);
	}
	
	@Override
	public void endPrinting() throws IOException {
		cut();
	}
	
	/**
	 * Each of code tables 0, 1 and 2 gets a round that starts with reset(); the label line is
	 * printed before its table is selected.
	 */
	public static void main(String[] args) throws IOException {
		EpsonTmT70 p = new EpsonTmT70(args.length > 0 ? args[0] : "/dev/ttyUSB0");
		
		for (int i=0; i<=2; i++) {
			p.reset();
			p.println("character code table: " + i);
			p.selectCharacterCodeTable(i);
			p.printTestStrings();
			p.println();
		}

		p.endPrinting();
		p.closeQuietly();
	}
}
