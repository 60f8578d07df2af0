/*
 * Holds a restaurant's whole setup: tables, waiters, producers, daily waiter shift start times,
 * bill printing and the admin password in digested form. Cash register settings sit in a property
 * map, and absent keys read as defaults. store and restore move everything as one stream in a
 * fixed order, and the bill producer is present only when bills are printed. Lookup and add
 * methods scan the live lists, and new ids are one more than the current maximum. Shift methods
 * treat the start times as a cycle that repeats each day, so index arithmetic rolls into
 * neighbouring days.
 */
package net.norbedor.waiter2.common.dataobjects.restaurant;

import gr.cyralix.ktel.common.KtelUtil;
import gr.cyralix.ktel.common.dataobjects.MySerializableProperties;
import gr.cyralix.ktel.common.dataobjects.duty.MyDate;
import gr.cyralix.ktel.common.util.KtelJseUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import net.norbedor.crypt.digest.MyDigest;
import net.norbedor.crypt.jse.MyJseRandom;
import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializableList;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;
import net.norbedor.myserialization.jse.MyJseSerializableList;
import net.norbedor.waiter2.common.dataobjects.Receipt;

public class Restaurant implements MySerializable {

	private Date lastEditTime;
	private byte[] adminEncryptedPassword;
	private String name;
	private List<Table> tables;
	private List<Waiter> waiters;
	private List<Producer> producers;
	private List<Integer> waiterShiftStartTimesInMin;
	private boolean printBills;
	private Producer billProducer;
	private MySerializableProperties properties;

	public Restaurant() {
	}

	/**
	 * Keeps the given list references as they are, so later addNew calls add to the caller's lists
	 * and need lists that accept add.
	 */
	public Restaurant(Date lastEditTime, byte[] adminEncryptedPassword, String name, List<Table> tables, List<Waiter> waiters, List<Producer> producers, List<Integer> waiterShiftStartTimesInMin, boolean printBills, Producer billProducer, String cashRegisterPath) {
		this.lastEditTime = lastEditTime;
		this.adminEncryptedPassword = adminEncryptedPassword;
		this.name = name;
		this.tables = tables;
		this.waiters = waiters;
		this.producers = producers;
		this.waiterShiftStartTimesInMin = waiterShiftStartTimesInMin;
		this.printBills = printBills;
		this.billProducer = billProducer;
		// Created before setCashRegisterPath, which writes into it.
		properties = new MySerializableProperties();
		setCashRegisterPath(cashRegisterPath);
	}

	public Restaurant(Date lastEditTime, String adminPlainPassword, String name, List<Table> tables, List<Waiter> waiters, List<Producer> producers, List<Integer> waiterShiftStartTimesInMin, boolean printBills, Producer billProducer, String cashRegisterPath) {
		// Digests the plain password before delegating, so only the digest is kept in a field.
		this(lastEditTime, plainToEncryptedPassword(adminPlainPassword), name, tables, waiters, producers, waiterShiftStartTimesInMin, printBills, billProducer, cashRegisterPath);
	}

	public void restore(MySerializator serializator) throws MySerializatorException {
		// Read order must mirror store exactly; each list is copied element by element into an
		// ArrayList, so the add methods can grow it.
		lastEditTime = new Date(serializator.restoreLong());
		adminEncryptedPassword = serializator.restoreByteArray();
		name = serializator.restoreString();
		MySerializableList list = serializator.restoreList(Table.class);
		tables = new ArrayList<Table>(list.size());
		for (int i = 0; i < list.size(); i++) {
			tables.add((Table) list.elementAt(i));
		}
		list = serializator.restoreList(Waiter.class);
		waiters = new ArrayList<Waiter>(list.size());
		for (int i = 0; i < list.size(); i++) {
			waiters.add((Waiter) list.elementAt(i));
		}
		list = serializator.restoreList(Producer.class);
		producers = new ArrayList<Producer>(list.size());
		for (int i = 0; i < list.size(); i++) {
			producers.add((Producer) list.elementAt(i));
		}
		list = serializator.restoreList(Integer.class);
		waiterShiftStartTimesInMin = new ArrayList<Integer>(list.size());
		for (int i = 0; i < list.size(); i++) {
			waiterShiftStartTimesInMin.add((Integer) list.elementAt(i));
		}
		printBills = serializator.restoreBoolean();
		// the bill producer is only stored when bills are printed
		if (printBills) {
			billProducer = (Producer) serializator.restoreMySerializable(Producer.class);
		} else {
			billProducer = null;
		}
		properties = (MySerializableProperties) serializator.restoreMySerializable(MySerializableProperties.class);
	}

