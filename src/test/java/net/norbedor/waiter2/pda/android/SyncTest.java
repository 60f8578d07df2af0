package net.norbedor.waiter2.pda.android;

import static net.norbedor.SharedLibrariesTest.freePort;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.norbedor.waiter2.common.dataobjects.Order;
import net.norbedor.waiter2.pda.android.controller.Waiter2AndroidController;

/** Two terminals in one process, each with its own terminal id, preferences, files, database and sync port. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	/** A second app instance whose storage is kept apart from the others' by a name prefix. */
	static class Terminal extends Waiter2AndroidApplication {
		Terminal(String name, int syncPort, String otherTerminals) {
			attachBaseContext(new ContextWrapper(RuntimeEnvironment.getApplication()) {
				public SharedPreferences getSharedPreferences(String n, int mode) {
					return super.getSharedPreferences(name + n, mode);
				}

				public File getDatabasePath(String n) {
					return super.getDatabasePath(name + n);
				}

				public SQLiteDatabase openOrCreateDatabase(String n, int mode, SQLiteDatabase.CursorFactory f, android.database.DatabaseErrorHandler h) {
					return super.openOrCreateDatabase(name + n, mode, f, h);
				}

				public FileInputStream openFileInput(String n) throws FileNotFoundException {
					return super.openFileInput(name + n);
				}

				public FileOutputStream openFileOutput(String n, int mode) throws FileNotFoundException {
					return super.openFileOutput(name + n, mode);
				}

				public Context getApplicationContext() {
					return Terminal.this;
				}
			});
			getSharedPreferences("waiter2", 0).edit().putInt("syncPort", syncPort).putString("otherTerminalAddresses", otherTerminals).commit();
			onCreate();
		}
	}

	private static List<Order> orders(Waiter2AndroidController c) {
		return c.loadOrderList(null, new Date(0), new Date(System.currentTimeMillis() + 60000)).getOrdersSorted();
	}

	@Test
	public void ordersOfOneTerminalReachTheOtherAtItsSyncAndNeverGoBackToAnOlderCopy() throws Exception {
		int portA = freePort(), portB = freePort(), dead = freePort();
		Waiter2AndroidController a = new Terminal("A_", portA, "127.0.0.1:" + portB).getController();
		Waiter2AndroidController b = new Terminal("B_", portB, "127.0.0.1:" + dead + "\n127.0.0.1:" + portA).getController();
		assertNotEquals(a.getTerminalId(), b.getTerminalId());

		// terminal A takes and sends an order
		assertTrue(a.signIn("8", ""));
		Order order = new Order(1, new Date(), 8, a.getTerminalId(), 5);
		a.getState().setSelectedOrder(order);
		a.getState().setSelectedProduct(a.getState().getCatalog().getProductById(1));
		a.createOrderProduct();
		a.saveOrderProductRequested();
		a.sendOrderRequested();

		// B syncs: the unreachable peer makes sync throw, after A's orders came in
		try {
			b.sync();
			fail("an unreachable peer makes sync throw");
		} catch (RuntimeException expected) {
		}
		assertEquals(1, orders(b).size());
		assertFalse(orders(b).get(0).getOrderProductAt(0).isPaid());

		// an edit on A (a paid line) reaches B at the next sync
		Thread.sleep(5);
		a.getState().setSelectedOrder(order);
		a.payAndSendBillRequested(order, Arrays.asList(order.getOrderProductAt(0)), 0);
		order.setLastEditTime(new Date(), 8, a.getTerminalId());
		a.sendOrderRequested();
		try {
			b.sync();
		} catch (RuntimeException expected) {
		}
		Order onB = orders(b).get(0);
		assertTrue(onB.getOrderProductAt(0).isPaid());

		// B holds a newer copy than A: A's older one does not overwrite it
		Date newer = new Date(System.currentTimeMillis() + 60000);
		onB.setNumberOfPersons(7);
		onB.setLastEditTime(newer, 9, b.getTerminalId());
		b.getDataBaseHelper().insert(onB);
		try {
			b.sync();
		} catch (RuntimeException expected) {
		}
		assertEquals(7, orders(b).get(0).getNumberOfPersons());
	}
}
