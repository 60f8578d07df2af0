/*
 * Combines one or more printables, typically JTable printables with Greek page footers, into a
 * single Printable and sends it to a print dialog that starts on the first print service found.
 * The constructors set either a single delegate or a list of delegates. print() uses the single
 * one if present and otherwise treats each list entry as one page. Extra lines, which can only be
 * given with a single table, are drawn in bold near the page bottom over what the delegate
 * rendered. The static helpers build a wrapper and call printNow.
 */
package gr.cyralix.ktel.print;

import gr.cyralix.ktel.common.util.InitialServices;
import gr.cyralix.ktel.print.test.MyPrintable;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.JTable;

public class MyPrintableWrapper implements Printable {

	// The printer-to-point scale
	private final double INCH = 72.0;

	// The original printable
	private Printable sourcePrintable;

	// A list of extra lines to be appended at the end of document
	private List<String> extraLines;

	/**
	 * Read only when sourcePrintable is null; entry k supplies page k of the job.
	 */
	private List<Printable> sourcePrintableList;

	public MyPrintableWrapper(Printable sourcePrintable) {
		this.sourcePrintable = sourcePrintable;
		this.extraLines = null;
		this.sourcePrintableList = null;
	}

	public MyPrintableWrapper(List<Printable> sourcePrintableList) {
		this.sourcePrintable = null;
		this.extraLines = null;
		this.sourcePrintableList = sourcePrintableList;
	}

	/**
	 * Each table is paired with the header at the same index, so headerList needs at least as many
	 * entries as there are tables. The footer holds a literal page number (idx) instead of a {0}
	 * placeholder, because print() renders each table as exactly one page.
	 */
	public MyPrintableWrapper(List<JTable> jTableListToPrint, List<String> headerList) {
		sourcePrintableList = new ArrayList<Printable>(jTableListToPrint.size());
		for (int i = 0; i < jTableListToPrint.size(); i++) {
			int idx = i + 1;
			sourcePrintableList.add(jTableListToPrint.get(i).getPrintable(JTable.PrintMode.FIT_WIDTH,
					new MessageFormat(headerList.get(i), InitialServices.greekLocale), new MessageFormat("Σελίδα "
							+ idx, InitialServices.greekLocale)));
		}

		this.sourcePrintable = null;
		this.extraLines = null;
	}

	public MyPrintableWrapper(JTable jTableToPrint, String header, List<String> extraLines) {
		// The {0} in the footer is filled in by the table's printable with its running page
		// number, so each printed page of the table shows its own number.
		this.sourcePrintable = jTableToPrint.getPrintable(JTable.PrintMode.FIT_WIDTH, new MessageFormat(header,
				InitialServices.greekLocale), new MessageFormat("Σελίδα {0}", InitialServices.greekLocale));
		this.extraLines = extraLines;
		this.sourcePrintableList = null;
	}

	public MyPrintableWrapper(JTable jTableToPrint, String header) {
		this(jTableToPrint, header, null);
	}

	@Override
	public int print(Graphics g, PageFormat pgFmt, int showPage) throws PrinterException {

		int status = 0;

		if (sourcePrintable != null) {
			// The delegate's status is passed through, so the job ends once the table has no more
			// pages.
			status = sourcePrintable.print(g, pgFmt, showPage);
		} else {
			if (showPage >= 0 && showPage < sourcePrintableList.size()) {
				// Only page 0 of each entry is requested, so every table yields one page whatever
				// its length, and page k of the job maps directly to list index k.
				sourcePrintableList.get(showPage).print(g, pgFmt, 0);
				status = Printable.PAGE_EXISTS;
			} else {
				status = Printable.NO_SUCH_PAGE;
			}
		}

		// There are additional lines to be printed
		if (extraLines != null && !extraLines.isEmpty()) {
			// Our graphics object
			Graphics2D g2d = (Graphics2D) g;

			// Translate position
			g2d.translate(pgFmt.getImageableX(), pgFmt.getImageableY());

			// Set the color
			g2d.setColor(Color.BLACK);

			// Create a new font
			Font f = new Font(g2d.getFont().getName(), Font.BOLD, 12);
			g2d.setFont(f);

			for (int i = 0; i < extraLines.size(); i++) {
				// The baseline is the page height minus 1.5 inches minus (lines remaining) times
				// INCH/5, so lines are 14.4 points apart. With a height of 842 and 3 lines, the
				// baselines are 690, 705 and 719 before the imageable-area translation is added. x
				// is 50 points left of the imageable origin.
				g2d.drawString(extraLines.get(i), -50, (int) (pgFmt.getHeight() - 1.5 * INCH - ((extraLines.size() - i) * INCH / 5.0)));
			}
		}

		return status;

	}

	public void printNow(final String jobName, final int copies) throws PrinterException {
		PrinterJob printJob = PrinterJob.getPrinterJob();
		printJob.setPrintable(this);
		printJob.setJobName(jobName);

		// Here we search for existing printer services, and if there is one, we use it!
		PrintService[] prs = PrinterJob.lookupPrintServices();
		// The first service returned is preselected, and the dialog below can still switch to
		// another.
		if (prs.length > 0) {
			printJob.setPrintService(prs[0]);
		} else {
			throw new PrinterException("No print services returned by PrinterJob.lookupPrintServices()");
		}

		// We create a PrintRequestAttributeSet to specify portrait orientation,
		// the number of copies and the job name
		PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
		aset.add(OrientationRequested.PORTRAIT);
		aset.add(new Copies(copies));
		aset.add(new JobName(jobName, null));

		// We display it
		if (printJob.printDialog(aset)) {
			printJob.print(aset);
		}
	}

	public static void printJTable(final JTable jTableToPrint, final String header, final String jobName, final int copies) throws PrinterException {
		MyPrintableWrapper w = new MyPrintableWrapper(jTableToPrint, header);
		w.printNow(jobName, copies);
	}

	public static void printJTable(final JTable jTableToPrint, final String header, final List<String> extraLines, final String jobName,
			final int copies) throws PrinterException {
		MyPrintableWrapper w = new MyPrintableWrapper(jTableToPrint, header, extraLines);
		w.printNow(jobName, copies);
	}

	public static void printJTableList(final List<JTable> jTableListToPrint, final List<String> headerList, final String jobName, final int copies)
			throws PrinterException {
		MyPrintableWrapper w = new MyPrintableWrapper(jTableListToPrint, headerList);
		w.printNow(jobName, copies);
	}

	public static void main(String[] args) throws PrinterException {
		MyPrintableWrapper w = new MyPrintableWrapper(new MyPrintable());
		w.printNow("testjob", 1);
	}
}
