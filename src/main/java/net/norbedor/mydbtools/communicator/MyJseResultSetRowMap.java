/*
 * Stores one result row as a column-name-to-value map and converts values on read. Numeric getters
 * accept any Number and narrow or widen it. getString decodes byte arrays with the platform
 * default charset. getBoolean treats an Integer as true when positive.
 */
package net.norbedor.mydbtools.communicator;

import java.sql.Time;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Wrapper class for a hashMap of rowMap values
 *
 */
public class MyJseResultSetRowMap implements MyResultSetRowMap{
	private HashMap<String, Object> map;
	public MyJseResultSetRowMap(int initialCapacity) {
		super();
		this.map = new HashMap<String, Object>(initialCapacity);
	}
	public void addValue(String name, Object value) {
		map.put(name, value);
	}
	public int getInt(String name){
		// A missing name casts to null and unboxing throws NullPointerException;
		// MyResultSetHandler never stores SQL NULL columns, so those end up here.
		return ((Number)map.get(name)).intValue();
	}
	public long getLong(String name){
		return ((Number)map.get(name)).longValue();
	}
	public double getDouble(String name){
		return ((Number)map.get(name)).doubleValue();
	}
	public String getString(String name){
		Object o= map.get(name); 
		if (o==null) return null;
		return o.getClass()==byte[].class?new String((byte[])o):o.toString();
	}
	public Date getDate(String name){
		return (Date)map.get(name);
	}
	public java.sql.Date getSqlDate(String name){
		return (java.sql.Date)map.get(name);
	}
	public Time getSqlTime(String name){
		return (Time)map.get(name);
	}
	public boolean getBoolean(String name){
		Object o= map.get(name);
		// Any non-Integer value must be a Boolean or a ClassCastException follows; an Integer 2
		// gives true, while 0 or -1 give false.
		return o.getClass()==Integer.class?
				((Number)o).intValue()>0:
					((Boolean)o).booleanValue();
	}
	/**
	 * Returns the live entry view of the backing map, so changes through it alter the row.
	 */
	public Set<Map.Entry<String,Object>> entrySet(){
		return map.entrySet();
	}
	public String toString(){
		return map.toString();
	}
}
