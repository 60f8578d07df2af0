package net.norbedor.waiter2.pda.android;

import static org.junit.Assert.*;

import android.os.Environment;

import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import gr.cyralix.ktel.common.android.MyAndroidLogger;
import net.norbedor.myserialization.jse.MyJseSerializator;
import net.norbedor.waiter2.common.dataobjects.Order;
import net.norbedor.waiter2.common.dataobjects.OrderNote;
import net.norbedor.waiter2.pda.android.controller.OrderNoteSender;
import net.norbedor.waiter2.pda.android.controller.ReceiptSender;
import net.norbedor.waiter2.common.dataobjects.restaurant.Producer;
import net.norbedor.waiter2.common.dataobjects.restaurant.Restaurant;
import net.norbedor.waiter2.pda.android.activities.AdminSettingsActivity;
import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidController;
import net.norbedor.waiter2.pda.android.printer.BitmapPrinterFactory;
import net.norbedor.waiter2.pda.android.printer.ReportTicketToPrint;

@RunWith(RobolectricTestRunner.class)
public class PrintingTest {

	private Waiter2AndroidController c;

	@Before
	public void setUp() {
		c = ((Waiter2AndroidApplication) RuntimeEnvironment.getApplication()).getController();
		assertTrue(c.signIn("8", ""));
	}

	private static Producer printer(String type) {
		return new Producer(7, "Δοκιμή", "127.0.0.1", type, true, true, true, 0, 100);
	}

	/** Dark dots of each raster row of an ESC/POS job (GS v 0 blocks), checking each block's length; null if malformed. */
	static List<Integer> escPosRaster(byte[] job, int bytesPerRow) {
		List<Integer> rows = new ArrayList<>();
		int i = 0;
		while (i < job.length) {
			if (job[i] == 0x1D && i + 2 < job.length && job[i + 1] == 'v' && job[i + 2] == '0') {
				int x = (job[i + 4] & 0xFF) + 256 * (job[i + 5] & 0xFF);
				int y = (job[i + 6] & 0xFF) + 256 * (job[i + 7] & 0xFF);
				if (x != bytesPerRow) return null;
				i += 8;
				for (int row = 0; row < y; row++) {
					int dots = 0;
					for (int b = 0; b < x; b++) dots += Integer.bitCount(job[i++] & 0xFF);
					rows.add(dots);
				}
			} else {
				i++;
			}
		}
		return i == job.length ? rows : null;
	}

	/** Raster rows below the 150-dot logo that hold more dark dots than a blank row: the rows of printed text. */
	static List<Integer> textRowsBelowLogo(List<Integer> rows) {
		int blank = Collections.min(rows);
		List<Integer> text = new ArrayList<>();
		for (int y = 150; y < rows.size(); y++) if (rows.get(y) > blank) text.add(y);
		return text;
	}

	@Test
	public void everyNetworkPrinterTypeReceivesAWellFormedRasterJob() throws Exception {
		Restaurant r = c.getState().getRestaurant();
		try (PrinterStandIn stand = new PrinterStandIn()) {
			for (String type : new String[] { "GP80mm", "NewSewooEscPos:9100", "SewooEscPos:9100", "StarRaster" }) {
				int width = BitmapPrinterFactory.getBitmapPrinterWidthByTypeName(type);
				ReportTicketToPrint ticket = new ReportTicketToPrint("PDA", width, new ReportTicketToPrint.TestReport(5), r, RuntimeEnvironment.getApplication().getResources());
				int jobs = stand.jobs.size();
				assertTrue(type, ticket.print(printer(type)));
				stand.await(jobs + 1);
				byte[] job = stand.jobs.get(jobs);
				int bytesPerRow = (width + 7) / 8;
				if (type.equals("StarRaster")) {
					String text = new String(job, "ISO-8859-1");
					assertTrue(text.startsWith("\u001b\u0006\u0001\u001b*rA"));
					assertTrue(text.endsWith("\u001b*rY80\u0000\u001b\u000c\u0000"));
					int i = text.indexOf("\u001b*rP0\u0000") + 6;
					int rows = 0;
					while (job[i] == 'b') {
						assertEquals(bytesPerRow, (job[i + 1] & 0xFF) + 256 * job[i + 2]);
						i += 3 + bytesPerRow;
						rows++;
					}
					assertEquals(ticket.calculateHeight(), rows);
					assertEquals(job.length - 10, i);
				} else {
					assertEquals(type, ticket.calculateHeight(), escPosRaster(job, bytesPerRow).size());
					String text = new String(job, "ISO-8859-1");
					assertTrue(type, text.contains("\u001dV\u0001"));
				}
			}
			stand.coverOpen = true;
			assertFalse(new ReportTicketToPrint("PDA", 500, new ReportTicketToPrint.TestReport(5), r, RuntimeEnvironment.getApplication().getResources()).print(printer("StarRaster")));
		}
		// a stopped printer
		assertFalse(new ReportTicketToPrint("PDA", 500, new ReportTicketToPrint.TestReport(5), r, RuntimeEnvironment.getApplication().getResources()).print(printer("GP80mm")));
	}