	public void store(MySerializator serializator) throws MySerializatorException {
		// lastEditTime must be non-null here because getTime is called on it.
		serializator.storeLong(lastEditTime.getTime());
		serializator.storeByteArray(adminEncryptedPassword);
		serializator.storeString(name);
		// Each list is wrapped with its element class, which matches the class restore passes to
		// restoreList for the same slot.
		MySerializableList list = new MyJseSerializableList(Table.class);
		for (Table t : tables) {
			list.add(t);
		}
		serializator.storeMySerializable(list);
		list = new MyJseSerializableList(Waiter.class);
		for (Waiter w : waiters) {
			list.add(w);
		}
		serializator.storeMySerializable(list);
		list = new MyJseSerializableList(Producer.class);
		for (Producer p : producers) {
			list.add(p);
		}
		serializator.storeMySerializable(list);
		list = new MyJseSerializableList(Integer.class);
		for (Integer i : waiterShiftStartTimesInMin) {
			list.add(i);
		}
		serializator.storeMySerializable(list);
		serializator.storeBoolean(printBills);
		if (printBills) {
			serializator.storeMySerializable(billProducer);
		}
		serializator.storeMySerializable(properties);
	}

	public Date getLastEditTime() {
		return lastEditTime;
	}

	public void setLastEditTime(Date lastEditTime) {
		this.lastEditTime = lastEditTime;
	}

	public boolean verifyAdminPassword(String password) {
		// Turns the candidate into the same strong byte form used when digesting, then lets
		// MyDigest check it against the stored digest.
		byte[] strongPassword = MyDigest.passwordStringToStrongByteArray(password);
		return MyDigest.verifyDigestedPassword(strongPassword, adminEncryptedPassword);
	}

	public void setAdminPassword(String adminPlainPassword) {
		this.adminEncryptedPassword = plainToEncryptedPassword(adminPlainPassword);
	}

