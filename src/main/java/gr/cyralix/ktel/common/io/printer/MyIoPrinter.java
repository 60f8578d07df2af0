/*
 * Base for printers that build control sequences from ESC (27) and GS (29) prefixes and send them
 * through the write, flush and readAvailable inherited from MyIo. Strings become bytes through a
 * configurable charset, ISO-8859-7 by default, while raw byte values go out unencoded. Most
 * setters clamp their argument to a fixed range before writing. Only some methods flush, so bytes
 * from the others stay buffered until a later flush, println or closeQuietly. Status and barcode
 * calls first drain input with readAvailable so that a reply is not mixed with older bytes.
 */
package gr.cyralix.ktel.common.io.printer;

import gr.cyralix.ktel.common.io.MyIo;
import gr.cyralix.ktel.common.io.MyIoStreams;

import java.io.IOException;
import java.net.URLEncoder;

public abstract class MyIoPrinter extends MyIo {

	/**
	 * Barcode type bytes for printBarcode, which passes any type from 0x41 to 0x49 and replaces
	 * all others with CODE_93.
	 */
	public static final int BARCODE_CODE_128 = 0x49;
	public static final int BARCODE_CODE_93 = 0x48;
	public static final int BARCODE_CODE_39 = 0x45;
	private static final int ESC = 27;
	private static final int GS = 29;
	/**
	 * Returned by getEuroChar for callers that build text; print does no substitution with it.
	 */
	private char euroChar;
	/**
	 * Charset name used by print; an unknown name shows up only when printing, wrapped in
	 * IOException.
	 */
	private String encoding;

	public MyIoPrinter(MyIoStreams streams, String encoding, char euroChar) {
		super(streams);
		this.encoding = encoding;
		this.euroChar = euroChar;
	}

	public MyIoPrinter(MyIoStreams streams) {
		this(streams, "ISO-8859-7", '\u20AC');
	}

	protected void esc() throws IOException {
		write(ESC);
	}

	protected void gs() throws IOException {
		write(GS);
	}

	public char getEuroChar() {
		return euroChar;
	}

	@Override
	public void closeQuietly() {
		try {
			flush();
		} catch (Throwable e) {
			// no op
		}
		super.closeQuietly();
	}

	public void bel() throws IOException {
		write(0x07);
		flush();
	}

	public void ht() throws IOException {
		write(0x09);
	}

	public void lf() throws IOException {
		write(0x0a);
	}

	public void cr() throws IOException {
		write(0x0d);
	}

	/**
	 * Clamps to 0..32, so 40 is sent as 32; only the normal (0) and big (1) wrappers call it.
	 */
	private void setCharacterSpace(int dots) throws IOException {
		if (dots < 0) {
			dots = 0;
		} else if (dots > 32) {
			dots = 32;
		}
		esc();
		write(' ');
		write(dots);
	}

	public void setCharacterSpaceNormal() throws IOException {
		setCharacterSpace(0);
	}

	public void setCharacterSpaceBig() throws IOException {
		setCharacterSpace(1);
	}

	/**
	 * Each flag sets one bit of the mode byte: efemeral bit 0, highlighting 3, taller 4, broader
	 * 5, under 7. The call (false, true, true, true, true) in testAllFeatures sends 8+16+32+128 =
	 * 184.
	 */
	public void setPrintingMode(boolean efemeral, boolean highlighting, boolean taller, boolean broader, boolean under) throws IOException {
		esc();
		write('!');
		int flags = 0;
		if (efemeral) {
			flags |= 1;
		}
		if (highlighting) {
			flags |= 1 << 3;
		}
		if (taller) {
			flags |= 1 << 4;
		}
		if (broader) {
			flags |= 1 << 5;
		}
		if (under) {
			flags |= 1 << 7;
		}
		write(flags);
	}

	public void resetPrintingMode() throws IOException {
		setPrintingMode(false, false, false, false, false);
	}

	public void setUnderline(boolean under) throws IOException {
		esc();
		write('-');
		if (under) {
			write(1);
		} else {
			write(0);
		}
	}

