/*
 * Base class for printers that build their output bytes in a buffer shared by every instance.
 * resetBuffer starts a job, the w overloads append bytes, and byteFromBitmap packs eight pixels of
 * one bitmap row into a byte.
 */
package net.norbedor.waiter2.pda.android.printer;

import java.io.UnsupportedEncodingException;

public abstract class CommonBitmapPrinter implements BitmapPrinter {

  /**
   * Static, so all subclasses and instances write into the same buffer and position.
   */
  protected static volatile byte[] buffer = new byte[65536];
  protected static volatile int bufferPointer = 0;
  protected static volatile int maxBufferPointer = 0;

  protected void resetBuffer() {
    // the same buffer is reused
    bufferPointer = 0;
  }

  protected void w(final byte b) {
    // When the buffer is full it doubles, for example from 65536 to 131072 bytes, with the old
    // contents copied first.
    if (bufferPointer >= buffer.length) {
      byte[] newBuffer = new byte[buffer.length * 2];
      for (int i = 0; i < buffer.length; i++) {
        newBuffer[i] = buffer[i];
      }
      buffer = newBuffer;
      // gc the old buffer
      System.gc();
    }
    buffer[bufferPointer] = b;
    bufferPointer++;
    // High-water mark of bytes written; resetBuffer does not clear it.
    if (bufferPointer > maxBufferPointer) {
      maxBufferPointer = bufferPointer;
    }
  }

  protected void w(final int i) {
    w((byte) i);
  }

  protected void w(final String s) {
    byte[] b;
    try {
      // ISO-8859-1 maps each character to one byte, and characters outside it become '?'.
      b = s.getBytes("ISO-8859-1");
    } catch (UnsupportedEncodingException ue2) {
      b = s.getBytes();
    }
    int length = b.length;
    for (int i = 0; i < length; i++) {
      byte element = b[i];
      w(element);
    }
  }

  protected byte byteFromBitmap(final MyBitmap bitmap, final int y, final int byteIndex) {
    byte result = 0;
    int width = bitmap.getWidth();
    for (int bitIndex = 0; bitIndex < 8; bitIndex++) {
      // the most significant bit holds the leftmost pixel
      int x = byteIndex * 8 + (7 - bitIndex);
      if (x < width && TicketToPrint.isBlack(bitmap, x, y)) {
        result = (byte) (result | (1 << bitIndex));
      }
    }
    return result;
  }

  @Override
  public abstract void print(BitmapGenerator bitmapGenerator, int numOfBeeps, int beepDurationMillis) throws BitmapPrinterException;
}
