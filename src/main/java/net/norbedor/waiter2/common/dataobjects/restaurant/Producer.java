/*
 * Describes one producer: an id, a name, a printer address and a printer type, plus printing and
 * beep settings. Those settings are kept as strings in a MySerializableProperties map rather than
 * in fields. The full constructor builds that map and fills it through the setters. The
 * no-argument constructor leaves the map null, so restore must run before any property getter or
 * setter is used. store and restore handle the same five values in the same order, and equality
 * and hashing rest on the id alone.
 */
package net.norbedor.waiter2.common.dataobjects.restaurant;

import gr.cyralix.ktel.common.dataobjects.MySerializableProperties;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public class Producer implements MySerializable {
	
	/**
	 * Fallback instance with id -1; ids from Restaurant.addNewProducer start at 1, so it never
	 * equals a listed producer.
	 */
	public static final Producer unknownProducer = new Producer(-1, "unknown producer", "192.168.2.100", "file", true, true, true, 0, 100); 

	private int id;
	private String name;
	private String printerAddressName;
	private String printerType;
	private MySerializableProperties properties;

	public Producer() {
	}

	public Producer(int id, String name, String printerAddressName, String printerType, boolean printsNoteProductDiscount, boolean printsNoteProductPrice, boolean printsNoteTotalPrice, int numberOfBeeps, int beepDurationInMillis) {
		this.id = id;
		this.name = name;
		this.printerAddressName = printerAddressName;
		this.printerType = printerType;
		// Must come before the setter calls below, which all write into this map.
		properties = new MySerializableProperties();
		setPrintsNoteProductDiscount(printsNoteProductDiscount);
		setPrintsNoteProductPrice(printsNoteProductPrice);
		setPrintsNoteTotalPrice(printsNoteTotalPrice);
		setNumberOfBeeps(numberOfBeeps);
		setBeepDurationInMillis(beepDurationInMillis);
	}
	
	/**
	 * Reads values in exactly the order store writes them; reordering either side breaks
	 * previously stored data.
	 */
	public void restore(MySerializator serializator) throws MySerializatorException {
		id = serializator.restoreInt();
		name = serializator.restoreString();
		printerAddressName = serializator.restoreString();
		printerType = serializator.restoreString();
		properties = (MySerializableProperties) serializator.restoreMySerializable(MySerializableProperties.class);
	}

	public void store(MySerializator serializator) throws MySerializatorException {
		serializator.storeInt(id);
		serializator.storeString(name);
		serializator.storeString(printerAddressName);
		serializator.storeString(printerType);
		serializator.storeMySerializable(properties);
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrinterAddressName() {
		return printerAddressName;
	}

	public void setPrinterAddressName(String printerAddressName) {
		this.printerAddressName = printerAddressName;
	}

	public String getPrinterType() {
		return printerType;
	}

	public void setPrinterType(String printerType) {
		this.printerType = printerType;
	}

	public MySerializableProperties getProperties() {
		return properties;
	}

	public boolean getPrintsNoteProductDiscount() {
		// A null result, such as for data stored before this key was set, counts as true; the
		// other two print flags use the same default.
		Boolean b = properties.getBoolean("printsNoteProductDiscount");
		return b == null ? true : b.booleanValue();
	}

	public void setPrintsNoteProductDiscount(boolean b) {
		// Stored as the text "true" or "false", which getBoolean reads back.
		properties.put("printsNoteProductDiscount", String.valueOf(b));
	}

	public boolean getPrintsNoteProductPrice() {
		Boolean b = properties.getBoolean("printsNoteProductPrice");
		return b == null ? true : b.booleanValue();
	}

	public void setPrintsNoteProductPrice(boolean b) {
		properties.put("printsNoteProductPrice", String.valueOf(b));
	}

	public boolean getPrintsNoteTotalPrice() {
		Boolean b = properties.getBoolean("printsNoteTotalPrice");
		return b == null ? true : b.booleanValue();
	}

	public void setPrintsNoteTotalPrice(boolean b) {
		properties.put("printsNoteTotalPrice", String.valueOf(b));
	}

	public int getNumberOfBeeps() {
		Integer n = properties.getInteger("numberOfBeeps");
		// A null result gives 0 beeps here, while getBeepDurationInMillis falls back to 100
		// milliseconds.
		return n == null ? 0 : n.intValue();
	}

	public void setNumberOfBeeps(int numberOfBeeps) {
		properties.put("numberOfBeeps", String.valueOf(numberOfBeeps));
	}

	public int getBeepDurationInMillis() {
		Integer n = properties.getInteger("beepDurationInMillis");
		return n == null ? 100 : n.intValue();
	}

	public void setBeepDurationInMillis(int beepDurationInMillis) {
		properties.put("beepDurationInMillis", String.valueOf(beepDurationInMillis));
	}

	public String toString() {
		return "Producer(" + id + ", " + name + ", " + printerAddressName + ", " + printerType + ", {" + properties + "})";
	}

	public int hashCode() {
		return id;
	}

	/**
	 * Two producers with the same id are equal even when their name, printer or settings differ,
	 * matching hashCode returning the id.
	 */
	public boolean equals(Object obj) {
		return obj instanceof Producer && id == ((Producer) obj).id;
	}

}
