package net.norbedor.myserialization.jse;

import java.util.ArrayList;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

/**
 * Utility class that can store objects using {@link MySerializator#storeKnownObject}
 *
 */
public class MyJseSerializableKnownObjectList implements MySerializable {
	private ArrayList<Object> objectList;

	/**
	 * Constructs and populates a new list, containing the supplied objects. The order of the objects is preserved.
	 */
	public MyJseSerializableKnownObjectList(Object... objects) {
		this.objectList = new ArrayList<>();
		for (Object object : objects) {
			this.objectList.add(object);
	    }
	}
	
	@Override
	public void restore(MySerializator serializator) throws MySerializatorException {
		throw new MySerializatorException("A MyJseSerializableKnownObjectList can not be restored");
	}

	@Override
	public void store(MySerializator serializator) throws MySerializatorException {
		for (Object object : objectList) {
			serializator.storeKnownObject(object);
		}
	}
}
