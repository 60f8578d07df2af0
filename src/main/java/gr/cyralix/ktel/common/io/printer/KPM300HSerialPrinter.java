/*
 * Adapts the KPM54 serial driver to the KPM300H at a fixed 115200 baud. The three line feed
 * presets get their own raw values, the paper-left and cut-count readings return fixed values, and
 * a cut is one line feed, the cut command and a paper retraction. The main method prints the
 * status readings, ten lines, a cut, then ten more lines.
 */
package gr.cyralix.ktel.common.io.printer;

import java.io.IOException;

public class KPM300HSerialPrinter extends KPM54SerialPrinter {

	public KPM300HSerialPrinter(String serialPortName, boolean useAlignment, int motorShiftAfterAlignment,
			long timeWaitBeforeRead) throws IOException {
		super(serialPortName, 115200, useAlignment, motorShiftAfterAlignment, timeWaitBeforeRead);
	}

	/**
	 * The three presets rise from 0x40 to 0x60 to 0x80 and are passed unchanged to
	 * setLineFeedRate.
	 */
	@Override
	public void setLineFeedRateNormal() throws IOException {
		setLineFeedRate(0x40); 
	}

	@Override
	public void setLineFeedRateBig() throws IOException {
		setLineFeedRate(0x60); 
	}
	
	@Override
	public void setLineFeedRateVeryBig() throws IOException {
		setLineFeedRate(0x80); 
	}

	/**
	 * The value is always 9999 cm, which main prints as 99.99 m.
	 */
	@Override
	public int readPaperLengthAvailableInCm() throws IOException {
		// read paper length available does not work on KPM300H
		return 9999;
	}

	/**
	 * The count is always 0, however many cuts were made.
	 */
	@Override
	public int readNumberOfCuts() throws IOException {
		// read number of cuts does not work on KPM300H
		return 0;
	}

	/**
	 * Only one line feed comes before the cut, and the cut itself flushes and then pulls the paper
	 * back.
	 */
	@Override
	public void cut() throws IOException {
		lf();
		cutWithoutFeed();
	}
	
	/**
	 * ESC i is flushed before moveMotor(-120), so the cut command is sent ahead of the retraction.
	 */
	private void cutWithoutFeed() throws IOException  {
		// cut sequence
		esc();
		write('i');
		flush();
		
		// retract paper after cut
		moveMotor(-120);
	}
	
	@Override
	public void endPrinting() throws IOException  {
		super.endPrinting();
	}
	
	public static void main(String[] args) throws IOException {
		// The defaults are /dev/ttyS0 with alignment on, a motor shift of -400 and a 50 ms wait
		// before reads; each status query below waits up to 200 ms.
		KPM300HSerialPrinter p = new KPM300HSerialPrinter(args.length > 0 ? args[0] : "/dev/ttyS0", true, -400, 50);

		try {
			p.reset();
			p.restoreDefaultSettings();
			
			System.out.println("status: " + p.readStatus(200));
			System.out.println("near end sensor status: " + p.readNearEndSensorStatus(200));
			System.out.println("paper available: " + p.readPaperLengthAvailableInCm()/100. + " m");
			System.out.println("number of cuts: " + p.readNumberOfCuts());
			System.out.println("paper printed: " + p.readPaperLengthPrintedInCm()/100. + " m");
			System.out.println("number of turning on: " + p.readNumberOfTurningOn());
			System.out.println("full status: " + p.readFullStatus());
			
			for (int i=10; i>=1; i--) {
				p.println("bottom line" + i);
			}

			p.cut();
			
			for (int i=1; i<=10; i++) {
				p.println("top line" + i);			
			}
		} finally {
			p.closeQuietly();
		}
	}

}
