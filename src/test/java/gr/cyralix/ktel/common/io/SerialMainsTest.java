package gr.cyralix.ktel.common.io;

import static gr.cyralix.ktel.common.io.SerialDeviceStandIn.endsWith;
import static gr.cyralix.ktel.common.util.SmallProgramsTest.stdout;
import static org.junit.Assert.*;

import java.io.IOException;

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
		String bytes = stdout(printed -> {
			try (SerialDeviceStandIn device = new SerialDeviceStandIn(all -> null)) {
				startMain(MySerialIoStreams::main, device.port);
				Thread.sleep(500);
				device.send(new byte[] { 7, 42 });
				for (int i = 0; i < 50 && !printed.toString("UTF-8").contains("42"); i++) Thread.sleep(100);
			}
		});
		assertTrue(bytes, bytes.contains("7\n42\n"));

		// the EVO HF reader answers its command 0x25 (data 26 00) with a reply frame
		String reply = stdout(printed -> {
			try (SerialDeviceStandIn reader = new SerialDeviceStandIn(all -> endsWith(all, 0xAA, 0x00, 0x03, 0x25, 0x26, 0x00, 0x03 ^ 0x25 ^ 0x26, 0xBB)
					? new byte[] { (byte) 0xAA, 0, 2, 0x12, 0x34, 0, (byte) 0xBB } : null)) {
				startMain(EvoHfCommunicator::main, reader.port);
				for (int i = 0; i < 50 && !printed.toString("UTF-8").contains("0x34"); i++) Thread.sleep(100);
			}
		});
		assertTrue(reply, reply.contains("0x12 0x34"));

		// a reply that does not start with STX stops the main, which lets go of its port
		try (SerialDeviceStandIn reader = new SerialDeviceStandIn(all -> new byte[] { 0x55, 0, 0, 0, 0 })) {
			try {
				EvoHfCommunicator.main(new String[] { reader.port });
				fail("a wrong reply stops the main");
			} catch (IOException expected) {
				assertEquals("Wrong reply: STX:85", expected.getMessage());
			}
			assertFalse(reader.portOpen());
		}
	}
}
