/*
 * Gives subclasses reflection-driven store and restore over all public fields, including inherited
 * and static ones. Fields are sorted by name with MyFieldComparator, so the writer and reader
 * visit them in the same order whatever order reflection returns. int, long, float, double and
 * boolean fields use the typed calls. Reference fields must hold a String or a MySerializable, and
 * nulls or other types are rejected on store. On restore, static fields are read but not assigned.
 * When restored through MySerializator.restoreMySerializable, a subclass also needs a no-argument
 * constructor.
 */
package net.norbedor.myserialization.base.reflection;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;
import net.norbedor.util.multiplatformsort.MyArraySort;

public abstract class MyAutoSerializable implements MySerializable {
	
	//lazy loading
	static private Class stringClassCache = null;

	
	public void store(MySerializator mySerializator)
	throws MySerializatorException {
		// getFields returns public fields only, but includes inherited and static ones, in no
		// guaranteed order.
		Field fields[] = getClass().getFields();
		// Sorting by name fixes the stream layout. Example: public fields "count" and "age" are
		// written as age, then count.
		MyArraySort.sort(fields, MyFieldComparator.getInstance());
		try {
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				String fieldName = field.getName();
				Class classObjectType = field.getType();				
				// Integer.TYPE is int.class. A field declared as the Integer box falls to the
				// reference branch, where an Integer value is neither a String nor a
				// MySerializable and is rejected.
				if (classObjectType.equals(Integer.TYPE)) {
					mySerializator.storeInt(field.getInt(this));
				} else if (classObjectType.equals(Long.TYPE)) {
					mySerializator.storeLong(field.getLong(this));	
				} else if (classObjectType.equals(Float.TYPE)) {
					mySerializator.storeFloat(field.getFloat(this));
				} else if (classObjectType.equals(Double.TYPE)) {
					mySerializator.storeDouble(field.getDouble(this));
				} else if (classObjectType.equals(Boolean.TYPE)) {
					mySerializator.storeBoolean(field.getBoolean(this));				
				} else {
					// Reference fields are dispatched by the runtime class of the value, not the
					// declared type.
					Object objectValue = field.get(this);					
					if (objectValue == null) {
						throw new MySerializatorException(
								"MyAutoSerializable contains null field (" + fieldName + ").");						
					} else if (objectValue instanceof String) {
						mySerializator.storeString((String) objectValue);
					} else if (objectValue instanceof MySerializable) {
						mySerializator.storeMySerializable(
								(MySerializable) objectValue);
					} else {
						throw new MySerializatorException(
								"MyAutoSerializable contains field (" + fieldName +
								") with unknown type: " + classObjectType.getName());						
					}
				}
			}
		} catch (MySerializatorException mySerializatorException) {
			// This method's own exceptions pass through unchanged. Reflection failures such as
			// IllegalAccessException are wrapped below.
			throw mySerializatorException;
		} catch (Exception exception) {
			throw new MySerializatorException(
					"Error accessing MyAutoSerializable fields.", exception);
		}
	}

	public void restore(MySerializator mySerializator)
	throws MySerializatorException {
		Field fields[] = getClass().getFields();
		MyArraySort.sort(fields, MyFieldComparator.getInstance());
		try {
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				Class classObjectType = field.getType();
				
//lazy
Class stringClassType = stringClassCache;
// The String Class is looked up once and shared by all instances through the static cache.
if(stringClassType==null) {
	try {
		stringClassType = Class.forName("java.lang.String");
	} catch(ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
	stringClassCache = stringClassType;
}

				// Static fields are still written by store, so their value is read but not applied.
				if (Modifier.isStatic(field.getModifiers())) {
					skipValue(mySerializator, classObjectType, stringClassType);
					continue;
				}

				// The branches follow the same field order as store, so each read consumes the
				// value written for that field. A final field makes set throw, which surfaces as
				// the wrapped error.
				if (classObjectType.equals(stringClassType)) {
					field.set(this, mySerializator.restoreString());
				} else if (classObjectType.equals(Integer.TYPE)) {
					field.setInt(this, mySerializator.restoreInt());
				} else if (classObjectType.equals(Long.TYPE)) {
					field.setLong(this, mySerializator.restoreLong());
				} else if (classObjectType.equals(Float.TYPE)) {
					field.setFloat(this, mySerializator.restoreFloat());
				} else if (classObjectType.equals(Double.TYPE)) {
					field.setDouble(this, mySerializator.restoreDouble());					
				} else if (classObjectType.equals(Boolean.TYPE)) {
					field.setBoolean(this, mySerializator.restoreBoolean());
				} else {
					// The declared type must be a concrete MySerializable with a no-argument
					// constructor. The field then receives the newly built object.
					field.set(this,
						mySerializator.restoreMySerializable(classObjectType));
				}
			}
		} catch (MySerializatorException mySerializatorException) {
			throw mySerializatorException;
		} catch (Exception exception) {
			throw new MySerializatorException(
				"Error accessing MyAutoSerializable fields.", exception);
		}
	}

	/**
	 * Follows restore's type branches but discards each value, keeping the stream aligned with
	 * what store wrote. A MySerializable field still gets a throwaway instance built and restored.
	 */
	private static void skipValue(MySerializator mySerializator, Class type,
			Class stringClassType) throws Exception {
		if (type.equals(stringClassType)) {
			mySerializator.restoreString();
		} else if (type.equals(Integer.TYPE)) {
			mySerializator.restoreInt();
		} else if (type.equals(Long.TYPE)) {
			mySerializator.restoreLong();
		} else if (type.equals(Float.TYPE)) {
			mySerializator.restoreFloat();
		} else if (type.equals(Double.TYPE)) {
			mySerializator.restoreDouble();
		} else if (type.equals(Boolean.TYPE)) {
			mySerializator.restoreBoolean();
		} else {
			mySerializator.restoreMySerializable(type);
		}
	}

}
