/*
 * Prints bitmaps from a BitmapGenerator on a Star printer through the StarIO library, sending each
 * bitmap row by row as raster data. print opens the port, refuses to print and throws when the
 * printer status is offline, then calls sendPrint. The port is released in every case. sendPrint
 * writes initial commands, then each bitmap, then final commands. After each stage it flushes the
 * inherited buffer up to bufferPointer with writePort and resets it, so the buffer holds at most
 * one stage at a time.
 */
package net.norbedor.waiter2.pda.android.printer;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;

import gr.cyralix.ktel.common.android.MyAndroidLogger;

public class StarRasterPrinter extends CommonBitmapPrinter {
    private String portName;
    private String portSettings;

    public static final String printerTypeName = "StarRaster";

    public static final int WIDTH = 500;

    public static final byte ESC = 27;

    public StarRasterPrinter(String portName, String portSettings) {
        this.portName = portName;
        this.portSettings = portSettings;
    }

    /**
     * Builds a TCP port name from the printer address and uses empty port settings.
     */
    public StarRasterPrinter(String printerAddressName) {
        this("TCP:" + printerAddressName, "");
    }

    @Override
    synchronized public void print(BitmapGenerator bitmapGenerator, int beepLevel, int beepLengthMillis) throws BitmapPrinterException {
        MyAndroidLogger.getDefaultLogger().debug("Sending StarRaster print using buffer of size " + buffer.length + " (max used:" + maxBufferPointer + ").");
        StarIOPort port = null;
        try {
            // Opens the port with a 5000 ms timeout.
            port = StarIOPort.getPort(portName, portSettings, 5000);

            StarPrinterStatus status = port.retreiveStatus();
            if (status.offline) {
                // The cover is checked before the paper, so when both apply, the cover message is
                // thrown.
                if (status.coverOpen) {
                    throw new BitmapPrinterException("Printer cover is open");
                } else if (status.receiptPaperEmpty) {
                    throw new BitmapPrinterException("Printer is out of paper");
                } else {
                    throw new BitmapPrinterException("Printer is offline");
                }
            }

            sendPrint(port, bitmapGenerator);
        } catch (BitmapPrinterException e) {
            // Status exceptions are rethrown unchanged so their messages reach the caller. Every
            // other failure is wrapped with the original as its cause.
            throw e;
        } catch (Throwable throwable) {
            throw new BitmapPrinterException("Error printing", throwable);
        } finally {
            if (port != null) {
                try {
                    // Release errors are swallowed so they cannot replace an exception already
                    // being thrown.
                    StarIOPort.releasePort(port);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    private void sendPrint(StarIOPort port, BitmapGenerator bitmapGenerator) throws StarIOPortException {
        resetBuffer();

        // Initial commands
        w(ESC); w("*rA");
        w(ESC); w("*rR");
        w(ESC); w("*rQ2"); w(0);
        w(ESC); w("*rP0"); w(0);
        port.writePort(buffer, 0, bufferPointer);
        resetBuffer();

        // Body
        for (int j = 0; j < bitmapGenerator.getNumberOfBitmaps(); j++) {
            MyBitmap bitmap = bitmapGenerator.generateBitmap(j);
            // Row width in bytes, rounded up to whole bytes: 500 pixels gives ceil(62.5) = 63.
            int width = (int)Math.ceil(bitmap.getWidth() / 8.0);
            for (int i = 0; i < bitmap.getHeight(); i++) {
                // Heading b and two integers: WidthMOD256, WidthDIV256
                w("b");
                // The byte count is sent as two values, width % 256 then width / 256: 63 gives 63
                // and 0, and 300 gives 44 and 1.
                w(width % 256);
                w(width / 256);

                for (int k = 0; k < width; k++) {
                    w(byteFromBitmap(bitmap, i, k));
                }

            }
            // Each bitmap is recycled and its rows are flushed before the next bitmap is
            // generated, so only one bitmap's data is held at once.
            bitmap.recycle();
            System.gc();
            port.writePort(buffer, 0, bufferPointer);
            resetBuffer();
        }

        // Final commands
        w(ESC); w("*rY80"); w(0);
        w(ESC); w(12); w(0);
        port.writePort(buffer, 0, bufferPointer);
        resetBuffer();
    }
}
