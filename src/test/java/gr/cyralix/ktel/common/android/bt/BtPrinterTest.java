package gr.cyralix.ktel.common.android.bt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * The Datecs DPP-350 over Bluetooth: Robolectric's Bluetooth shadows give a paired "DPP-350"
 * whose socket is a pair of pipes; a printer stand-in on them records what it receives and
 * answers the status request ESC v.
 */
@RunWith(RobolectricTestRunner.class)
public class BtPrinterTest {

	@Test
	public void thePairedPrinterIsOpenedInRawModeGetsGreekAndAGoodStatus() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(printer).setName("DPP-350");
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
		BtDatecsDPP350Printer.initializeBluetoothAdapter();

		Thread app = new Thread(() -> {
			try {
				BtDatecsDPP350Printer.initializePrinterIfNeeded();
			} catch (BluetoothPrinterException e) {
				throw new RuntimeException(e);
			}
		});
		app.start();
		BluetoothSocket socket = null;
		for (int i = 0; i < 200 && socket == null; i++) {
			Thread.sleep(10);
			Field s = BtDatecsDPP350Printer.class.getDeclaredField("streams");
			s.setAccessible(true);
			MyBtIoStreams streams = (MyBtIoStreams) s.get(null);
			if (streams != null) {
				Field f = MyBtIoStreams.class.getDeclaredField("socket");
				f.setAccessible(true);
				socket = (BluetoothSocket) f.get(streams);
			}
		}
		assertNotNull("a socket to the paired printer", socket);
		ShadowBluetoothSocket shadow = Shadow.extract(socket);
		InputStream fromApp = shadow.getOutputStreamSink();
		OutputStream toApp = shadow.getInputStreamFeeder();
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		Thread device = new Thread(() -> {
			try {
				int previous = -1, b;
				while ((b = fromApp.read()) >= 0) {
					received.write(b);
					if (previous == 0x1B && b == 'v') {
						toApp.write(0);
						toApp.flush();
					}
					previous = b;
				}
			} catch (Exception e) {
			}
		});
		device.setDaemon(true);
		device.start();
		app.join(20000);
		assertFalse(app.isAlive());
		assertNotNull("the printer is ready", BtDatecsDPP350Printer.p);
		for (int i = 0; i < 100 && !new String(received.toByteArray(), "ISO-8859-1").contains("\u001b%\u0001"); i++) Thread.sleep(20);
		byte[] b = received.toByteArray();
		String text = new String(b, "ISO-8859-1");
		assertTrue(text.startsWith("\0\0\0\0\0\0\0\0\u0016N\u00aa\u0081\u00bcC"));
		assertTrue("Greek glyphs uploaded", b.length > 1000 && text.contains("\u001b%\u0001"));
		BtDatecsDPP350Printer.deinitialize();
	}
}
