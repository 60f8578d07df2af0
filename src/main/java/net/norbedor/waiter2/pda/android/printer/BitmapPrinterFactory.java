/*
 * Maps printer type names to print widths and to BitmapPrinter implementations. Any name it does
 * not recognize, including the file printer's own name, falls back to MyFileBitmapPrinter.
 */
package net.norbedor.waiter2.pda.android.printer;

public class BitmapPrinterFactory {

  private BitmapPrinterFactory() {
  }

  /**
   * These strings must match the equals checks in the two methods below exactly, or a type
   * silently falls back to the file printer.
   */
  public static String[] getAllPrinterTypeNames() {
    return new String[] { "StarRaster", "SewooEscPos:9100", "GP80mm", "NewSewooEscPos:9100", MyFileBitmapPrinter.printerTypeName };
  }

  /**
   * Each listed device type is 500 pixels wide, and other names use MyFileBitmapPrinter.WIDTH. A
   * null name throws NullPointerException on the first equals call.
   */
  public static int getBitmapPrinterWidthByTypeName(final String printerTypeName) {
    if (printerTypeName.equals("StarRaster")) {
      return 500;
    } else if (printerTypeName.equals("SewooEscPos:9100")) {
      return 500;
    } else if (printerTypeName.equals("GP80mm")) {
      return 500;
    } else if (printerTypeName.equals("NewSewooEscPos:9100")) {
      return 500;
    }
    return MyFileBitmapPrinter.WIDTH;
  }

  /**
   * The address is passed unchanged to the chosen printer. For the file printer, it becomes part
   * of the output file name.
   */
  public static BitmapPrinter generateBitmapPrinterByTypeName(final String printerAddressName, final String printerTypeName) {
    if (printerTypeName.equals("StarRaster")) {
      return new StarRasterPrinter(printerAddressName);
    } else if (printerTypeName.equals("SewooEscPos:9100")) {
      return new MySewooEscPosPrinter(printerAddressName);
    } else if (printerTypeName.equals("GP80mm")) {
      return new MyGP80mmEscPosPrinter(printerAddressName);
    } else if (printerTypeName.equals("NewSewooEscPos:9100")) {
      return new MyNewSewooEscPosPrinter(printerAddressName);
    } else {
      return new MyFileBitmapPrinter(printerAddressName);
    }
  }
}
