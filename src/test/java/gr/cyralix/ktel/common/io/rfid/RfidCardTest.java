package gr.cyralix.ktel.common.io.rfid;

import static gr.cyralix.ktel.common.util.SmallProgramsTest.stdout;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import gr.cyralix.ktel.common.io.SerialDeviceStandIn;
import gr.cyralix.ktel.common.io.rfid.acr122s.Acr122s;
import gr.cyralix.ktel.common.io.rfid.acr122s.KtelCardAcr122sReader;
import gr.cyralix.ktel.common.io.rfid.encryption.Encryption;
import gr.cyralix.ktel.common.util.MyLogger;

/** The RFID wallet on an ACR122S reader stand-in holding an Ultralight-C card. */
public class RfidCardTest {

	private static final byte[] UID = { 0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66 };

	/** A PKCS12 keystore with an RSA key under the alias the wallet signs with, made by keytool. */
	private static File testKeystore() throws Exception {
		// A fresh temporary folder each call, so keytool never finds an earlier store under the
		// same name.
		File dir = Files.createTempDirectory("keystore").toFile();
		File store = new File(dir, "test.p12");
		// keytool is taken from the running JDK's java.home rather than from PATH; inheritIO puts
		// its messages in the test log.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-alias", "card1", "-keyalg", "RSA",
				"-keysize", "1024", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "testpass", "-keypass", "testpass", "-dname", "CN=test",
				"-validity", "2").inheritIO().start();
		// waitFor blocks until keytool exits; a nonzero code fails the test here rather than later
		// at key loading.
		assertEquals(0, p.waitFor());
		return store;
	}

	@Test
	public void theCommunicatorsMainReadsTheCardsMemoryCounterAndAuthSettings() throws Exception {
		Acr122sCardStandIn card = new Acr122sCardStandIn(UID, 321);
		try (SerialDeviceStandIn reader = new SerialDeviceStandIn(card)) {
			// A daemon thread, so a main still running after a failed assertion does not keep the
			// JVM alive; it is started inside stdout so its printing is captured.
			Thread main = new Thread(() -> KtelCardCommunicator.main(new String[] { reader.port }));
			main.setDaemon(true);
			String read = stdout(printed -> {
				main.start();
				for (int i = 0; i < 100 && !printed.toString("UTF-8").contains("auth1"); i++) Thread.sleep(100);
			});
			assertTrue(read, read.contains("16bit counter: 321"));
			assertTrue(read.contains("auth0: 30"));
			assertTrue(read.contains("Page 0 (bytes 0-3):"));
			// the reader goes away: the main ends and frees the port
			reader.close();
			// join gives the main at most 10 seconds to notice the closed pty; isAlive then tells
			// whether it ended.
			main.join(10000);
			assertFalse(main.isAlive());
		}
	}

	@Test
	public void theReaderReportsTheCardAndCreditIsSignedButDebitRefusesAnotherKeysSignature() throws Exception {
		Acr122sCardStandIn card = new Acr122sCardStandIn(UID, 0);
		File keystore = testKeystore();
		try (SerialDeviceStandIn port = new SerialDeviceStandIn(card)) {
			AtomicReference<KtelCardCommunicator> read = new AtomicReference<>();
			AtomicInteger removed = new AtomicInteger();
			AtomicInteger reads = new AtomicInteger();
			// No start call follows; the loop below gives the reader up to 5 seconds (100 × 50 ms)
			// to report a card through cardRead.
			KtelCardAcr122sReader reader = new KtelCardAcr122sReader(new MyLogger(), port.port, new KtelCardReaderListener() {
				public void cardRemoved() {
					removed.incrementAndGet();
				}

				public void cardRead(KtelCardCommunicator cc) {
					read.set(cc);
					reads.incrementAndGet();
				}
			});
			for (int i = 0; i < 100 && read.get() == null; i++) Thread.sleep(50);
			assertNotNull("card read", read.get());
			assertEquals("66554433221104", read.get().getUuidAsString());

			// a wallet signed with the test keystore is written on the card
			Encryption.loadPrivateKey(keystore.getPath(), "testpass".toCharArray());
			synchronized (reader) {
				KtelCardCommunicator wallet = read.get();
				wallet.initializeWallet(false);
				wallet.credit(10f, false, true);
			}
			// authenticated is set only when the card's AF step finds the rotated RndB it expects,
			// so this shows the SAM side answered correctly.
			assertTrue("the card was authenticated through the SAM", card.authenticated);
			// memory[16] is byte 0 of page 4; buzzes counts the FF .. 40 LED/buzzer APDUs.
			assertEquals(KtelCardCommunicator.TYPE_WALLET, card.memory[16]);
			assertTrue(card.buzzes > 0);
			// the embedded public key does not belong to the test key: debit refuses the card
			for (int i = 0; i < 100 && read.get().getCardType() != KtelCardCommunicator.TYPE_WALLET; i++) Thread.sleep(50);
			KtelCardTransaction debit = reader.debit(1f);
			assertEquals("Πρόβλημα με την επαλήθευση της κάρτας.", debit.getMessage());
			assertEquals(0, (card.memory[164] & 0xFF) + ((card.memory[165] & 0xFF) << 8));

			// a poll error drops the card; after the reader is opened again the same card is read again
			card.pollFails = true;
			for (int i = 0; i < 100 && removed.get() < 2; i++) Thread.sleep(50);
			int readsBefore = reads.get();
			card.pollFails = false;
			for (int i = 0; i < 100 && reads.get() == readsBefore; i++) Thread.sleep(50);
			assertEquals(readsBefore + 1, reads.get());

			int removedBefore = removed.get();
			// With no card the poll answers D5 4B 00, zero targets, which must produce exactly one
			// more cardRemoved.
			card.cardPresent = false;
			for (int i = 0; i < 100 && removed.get() == removedBefore; i++) Thread.sleep(50);
			assertEquals(removedBefore + 1, removed.get());
		}

		// Runs the key tool's main on the same keystore after the serial work; only its first and
		// third printed lines are checked.
		String[] lines = stdout(printed -> Encryption.main(new String[] { keystore.getPath(), "testpass" })).trim().split("\n");
		assertEquals("128", lines[0].trim());
		assertEquals("false", lines[2].trim());
	}

	@Test
	public void aReaderThatCannotBeOpenedDoesNotHoldUpADebit() throws Exception {
		// Nothing exists at this path; the half-second sleep lets the reader try and fail to open
		// it before the debit is timed.
		KtelCardAcr122sReader reader = new KtelCardAcr122sReader(new MyLogger(), "/dev/ttyNoReader", new KtelCardReaderListener() {
			public void cardRemoved() {
			}

			public void cardRead(KtelCardCommunicator cc) {
			}
		});
		Thread.sleep(500);
		long start = System.currentTimeMillis();
		assertFalse(reader.debit(1f).isSuccess());
		// The debit must fail within 5 seconds instead of waiting on the missing reader.
		assertTrue(System.currentTimeMillis() - start < 5000);
	}

	@Test
	public void anEmptyFieldPollsAsNoCard() throws Exception {
		Acr122sCardStandIn card = new Acr122sCardStandIn(UID, 0);
		card.cardPresent = false;
		try (SerialDeviceStandIn port = new SerialDeviceStandIn(card)) {
			Acr122s reader = new Acr122s(port.port);
			reader.initialize();
			// An empty field polls as null; once cardPresent is set the same reader must find the
			// card.
			assertNull(reader.poll());
			card.cardPresent = true;
			assertNotNull(reader.poll());
			// Byte 2 of page 0 is the UID's third byte, 0x22.
			assertEquals(0x22, reader.readPages(0)[2]);
			reader.iccPowerOff();
			reader.closeQuietly();
		}
	}
}
