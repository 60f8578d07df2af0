package gr.cyralix.ktel.common.io.printer;

import gr.cyralix.ktel.common.io.MyIoStreams;

import java.io.IOException;

/**
 * Opens the printer during construction and switches it into raw data mode; closeQuietly switches
 * it back before closing.
 */
public class DatecsDPP350Printer extends MyIoPrinter {

	public DatecsDPP350Printer(MyIoStreams streams) throws IOException {
		this(streams, "ISO-8859-7", '\u20ac');
	}
	
	/**
	 * Startup order: eight zero bytes, flush, a 300 ms pause, drain any reply, then the raw mode
	 * command. An interrupted sleep is ignored, so startup goes on without the full pause.
	 */
	public DatecsDPP350Printer(MyIoStreams streams, String encoding, char euroChar) throws IOException {
		super(streams, encoding, euroChar);
		
		// send some zeros to activate the printer
		for (int i=0; i< 8; i++) {
			write(0);
		}
		flush();
		
		// wait 300 ms
		try {
			Thread.sleep(300);
		} catch (Throwable e) {
			// silently ignored
		}
		
		// read respond
		readAvailable();
		
		// activate serial interface in raw mode
		activateSerialInterfaceInRawDataMode();		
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
	 * Same frame as the deactivate sequence except for the last byte ('C' here, 'D' there); the
	 * password bytes must stay identical in both.
	 */
	private void activateSerialInterfaceInRawDataMode() throws IOException {
		write(0x16); // SYN
		write(0x4E); // N
		write(0xAA); // password
		write(0x81); // password
		write(0xBC); // password
		write(0x43); // C
		flush();
		readAvailable();
	}
	
	private void deactivateSerialInterfaceInRawDataMode() throws IOException {
		write(0x16); // SYN
		write(0x4E); // N
		write(0xAA); // password
		write(0x81); // password
		write(0xBC); // password
		write(0x44); // D
		flush();
		readAvailable();
	}

	@Override
	public void closeQuietly() {
		try {
			// Failures here are swallowed so super.closeQuietly still runs.
			deactivateSerialInterfaceInRawDataMode();
		} catch (Throwable e) {
			// silently ignore any exception
		}
		super.closeQuietly();
	}

	@Override
	public boolean readNearEndSensorStatus(long timeout) throws IOException {
		// This model always reports the near-end sensor as OK.
		return true;
	}

	@Override
	public void cut() throws IOException {
		lf();
		println("--------------------");  // print a separator line instead of cutting
		flush();      // just send the job
	}

	@Override
	public void setGreek() throws IOException {
		DatecsGreekCharacters.uploadGreek(this);
		// Glyphs are uploaded first, then user-defined characters are enabled.
		setUserDefinedCharacters(true);
	}

	@Override
	public void endPrinting() throws IOException {
		printerBufferFlushAndFeedLines(2);
	}

}