	public static byte[] plainToEncryptedPassword(String plainPassword) {
		// Draws on a shared random source, so checks go through verifyAdminPassword and not
		// through digesting again and comparing bytes.
		return MyDigest.digestPassword(MyDigest.passwordStringToStrongByteArray(plainPassword), MyJseRandom.getSingleton());
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Table> getTables() {
		return tables;
	}

	public Table getTableById(int tableId) {
		// Returns Table.unknownTable, never null, when no id matches; getTableByName returns null
		// instead.
		for (Table table: tables) {
			if (table.getId() == tableId) {
				return table;
			}
		}
		return Table.unknownTable;
	}

	public void addNewTable(String newName, String room, int x, int y) {
		// Starting at 0 makes the first id 1. With existing ids 3 and 7 the new table gets 8, and
		// gaps such as 4 to 6 are not filled.
		int maxId = 0;
		for (Table t: tables) {
			if (t.getId() > maxId) {
				maxId = t.getId();
			}
		}
		int newId = maxId + 1;
		tables.add(new Table(newId, newName, room, x, y, null));
	}

	public Table getTableByName(String tableName) {
		for (Table table: tables) {
			if (table.getName().equals(tableName)) {
				return table;
			}
		}
		return null;
	}

	public List<String> getTableRooms() {
		List<String> rooms = new ArrayList<String>();
		for (Table table: tables) {
			String room = table.getRoom();
			// Skips tables with an empty room and keeps each room once, in the order first seen;
			// every table's room must be non-null.
			if (room.length() > 0 && (!rooms.contains(room))) {
				rooms.add(room);
			}
		}
		return rooms;
	}

	public List<Table> getInvisibleTablesSortedById() {
		List<Table> invisibles = new ArrayList<Table>();
		// tables without a room are not shown on any room plan
		for (Table t: tables) {
			if (t.getRoom().length() == 0) {
				invisibles.add(t);
			}
		}
		// Sorts ascending by id, so ids 5, 2, 9 come out as 2, 5, 9.
		Collections.sort(invisibles, new Comparator<Table>() {
			public int compare(Table t1, Table t2) {
				return t1.getId() - t2.getId();
			}
		});
		return invisibles;
	}

	public int[] getTableCoordLimits(String room) {
		// The extreme starting values let the first matching table set all four limits. Tables at
		// (1,4) and (3,2) give {1, 3, 2, 4}. With no table in the room, minX stays above maxX.
		int minX = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxY = Integer.MIN_VALUE;
		for (Table table: tables) {
			if (table.getRoom().equals(room)) {
				int x = table.getX();
				int y = table.getY();
				if (x < minX) {
					minX = x;
				}
				if (x > maxX) {
					maxX = x;
				}
				if (y < minY) {
					minY = y;
				}
				if (y > maxY) {
					maxY = y;
				}
			}
		}
		return new int[] {minX, maxX, minY, maxY};
	}

	public Table getTableByCoords(String room, int x, int y) {
		for (Table table: tables) {
			if (table.getRoom().equals(room) && table.getX() == x && table.getY() == y) {
				return table;
			}
		}
		return null;
	}

	/**
	 * Counts every table on that cell, unlike getTableByCoords, which stops at the first; a count
	 * above 1 means tables share a position.
	 */
	public int getNumberOrTablesByCoords(String room, int x, int y) {
		int count = 0;
		for (Table table: tables) {
			if (table.getRoom().equals(room) && table.getX() == x && table.getY() == y) {
				count++;
			}
		}
		return count;
	}

	public List<Waiter> getWaiters() {
		return waiters;
	}

	public Waiter getWaiterById(int waiterId) {
		// Falls back to Waiter.unknownWaiter, whereas getProducerById falls back to null.
		for (Waiter waiter: waiters) {
			if (waiter.getId() == waiterId) {
				return waiter;
			}
		}
		return Waiter.unknownWaiter;
	}

	public void addNewWaiter(String newName, String loginName, String plainPassword, String defaultRoom, boolean allowedToViewReports, boolean allowedToViewStatistics) {
		// Uses the same max-plus-one id scheme as addNewTable; the Waiter constructor receives the
		// plain password.
		int maxId = 0;
		for (Waiter w: waiters) {
			if (w.getId() > maxId) {
				maxId = w.getId();
			}
		}
		int newId = maxId + 1;
		waiters.add(new Waiter(newId, newName, loginName, plainPassword, defaultRoom, allowedToViewReports, allowedToViewStatistics));
	}

	public Waiter getWaiterByLoginName(String loginName) {
		for (Waiter waiter: waiters) {
			if (waiter.getLoginName().equals(loginName)) {
				return waiter;
			}
		}
		return null;
	}

	public List<Producer> getProducers() {
		return producers;
	}

	public Producer getProducerById(int producerId) {
		for (Producer p : producers) {
			if (p.getId() == producerId)
				return p;
		}
		return null;
	}

	public void addNewProducer(String newName, String printerAddressName, String printerType, boolean printsNoteProductDiscount, boolean printsNoteProductPrice, boolean printsNoteTotalPrice, int numberOfBeeps, int beepDurationInMillis) {
		int maxId = 0;
		// Max-plus-one ids starting from 0 keep new producers at 1 or above, clear of the -1 of
		// unknownProducer.
		for (Producer p : producers) {
			if (p.getId() > maxId) {
				maxId = p.getId();
			}
		}
		int newId = maxId + 1;
		producers.add(new Producer(newId, newName, printerAddressName, printerType, printsNoteProductDiscount, printsNoteProductPrice, printsNoteTotalPrice, numberOfBeeps, beepDurationInMillis));
	}

	public List<Integer> getWaiterShiftStartTimesInMin() {
		return waiterShiftStartTimesInMin;
	}

	public void setWaiterShiftStartTimesInMin(List<Integer> waiterShiftStartTimesInMin) {
		this.waiterShiftStartTimesInMin = waiterShiftStartTimesInMin;
	}

	public String getWaiterShiftStartTimesAsString() {
		// Joins the formatted start times with ", " and no trailing separator; an empty list gives
		// an empty string.
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < waiterShiftStartTimesInMin.size(); i++) {
			Integer shiftStartTimeInMin = waiterShiftStartTimesInMin.get(i);
			b.append(KtelUtil.formatTimeOfDayInMin(shiftStartTimeInMin.intValue()));
			if (i < waiterShiftStartTimesInMin.size() - 1) {
				b.append(", ");
			}
		}
		return b.toString();
	}

