/*
 * Reads and writes a Restaurant through a MyJseSerializator wrapped around a data stream, and
 * builds a fixed demo restaurant for first use. The stream is either an app-private file opened
 * through the Android Context or one supplied by the caller. Restore creates an empty Restaurant
 * and lets it fill itself from the serializator, while store hands the whole object to
 * storeMySerializable. Each load and save closes the serializator's streams quietly in finally, so
 * a failed read or write still releases them.
 */
package net.norbedor.waiter2.pda.android.dataobjects;

import android.content.Context;

import gr.cyralix.ktel.common.dataobjects.duty.MyDate;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.norbedor.myserialization.base.MySerializatorException;
import net.norbedor.myserialization.jse.MyJseSerializator;
import net.norbedor.waiter2.common.dataobjects.restaurant.Producer;
import net.norbedor.waiter2.common.dataobjects.restaurant.Restaurant;
import net.norbedor.waiter2.common.dataobjects.restaurant.Table;
import net.norbedor.waiter2.common.dataobjects.restaurant.Waiter;

public class RestaurantStorage {

	/**
	 * Only static helpers live here, and the private constructor keeps the class from being
	 * instantiated.
	 */
	private RestaurantStorage() {
	}

	public static Restaurant restore(Context context, String filename) throws FileNotFoundException, MySerializatorException {
		MyJseSerializator serializator = null;
		try {
			// openFileInput throws FileNotFoundException when the file is absent, before the
			// serializator exists, so finally has nothing to close; Storage.restoreRestaurant
			// relies on that exception type to tell a first run from a read error.
			DataInputStream in = new DataInputStream(context.openFileInput(filename));
			serializator = new MyJseSerializator(in);
			Restaurant r = new Restaurant();
			r.restore(serializator);
			return r;
		} finally {
			if (serializator != null)
				serializator.closeStreamsQuietly();
		}
	}

	/**
	 * closeStreamsQuietly runs here too on success or failure, so the caller should not reuse the
	 * stream after this returns.
	 */
	public static Restaurant restore(DataInputStream in) throws MySerializatorException {
		MyJseSerializator serializator = null;
		try {
			serializator = new MyJseSerializator(in);
			Restaurant r = new Restaurant();
			r.restore(serializator);
			return r;
		} finally {
			if (serializator != null)
				serializator.closeStreamsQuietly();
		}
	}

	public static void store(Context context, String filename, Restaurant restaurant) throws IOException, MySerializatorException {
		MyJseSerializator serializator = null;
		try {
			// MODE_PRIVATE replaces any existing file of that name and keeps it private to this
			// app.
			DataOutputStream out = new DataOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE));
			serializator = new MyJseSerializator(out);
			serializator.storeMySerializable(restaurant);
		} finally {
			if (serializator != null)
				serializator.closeStreamsQuietly();
		}
	}

	public static void store(DataOutputStream out, Restaurant restaurant) throws MySerializatorException {
		MyJseSerializator serializator = null;
		try {
			serializator = new MyJseSerializator(out);
			serializator.storeMySerializable(restaurant);
		} finally {
			if (serializator != null)
				serializator.closeStreamsQuietly();
		}
	}

	/**
	 * Builds 100 tables: 5 rooms, 5 rows (y 1..5) and 4 columns (x 1..4), numbered c = 0..99 in
	 * room, row, column order, so the first table of the third room is 2 * 20 = 40. Two waiters
	 * and three producers follow, and all three producers share one printer address and type.
	 */
	public static Restaurant createDemoRestaurant() {
		// 5 rooms, each with 4x5 tables
		Date lastEditTime = new MyDate(1900, 1, 1);
		String adminPassword = "1234";
		String name = "Restaurant";
		List<Table> tables = new ArrayList<Table>();
		int c = 0;
		String[] rooms = { "Πάσα", "Είσοδος", "Σκηνή", "Μπαρ", "Φαγητό" };
		for (String room : rooms) {
			for (int y = 1; y <= 5; y++) {
				for (int x = 1; x <= 4; x++) {
					String n = String.valueOf(c);
					tables.add(new Table(c, n, room, x, y, null));
					c++;
				}
			}
		}
		List<Waiter> waiters = new ArrayList<Waiter>();
		String password = "";
		waiters.add(new Waiter(8, "Μιχάλης", "8", password, "Μπαρ", true, true));
		waiters.add(new Waiter(9, "Νίκος", "9", password, "Σκηνή", true, true));
		List<Producer> producers = new ArrayList<Producer>();
		String ip = "192.168.123.100";
		String type = "GP80mm";
		Producer firstProducer = new Producer(1, "Μπαρ1", ip, type, true, true, true, 0, 100);
		producers.add(firstProducer);
		producers.add(new Producer(2, "Μπαρ2", ip, type, true, true, true, 0, 100));
		producers.add(new Producer(3, "Κουζίνα", ip, type, true, true, true, 0, 100));
		String cashRegisterPath = "";
		// Shift starts are in minutes of the day: 7 * 60 = 420 and 16 * 60 = 960.
		List<Integer> waiterShiftStartTimesInMin = Arrays.asList(7 * 60, 16 * 60);
		return new Restaurant(lastEditTime, adminPassword, name, tables, waiters, producers, waiterShiftStartTimesInMin, true, firstProducer,
				cashRegisterPath);
	}

}
