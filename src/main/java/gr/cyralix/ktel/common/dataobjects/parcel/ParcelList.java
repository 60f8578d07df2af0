/*
 * ParcelList wraps a serializable list of BookingParcel together with a validity flag. store
 * writes the flag and then writes the list only when the flag is true, and restore reads them in
 * the same order. An invalid list therefore travels as a single boolean.
 */
package gr.cyralix.ktel.common.dataobjects.parcel;

import java.util.List;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializableList;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;
import net.norbedor.myserialization.jse.MyJseSerializableList;

public class ParcelList implements MySerializable {
	
	/**
	 * Shared invalid instance; the static block sets valid to false.
	 */
	public static ParcelList invalidList = new ParcelList();
	
	static {
		invalidList.valid = false;
	}

	private boolean valid = true;
	private MySerializableList parcelList;
	
	/**
	 * The no-arg constructor gives an invalid list backed by MySerializableList.emptyList; restore
	 * can then replace both fields.
	 */
	public ParcelList() {
		this.valid = false;
		this.parcelList = MySerializableList.emptyList;
	}
	
	/**
	 * Marks the list valid and copies each element into a new list bound to BookingParcel.
	 */
	public ParcelList(List<BookingParcel> parcelList) {
		this.valid = true;
		this.parcelList = new MyJseSerializableList(BookingParcel.class);
		for(BookingParcel t : parcelList) {
			this.parcelList.add(t);
		}
	}
	
	public boolean isValid() {
		return valid;
	}
	
	public void add(BookingParcel parcel) {
		parcelList.add(parcel);
	}
	
	public int size() {
		return parcelList.size();
	}
	
	/**
	 * The cast holds because both constructors and restore build the list for BookingParcel.
	 */
	public BookingParcel elementAt(int index) {
		return (BookingParcel)parcelList.elementAt(index);
	}
	
	public MySerializableList getParcelList() {
		return parcelList;
	}

	@Override
	public void restore(MySerializator serializator)
			throws MySerializatorException {
		valid = serializator.restoreBoolean();
		if(valid) {
			parcelList = serializator.restoreList(BookingParcel.class);
		}
	}

	@Override
	public void store(MySerializator serializator)
			throws MySerializatorException {
		serializator.storeBoolean(valid);
		if(valid) {
			serializator.storeMySerializable(parcelList);
		}
	}

}
