package net.norbedor.waiter2.pda.android.printer;

public class BitmapPrinterException extends Exception {

  private static final long serialVersionUID = -487852564145488230L;

  /**
   * Creates a new instance of <code>BitmapPrinterException</code> without detail message.
   */
  public BitmapPrinterException() {
  }

  /**
   * Constructs an instance of <code>BitmapPrinterException</code> with the specified detail message.
   * @param msg the detail message.
   */
  public BitmapPrinterException(final String msg) {
    super(msg);
  }

  public BitmapPrinterException(final Throwable t) {
    super(t);
  }

  public BitmapPrinterException(final String msg, final Throwable cause) {
    super(msg, cause);
  }
}
