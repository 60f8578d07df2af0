/*
 * Sends bitmaps to a network ESC/POS printer over a raw TCP socket on port 9100, one raster line
 * per image command. print connects and hands the output stream to sendPrint. sendPrint writes an
 * init command, then every bitmap from the BitmapGenerator, then a feed-and-cut trailer. print
 * then sends a beep command on the same stream. Commands are built with the inherited w helpers in
 * the shared buffer, which is written out and reset after each stage, so the buffer holds at most
 * one bitmap's data at a time.
 */
package net.norbedor.waiter2.pda.android.printer;

import gr.cyralix.ktel.common.android.MyAndroidLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class MyGP80mmEscPosPrinter extends CommonBitmapPrinter {

	public final static int WIDTH = 500;
	public final static String printerTypeName = "GP80mm";
	private String printerAddressName; 

	public MyGP80mmEscPosPrinter(String printerAddressName) {
		super();
		this.printerAddressName = printerAddressName;
	}

    public static final byte GS = (byte)0x1D;     /* Group separator       GS */
    public static final byte DLE = (byte)0x10;    /* Data link escape      DLE */
    public static final byte ESC = (byte)0x1B;    /* Escape                ESC */
    public static final byte EOT = (byte)0x04;    /* End of transmission   EOT */

    /**
     * Synchronized, so calls on one instance cannot interleave their use of the shared buffer. The
     * connect waits at most 5000 ms, and each read times out after 5000 ms. Any failure, including
     * one from the bitmap generator, is wrapped in BitmapPrinterException, and the socket is
     * closed in finally with close errors ignored.
     */
    @Override
    public synchronized void print(BitmapGenerator bitmapGenerator, int numberOfBeeps, int beepDurationInMillis) throws BitmapPrinterException {
    	MyAndroidLogger.getDefaultLogger().debug("Sending GP80mm print using buffer of size "+buffer.length+" (max used:"+maxBufferPointer+").");
    	Socket sckt = null;
        try {
            sckt = new Socket();
            sckt.connect(new InetSocketAddress(printerAddressName, 9100), 5000);
            sckt.setSoTimeout(5000);
            sckt.getInputStream();
            OutputStream os = sckt.getOutputStream();
            sendPrint(os, bitmapGenerator);
            beep(os, numberOfBeeps, beepDurationInMillis);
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
        // ESC @ resets the printer to its defaults and is sent by itself before the first bitmap
        // is generated.
        w(ESC);w("@");
        os.write(buffer, 0, bufferPointer);
        resetBuffer();
        
        for(int i = 0; i < bitmapGenerator.getNumberOfBitmaps(); i++) {
    		MyBitmap bitmap = bitmapGenerator.generateBitmap(i);
    		// Bytes per raster line, rounded up when the width is not a multiple of 8.
    		int bytesPerLine = (int)Math.ceil((double)bitmap.getWidth()/8.0d);
    		for(int y = 0; y < bitmap.getHeight(); y++) {
	            // Each raster line is its own GS v 0 command: mode 0, then the width in bytes as
	            // low and high byte, then a height of one line. A 500-pixel-wide bitmap gives
	            // bytesPerLine 63, so the header bytes are 63, 0, 1, 0.
	            w(GS);w("v0");w(0);w(bytesPerLine % 256);w(bytesPerLine / 256);w(1);w(0);
	            // Exactly bytesPerLine data bytes follow, matching the width declared in the
	            // header.
	            for(int x = 0; x < bytesPerLine; x++) {
	                w(byteFromBitmap(bitmap, y, x));
	            }
	        }
    		// Recycling the bitmap and requesting garbage collection before the next
    		// generateBitmap call keeps only one bitmap's pixels alive.
    		bitmap.recycle();
    		System.gc();
    		// Send the data of each bitmap before generating the next one.
            os.write(buffer, 0, bufferPointer);
            resetBuffer();
    	}

        // After all images, ESC d 4 feeds four lines and GS V 1 cuts the paper; both go out as a
        // final chunk.
        w(ESC);w("d");w(4);
        w(GS);w("V");w(1);
        os.write(buffer, 0, bufferPointer);
        resetBuffer();
    }
    
    /**
     * Waits up to 80 polls of 50 ms, about four seconds, for a four-byte reply. Bits are stored
     * least significant first within each byte, so bits[19] is bit 3 of the third byte. Cover open
     * takes precedence over paper end when the printer is offline, and an online printer returns
     * normally.
     */
    private void checkStatus(InputStream is, OutputStream os) throws IOException, InterruptedException, BitmapPrinterException {
        // Flush input
        while(is.available() > 0) is.read();
        // Send status request
        os.write(0x1B);os.write('v');os.flush();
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
        boolean coverOpen   = bits[5];
        boolean paperEnd    = bits[19];
        if(offLine) {
            if(coverOpen) throw new BitmapPrinterException("Printer cover is open");
            else if(paperEnd) throw new BitmapPrinterException("Printer is out of paper");
            else throw new BitmapPrinterException("Printer is offline");
        }
    }
    
    /**
     * Reads exactly four bytes as characters, which must parse as a decimal integer; "0012" gives
     * 12. A non-numeric reply or end of stream becomes an IOException.
     */
    private void checkConnections(InputStream is, OutputStream os) throws IOException, InterruptedException, BitmapPrinterException {
        // Flush input
        while(is.available() > 0) is.read();
        // Send status request
        os.write(0x1B);os.write('x');os.flush();
        // Wait for reply
        StringBuffer receivedString = new StringBuffer(4);
        for(int i = 0; i < 4; i++) {
            int d = is.read();
            if(d < 0) throw new IOException("EOF received while waiting for connection status");
            receivedString.append((char)d);
        }
        int replyInt = 0;
        try {
            replyInt = Integer.parseInt(receivedString.toString());
        }
        catch(NumberFormatException ee) {
            throw new IOException("Wrong reply received while waiting for connection status (reply:["+receivedString+"])");
        }
        // The parsed reply is always reported through an exception.
        int l = (replyInt & 0xFF);
        // l keeps the low eight bits, so 300 gives l=44. Any non-negative four-character reply is
        // at most 9999, so h is 0 for it.
        int h = (replyInt >> 16);
        throw new BitmapPrinterException("Connection status returned! (s:"+receivedString+") (i:"+replyInt+") (l:"+l+") (h:"+h+")");
    }

    /**
     * Writes ESC C, then a count byte, a duration byte and a flags byte. flags is 3 only when at
     * least one beep was asked for. The count is clamped to 1..20, and the duration is converted
     * to 50 ms units, capped at 20. For example, 3 beeps of 200 ms send 3, 4, 3; zero beeps of 0
     * ms send 1, 1, 0.
     */
    private void beep(OutputStream os, int numberOfBeeps, int beepDurationInMillis) throws IOException {
        os.write(0x1B);os.write('C');
        int flags = 0;
        if(numberOfBeeps > 0) flags |= 0x03;
        if(numberOfBeeps < 1) numberOfBeeps = 1;
        else if(numberOfBeeps > 20) numberOfBeeps = 20;
        if(beepDurationInMillis < 50) beepDurationInMillis = 1;
        else if(beepDurationInMillis > 1000) beepDurationInMillis = 20;
        else beepDurationInMillis = beepDurationInMillis / 50;
        os.write(numberOfBeeps);         // number of beeps
        os.write(beepDurationInMillis);  // duration in 50 ms units
        os.write(flags);
        os.flush();
    }

}
