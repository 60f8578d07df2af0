package net.norbedor.waiter2.pda.android.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

public class MyBitmap {

  private volatile Bitmap bitmap = null;
  private volatile int width = 0;
  private volatile int height = 0;

  public MyBitmap(final int width, final int height) {
    this.initializeBitmap(width, height);
  }

  /**
   * Sets the size of the bitmap, creating a larger underlying bitmap if the current one is too small, and clears it to white.
   *
   * @param width
   * @param height
   */
  public void initializeBitmap(final int width, final int height) {
    int old_width = 0;
    int old_height = 0;
    if (bitmap == null) {
      old_width = 0;
      old_height = 0;
    } else {
      old_width = bitmap.getWidth();
      old_height = bitmap.getHeight();
    }
    // create a larger bitmap if the current one is too small
    if ((old_width < width) || (old_height < height)) {
      bitmap = Bitmap.createBitmap(Math.max(old_width, width), Math.max(old_height, height), Bitmap.Config.ARGB_8888);
      // also dispatch a System.gc() to remove old bitmap inmemory resources
      System.gc();
    }
    this.width = width;
    this.height = height;
    // white background
    bitmap.eraseColor(Color.WHITE);
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public int getPixel(final int x, final int y) {
    return bitmap.getPixel(x, y);
  }

  public void recycle() {
      // the bitmap is kept for reuse, so nothing is recycled here
  }
}