	/**
	 * Clamped to 0..255; the wrappers below send 34, 51 and 68.
	 */
	protected void setLineFeedRate(int delta) throws IOException {
		if (delta < 0) {
			delta = 0;
		} else if (delta > 255) {
			delta = 255;
		}
		esc();
		write('3');
		write(delta);
	}

	public void setLineFeedRateNormal() throws IOException {
		setLineFeedRate(34);
	}

	public void setLineFeedRateBig() throws IOException {
		setLineFeedRate(51);
	}

	public void setLineFeedRateVeryBig() throws IOException {
		setLineFeedRate(68);
	}

	public void beep() throws IOException {
		bel();
	}

	public void setHighlighting(boolean enable) throws IOException {
		esc();
		write('E');
		if (enable) {
			write(1);
		} else {
			write(0);
		}
	}

	public void setWhiteBlackReversePrinting(boolean enable) throws IOException {
		gs();
		write('B');
		write(enable ? 1 : 0);
	}

	/**
	 * Clamped to 0..255 and always flushed, so passing 0 still pushes out all buffered bytes;
	 * readStatus and printImage rely on this.
	 */
	public void printerBufferFlushAndFeedPoints(int dotLineFeed) throws IOException {
		if (dotLineFeed < 0) {
			dotLineFeed = 0;
		} else if (dotLineFeed > 255) {
			dotLineFeed = 255;
		}
		esc();
		write('J');
		write(dotLineFeed);
		flush();
	}

	@Deprecated
	public void setSmallCharacterFont(boolean efemeral) throws IOException {
		esc();
		write('M');
		if (efemeral) {
			write(1);
		} else {
			write(0);
		}
	}

	/**
	 * Clamped to 0..5; KPM54SerialPrinter overrides this as a no-op.
	 */
	public void setIntensityLevel(int level) throws IOException {
		if (level < 0) {
			level = 0;
		} else if (level > 5) {
			level = 5;
		}
		esc();
		write('Y');
		write(level);
	}

	public void setAlignLeft() throws IOException {
		esc();
		write('a');
		write(0);
	}

	public void setAlignCenter() throws IOException {
		esc();
		write('a');
		write(1);
	}

	public void setAlignRight() throws IOException {
		esc();
		write('a');
		write(2);
	}

	/**
	 * Same ESC a command as the text alignments, with values 4 to 6.
	 */
	public void setVerticalBarcodeAlignLeft() throws IOException {
		esc();
		write('a');
		write(4);
	}

	public void setVerticalBarcodeAlignCenter() throws IOException {
		esc();
		write('a');
		write(5);
	}

	public void setVerticalBarcodeAlignRight() throws IOException {
		esc();
		write('a');
		write(6);
	}

	/**
	 * Clamped to 0..255 and flushed, like the dot feed.
	 */
	public void printerBufferFlushAndFeedLines(int lineFeed) throws IOException {
		if (lineFeed < 0) {
			lineFeed = 0;
		} else if (lineFeed > 255) {
			lineFeed = 255;
		}
		esc();
		write('d');
		write(lineFeed);
		flush();
	}

	/**
	 * @return true when bit 2 of the status byte returned by the printer is
	 *         off
	 */
	public boolean readStatus(long timeout) throws IOException {
		boolean ok = true;

		// Pushes out any queued output before asking, then discards leftover input so the one-byte
		// reply is not confused with older bytes.
		printerBufferFlushAndFeedPoints(0);

		readAvailable();
		esc();
		write('v');
		flush();

		// Throws when no byte is reported available within the timeout.
		int avail = waitUntilAvailable(timeout, 50, 1);
		if (avail < 1) {
			throw new IOException("Timeout on reading status from printer");
		}
		byte[] data = readAvailable();
		// Only a single byte is accepted; any other reply is URL-encoded in the message so that
		// control bytes stay readable.
		if (data.length != 1) {
			throw new IOException("Wrong reply from printer: [" + URLEncoder.encode(new String(data, "ISO-8859-1"), "ISO-8859-1") + "]");
		}
		int status = data[0] & 0xff;
		// Example: reply 0x04 gives 1, so the method returns false; 0x12 gives (18 >> 2) & 1 = 0,
		// so it returns true.
		status = (status >> 2) & 1;

		// Discards any bytes that arrive after the reply.
		readAvailable();
		return status != 0 ? false : ok;
	}

