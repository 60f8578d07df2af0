/*
 * Drives a printer through MyIoStreams, by default a serial port at 115200 baud with RTS/CTS flow
 * control. It encodes text as ISO-8859-7 and passes U+20AC to the base printer. It reports 24
 * columns, or 12 at half width. restoreDefaultSettings resends a fixed series of mode commands and
 * flushes them. endPrinting cuts, which feeds a line and then sends bytes 28, 192, 52. Both status
 * queries share one exchange: send ESC 'v', read a single reply byte, and test its bits 0 and 2.
 */
package gr.cyralix.ktel.common.io.printer;

import gr.cyralix.ktel.common.io.MyIoStreams;
import gr.cyralix.ktel.common.io.MySerialIoStreams;

import java.io.IOException;
import java.net.URLEncoder;

public class TG2460HPrinter extends MyIoPrinter {

	public TG2460HPrinter(MyIoStreams streams) {
		super(streams, "ISO-8859-7", (char) 0x20ac);
	}

	public TG2460HPrinter(String serialPortName) throws IOException {
		this(new MySerialIoStreams(serialPortName, 115200,
				MySerialIoStreams.FlowControlMode.RTSCTS));
	}

	@Override
	public int getMaxWidth() {
		return 24;
	}

	@Override
	public int getMaxWithHalf() {
		return 12;
	}

	@Override
	public void restoreDefaultSettings() throws IOException {
		// clear printing modes
		// remove double size
		setCharacterSpaceNormal();
		setLineFeedRateNormal();
		setPrintingMode(false, false, false, false, false);
		setUserDefinedCharacters(false);
		selectInternationalCharacterSet(0x00);// USA
		setIntensityLevel(3);
		selectSpeedQualityMode(2);
		setLedBarAutomaticMode();
		setAlignLeft();
		// Flushing here means every default command has been sent before the caller starts
		// printing.
		flush();
	}

	@Override
	public boolean readNearEndSensorStatus(long timeout) throws IOException {
		// Passes true so that bit 0 of the status byte, which the plain readStatus ignores, also
		// makes the result false.
		return readStatus(timeout, true);
	}

	@Override
	public void cut() throws IOException {
		lf();
		write(28);
		write(192);
		write(52);
		flush();
	}

	@Override
	public void setGreek() throws IOException {
	}

	@Override
	// does lf, cut
	public void endPrinting() throws IOException {
		cut();
	}

	/**
	 * Reads the printer status without treating near paper end as a failure.
	 * 
	 * @throws IOException
	 */
	@Override
	public boolean readStatus(long timeout) throws IOException {
		return readStatus(timeout, false);
	}

	/**
	 * Returns false when bit 2 is set, or when bit 0 is set and falseOnNearPaperEnd is true. It
	 * throws if no reply arrives within the timeout or if the reply is not exactly one byte.
	 * Example: 0x05 gives false in both modes, 0x01 gives false only when falseOnNearPaperEnd is
	 * true, and 0x00 gives true.
	 */
	public boolean readStatus(long timeout, boolean falseOnNearPaperEnd)
			throws IOException {
		boolean result = true;
		// do not forward feed or cut
		printerBufferFlushAndFeedPoints(0);
		// clear input buffer
		readAvailable();
		// ask for status
		esc();
		write('v');
		flush();
		// wait buffer to handle command
		int available = waitUntilAvailable(timeout, 50, 1);
		// A count below one means no reply arrived before the timeout.
		if (available < 1) {
			throw new IOException("Timeout on reading status from printer");
		} else {
			// read command reply
			byte[] reply = readAvailable();
			if (reply.length == 1) {
				// The mask turns the signed byte into 0 to 255 before the bit tests.
				int statusByte = reply[0] & 255;
				int firstBit = statusByte & 1;
				int thirdBit = (statusByte >>> 2) & 1;
				// clean up input buffer

				readAvailable();

				if (firstBit == 1 && falseOnNearPaperEnd) {
					result = false;
				} else if (thirdBit != 0) {
					result = false;
				}
			} else {
				// The reply is decoded as ISO-8859-1, which maps each byte to one char, then
				// URL-encoded so that control bytes show as readable escapes in the message.
				throw new IOException("Wrong reply from printer: ["
						+ URLEncoder.encode(new String(reply, "ISO-8859-1"),
								"ISO-8859-1") + "]");
			}
		}
		return result;
	}

	/**
	 * Sends ESC 'K' with 1 or 0 and does not flush. setLedBarAutomaticMode sends the same command
	 * with 2.
	 */
	public void setLedBar(boolean on) throws IOException {
		esc();
		write('K');
		write(on ? 1 : 0);
	}

	public void setLedBarAutomaticMode() throws IOException {
		esc();
		write('K');
		write(2);
	}

	public void selectSpeedQualityMode(int mode) throws IOException {
		// Out-of-range values, for example -1 or 3, fall back to mode 2, the same mode
		// restoreDefaultSettings selects.
		int qualityMode = mode < 0 || mode > 2 ? 2 : mode;
		esc();
		write('x');
		write(qualityMode);
	}

	public static void main(String[] args) throws IOException {
		TG2460HPrinter p = new TG2460HPrinter(args.length > 0 ? args[0] : "/dev/ttyUSB0");
		boolean status = p.readStatus(1000);
		boolean notNearPaperEnd = p.readNearEndSensorStatus(1000);
		System.out.println("status: " + status);
		System.out.println("notNearPaperEnd: " + notNearPaperEnd);

		// Prints the test page only when both status checks return true. The streams are closed
		// either way.
		if (status && notNearPaperEnd) {
			p.restoreDefaultSettings();
			p.setGreek();
			p.printTestStrings();
			p.endPrinting();
		}
		p.closeQuietly();
	}

}
