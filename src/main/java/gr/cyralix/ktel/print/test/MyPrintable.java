/*
 * Prints one page covered by a half-inch grid of black lines. main builds the printable and calls
 * printNow, which shows the platform print dialog. The print job then calls print with increasing
 * page indexes until it answers that no such page exists.
 */
package gr.cyralix.ktel.print.test;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

public class MyPrintable implements Printable {
  
  /**
   * Java printing measures in points, 72 to the inch, so INCH/2 is a 36-point step.
   */
  private final double INCH = 72.0;
  
  public void printNow() throws PrinterException {
    PrinterJob printJob = PrinterJob.getPrinterJob();
    printJob.setPrintable(this);
    // printDialog returns false when the user cancels, and then nothing is printed.
    if (printJob.printDialog())
    printJob.print();
  }
  
  public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
      throws PrinterException {
    if (pageIndex == 0) {
      Graphics2D g2d = (Graphics2D) graphics;
      g2d.setColor(Color.black);
      g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
      // Compound assignment of the double step to the int counter truncates it, so i takes the
      // values 0, 36, 72 and so on, stopping at the first value not below the page size.
      for (int i=0; i<pageFormat.getWidth(); i+=INCH/2) {
        Line2D.Double line = new Line2D.Double();
        line.setLine(i, 0, i, pageFormat.getHeight());
        g2d.draw(line);
      }
      for (int i=0; i<pageFormat.getHeight(); i+=INCH/2) {
        Line2D.Double line = new Line2D.Double();
        line.setLine(0, i, pageFormat.getWidth(), i);
        g2d.draw(line);
      }
      // Only index 0 produces output, so the job ends after one page.
      return (PAGE_EXISTS);
    } else {
      return (NO_SUCH_PAGE);
    }
  }
  
  public static void main(String[] args) {
    MyPrintable p = new MyPrintable();
    try {
      p.printNow();
    } catch (PrinterException e) {
      e.printStackTrace();
    }
  }
}