	public void setUserDefinedCharacters(boolean enable) throws IOException {
		esc();
		write('%');
		if (enable) {
			write(1);
		} else {
			write(0);
		}
	}

	abstract public void setGreek() throws IOException;

	/**
	 * @param countryCode
	 *            0-15, any other value selects 0
	 */
	public void selectInternationalCharacterSet(int countryCode) throws IOException {
		esc();
		write('R');
		write((countryCode < 0 || countryCode > 15) ? 0 : countryCode);
	}

	/**
	 * @param characterCodeTableIndex
	 *            0-255, any other value selects 0
	 */
	public void selectCharacterCodeTable(int characterCodeTableIndex) throws IOException {
		esc();
		write('t');
		write((characterCodeTableIndex < 0 || characterCodeTableIndex > 255) ? 0 : characterCodeTableIndex);
	}

	/**
	 * Feeds 2 dots with a flush, drains input, clamps width to 2..4 and height to 1..255, and
	 * sends both plus two GS settings of 0. It then sends the type, the code length as one byte
	 * and the encoded code, and finally feeds pointFeed dots with a flush. A type of 0x40 becomes
	 * 0x48.
	 */
	public void printBarcode(int type, String code, int width, int height, int pointFeed) throws IOException {
		printerBufferFlushAndFeedPoints(2);

		readAvailable();

		if (width < 2) {
			width = 2;
		} else if (width > 4) {
			width = 4;
		}
		gs();
		write('w');
		write(width);

		if (height < 1) {
			height = 1;
		} else if (height > 255) {
			height = 255;
		}
		gs();
		write('h');
		write(height);

		gs();
		write('f');
		write(0);

		gs();
		write('H');
		write(0);

		gs();
		write('k');
		write((type < 0x41 || type > 0x49) ? BARCODE_CODE_93 : type);
		// The length counts chars, which equals the byte count only with a single-byte charset
		// such as the default.
		write(code.length());
		print(code);

		printerBufferFlushAndFeedPoints(pointFeed);
	}

	/**
	 * Not flushed; main follows it with restoreDefaultSettings, whose final flush sends both.
	 */
	public void reset() throws IOException {
		esc();
		write('@');
	}

	/**
	 * Sends normal spacing, line rate 34, plain mode, user-defined characters off, intensity 1 and
	 * left alignment, then one flush for all of them.
	 */
	public void restoreDefaultSettings() throws IOException {
		setCharacterSpaceNormal();
		setLineFeedRateNormal();
		setPrintingMode(false, false, false, false, false);
		setUserDefinedCharacters(false);
		setIntensityLevel(1);
		setAlignLeft();

		flush();
	}

	/**
	 * Encodes with the configured charset and does not flush; any failure, a null line included,
	 * becomes an IOException.
	 */
	public void print(String line) throws IOException {
		try {
			write(line.getBytes(encoding));
		} catch (Throwable e) {
			throw new IOException(e);
		}
	}

	public void println(String line) throws IOException {
		print(line);
		println();
	}

	/**
	 * Line feed plus flush, so each println pushes out all pending bytes.
	 */
	public void println() throws IOException {
		lf();
		flush();
	}

	/**
	 * Prints rows 2 to f of a hex grid. Cell (i, j) is the byte i*16+j written raw, so row "a"
	 * holds 0xA0..0xAF; the glyphs therefore depend on the selected code table, not on the
	 * charset.
	 */
	public void printAsciiTable() throws IOException {
		println("  0123456789ABCDEF");
		for (int i = 2; i < 16; i++) {
			print(Integer.toHexString(i) + " ");
			for (int j = 0; j < 16; j++) {
				int x = i * 16 + j;
				write(x);
			}
			println();
		}
	}

	/**
	 * Prints the grid in plain mode, then with bit 0 of the mode byte set, and ends back in plain
	 * mode.
	 */
	public void printBothSizeAsciiTables() throws IOException {
		setPrintingMode(false, false, false, false, false);
		printAsciiTable();

		println("");
		println("");

		setPrintingMode(true, false, false, false, false);
		printAsciiTable();

		setPrintingMode(false, false, false, false, false);
	}

