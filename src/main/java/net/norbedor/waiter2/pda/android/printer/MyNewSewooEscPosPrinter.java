/*
 * Sends bitmaps to a network ESC/POS printer over a raw TCP socket on port 9100, packing raster
 * lines into GS v 0 commands of up to 20 rows each. print pauses two seconds, connects with 5000
 * ms connect and read timeouts, and hands the stream to sendPrint. sendPrint writes an init
 * command, each bitmap in turn and a feed-and-cut trailer through the inherited buffer. Failures
 * are wrapped in BitmapPrinterException, and the socket is closed in finally.
 */
package net.norbedor.waiter2.pda.android.printer;

import gr.cyralix.ktel.common.android.MyAndroidLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class MyNewSewooEscPosPrinter extends CommonBitmapPrinter {

	public final static int WIDTH = 500;
	public final static String printerTypeName = "NewSewooEscPos:9100";
	private String printerAddressName; 

	public MyNewSewooEscPosPrinter(String printerAddressName) {
		super();
		this.printerAddressName = printerAddressName;
	}
    
    public static final byte GS = (byte)0x1D;     /* Group separator       GS */
    public static final byte DLE = (byte)0x10;    /* Data link escape      DLE */
    public static final byte ESC = (byte)0x1B;    /* Escape                ESC */
    public static final byte EOT = (byte)0x04;    /* End of transmission   EOT */
    
	@Override
	public synchronized void print(BitmapGenerator bitmapGenerator, int numberOfBeeps, int beepDurationInMillis) throws BitmapPrinterException {
    	MyAndroidLogger.getDefaultLogger().debug("Sending NewSewoo print using buffer of size "+buffer.length+" (max used:"+maxBufferPointer+").");
    	Socket sckt = null;
        try {
            // The two-second pause runs before every connection attempt, so each print takes at
            // least that long.
            Thread.sleep(2000);
            sckt = new Socket();
            sckt.connect(new InetSocketAddress(printerAddressName, 9100), 5000);
            sckt.setSoTimeout(5000);
            OutputStream os = sckt.getOutputStream();
            sendPrint(os, bitmapGenerator);
        }
        catch(Throwable e) {
            throw new BitmapPrinterException("Error printing", e);
        }
        finally {
            if(sckt != null) {
                try {
                    sckt.close();
                }
                catch(Throwable eee) {
                }
            }
        }
	}
    
    private void sendPrint(OutputStream os, BitmapGenerator bitmapGenerator) throws IOException {
        resetBuffer();
        w(ESC);w("@");
        os.write(buffer, 0, bufferPointer);
        resetBuffer();
        
        for(int i = 0; i < bitmapGenerator.getNumberOfBitmaps(); i++) {
    		MyBitmap bitmap = bitmapGenerator.generateBitmap(i);
    		// Bytes per raster line, rounded up when the width is not a multiple of 8.
    		int bytesPerLine = (int)Math.ceil((double)bitmap.getWidth()/8.0d);
    		// Each GS v 0 command carries up to blocks rows. For a bitmap 45 rows high, the loop
    		// sends three commands with heights 20, 20 and 5.
    		int blocks = 20;
    		int effectiveHeight = bitmap.getHeight();
    		for(int y = 0; y < effectiveHeight; y+=blocks) {
	            // The height is written as a single low byte with a high byte of 0, so it must
	            // stay below 256. The last chunk declares only the rows that remain.
	            w(GS);w("v0");w(0);w(bytesPerLine % 256);w(bytesPerLine / 256);if(y+blocks <= effectiveHeight) w(blocks);else w(effectiveHeight-y);w(0);
	            for(int k = 0; k < blocks; k++) {
	            	// The break keeps the last, shorter chunk from reading rows past the bitmap,
	            	// so the byte count equals bytesPerLine times the declared height.
	            	if(y+k >= effectiveHeight) break;
	            	for(int x = 0; x < bytesPerLine; x++) {
		                w(byteFromBitmap(bitmap, y+k, x));
		            }
	            }
	        }
    		// Recycling and collecting before the next generateBitmap call keeps one bitmap in
    		// memory at a time.
    		bitmap.recycle();
    		System.gc();
    		// Send the data of each bitmap before generating the next one.
            os.write(buffer, 0, bufferPointer);
            resetBuffer();
    	}

        w(ESC);w("d");w(4);
        w(GS);w("V");w(1);// CUT
        os.write(buffer, 0, bufferPointer);
        resetBuffer();
    }

    /**
     * Sends the DLE EOT real-time status query for n from 1 to 4 and expects one reply byte each.
     * bits[3] comes from the first reply, bits[10] is bit 2 of the second, and bits[29] is bit 5
     * of the fourth. It polls up to 80 times at 50 ms.
     */
    @Deprecated
    private void checkStatus(InputStream is, OutputStream os) throws IOException, InterruptedException, BitmapPrinterException {
        // Flush input
        while(is.available() > 0) is.read();
        // Send status request
        for(int i = 1; i <= 4; i++) {
            os.write(0x10);os.write(4);os.write(i);
        }
        os.flush();
        // Wait for reply
        int count = 0;
        while(count < 80 && is.available() < 4) {
            Thread.sleep(50);
            count++;
        }
        if(is.available() < 4) {
            while(is.available() > 0) System.out.println(is.read());
            throw new IOException("Timeout while waiting for status");
        }
        boolean bits[] = new boolean[32];
        for(int i = 0; i < 4; i++) {
            int c = is.read();
            if(c < 0) throw new IOException("EOF received while waiting for status");
            for(int x = 0; x < 8; x++) bits[i * 8 + x] = (((c >> x) & 1) == 1);
        }
        boolean offLine     = bits[3];
        boolean coverOpen   = bits[10];
        boolean paperEnd    = bits[29];
        if(offLine) {
            if(coverOpen) throw new BitmapPrinterException("Printer cover is open");
            else if(paperEnd) throw new BitmapPrinterException("Printer is out of paper");
            else throw new BitmapPrinterException("Printer is offline");
        }
    }

}
