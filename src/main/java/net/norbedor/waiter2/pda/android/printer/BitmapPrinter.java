package net.norbedor.waiter2.pda.android.printer;

public interface BitmapPrinter {

  /**
   * Prints the bitmaps produced by the given generator.
   *
   * @param bitmapGenerator
   * @throws BitmapPrinterException
   */
  public void print(BitmapGenerator bitmapGenerator, int numOfBeeps, int beepDurationMillis) throws BitmapPrinterException;
}