	public void printTestStrings() throws IOException {
		String line = "";
		line += "test 123 Ελληνικά 2134123 !@$!@#@!#$%$^&^()(&*\n";
		line += " ΣΕΡΤΔΟΒΦΩΣΔΦΜΚΒΜΥΠςρτηςεορκφν;ςρκωμαςερη\n";
		line += "o\u03BFa\u03B1g\u03B3I\u0399Y\u03A5\u03BEg\u03C4t\u03AF\u03CA\u0390\u03CC\u03CB\u03B0\u03CD\n";
		// The euro character passes through the charset like the rest of the line.
		line += "123" + getEuroChar() + "\n";
		line += "[DONE]";
		println(line);
	}

	/**
	 * Runs a fixed sequence of settings, each followed by a labelled line, and restores alignment,
	 * spacing, intensity, line rate and mode along the way; it drains input at the end, and the
	 * status check is optional.
	 */
	public void testAllFeatures(boolean checkStatus) throws IOException {
		restoreDefaultSettings();

		if (checkStatus) {
			boolean status = readStatus(1000);
			if (!status) {
				throw new IOException("Printer status not ok");
			}
		}

		println("Hello1");

		beep();

		setAlignCenter();

		setHighlighting(true);

		println("Hello2");

		setHighlighting(false);

		setAlignLeft();

		ht();

		println("Hello3");

		printerBufferFlushAndFeedLines(2);

		setAlignRight();

		setCharacterSpaceBig();

		println("Hello4");

		setCharacterSpaceNormal();

		setAlignLeft();

		setIntensityLevel(0);

		setLineFeedRateBig();

		println("Hello5");

		setIntensityLevel(2);

		setLineFeedRateVeryBig();

		println("Hello6");

		setIntensityLevel(1);

		setLineFeedRateNormal();

		println("Hello7");

		println("Hello8");

		setPrintingMode(true, false, false, false, false);
		println("Hello9");

		setUnderline(true);
		println("Hello10");

		setPrintingMode(false, false, false, false, false);
		println("Hello11");

		setUnderline(false);
		println("Hello12");

		setPrintingMode(false, false, false, false, false);
		println("Hello13");

		setPrintingMode(true, false, false, false, false);
		println("Hello14");

		setPrintingMode(false, true, false, false, false);
		println("Hello15");

		setPrintingMode(false, false, true, false, false);
		println("Hello16");

		setPrintingMode(false, false, false, true, false);
		println("Hello17");

		setPrintingMode(false, false, false, false, true);
		println("Hello18");

		setPrintingMode(false, true, true, true, true);
		println("Hello19");

		setPrintingMode(false, true, false, false, true);
		println("Hello20");

		setPrintingMode(false, false, false, false, false);
		println("Hello21");
		printerBufferFlushAndFeedLines(1);

		readAvailable();
	}

	/**
	 * Always checks status first, then prints the same output before and after setGreek so the two
	 * can be compared; full adds the test strings and the bit-0 mode grid.
	 */
	public void testCharacters(boolean full) throws IOException {
		restoreDefaultSettings();

		boolean status = readStatus(1000);
		if (!status) {
			throw new IOException("Printer status not ok");
		}

		if (full) {
			printTestStrings();
		}

		println();

		if (full) {
			printBothSizeAsciiTables();
		} else {
			printAsciiTable();
		}

		println();

		println();

		this.setGreek();

		if (full) {
			printTestStrings();
		}

		println();

		if (full) {
			printBothSizeAsciiTables();
		} else {
			printAsciiTable();
		}

		println();

		readAvailable();
	}

	/**
	 * Abstract hooks that every concrete printer must provide.
	 */
	abstract public void cut() throws IOException;

	abstract public void endPrinting() throws IOException;

	abstract public boolean readNearEndSensorStatus(long timeout) throws IOException;

	abstract public int getMaxWidth();

	abstract public int getMaxWithHalf();

}
