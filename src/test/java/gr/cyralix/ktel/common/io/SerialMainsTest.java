package gr.cyralix.ktel.common.io;

import static gr.cyralix.ktel.common.io.SerialDeviceStandIn.endsWith;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import gr.cyralix.ktel.common.io.rfid.evoHf.EvoHfCommunicator;

/** The serial test mains against device stand-ins. */
public class SerialMainsTest {

	private interface Main {
		void main(String[] args) throws Exception;
	}

	/** Runs a main that never returns on a daemon thread, with the port as its argument. */
	private static void startMain(Main main, String port) {
		Thread t = new Thread(() -> {
			try {
				main.main(new String[] { port });
			} catch (Exception e) {
			}
		});
		t.setDaemon(true);
		t.start();
	}

	@Test
	public void theSerialMainPrintsWhatTheDeviceSendsAndTheEvoHfMainExchangesFrames() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			try (SerialDeviceStandIn device = new SerialDeviceStandIn(all -> null)) {
				startMain(MySerialIoStreams::main, device.port);
				Thread.sleep(500);
				device.send(new byte[] { 7, 42 });
				for (int i = 0; i < 50 && !out.toString("UTF-8").contains("42"); i++) Thread.sleep(100);
			}
			assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains("7\n42\n"));

			out.reset();
			// the EVO HF reader answers its command 0x25 (data 26 00) with a reply frame
			try (SerialDeviceStandIn reader = new SerialDeviceStandIn(all -> endsWith(all, 0xAA, 0x00, 0x03, 0x25, 0x26, 0x00, 0x03 ^ 0x25 ^ 0x26, 0xBB)
					? new byte[] { (byte) 0xAA, 0, 2, 0x12, 0x34, 0, (byte) 0xBB } : null)) {
				startMain(EvoHfCommunicator::main, reader.port);
				for (int i = 0; i < 50 && !out.toString("UTF-8").contains("0x34"); i++) Thread.sleep(100);
			}
			assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains("0x12 0x34"));
		} finally {
			System.setOut(old);
		}
	}
}
