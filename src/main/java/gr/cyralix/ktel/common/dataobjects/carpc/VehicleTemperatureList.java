/*
 * Wraps a serializer list so that a batch of temperature readings can be stored and restored as
 * one object, with typed add, size and element access. The list is null until it is passed to the
 * constructor or filled by restore.
 */
package gr.cyralix.ktel.common.dataobjects.carpc;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializableList;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public class VehicleTemperatureList implements MySerializable {

	private MySerializableList list;
		
	public VehicleTemperatureList() {
	}
	
	public VehicleTemperatureList(MySerializableList list) {
		this.list = list;
	}

	@Override
	public void restore(MySerializator serializator) throws MySerializatorException {
		// Restores every entry as VehicleTemperature, which makes the cast in elementAt valid.
		list = serializator.restoreList(VehicleTemperature.class);
	}

	@Override
	public void store(MySerializator serializator) throws MySerializatorException {
		// Writes the whole list as one serializable value, which restoreList reads back.
		serializator.storeMySerializable(list);
	}

	public void add(VehicleTemperature temperature) {
		list.add(temperature);
	}

	public int size() {
		return list.size();
	}
	
	public VehicleTemperature elementAt(int i) {
		return (VehicleTemperature) list.elementAt(i);
	}

}
