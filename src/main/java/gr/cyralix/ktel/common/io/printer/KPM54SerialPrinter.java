/*
 * Drives a serial receipt printer with XON/XOFF flow control, adding its own cut, motor shift, red
 * printing, raster image and counter queries to the shared ESC/GS command base. Every query
 * follows the same order: write a command, sleep for timeWaitBeforeRead milliseconds, take
 * whatever bytes have arrived with readAvailable, and throw IOException when the reply does not
 * have the exact expected shape. readStatus and readNearEndSensorStatus both get their answer from
 * readFullStatus, which decodes a six-byte reply into a FullStatus. endPrinting either cuts
 * normally or, when alignment is on, first sends a signed motor shift and then cuts without
 * feeding.
 */
package gr.cyralix.ktel.common.io.printer;

import gr.cyralix.ktel.common.io.MySerialIoStreams;
import gr.cyralix.ktel.common.util.KtelJseUtil;
import gr.cyralix.ktel.common.util.MyLogger;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KPM54SerialPrinter extends MySerialOnlyPrinter {

	/**
	 * Chooses the endPrinting path: when true, a shift followed by a cut without feed; when false,
	 * a full cut.
	 */
	private boolean useAlignment;
	/**
	 * Signed dot count that endPrinting sends; a negative value is encoded as its 16-bit two's
	 * complement.
	 */
	private int motorShiftAfterAlignment;
	/**
	 * Milliseconds each query sleeps between sending its command and reading; a reply that has not
	 * fully arrived by then fails the length or pattern check.
	 */
	private long timeWaitBeforeRead;

	public KPM54SerialPrinter(String serialPortName, int speed,
			boolean useAlignment, int motorShiftAfterAlignment,
			long timeWaitBeforeRead) throws IOException {
		super(serialPortName, speed, MySerialIoStreams.FlowControlMode.XONXOFF);
		this.useAlignment = useAlignment;
		this.motorShiftAfterAlignment = motorShiftAfterAlignment;
		this.timeWaitBeforeRead = timeWaitBeforeRead;
	}

	public KPM54SerialPrinter(String serialPortName, boolean useAlignment,
			int motorShiftAfterAlignment, long timeWaitBeforeRead)
			throws IOException {
		// Sets the line speed to 38400.
		this(serialPortName, 38400, useAlignment, motorShiftAfterAlignment,
				timeWaitBeforeRead);
	}

	/**
	 * Both width getters throw UnsupportedOperationException, so code that lays out lines by width
	 * cannot use this printer.
	 */
	@Override
	public int getMaxWidth() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getMaxWithHalf() {
		throw new UnsupportedOperationException();
	}

	/**
	 * With this no-op, restoreDefaultSettings and testAllFeatures send no intensity command to
	 * this printer.
	 */
	@Override
	public void setIntensityLevel(int level) throws IOException {
		// no op
	}

	/**
	 * Returns false and logs the decoded flags when noProblem fails; a malformed reply is thrown
	 * as IOException instead of giving false.
	 */
	@Override
	public boolean readStatus(long timeout) throws IOException {
		boolean ok = false;
		FullStatus status = readFullStatus();
		if (status.noProblem()) {
			ok = true;
		} else {
			MyLogger.getDefaultLogger().warning(
					"Printer full status: " + status, null, false);
		}
		return ok;
	}

	/**
	 * True while the near-end flag is clear; this flag has no effect on readStatus.
	 */
	@Override
	public boolean readNearEndSensorStatus(long timeout) throws IOException {
		FullStatus status = readFullStatus();
		return !status.paperNearEnd;
	}

	/**
	 * Sends a line feed, feeds seven lines with a flush, then sends the cut sequence.
	 */
	@Override
	public void cut() throws IOException {
		lf();
		printerBufferFlushAndFeedLines(7);
		cutWithoutFeed();
	}

	/**
	 * Sends ESC 'i' and flushes, then moves the motor by -192 dots, which moveMotor encodes as
	 * 65344 (high byte 255, low byte 64).
	 */
	private void cutWithoutFeed() throws IOException {
		esc();
		write('i');
		flush();
		moveMotor(-192);
	}

	@Override
	public void setGreek() throws IOException {
		setUserDefinedCharacters(true);
	}

	@Override
	public void endPrinting() throws IOException {
		// Example with -400: shift = 65536 - 400 = 65136, so nH = 254 and nL = 112; unlike
		// moveMotor, these two bytes are sent high byte first.
		if (useAlignment) {
			int shift = 0;
			if (this.motorShiftAfterAlignment < 0) {
				shift = 65536 + this.motorShiftAfterAlignment;
			} else {
				shift = this.motorShiftAfterAlignment;
			}
			int nH = shift / 256;
			int nL = shift % 256;
			gs();
			write(0xF7);
			write(nH);
			write(nL);
			gs();
			write(0xF6);
			cutWithoutFeed();
		} else {
			cut();
		}
	}

	/**
	 * A negative count becomes its 16-bit two's complement: 10 gives low 10, high 0, and -1 gives
	 * 65535, low 255, high 255. The low byte goes first, and the bytes are flushed at once.
	 */
	public void moveMotor(int dots) throws IOException {
		int shift = 0;
		if (dots < 0) {
			shift = 65536 + dots;
		} else {
			shift = dots;
		}
		int nH = shift / 256;
		int nL = shift % 256;
		esc();
		write('(');
		write('v');
		write(nL);
		write(nH);
		flush();
	}

	/**
	 * Not flushed, so the bytes wait in the stream until a later flush.
	 */
	public void setRedPrinting(boolean redPrinting) throws IOException {
		esc();
		write('r');
		write(redPrinting ? 1 : 0);
	}

	/**
	 * matches() covers the whole string, so the available reply must be digits followed by "cm"
	 * with nothing before or after; "1234cm" gives 1234. A digit run beyond int range throws
	 * NumberFormatException, not IOException.
	 */
	public int readPaperLengthAvailableInCm() throws IOException {
		gs();
		write(0xe1);
		try {
			Thread.sleep(this.timeWaitBeforeRead);
		} catch (InterruptedException e) {
			// ignore
		}
		String line = new String(readAvailable(), "ISO-8859-1");
		Pattern pattern = Pattern.compile("(\\d+)cm");
		Matcher matcher = pattern.matcher(line);
		if (matcher.matches()) {
			String lengthAvailableStr = matcher.group(1);
			return Integer.parseInt(lengthAvailableStr);
		}
		throw new IOException("Wrong reply from printer: [" + line +"]");
	}

	/**
	 * Same exchange as the paper-length query, expecting a reply such as "57cuts".
	 */
	public int readNumberOfCuts() throws IOException {
		gs();
		write(0xe2);
		try {
			Thread.sleep(this.timeWaitBeforeRead);
		} catch (InterruptedException e) {
			// ignore
		}
		String line = new String(readAvailable(), "ISO-8859-1");
		Pattern pattern = Pattern.compile("(\\d+)cuts");
		Matcher matcher = pattern.matcher(line);
		if (matcher.matches()) {
			String lengthAvailableStr = matcher.group(1);
			return Integer.parseInt(lengthAvailableStr);
		}
		throw new IOException("Wrong reply from printer: [" + line +"]");
	}

	public int readPaperLengthPrintedInCm() throws IOException {
		gs();
		write(0xe3);
		try {
			Thread.sleep(this.timeWaitBeforeRead);
		} catch (InterruptedException e) {
			// ignore
		}
		String line = new String(readAvailable(), "ISO-8859-1");
		Pattern pattern = Pattern.compile("(\\d+)cm");
		Matcher matcher = pattern.matcher(line);
		if (matcher.matches()) {
			String lengthPrintedStr = matcher.group(1);
			return Integer.parseInt(lengthPrintedStr);
		}
		throw new IOException("Wrong reply from printer: [" + line +"]");
	}

	/**
	 * Accepts the suffix in any letter case; "12On" gives 12.
	 */
	public int readNumberOfTurningOn() throws IOException {
		gs();
		write(0xe5);
		try {
			Thread.sleep(this.timeWaitBeforeRead);
		} catch (InterruptedException e) {
			// ignore
		}
		String line = new String(readAvailable(), "ISO-8859-1");
		Pattern pattern = Pattern.compile("(\\d+)[oO][nN]");
		Matcher matcher = pattern.matcher(line);
		if (matcher.matches()) {
			String lengthPrintedStr = matcher.group(1);
			return Integer.parseInt(lengthPrintedStr);
		}
		throw new IOException("Wrong reply from printer: [" + line +"]");
	}

	/**
	 * Sends the image in bands of 24 rows. Each band is ESC * 33 with the width, then three bytes
	 * per column, and ends with a zero-dot feed that flushes. Only the lowest bit of each pixel's
	 * RGB value counts, so white gives 1 and black gives 0. A 378x600 image makes 25 bands, with
	 * width bytes 122 and 1.
	 */
	public void printImage(BufferedImage image) throws IOException {
		for (int y = 0; y < image.getHeight(); y = y + 24) {
			esc();
			write(0x2a);
			write(33);
			// The full width is sent as the column count, low byte first.
			int nx = image.getWidth();
			int nl = nx & 0xff;
			write(nl);
			int nh1 = nx >> 8;
			write(nh1);
			for (int x = 0; x < nx; x++) {
				for (int my = 0; my < 3; my++) {
					// the 8 vertical points of this group:
					// from (x, y + 8*my) to (x, y + 8*my + 7)
					StringBuffer bits = new StringBuffer(8);
					for (int i = 0; i < 8; i++) {
						int k = my * 8 + y + i;
						// Rows past the bottom of the image are padded with 0 bits.
						if (k >= image.getHeight()) {
							bits.append("0");
						} else {
							int bit = image.getRGB(x, k) & 0x00000001;
							bits.append(String.valueOf(bit));
						}
					}
					// The first pixel appended becomes the most significant bit, so the top pixel
					// of a group is bit 7; "10000001" gives 129.
					int dots = Integer.valueOf(bits.toString(), 2);
					write(dots);
				}
			}
			printerBufferFlushAndFeedPoints(0);
		}
	}

	public void printCharacterCodeAsciiTables() throws IOException {
		// Prints the raw 0x20-0xFF grid under code table 0, then under code table 255.
		int[] tables = { 0, 255 };
		for (int table : tables) {
			selectCharacterCodeTable(table);
			println("code table:" + table);
			printAsciiTable();
			println();
		}
	}

	/**
	 * Draws a black 378x600 canvas with a white border and 20 text lines in font sizes 18 to 56,
	 * in steps of 2 and 30 pixels apart. Because printImage uses the low RGB bit, the white border
	 * and text become the 1 bits.
	 */
	public void printImageTest() throws IOException {
		BufferedImage image = new BufferedImage(378, 600,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(Color.WHITE);
		g.drawRect(0, 0, image.getWidth() - 1, image.getHeight() - 1);
		for (int i = 0; i < 20; i++) {
			int size = i * 2 + 18;
			g.setFont(new Font("Arial", Font.PLAIN, size));
			g.drawString(size + " this is a test \u0395\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac",
					10, i * 30 + 20);
		}
		printImage(image);
	}

	/**
	 * Command-line check with an optional port argument, alignment on, shift -400 and a 50 ms
	 * reply wait. Lengths are divided by 100 to print metres, and the port is closed in finally
	 * even when a query throws.
	 */
	public static void main(String[] args) throws IOException {
		KPM54SerialPrinter printer = new KPM54SerialPrinter(args.length > 0 ? args[0] : "/dev/ttyUSB0",
				true, -400, 50);
		try {
			printer.reset();
			printer.restoreDefaultSettings();
			System.out.println("status: " + printer.readStatus(200));
			System.out.println("near end sensor status: "
					+ printer.readNearEndSensorStatus(200));
			System.out.println("paper available: "
					+ ((double) printer.readPaperLengthAvailableInCm() / 100.0)
					+ " m");
			System.out.println("number of cuts: "
					+ printer.readNumberOfCuts());
			System.out.println("paper printed: "
					+ ((double) printer.readPaperLengthPrintedInCm() / 100.0)
					+ " m");
			System.out.println("number of turning on: "
					+ printer.readNumberOfTurningOn());
			System.out.println("full status: "
					+ printer.readFullStatus());
		} finally {
			printer.closeQuietly();
		}
	}

	/**
	 * A non-static inner class, so each instance is tied to a printer object; readFullStatus fills
	 * its public flags.
	 */
	public class FullStatus {
		public boolean paperNotPresent;
		public boolean paperNearEnd;
		public boolean headTemperatureError;
		public boolean powerSupplyVoltageError;
		public boolean notAckcommandError;
		public boolean blackMakerNotFound;
		public boolean cutterError;
		public boolean ramError;
		public boolean eepromError;
		public boolean flashError;

		/**
		 * The near-end, not-acknowledged and black-marker flags are left out, so they never make
		 * readStatus fail.
		 */
		public boolean noProblem() {
			return !paperNotPresent && !headTemperatureError
					&& !powerSupplyVoltageError && !cutterError && !ramError
					&& !eepromError && !flashError;
		}

		@Override
		public String toString() {
			return "paperNotPresent:" + paperNotPresent + " paperNearEnd:"
					+ paperNearEnd + " headTemperatureError:"
					+ headTemperatureError + " powerSupplyVoltageError:"
					+ powerSupplyVoltageError + " notAckcommandError:"
					+ notAckcommandError + " blackMakerNotFound:"
					+ blackMakerNotFound + " cutterError:" + cutterError
					+ " ramError:" + ramError + " eepromError:" + eepromError
					+ " flashError:" + flashError;
		}
	}

	/**
	 * Any reply that is not exactly six bytes fails with a hex dump of what arrived; the flags
	 * come from bytes 2, 4 and 5.
	 */
	public FullStatus readFullStatus() throws IOException {
		int fullStatusLength = 6;

		write(0x10);
		write(0x04);
		write(0x14);

		try {
			Thread.sleep(timeWaitBeforeRead);
		} catch (InterruptedException e) {
			// no op
		}
		byte[] data = readAvailable();
		if (data.length != fullStatusLength) {
			throw new IOException("Wrong reply from printer: ["
					+ KtelJseUtil.dataToString(data, 16) + "]");
		}
		// the reply starts with 0x10 0x0F followed by the status bytes
		if (data[0] != 0x10 || data[1] != 0x0F) {
			throw new IOException("Wrong reply from printer: ["
					+ KtelJseUtil.dataToString(data, 16) + "]");
		}
		FullStatus status = new FullStatus();
		status.paperNotPresent = bitInByteIsOn(data[2], 0);
		status.paperNearEnd = bitInByteIsOn(data[2], 2);
		status.headTemperatureError = bitInByteIsOn(data[4], 0);
		status.powerSupplyVoltageError = bitInByteIsOn(data[4], 3);
		status.notAckcommandError = bitInByteIsOn(data[4], 5);
		status.blackMakerNotFound = bitInByteIsOn(data[4], 7);
		status.cutterError = bitInByteIsOn(data[5], 0);
		status.ramError = bitInByteIsOn(data[5], 2);
		status.eepromError = bitInByteIsOn(data[5], 3);
		status.flashError = bitInByteIsOn(data[5], 6);
		return status;
	}

	/**
	 * Tests the bit at pos0Based, counting from the least significant bit: in 0x05, positions 0
	 * and 2 are on and position 1 is off.
	 */
	private static boolean bitInByteIsOn(byte b, int pos0Based) {
		return ((b >> pos0Based) & 1) == 1;
	}
}
