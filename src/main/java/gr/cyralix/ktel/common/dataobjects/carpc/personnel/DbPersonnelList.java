/*
 * Wraps a list of personnel records with a validity flag, so a failed lookup can travel through
 * the serialization layer as the shared invalidList instead of null. store writes the flag first
 * and the list only when valid. restore reads them in that same order, so a stream from an invalid
 * list carries just the boolean.
 */
package gr.cyralix.ktel.common.dataobjects.carpc.personnel;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializableList;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public class DbPersonnelList implements MySerializable {

	public static DbPersonnelList invalidList;
	
	static {
		invalidList = new DbPersonnelList();
		invalidList.valid = false;
	}

	protected boolean valid;
	
	protected MySerializableList list;
	
	public DbPersonnelList() {
		valid = true;
	}
	
	public DbPersonnelList(MySerializableList list) {
		valid = true;
		this.list = list;
	}
	
	public boolean isValid() {
		return valid;
	}
	
	public void add(DbPersonnel personnel) {
		list.add(personnel);
	}

	public int size() {
		return list.size();
	}
	
	public DbPersonnel elementAt(int i) {
		// The cast holds only for DbPersonnel elements; restore requests that class when it
		// rebuilds the list.
		return (DbPersonnel) list.elementAt(i);
	}
	
	@Override
	public void restore(MySerializator data) throws MySerializatorException {
		valid = data.restoreBoolean();
		if (valid) {
			list = data.restoreList(DbPersonnel.class);
		}
	}

	@Override
	public void store(MySerializator data) throws MySerializatorException {
		data.storeBoolean(valid);
		if (valid) {
			data.storeMySerializable(list);
		}
	}
	
}
