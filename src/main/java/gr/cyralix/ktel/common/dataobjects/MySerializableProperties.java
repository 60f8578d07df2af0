/*
 * Holds string key/value pairs in a Hashtable and serializes them as an int count followed by
 * alternating key and value strings. restore clears the map first, so a restored object holds only
 * what was read. Typed getters parse the stored text on demand and return null for a missing key.
 * Equality and hash code both defer to the map.
 */
package gr.cyralix.ktel.common.dataobjects;

import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public class MySerializableProperties implements MySerializable{

	/**
	 * Hashtable rejects null keys and null values with NullPointerException, so every put,
	 * including those made by the constructors, needs non-null arguments.
	 */
	private Map<String, String> map = new Hashtable<String, String>();
	
	public MySerializableProperties() {
	}
	
	public MySerializableProperties(MySerializableProperties p) {
		map.putAll(p.map);
	}

	public MySerializableProperties(String key, String value) {
		this();
		put(key, value);
	}
	
	/**
	 * Pairs are put in argument order, so if a key is repeated, the value given last wins.
	 */
	public MySerializableProperties(String key1, String value1, String key2, String value2) {
		this();
		put(key1, value1);
		put(key2, value2);
	}
	
	public MySerializableProperties(String key1, String value1, String key2, String value2, String key3, String value3) {
		this();
		put(key1, value1);
		put(key2, value2);
		put(key3, value3);
	}
	
	public MySerializableProperties(String key1, String value1, String key2, String value2, String key3, String value3, String key4, String value4) {
		this();
		put(key1, value1);
		put(key2, value2);
		put(key3, value3);
		put(key4, value4);
	}

	public MySerializableProperties(String key1, String value1, String key2, String value2, String key3, String value3, String key4, String value4, String key5, String value5) {
		this();
		put(key1, value1);
		put(key2, value2);
		put(key3, value3);
		put(key4, value4);
		put(key5, value5);
	}

	@Override
	public void restore(MySerializator serialization) throws MySerializatorException {
		map.clear();
		int size = serialization.restoreInt();
		for (int i = 0; i < size; i++) {
			String key = serialization.restoreString();
			String value = serialization.restoreString();
			map.put(key, value);
		}
	}

	@Override
	public void store(MySerializator serialization) throws MySerializatorException {
		// Entries go out in the Hashtable's iteration order, not insertion order. restore does not
		// depend on that order because it puts each pair back by key.
		serialization.storeInt(map.size());
		Set<String> keys = map.keySet();
		for (String key : keys) {
			String value = map.get(key);
			serialization.storeString(key);
			serialization.storeString(value);
		}

	}

	public boolean isEmpty() {
		return map.isEmpty();
	}
	
	/**
	 * Returns the map's live key view, so removing a key through it removes the entry here.
	 */
	public Set<String> keySet() {
		return map.keySet();
	}
	
	public String get(String key) {
		return map.get(key);
	}
	
	public void put(String key, String value) {
		map.put(key, value);
	}
	
	public Integer getInteger(String intParameterKey) {
		String value = get(intParameterKey);
		// A value that is not a decimal integer, such as "12a", makes Integer.valueOf throw
		// NumberFormatException instead of returning null.
		return value == null ? null : Integer.valueOf(value);
	}
	
	public Long getLong(String longParameterKey) {
		String value = get(longParameterKey);
		return value == null ? null : Long.valueOf(value);
	}
	
	public Float getFloat(String floatParameterKey) {
		String value = get(floatParameterKey);
		return value == null ? null : Float.valueOf(value);
	}

	public Boolean getBoolean(String booleanParameterKey) {
		String value = get(booleanParameterKey);
		return value == null ? null : Boolean.valueOf(value);
	}
	
	/**
	 * Reads the value as milliseconds since 1970, so "1000" gives a Date one second after the
	 * epoch. A non-numeric value is swallowed and yields null, the same as a missing key.
	 */
	public Date getDate(String dateParameterKey) {
		Date date = null;
		String value = get(dateParameterKey);
		if (value != null) {
			try {
				long l = Long.parseLong(value);
				date = new Date(l);
			} catch (NumberFormatException e1) {}
		}
		return date;
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return cloneMySerializableProperties();
	}
	
	public MySerializableProperties cloneMySerializableProperties() {
		return new MySerializableProperties(this);
	}
	
	@Override
	public String toString() {
		// Joins "(key,value)" groups with ", ", so entries a=1 and b=2 print as "(a,1), (b,2)" in
		// the map's iteration order.
		StringBuffer b = new StringBuffer();
		Set<String> keys = keySet();
		for (String key : keys) {
			if (b.length() > 0) {
				b.append(", ");
			}
			b.append("("+key+","+get(key)+")");
		}
		return b.toString();
	}

	@Override
	public int hashCode() {
		return map.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof MySerializableProperties) {
			return map.equals(((MySerializableProperties) obj).map);
		}
		// Any other object is compared directly against the inner map, so a plain Map with the
		// same entries counts as equal.
		return map.equals(obj);
	}
	
}
