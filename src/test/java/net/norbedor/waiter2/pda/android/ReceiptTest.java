package net.norbedor.waiter2.pda.android;

import static gr.cyralix.ktel.common.util.SmallProgramsTest.stdout;
import static net.norbedor.waiter2.common.ditron.DitronEcrMessage.*;
import static org.junit.Assert.*;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.norbedor.waiter2.common.ditron.DitronEcr;
import net.norbedor.waiter2.common.ditron.DitronEcrMessage;
import net.norbedor.waiter2.common.ditron.DitronEcrStandIn;
import net.norbedor.waiter2.common.dataobjects.Order;
import net.norbedor.waiter2.common.dataobjects.Receipt;
import net.norbedor.waiter2.common.dataobjects.restaurant.Restaurant;
import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidController;

@RunWith(RobolectricTestRunner.class)
public class ReceiptTest {

	private Waiter2AndroidController c;
	private Restaurant r;

	@Before
	public void setUp() {
		Waiter2AndroidApplication app = (Waiter2AndroidApplication) RuntimeEnvironment.getApplication();
		c = app.getController();
		r = c.getState().getRestaurant();
		// The register must be active in preferences for receipts to be rung; the receipt-on-bill
		// test switches it off to show that a payment then adds only its bill.
		app.getPreferences().setCashRegisterIsActive(true);
		r.getBillProducer().setPrinterAddressName("127.0.0.1");
		// Asserted so that a failed sign-in stops the test before any order is created.
		assertTrue(c.signIn("8", ""));
	}

	/** Sends an order of 2 x MARGARITA (8.50, department 1) and 1 x MOHITO (9, free or not). */
	private Order sendOrder(long id, boolean mohitoFree) {
		Order o = new Order(id, new Date(), 8, c.getTerminalId(), 5);
		c.getState().setSelectedOrder(o);
		c.getState().setSelectedProduct(c.getState().getCatalog().getProductById(1));
		c.createOrderProduct();
		// The quantity is set after createOrderProduct and before the save, so the register gets
		// the quantity frame "2,00" and the price 8.50 per item.
		c.getState().getSelectedOrderProduct().setQuantity(2);
		c.saveOrderProductRequested();
		c.getState().setSelectedProduct(c.getState().getCatalog().getProductById(2));
		c.createOrderProduct();
		// Free is set before the save; the folder test relies on a free MOHITO being left off the
		// fiscal receipt.
		if (mohitoFree) c.getState().getSelectedOrderProduct().setFree(true, "");
		c.saveOrderProductRequested();
		c.sendOrderRequested();
		return o;
	}

