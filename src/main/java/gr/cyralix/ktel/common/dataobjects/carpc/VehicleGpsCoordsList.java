/*
 * Wraps a serializer list so that a batch of GPS fixes can be stored and restored as one object,
 * with typed add, size and element access. The list is null until it is passed to the constructor
 * or filled by restore.
 */
package gr.cyralix.ktel.common.dataobjects.carpc;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializableList;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public class VehicleGpsCoordsList implements MySerializable {

	private MySerializableList list;
		
	public VehicleGpsCoordsList() {
	}
	
	public VehicleGpsCoordsList(MySerializableList list) {
		this.list = list;
	}

	@Override
	public void restore(MySerializator serializator) throws MySerializatorException {
		// The element class tells the serializer to rebuild each entry as VehicleGpsCoords, which
		// makes the cast in elementAt valid.
		list = serializator.restoreList(VehicleGpsCoords.class);
	}

	@Override
	public void store(MySerializator serializator) throws MySerializatorException {
		// Writes the whole list as one serializable value, which restoreList reads back.
		serializator.storeMySerializable(list);
	}

	public void add(VehicleGpsCoords vehicleGpsCoords) {
		list.add(vehicleGpsCoords);
	}

	public int size() {
		return list.size();
	}
	
	public VehicleGpsCoords elementAt(int i) {
		return (VehicleGpsCoords) list.elementAt(i);
	}
	
}