	public static List<Integer> parseWaiterShiftStartTimes(String string) {
		List<Integer> list = new Vector<Integer>();
		// Splits on commas and trims each token. Tokens whose parse throws NumberFormatException
		// are dropped, so bad input shortens the list instead of failing.
		String[] array = string.split(",");
		for (String token: array) {
			try {
				int timeInMin = KtelJseUtil.parseTimeInMinutes(token.trim());
				list.add(timeInMin);
			} catch (NumberFormatException e) {
				// ignore
			}
		}
		return list;
	}

	public String[] getWaiterShiftDescriptions() {
		// Builds one description per start time, each running from its own start to the next
		// start; an empty list gives an empty array.
		String[] array = new String[waiterShiftStartTimesInMin.size()];
		for (int i = 0; i < waiterShiftStartTimesInMin.size(); i++) {
			Integer shiftStartTimeInMin = waiterShiftStartTimesInMin.get(i);
			// the last shift ends where the first one starts
			Integer shiftEndTimeInMin = waiterShiftStartTimesInMin.get((i + 1) % (waiterShiftStartTimesInMin.size()));
			// With starts at 360 and 1080 minutes, index 1 takes its end from index (1+1)%2 = 0,
			// so it runs from 1080 to 360.
			array[i] = KtelUtil.formatTimeOfDayInMin(shiftStartTimeInMin.intValue()) + "-" + KtelUtil.formatTimeOfDayInMin(shiftEndTimeInMin.intValue());
		}
		return array;
	}

	public String getWaiterShiftDescriptionsAsString() {
		StringBuffer b = new StringBuffer();
		// Joins the descriptions with ", " the same way getWaiterShiftStartTimesAsString joins
		// start times.
		String[] array = getWaiterShiftDescriptions();
		for (int i = 0; i < array.length; i++) {
			String t = array[i];
			b.append(t);
			if (i < array.length - 1) {
				b.append(", ");
			}
		}
		return b.toString();
	}

	public Date getWaiterShiftStartTime(MyDate date, int shiftIndex) {
		// indexes past the last shift continue on the following days
		if (shiftIndex >= waiterShiftStartTimesInMin.size()) {
			// With three start times, index 4 gives plusDays 4/3 = 1 and index 4%3 = 1, the second
			// shift of the next day. The list must be non-empty and the index non-negative.
			int plusDays = shiftIndex / waiterShiftStartTimesInMin.size();
			shiftIndex = shiftIndex % waiterShiftStartTimesInMin.size();
			date = new MyDate(date, plusDays);
		}
		// Passes the start time in minutes to getDateWithTime to combine it with the chosen day.
		return date.getDateWithTime(waiterShiftStartTimesInMin.get(shiftIndex));
	}

	public Date getWaiterShiftEndTime(MyDate date, int shiftIndex) {
		// Index + 1 past the last shift becomes the first shift of the next day through
		// getWaiterShiftStartTime.
		return getWaiterShiftStartTime(date, shiftIndex + 1);
	}

	/**
	 * Returns -1 when the time lies before the first shift of its day,
	 * i.e. in the last shift of the previous day.
	 */
	public int getWaiterShiftIndex(Date time) {
		// Assumes the start times ascend within the day and returns the shift before the first
		// start that lies after the given time. With starts 360 and 840, a time at minute 600 is
		// not before 360 but is before 840, which gives 0.
		MyDate date = new MyDate(time);
		if (time.before(getWaiterShiftStartTime(date, 0))) {
			return -1;
		}
		for (int i = 1; i < waiterShiftStartTimesInMin.size(); i++) {
			if (time.before(getWaiterShiftStartTime(date, i))) {
				return i - 1;
			}
		}
		return waiterShiftStartTimesInMin.size() - 1;
	}

	public Date[] getWaiterShiftStartEnd(Date time) {
		MyDate date = new MyDate(time);
		int index = getWaiterShiftIndex(time);
		// For -1, the shift began at the previous day's last start and ends at this day's first
		// start.
		if (index < 0) {
			return new Date[] {getWaiterShiftStartTime(new MyDate(date, -1), waiterShiftStartTimesInMin.size() - 1), getWaiterShiftStartTime(date, 0)};
		} else {
			// index + 1 may equal the list size, which getWaiterShiftStartTime turns into the next
			// day's first start.
			return new Date[] {getWaiterShiftStartTime(date, index), getWaiterShiftStartTime(date, index + 1)};
		}
	}

