/*
 * Drives a printer that is reached only over a serial port, on top of MySerialOnlyPrinter. The
 * width queries throw UnsupportedOperationException. Cut, endPrinting and setGreek do nothing, and
 * both status checks return true without asking the device. readMagneticCard adds a magnetic card
 * read: it sends ESC 'M' 'F', discards pending input, and polls for a reply before reading it.
 * main prints sample lines for alignment, bold, underline, size modes and a barcode on the given
 * port, or com8.
 */
package gr.cyralix.ktel.common.io.printer;

import gr.cyralix.ktel.common.io.MySerialIoStreams;

import java.io.IOException;

public class SPPR200SerialPrinter extends MySerialOnlyPrinter {

	public SPPR200SerialPrinter(String serialPortName, int speed,
			MySerialIoStreams.FlowControlMode flowControlMode)
			throws IOException {
		super(serialPortName, speed, flowControlMode);
	}

	/**
	 * Callers that lay out text by column count cannot use this printer; both width methods throw.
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
	 * Returns null if no bytes have arrived when the wait ends. A timeoutInSec of zero or less
	 * skips polling, leaving only the half-second wait. Example: with a timeout of 5 and data
	 * arriving at 2.3 s, the loop sleeps three times and breaks at the fourth check, so the method
	 * reads after about 3.5 s.
	 */
	public byte[] readMagneticCard(int timeoutInSec) throws IOException {
		esc();
		write('M');
		write('F');
		flush();
		// Discards bytes left over from earlier exchanges so that only the card reply is returned.
		readAvailable();

		for(int i=0; i<timeoutInSec; i++){
			if(getAvailable()>0){
				break;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
		// The extra half second lets the rest of the card data arrive after the first bytes are
		// seen.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}
		
		// Reads as many bytes as are available at this moment.
		return getAvailable() == 0 ? null : readExactly(getAvailable(), 100);
	}

	/**
	 * Always reports the printer as ready, so callers that gate printing on status never stop
	 * here.
	 */
	@Override
	public boolean readStatus(long timeout) throws IOException {
		return true;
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
		System.out.println("start");
		SPPR200SerialPrinter p = new SPPR200SerialPrinter(args.length > 0 ? args[0] : "com8", 115200,
				MySerialIoStreams.FlowControlMode.NONE);

		// Resetting and restoring defaults first means each numbered test starts from known modes.
		p.reset();
		// TEST 0
		p.restoreDefaultSettings();

		// TEST 1
		p.setAlignCenter();
		p.println("Center");

		// TEST 2
		p.setAlignRight();
		p.println("Right");

		// TEST 3
		p.setAlignLeft();
		p.println("Left");

		// TEST 4
		p.setHighlighting(true);
		p.println("Bold");
		p.setHighlighting(false);

		// TEST 5
		p.setUnderline(true);
		p.println("Underline");
		p.setUnderline(false);

		// TEST 6
		p.setPrintingMode(true, false, false, false, false);
		p.println("Small");

		// TEST 7
		p.setPrintingMode(false, false, true, false, false);
		p.println("double height");
		// TEST 8
		p.setPrintingMode(false, false, false, true, false);
		p.println("double width");
		// TEST 9
		p.setPrintingMode(false, false, true, true, false);
		p.println("double h/w");

		// Clears the size modes set by tests 7 to 9, so the "Normal" line prints at default size.
		p.resetPrintingMode();

		// TEST 11
		p.println("Normal");

		// TEST 12
		p.printBarcode(72, "test123456789", 2, 70, 0);

		p.closeQuietly();
	}

}
