package net.norbedor.myserialization.jse;

import java.util.Vector;

import net.norbedor.myserialization.base.MySerializableList;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

/**
 * Implementation of MySerializableList using vectors. It must be created with a class type argument and is meant to hold only objects of that class. The type must either implement 
 * MySerializable and have an empty constructor or be supported by {@link MySerializator#storeKnownObject} and {@link MySerializator#restoreKnownObject}.
 */
public class MyJseSerializableList extends MySerializableList {
	private Vector<Object> vectorOfMySerializables;
	private Class type;
	
	/**
	 * Constructs a new empty list of the supplied type. The type must either implement MySerializable and have an empty constructor or be supported by {@link MySerializator#storeKnownObject}
	 * and {@link MySerializator#restoreKnownObject}.
	 */
	public MyJseSerializableList(Class type) {
		this.type = type;
		clearVector();
	}
	
	private void clearVector() {
		vectorOfMySerializables = new Vector<Object>();
	}
	
	@Override
	public void store(MySerializator serializator) throws MySerializatorException {
		int size = size();
		serializator.storeInt(size);
		for (int i = 0; i < size; i++) {
			Object item = elementAt(i);
			serializator.storeKnownObject(item);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void restore(MySerializator serializator) throws MySerializatorException {
		int size = serializator.restoreInt();
		clearVector();
		for (int i = 0; i < size; i++) {
			add(serializator.restoreKnownObject(type));
		}
	}

	@Override
	public int size() {
		return vectorOfMySerializables.size();
	}

	@Override
	public void add(Object obj) {
		vectorOfMySerializables.add(obj);
	}

	@Override
	public void insertElementAt(Object obj, int index) {
		vectorOfMySerializables.insertElementAt(obj, index);
	}

	@Override
	public void removeElementAt(int index) {
		vectorOfMySerializables.removeElementAt(index);
	}

	@Override
	public void remove(Object obj) {
		vectorOfMySerializables.remove(obj);
	}

	@Override
	public Object elementAt(int index) {
		return vectorOfMySerializables.elementAt(index);
	}
	
	@Override
	public String toString() {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < size(); i++) {
			Object item = elementAt(i);
			b.append(item.toString());
			b.append(("\n"));
		}
		return b.toString();
	}
}
