/*
 * Adapts java.util.Hashtable to the MyHashtable interface. Both get and put pass straight to one
 * inner table, so Hashtable's rules apply, including its NullPointerException for a null key or
 * value.
 */
package net.norbedor.myserialization.jse;

import java.util.Hashtable;

import net.norbedor.myserialization.base.MyHashtable;

public class MyJseHashtable implements MyHashtable{

	private static final long serialVersionUID = -4556582205181043447L;
	private Hashtable<Object, Object> table;
	
	public MyJseHashtable() {
		this.table = new Hashtable<Object, Object>();
	}
	
	public MyJseHashtable(int initialCapacity) {
		this.table = new Hashtable<Object, Object>(initialCapacity);
	}
	
	@Override
	public Object get(Object key) {
		return table.get(key);
	}

	@Override
	public void put(Object key, Object value) {
		table.put(key, value);
	}
}