	public Object[] getWaiterShiftDateIndex(Date time) {
		MyDate date = new MyDate(time);
		int index = getWaiterShiftIndex(time);
		if (index < 0) {
			// Returns the day the shift belongs to and its index, boxed as an Integer. It follows
			// the same previous-day rule as getWaiterShiftStartEnd.
			return new Object[] {new MyDate(date, -1), waiterShiftStartTimesInMin.size() - 1};
		} else {
			return new Object[] {date, index};
		}
	}

	public boolean getPrintBills() {
		return printBills;
	}

	public void setPrintBills(boolean printBills) {
		this.printBills = printBills;
	}

	public Producer getBillProducer() {
		return billProducer;
	}

	public void setBillProducer(Producer billProducer) {
		this.billProducer = billProducer;
	}

	public MySerializableProperties getProperties() {
		return properties;
	}

	public int getCashRegisterTypeId() {
		// Reading can write: when the id key is missing, the type is derived and stored through
		// setCashRegisterType, so later calls and the next store use the id key.
		Integer cashRegisterTypeId = properties.getInteger("cashRegisterTypeId");
		if (cashRegisterTypeId == null) {
			// derive the type from the older boolean property and store it
			String cashRegisterIsFiscalRetailProcessor = properties.get("cashRegisterIsFiscalRetailProcessor");
			if (cashRegisterIsFiscalRetailProcessor == null) {
				setCashRegisterType(Receipt.CASH_REGISTER_DEFAULT);
				return Receipt.CASH_REGISTER_DEFAULT;
			} else {
				// Only a case-insensitive "true" selects the fiscal retail processor type; any
				// other text gives the default.
				if (cashRegisterIsFiscalRetailProcessor.equalsIgnoreCase("true")) {
					setCashRegisterType(Receipt.CASH_REGISTER_FISCAL_RETAIL_PROCESSOR);
					return Receipt.CASH_REGISTER_FISCAL_RETAIL_PROCESSOR;
				} else {
					setCashRegisterType(Receipt.CASH_REGISTER_DEFAULT);
					return Receipt.CASH_REGISTER_DEFAULT;
				}
			}
		} else {
			return cashRegisterTypeId;
		}
	}

	public void setCashRegisterType(int cashRegisterType) {
		properties.put("cashRegisterTypeId", String.valueOf(cashRegisterType));
	}

	public boolean getCashRegisterReceiptOnBill() {
		String cashRegisterReceiptOnBill = properties.get("cashRegisterReceiptOnBill");
		// Absent means true here, while getCashRegisterAddComments treats an absent key as false.
		return cashRegisterReceiptOnBill == null ? true : cashRegisterReceiptOnBill.equalsIgnoreCase("true");
	}

	public void setCashRegisterReceiptOnBill(boolean cashRegisterReceiptOnBill) {
		properties.put("cashRegisterReceiptOnBill", (cashRegisterReceiptOnBill ? "true" : "false"));
	}

	public String getCashRegisterPath() {
		String cashRegisterPath = properties.get("cashRegisterPath");
		// An absent path reads as an empty string, never null.
		return cashRegisterPath == null ? "" : cashRegisterPath;
	}

	public void setCashRegisterPath(String cashRegisterPath) {
		properties.put("cashRegisterPath", cashRegisterPath);
	}

	public String getCashRegisterYpodiastoli() {
		String cashRegisterYpodiastoli = properties.get("cashRegisterYpodiastoli");
		// Defaults to a comma when the key is unset.
		return cashRegisterYpodiastoli == null ? "," : cashRegisterYpodiastoli;
	}

	public void setCashRegisterYpodiastoli(String cashRegisterYpodiastoli) {
		properties.put("cashRegisterYpodiastoli", cashRegisterYpodiastoli);
	}

	public boolean getCashRegisterAddComments() {
		String cashRegisterAddComments = properties.get("cashRegisterAddComments");
		return cashRegisterAddComments == null ? false : cashRegisterAddComments.equalsIgnoreCase("true");
	}

	public void setCashRegisterAddComments(boolean cashRegisterAddComments) {
		properties.put("cashRegisterAddComments", (cashRegisterAddComments ? "true" : "false"));
	}
}