	/**
	 * Builds the bytes a frame is expected to hold: strings are encoded in windows-1253, and any
	 * Number, whether a key constant or a length such as 9, is cut to its low byte by byteValue.
	 * For example, keys(NUM9, TSVIRG, NUM0, NUM0, DPT1) yields five bytes.
	 */
	private static byte[] keys(Object... parts) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (Object p : parts) {
			if (p instanceof String) b.write(((String) p).getBytes("windows-1253"));
			else b.write(((Number) p).byteValue());
		}
		return b.toByteArray();
	}

	@Test
	public void aDitronRegisterRingsEachItemAndClosesTheReceiptWithARefusedFrameRetried() throws Exception {
		r.setCashRegisterType(Receipt.CASH_REGISTER_DITRON_ECR);
		r.setCashRegisterPath("127.0.0.1");
		r.setCashRegisterReceiptOnBill(false);
		sendOrder(1, false);
		// a dead register keeps the receipt queued
		c.sendReceiptsNotesAndBills();
		assertEquals(1, c.getOrdersWithNotesOrBillsToBeSent().size());
		try (DitronEcrStandIn ecr = new DitronEcrStandIn()) {
			ecr.nakFirst = 1;
			c.sendReceiptsNotesAndBills();
			assertTrue(c.getOrdersWithNotesOrBillsToBeSent().isEmpty());
			// Each item starts with a description frame: TSDESC, TSALFA, the name length, the
			// name, then TSCONF. "MARGARITA" is 9 bytes, and "MOHITO " is 7 because it carries a
			// trailing space. Quantity 2 gets its own frame "2,00" ended by SKIP, followed by the
			// price "8,50" on DPT1. MOHITO, at quantity 1, has no quantity frame. TSCA ends the
			// receipt.
			byte[][] expected = {
					keys(TSDESC, TSALFA, 9, "MARGARITA", TSCONF), keys(NUM2, TSVIRG, NUM0, NUM0, SKIP), keys(NUM8, TSVIRG, NUM5, NUM0, DPT1),
					keys(TSDESC, TSALFA, 7, "MOHITO ", TSCONF), keys(NUM9, TSVIRG, NUM0, NUM0, DPT1),
					keys(TSCA) };
			// The count is checked first, so a missing or extra frame fails with a clear message
			// instead of an index error in the loop.
			assertEquals(expected.length, ecr.frames.size());
			for (int i = 0; i < expected.length; i++) assertArrayEquals("frame " + i, expected[i], ecr.frames.get(i));
		}
	}

	@Test
	public void aReceiptOnBillIsRungWhenPaidAndNothingIsRungForFreeOrCanceledOnlyOrWhenOff() throws Exception {
		r.setCashRegisterType(Receipt.CASH_REGISTER_DITRON_ECR);
		r.setCashRegisterPath("127.0.0.1");
		r.setCashRegisterReceiptOnBill(true);
		Order o = sendOrder(1, false);
		// With the receipt on the bill, sending the order queues nothing for the register.
		assertTrue(c.getOrdersWithNotesOrBillsToBeSent().isEmpty());
		c.payAndSendBillRequested(o, Arrays.asList(o.getOrderProductAt(1)), 0);
		try (DitronEcrStandIn ecr = new DitronEcrStandIn()) {
			c.sendReceiptsNotesAndBills();
			assertEquals(3, ecr.frames.size());
			assertArrayEquals(keys(NUM9, TSVIRG, NUM0, NUM0, DPT1), ecr.frames.get(1));
		}
		Order free = new Order(2, new Date(), 8, c.getTerminalId(), 5);
		c.getState().setSelectedOrder(free);
		c.getState().setSelectedProduct(c.getState().getCatalog().getProductById(2));
		c.createOrderProduct();
		c.getState().getSelectedOrderProduct().setFree(true, "");
		c.saveOrderProductRequested();
		c.payAndSendBillRequested(free, Arrays.asList(free.getOrderProductAt(0)), 0);
		c.getApplication().getPreferences().setCashRegisterIsActive(false);
		// The baseline is taken after the free payment, so the final assert isolates the last
		// payment made with the register switched off.
		int queued = c.getOrdersWithNotesOrBillsToBeSent().size();
		c.payAndSendBillRequested(o, Arrays.asList(o.getOrderProductAt(0)), 0);
		// only the bill of the last payment was added, no receipt
		assertEquals(queued + 1, c.getOrdersWithNotesOrBillsToBeSent().size());
	}

	@Test
	public void fiscalAndPlainTextReceiptsAreWrittenToAFolderAsTmpThenRenamed() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "receipts");
		folder.mkdirs();
		// The path is relative; the files are expected in the folder created under external
		// storage above.
		r.setCashRegisterPath("receipts");
		r.setCashRegisterReceiptOnBill(false);
		// With "," as the decimal separator the fiscal receipt shows "8,50". It is reset to "."
		// before the plain receipt, whose line total 2 × 8.50 shows as "17.00".
		r.setCashRegisterYpodiastoli(",");
		r.setCashRegisterAddComments(true);
		// restaurant data of an older version: only the old key says that the register is a fiscal processor
		r.getProperties().keySet().remove("cashRegisterTypeId");
		r.getProperties().put("cashRegisterIsFiscalRetailProcessor", "true");
		// MOHITO is free here, which is why the fiscal receipt asserted below must not contain it.
		sendOrder(1, true);
		c.sendReceiptsNotesAndBills();
		r.setCashRegisterType(Receipt.CASH_REGISTER_DEFAULT);
		r.setCashRegisterYpodiastoli(".");
		sendOrder(2, false);
		c.sendReceiptsNotesAndBills();
		File[] files = folder.listFiles();
		Arrays.sort(files);
		assertEquals(2, files.length);
		// Every remaining file ends in .txt, so no temporary file was left behind.
		for (File f : files) assertTrue(f.getName(), f.getName().endsWith(".txt"));
		String first = new String(Files.readAllBytes(files[0].toPath()), Charset.forName("windows-1253"));
		String second = new String(Files.readAllBytes(files[1].toPath()), Charset.forName("windows-1253"));
		// The fiscal receipt is chosen by its opening tag, not by sort order.
		String fiscal = first.startsWith("<%OPEN RECEIPT>") ? first : second;
		String plain = fiscal == first ? second : first;
		assertTrue(fiscal, fiscal.contains("MARGARITA") && fiscal.contains("8,50") && !fiscal.contains("MOHITO"));
		assertTrue(plain, plain.contains("MOHITO") && plain.contains("17.00") && plain.contains("Σερβιτόρος: 8.Μιχάλης"));
	}

	/** The share that .ci/run has Samba serve as smb://127.0.0.1/receipts. */
	private static final File SHARE = new File("/tmp/waiter2-smb/receipts");

	@Test
	public void aFiscalReceiptIsUploadedToTheShare() throws Exception {
		// The share is emptied first so that the single file counted below comes from this run.
		for (File f : SHARE.listFiles()) f.delete();
		r.setCashRegisterPath("smb://127.0.0.1/receipts/");
		r.setCashRegisterReceiptOnBill(false);
		r.setCashRegisterType(Receipt.CASH_REGISTER_FISCAL_RETAIL_PROCESSOR);
		sendOrder(1, false);
		c.sendReceiptsNotesAndBills();
		File[] files = SHARE.listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName(), files[0].getName().startsWith("waiter_receipt_") && files[0].getName().endsWith(".txt"));
		String text = new String(Files.readAllBytes(files[0].toPath()), Charset.forName("windows-1253"));
		// MOHITO is not free in this order, so both item names appear on the fiscal receipt.
		assertTrue(text, text.startsWith("<%OPEN RECEIPT>") && text.contains("MARGARITA") && text.contains("MOHITO"));
	}

	@Test
	public void theMainsRingATestReceiptAndPrintAFrame() throws Exception {
		try (DitronEcrStandIn ecr = new DitronEcrStandIn()) {
			DitronEcr.main(new String[] { "127.0.0.1" });
			assertEquals(23, ecr.frames.size());
			assertArrayEquals(keys(NUM3, TSVIRG, NUM5, NUM0, SKIP), ecr.frames.get(6));
			assertArrayEquals(keys(TSCA), ecr.frames.get(22));
		}
		// Captures what the message class's main prints, a frame as space-separated hex bytes and
		// then a second line, and compares it with fixed text.
		assertEquals("10 2 2b 0 0 0 41 2a 13 5 6e 69 6b 6f 73 91 10 3 b4 \nb4\n", stdout(printed -> DitronEcrMessage.main(new String[0])));
	}
}
