/*
 * Supplies a counted set of bitmaps, produced one at a time by index.
 */
package net.norbedor.waiter2.pda.android.printer;

public interface BitmapGenerator {

  public int getNumberOfBitmaps();

  public MyBitmap generateBitmap(int bitmap_no);
}
