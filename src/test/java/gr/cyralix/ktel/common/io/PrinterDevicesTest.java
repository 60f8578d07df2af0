package gr.cyralix.ktel.common.io;

import static gr.cyralix.ktel.common.io.SerialDeviceStandIn.endsWith;
import static gr.cyralix.ktel.common.util.SmallProgramsTest.stdout;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import gr.cyralix.ktel.common.io.printer.DatecsDPP350Printer;
import gr.cyralix.ktel.common.io.printer.DatecsEP2000;
import gr.cyralix.ktel.common.io.printer.DatecsEP300;
import gr.cyralix.ktel.common.io.printer.EpsonTmT70;
import gr.cyralix.ktel.common.io.printer.KPM300HSerialPrinter;
import gr.cyralix.ktel.common.io.printer.KPM54SerialPrinter;
import gr.cyralix.ktel.common.io.printer.PPU231SerialPrinter;
import gr.cyralix.ktel.common.io.printer.SPPR200SerialPrinter;
import gr.cyralix.ktel.common.io.printer.TG2460HPrinter;
import gr.cyralix.ktel.common.io.printer.TestPrinter;

/** Each receipt printer driver, from its main or entry point, against a printer stand-in. */
public class PrinterDevicesTest {

	/** A printer that answers ESC v with the given status byte. */
	private static SerialDeviceStandIn statusPrinter(int status) throws Exception {
		return new SerialDeviceStandIn(all -> endsWith(all, 0x1B, 'v') ? new byte[] { (byte) status } : null);
	}

	@Test(timeout = 30000)
	public void datecsAndEpsonPrintersPrintTheirTestsAndStopOnPaperOut() throws Exception {
		try (SerialDeviceStandIn printer = statusPrinter(0)) {
			DatecsEP300.main(new String[] { printer.port });
			String text = printer.receivedText("ISO-8859-1");
			assertTrue(text.contains("Hello1") && text.contains("Hello21"));
		}
		try (SerialDeviceStandIn printer = statusPrinter(0x04)) {
			try {
				DatecsEP300.main(new String[] { printer.port });
				fail("paper out stops the test");
			} catch (IOException expected) {
				assertEquals("Printer status not ok", expected.getMessage());
			}
			assertFalse(printer.receivedText("ISO-8859-1").contains("Hello1"));
			assertFalse(printer.portOpen());
		}
		try (SerialDeviceStandIn printer = statusPrinter(0)) {
			DatecsEP2000.main(new String[] { printer.port, "115200", "127.0.0.1", "255.255.255.0", "127.0.0.1", "9100" });
			String text = printer.receivedText("ISO-8859-1");
			assertTrue(text, text.contains("\u001byLAN:\u00017F000001\u0002FFFFFF00\u00037F000001\u0004238C\u0000\u001bT"));
		}
		try (SerialDeviceStandIn printer = statusPrinter(0)) {
			try {
				DatecsEP2000.main(new String[] { printer.port, "115200", "127.0.0.300", "255.255.255.0", "127.0.0.1", "9100" });
				fail("a bad address stops the setup");
			} catch (NumberFormatException expected) {
				assertEquals("Wrong ip format: [127.0.0.300]", expected.getMessage());
			}
			assertFalse(printer.portOpen());
		}
		try (SerialDeviceStandIn printer = statusPrinter(0)) {
			EpsonTmT70.main(new String[] { printer.port });
			String text = printer.receivedText("ISO-8859-1");
			assertTrue(text.contains("character code table: 2") && text.contains("\u001bt\u0002") && text.contains("[DONE]"));
		}
		try (SerialDeviceStandIn printer = statusPrinter(0)) {
			EpsonTmT70 p = new EpsonTmT70(printer.port);
			p.setGreek();
			// the status is one byte: a read of three gives up after its timeout
			p.write(new byte[] { 0x1B, 'v' });
			p.flush();
			p.waitUntilAvailable(2000, 10, 1);
			try {
				p.readExactly(3, 100);
				fail("two bytes never come");
			} catch (IOException expected) {
				assertEquals("Timeout on read(100)", expected.getMessage());
			}
			p.closeQuietly();
			assertTrue("Greek is Windows-1253, table 47", printer.receivedText("ISO-8859-1").startsWith("\u001bt/"));
		}
	}

