/*
 * Prints bitmaps through the ESCPOSPrinter base class and its WiFiPort and PortMediator singletons
 * rather than a raw socket. print reconnects the shared WiFi port to the printer on port 9100.
 * printAndroidBitmap turns each generated bitmap into a pixel array, converts it with
 * MobileImageConverter, and queues an alignment command and a GS v command on the inherited
 * request queue rq. flush drains rq to the port's output stream with paced writes, and a line feed
 * and paper cut follow the last bitmap.
 */
package net.norbedor.waiter2.pda.android.printer;

import com.sewoo.jpos.image.MobileImageConverter;
import com.sewoo.jpos.printer.ESCPOSPrinter;
import com.sewoo.port.PortMediator;
import com.sewoo.port.android.WiFiPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MySewooEscPosPrinter extends ESCPOSPrinter implements BitmapPrinter {

	public final static int WIDTH = 500;
	public final static String printerTypeName = "SewooEscPos:9100";
	private String printerAddressName; 

	public MySewooEscPosPrinter(String printerAddressName) {
		super();
		this.printerAddressName = printerAddressName;
	}

	@Override
	public void print(BitmapGenerator bitmapGenerator, int numberOfBeeps, int beepDurationInMillis) throws BitmapPrinterException {
        WiFiPort wifi = null;
        OutputStream os = null;
        try {
            wifi = WiFiPort.getInstance();
            if(wifi == null) throw new IOException("WiFiPort.getInstance() returned null");
            // Disconnecting any existing connection first makes the shared singleton port connect
            // to this printer's address.
            if(wifi.isConnected()) wifi.disconnect();
            wifi.connect(printerAddressName, 9100);
            os = PortMediator.getInstance().getOs();
            printAndroidBitmap(bitmapGenerator, os);
            flush(os);
            // This one-second pause runs after the last flush and before finally closes the stream
            // and disconnects the port.
            Thread.sleep(1000);
        }
        catch(Throwable e) {
            throw new BitmapPrinterException("Error printing", e);
        }
        finally {
            // Clearing rq drops requests left queued by a failed print, so they are not sent with
            // the next print.
            rq.clearQueue();
            if(os != null) {
                try {
                    os.close();
                }
                catch(Throwable eee) {
                }
            }
            if(wifi != null) {
                try {
                    wifi.disconnect();
                }
                catch(Throwable eeee) {
                }
            }
        }
	}

    /**
     * Queues GS a with argument 0x0F and sends it through flush, then polls as the other status
     * checks do. Cover open is bit 5 of the first byte, and paper end (bits[18]) is bit 2 of the
     * third byte.
     */
    @Deprecated
    private void checkStatus(InputStream is, OutputStream os) throws IOException, InterruptedException, BitmapPrinterException {
        // Flush input
        while(is.available() > 0) is.read();
        // Send status request
        rq.addRequest(escpos.GS_a(0x0F), false);
        flush(os);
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
        boolean paperEnd    = bits[18];
        if(offLine) {
            if(coverOpen) throw new BitmapPrinterException("Printer cover is open");
            else if(paperEnd) throw new BitmapPrinterException("Printer is out of paper");
            else throw new BitmapPrinterException("Printer is offline");
        }
    }

    private void printAndroidBitmap(BitmapGenerator bitmapGenerator, OutputStream os) throws IOException, InterruptedException {
        for(int i = 0; i < bitmapGenerator.getNumberOfBitmaps(); i++) {
        	MyBitmap bitmap = bitmapGenerator.generateBitmap(i);
	        // Each bitmap is queued with alignment 1, size 0 and mode 0 and flushed at once, so
	        // its data is sent before the next bitmap is generated.
	        printAndroidBitmap(bitmap, 1, 0, 0);
	        flush(os);
	        bitmap.recycle();
	        System.gc();
        }
        // The four-line feed and the cut follow the last bitmap and are sent by a final flush.
        lineFeed(4);
        cutPaper();
        flush(os);
    }
    private void printAndroidBitmap(MyBitmap bitmap, int alignment, int size, int mode) {
        int ar[][] = getByteArray(bitmap);
        int limit = 128;
        MobileImageConverter mic = new MobileImageConverter();
        byte ba[] = mic.convertBitImage(ar, limit);
        rq.addRequest(escpos.ESC_a(alignment));
        // The size bytes are read from mic only after convertBitImage has processed ar.
        rq.addRequest(escpos.GS_v(size, mic.getxL(), mic.getxH(), mic.getyL(), mic.getyH(), ba));
    }
    
    /**
     * Builds a column-major array ar[x][y], holding 0x00 where TicketToPrint.isBlack reports black
     * and 0xFF for every other pixel. A 500 by 300 bitmap yields 500 arrays of 300 ints.
     */
    private int[][] getByteArray(MyBitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int ar[][] = new int[w][h];
        for(int x = 0; x < w; x++) {
            for(int y = 0; y < h; y++) {
                ar[x][y] = (TicketToPrint.isBlack(bitmap, x, y) ? 0x00 : 0xFF);
            }
        }
        return ar;
    }
    
    /**
     * Writes and flushes queued requests in order until rq is empty. It pauses 10 ms after a
     * request under 368 bytes and 100 ms after a larger one, so a 367-byte request waits 10 ms and
     * a 368-byte one waits 100 ms.
     */
    private void flush(OutputStream os) throws IOException, InterruptedException {
        while(!rq.isEmpty()) {
            byte data[] = rq.dequeue().getRequestData();
            os.write(data);
            os.flush();
            if(data.length < 368) Thread.sleep(10);
            else Thread.sleep(100);
        }
    }
	
}
