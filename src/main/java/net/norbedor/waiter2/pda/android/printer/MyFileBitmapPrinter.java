/*
 * Writes each generated bitmap as a PNG file into the "log" folder of external storage rather than
 * to a device. Files are named print_<address>_<timestamp>_<index>.png. Any failure is logged and
 * not thrown. Because print is synchronized, jobs on the same instance run one after another.
 */
package net.norbedor.waiter2.pda.android.printer;

import android.graphics.Bitmap;
import android.os.Environment;

import gr.cyralix.ktel.common.android.MyAndroidLogger;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyFileBitmapPrinter implements BitmapPrinter {

  public final static String printerTypeName = "file";
  public final static int WIDTH = 500;
  private String printerAddressName = null;

  public MyFileBitmapPrinter(final String printerAddressName) {
    this.printerAddressName = printerAddressName;
  }

  @Override
  public synchronized void print(final BitmapGenerator bitmapGenerator, final int numOfBeeps, final int beepDurationMillis) throws BitmapPrinterException {
    MyBitmap bitmap = null;
    OutputStream out = null;
    try {
      // create the output filename
      final SimpleDateFormat dateTimeFormater = new SimpleDateFormat("yyyyMMdd-HHmmssSSS", Locale.getDefault());
      String time = dateTimeFormater.format(new Date());

      // The page count is re-read from the generator on each iteration.
      for (int bitmap_no = 0; bitmap_no < bitmapGenerator.getNumberOfBitmaps(); bitmap_no++) {
        bitmap = bitmapGenerator.generateBitmap(bitmap_no);
        String filename = "print_" + printerAddressName + "_" + time + "_" + bitmap_no + ".png";
        // If the log folder does not exist, FileOutputStream throws FileNotFoundException, which
        // the catch below logs.
        out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/log/" + filename);
        // PNG is lossless, so Android ignores the quality value of 90.
        bitmap.getBitmap().compress(Bitmap.CompressFormat.PNG, 90, out);
        out.flush();
        out.close();
        // recycle the bitmap
        bitmap.recycle();
        // also garbage collect
        System.gc();
      }
    } catch (final Throwable t) {
      // The first failure is logged and ends the job, so later pages are not written.
      MyAndroidLogger.getDefaultLogger().error("Error printing into file", t);
    } finally {
      // Closes the stream left open when an error interrupts a page. After a successful run, this
      // closes the last stream a second time.
      if (out != null) {
        try {
          out.close();
        } catch (final Exception e) {
          // ignore
        }
      }
    }
  }
}
