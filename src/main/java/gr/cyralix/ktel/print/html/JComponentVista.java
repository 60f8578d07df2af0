package gr.cyralix.ktel.print.html;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JComponent;

/**
 * Prints a JComponent as a Pageable: the component, scaled, is cut into pages of the given format.
 */
public class JComponentVista implements Pageable, Printable {

	private final JComponent component;
	private final PageFormat pageFormat;
	private double scaleX = 1.0;
	private double scaleY = 1.0;

	public JComponentVista(JComponent component, PageFormat pageFormat) {
		this.component = component;
		this.pageFormat = pageFormat;
	}

	/**
	 * Scales the whole component onto one page; with useSymmetricScaling both axes take the
	 * smaller of the two factors so the proportions stay.
	 */
	public void scaleToFit(boolean useSymmetricScaling) {
		Dimension size = component.getSize();
		scaleX = pageFormat.getImageableWidth() / Math.max(1, size.width);
		scaleY = pageFormat.getImageableHeight() / Math.max(1, size.height);
		if (useSymmetricScaling) {
			scaleX = scaleY = Math.min(scaleX, scaleY);
		}
	}

	/** Scales the component's width to the page's width; its height runs over as many pages as it needs. */
	public void scaleToFitX() {
		scaleX = scaleY = pageFormat.getImageableWidth() / Math.max(1, component.getSize().width);
	}

	@Override
	public int getNumberOfPages() {
		double height = component.getSize().height * scaleY;
		return Math.max(1, (int) Math.ceil(height / pageFormat.getImageableHeight() - 1e-9));
	}

	@Override
	public PageFormat getPageFormat(int pageIndex) {
		return pageFormat;
	}

	@Override
	public Printable getPrintable(int pageIndex) {
		if (pageIndex >= getNumberOfPages()) throw new IndexOutOfBoundsException("page " + pageIndex);
		return this;
	}

	@Override
	public int print(Graphics graphics, PageFormat format, int pageIndex) throws PrinterException {
		if (pageIndex >= getNumberOfPages()) return NO_SUCH_PAGE;
		Graphics2D g = (Graphics2D) graphics;
		g.translate(format.getImageableX(), format.getImageableY() - pageIndex * format.getImageableHeight());
		g.scale(scaleX, scaleY);
		boolean buffered = component.isDoubleBuffered();
		component.setDoubleBuffered(false);
		component.paint(g);
		component.setDoubleBuffered(buffered);
		return PAGE_EXISTS;
	}
}
