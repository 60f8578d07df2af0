/*
 * Wraps a fixed list of objects so they can be written in one serialization call. store writes
 * each element in order through storeKnownObject, with no element count before them. restore
 * always throws, so this type is only ever written and cannot be read back into itself.
 */
package gr.cyralix.ktel.common.dataobjects;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public class MySerializableArray implements MySerializable {

	private Object[] array;

	public MySerializableArray() {
	}

	public MySerializableArray(Object[] array) {
		super();
		this.array = array;
	}

	/**
	 * Each convenience constructor builds an array with exactly as many slots as it has arguments,
	 * and null arguments still take a slot.
	 */
	public MySerializableArray(Object o1) {
		array = new Object[]{o1};
	}

	public MySerializableArray(Object o1, Object o2) {
		array = new Object[] { o1, o2 };
	}
	
	public MySerializableArray(Object o1, Object o2, Object o3) {
		array = new Object[] { o1, o2, o3 };
	}
	
	public MySerializableArray(Object o1, Object o2, Object o3 ,Object o4) {
		array = new Object[] { o1, o2, o3, o4 };
	}
	
	@Override
	public void restore(MySerializator serialization) throws MySerializatorException {
		throw new MySerializatorException("MySerializableArray can not be restored automatically");
	}

	@Override
	public void store(MySerializator serialization) throws MySerializatorException {
		for (int i = 0; i < array.length; i++) {
			serialization.storeKnownObject(array[i]);
		}
	}

}