	@Test
	public void theFileTypeLeavesPngFiles() throws Exception {
		File log = new File(Environment.getExternalStorageDirectory(), "log");
		log.mkdirs();
		ReportTicketToPrint ticket = new ReportTicketToPrint("PDA", BitmapPrinterFactory.getBitmapPrinterWidthByTypeName("file"), new ReportTicketToPrint.TestReport(5), c.getState().getRestaurant(), RuntimeEnvironment.getApplication().getResources());
		assertTrue(ticket.print(printer("file")));
		File[] pngs = log.listFiles((d, n) -> n.endsWith(".png"));
		assertTrue(pngs.length >= 1);
		byte[] head = Arrays.copyOf(java.nio.file.Files.readAllBytes(pngs[0].toPath()), 4);
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, head);
	}

	@Test
	public void withoutAnInstallationCodeNoPrinterIsOfferedForReports() {
		AdminSettingsActivity a = Robolectric.buildActivity(AdminSettingsActivity.class).setup().get();
		a.printReport(2, new ReportTicketToPrint.TestReport(5));
		assertEquals(0, org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
	}

	@Test
	public void aNoteAlreadyInAProducersQueuePrintsThereAtTheNextSendAndAFailedOneStaysQueued() throws Exception {
		Restaurant r = c.getState().getRestaurant();
		Producer bar = r.getProducers().get(0);
		bar.setPrinterAddressName("127.0.0.1");
		Order order = new Order(100, new Date(), 8, c.getTerminalId(), 5);
		c.getState().setSelectedOrder(order);
		c.getState().setSelectedProduct(c.getState().getCatalog().getProductById(1));
		c.createOrderProduct();
		c.saveOrderProductRequested();
		// the queue file as OrderNoteSender stores it: producers, each with its notes
		MyJseSerializator out = new MyJseSerializator(new DataOutputStream(RuntimeEnvironment.getApplication().openFileOutput("waiter2_notes.data", 0)));
		out.storeInt(1);
		out.storeMySerializable(bar);
		out.storeInt(1);
		out.storeMySerializable(new OrderNote(null, order));
		out.closeStreamsQuietly();

		MyAndroidLogger logger = MyAndroidLogger.getDefaultLogger();
		ReceiptSender receipts = new ReceiptSender(c, logger, c.getState());
		OrderNoteSender notes = new OrderNoteSender(c, receipts, logger, c.getState(), c.getDataBaseHelper());
		assertEquals(1, notes.getOrdersWithNotesToBeSent().size());
		notes.sendNotes();
		// still queued, also after a restart
		notes = new OrderNoteSender(c, receipts, logger, c.getState(), c.getDataBaseHelper());
		assertEquals(1, notes.getOrdersWithNotesToBeSent().size());
		try (PrinterStandIn stand = new PrinterStandIn()) {
			assertTrue(notes.sendNotes());
			stand.await(1);
			assertTrue(textRowsBelowLogo(escPosRaster(stand.jobs.get(0), 63)).size() > 100);
		}
		assertTrue(notes.getOrdersWithNotesToBeSent().isEmpty());
		assertTrue(new OrderNoteSender(c, receipts, logger, c.getState(), c.getDataBaseHelper()).getOrdersWithNotesToBeSent().isEmpty());
	}

	@Test
	public void pingProducersServiceStartsWithTheAppAndProbesTheProducers() throws Exception {
		android.content.Intent started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PingProducersService.class.getName(), started.getComponent().getClassName());
		for (Producer p : c.getState().getRestaurant().getProducers()) p.setPrinterAddressName("127.0.0.1");
		try (java.net.ServerSocket probeListener = new java.net.ServerSocket(80, 5, java.net.InetAddress.getByName("127.0.0.1"))) {
			probeListener.setSoTimeout(10000);
			Robolectric.buildService(PingProducersService.class, started).create().startCommand(0, 1);
			probeListener.accept().close();
		}
	}

	@Test
	public void aPaidBillPrintsOnTheBillPrinterAtTheNextSendAndStaysQueuedWhileItIsUnreachable() throws Exception {
		Restaurant r = c.getState().getRestaurant();
		r.getBillProducer().setPrinterAddressName("127.0.0.1");
		assertTrue(r.getPrintBills());
		Order order = new Order(100, new Date(), 8, c.getTerminalId(), 5);
		c.getState().setSelectedOrder(order);
		c.getState().setSelectedProduct(c.getState().getCatalog().getProductById(1));
		c.createOrderProduct();
		c.saveOrderProductRequested();
		c.payAndSendBillRequested(order, Arrays.asList(order.getOrderProductAt(0)), 0);
		// the bill printer is unreachable: the bill stays queued
		c.sendReceiptsNotesAndBills();
		assertEquals(1, c.getOrdersWithNotesOrBillsToBeSent().size());
		try (PrinterStandIn stand = new PrinterStandIn()) {
			assertTrue(c.sendReceiptsNotesAndBills());
			stand.await(1);
			assertEquals(1, stand.jobs.size());
			// the bill's lines are drawn below the logo, and the ticket ends with them
			List<Integer> rows = escPosRaster(stand.jobs.get(0), 63);
			List<Integer> text = textRowsBelowLogo(rows);
			assertTrue(text.size() > 150);
			assertTrue(rows.size() - text.get(text.size() - 1) < 40);
		}
		assertTrue(c.getOrdersWithNotesOrBillsToBeSent().isEmpty());
	}
}
