/*
 * Orders reflected Field objects by name using case-sensitive String.compareTo, giving a stable
 * serialization order. One shared, stateless instance is used everywhere.
 */
package net.norbedor.myserialization.base.reflection;

import java.lang.reflect.Field;

import net.norbedor.util.multiplatformsort.MyComparator;

class MyFieldComparator implements MyComparator {

	private static MyFieldComparator instance = new MyFieldComparator();

	private MyFieldComparator() {
	}

	public static MyFieldComparator getInstance() {
		return instance;
	}

	public int compare(Object objectFirst, Object objectSecond) {
		// Any argument that is not a Field makes the cast throw ClassCastException.
		Field fieldFirst = (Field)objectFirst;
		Field fieldSecond = (Field)objectSecond;
		return fieldFirst.getName().compareTo(fieldSecond.getName());
	}
	
}
