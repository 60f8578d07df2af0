/*
 * Wraps a list of PdaRoute objects with a validity flag; on the wire the flag comes first and the
 * list follows only when the flag is true.
 */
package gr.cyralix.ktel.common.dataobjects.pda.rides.route;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializableList;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public class PdaRouteList implements MySerializable {
	static Class routeClass;
	
	/**
	 * Shared sentinel whose store output is just a false flag; the static block clears the flag
	 * after construction because the field initializer sets it to true.
	 */
	public static PdaRouteList invalidList = new PdaRouteList();
	static {
		invalidList.valid = false;
	}

	protected boolean valid = true;
	/**
	 * Stays null after the no-argument constructor until restore reads a true flag, so add,
	 * remove, size and elementAt need one of those first; on the invalid sentinel they throw
	 * NullPointerException.
	 */
	private MySerializableList list;

	
	public PdaRouteList() {
	}
	
	public PdaRouteList(MySerializableList list) {
		valid = true;
		this.list = list;
	}
	
	public void add(PdaRoute route) {
		list.add(route);
	}
	
	public void remove(int index) {
		list.removeElementAt(index);
	}
	
	public void remove(PdaRoute route) {
		list.remove(route);
	}

	public boolean isValid() {
		return this.valid;
	}

	public int size() {
		return this.list.size();
	}

	public PdaRoute elementAt(int index) {
		return (PdaRoute) this.list.elementAt(index);
	}

	public void restore(MySerializator serializator)
			throws MySerializatorException {
		this.valid = serializator.restoreBoolean();

		// When the flag is false the list keeps whatever value it had before.
		if (this.valid) {
			Class routeClassRef = routeClass;
			if (routeClassRef == null) {
				try {
					routeClassRef = Class
							.forName("gr.cyralix.ktel.common.dataobjects.pda.rides.route.PdaRoute");
				} catch (ClassNotFoundException cnf) {
					throw new NoClassDefFoundError(cnf.getMessage());
				}
				routeClass = routeClassRef;
			}

			this.list = serializator.restoreList(routeClassRef);
		}
	}

	public void store(MySerializator serializator)
			throws MySerializatorException {
		serializator.storeBoolean(this.valid);

		if (this.valid) {
			serializator.storeMySerializable(this.list);
		}
	}
}
