/*
 * A minimal object-keyed store with a put and a get.
 */
package net.norbedor.myserialization.base;

public interface MyHashtable {
	
	void put(Object objKey, Object objValue);
	
	Object get(Object objKey);
	
}