	@Test
	public void tg2460hChecksPaperBeforePrintingAndNearEndHoldsIt() throws Exception {
		try (SerialDeviceStandIn printer = statusPrinter(0)) {
			String out = stdout(printed -> TG2460HPrinter.main(new String[] { printer.port }));
			assertTrue(out.contains("status: true") && out.contains("notNearPaperEnd: true"));
			assertTrue(printer.receivedText("ISO-8859-1").contains("[DONE]"));
		}
		try (SerialDeviceStandIn printer = statusPrinter(0x01)) {
			String out = stdout(printed -> TG2460HPrinter.main(new String[] { printer.port }));
			assertTrue(out, out.contains("status: true") && out.contains("notNearPaperEnd: false"));
			assertFalse(printer.receivedText("ISO-8859-1").contains("[DONE]"));
			assertFalse(printer.portOpen());
		}
	}

	/** A KPM54 answering its full status (paper near end) and counters. */
	private static byte[] kpm54(byte[] all) {
		if (endsWith(all, 0x10, 0x04, 0x14)) return new byte[] { 0x10, 0x0F, 0x04, 0, 0, 0 };
		if (endsWith(all, 0x1D, 0xE1)) return "2345cm".getBytes();
		if (endsWith(all, 0x1D, 0xE2)) return "77cuts".getBytes();
		if (endsWith(all, 0x1D, 0xE3)) return "10450cm".getBytes();
		if (endsWith(all, 0x1D, 0xE5)) return "12ON".getBytes();
		return null;
	}

	@Test
	public void kpm54ReadsStatusPaperCutsAndPowerOnsFromItsReplies() throws Exception {
		try (SerialDeviceStandIn printer = new SerialDeviceStandIn(PrinterDevicesTest::kpm54)) {
			String out = stdout(printed -> KPM54SerialPrinter.main(new String[] { printer.port }));
			assertTrue(out, out.contains("status: false") && out.contains("near end sensor status: false"));
			assertTrue(out.contains("paper available: 23.45 m") && out.contains("number of cuts: 77"));
			assertTrue(out.contains("paper printed: 104.5 m") && out.contains("number of turning on: 12"));
		}
		try (SerialDeviceStandIn printer = new SerialDeviceStandIn(PrinterDevicesTest::kpm54)) {
			String out = stdout(printed -> KPM300HSerialPrinter.main(new String[] { printer.port }));
			assertTrue(out, out.contains("paper available: 99.99 m"));
			String text = printer.receivedText("ISO-8859-1");
			assertTrue(text.contains("bottom line1") && text.contains("top line10"));
		}
	}

	@Test
	public void ppu231Sppr200AndTheTestPrinterPrintTheirTestsAndSppr200ReadsAMagneticCard() throws Exception {
		try (SerialDeviceStandIn printer = statusPrinter(0)) {
			PPU231SerialPrinter.main(new String[] { printer.port });
			assertTrue(printer.receivedText("ISO-8859-7").startsWith("\u001b@test"));
		}
		try (SerialDeviceStandIn printer = new SerialDeviceStandIn(all -> endsWith(all, 0x1B, 'M', 'F') ? ";1234567890?".getBytes() : null)) {
			SPPR200SerialPrinter.main(new String[] { printer.port });
			String text = printer.receivedText("ISO-8859-1");
			assertTrue(text.contains("Center") && text.contains("double h/w") && text.contains("test123456789"));
			SPPR200SerialPrinter p = new SPPR200SerialPrinter(printer.port, 115200, MySerialIoStreams.FlowControlMode.NONE);
			assertEquals(";1234567890?", new String(p.readMagneticCard(3)));
			p.closeQuietly();
		}
		try (SerialDeviceStandIn printer = statusPrinter(0)) {
			TestPrinter.main(new String[] { printer.port });
			assertTrue(printer.receivedText("ISO-8859-1").contains("Hello21"));
		}
	}

	@Test
	public void datecsDpp350OverTcpSwitchesToRawModeUploadsGreekAndCutsWithADashedLine() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			ByteArrayOutputStream job = new ByteArrayOutputStream();
			Thread t = new Thread(() -> {
				try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
					in.transferTo(job);
				} catch (IOException e) {
				}
			});
			t.start();
			DatecsDPP350Printer p = new DatecsDPP350Printer(new MyTcpIoStreams("127.0.0.1", server.getLocalPort(), 2000, 2000));
			p.setGreek();
			p.println("Καλημέρα");
			p.cut();
			p.closeQuietly();
			t.join(5000);
			byte[] b = job.toByteArray();
			String text = new String(b, StandardCharsets.ISO_8859_1);
			assertTrue(text.startsWith("\0\0\0\0\0\0\0\0\u0016N\u00aa\u0081\u00bcC"));
			assertTrue(text.endsWith("\u0016N\u00aa\u0081\u00bcD"));
			assertTrue(text.contains("--------------------"));
			assertTrue(text.contains("\u001b%\u0001"));
			assertTrue("the Greek glyphs are uploaded", b.length > 1000);
		}
	}
}
