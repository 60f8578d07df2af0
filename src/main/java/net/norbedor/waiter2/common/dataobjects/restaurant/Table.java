/*
 * Holds one restaurant table (id, name, room, x and y position, and a property bag) and writes it
 * to or reads it from a MySerializator in one fixed field order. Identity is the id alone: equals
 * and hashCode ignore every other field, so two Table objects with the same id but different names
 * compare equal.
 */
package net.norbedor.waiter2.common.dataobjects.restaurant;

import gr.cyralix.ktel.common.dataobjects.MySerializableProperties;

import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public class Table implements MySerializable
{

	/**
	 * Shared instance with id -1 and an empty room; passing null properties makes the constructor
	 * give it a fresh empty property set.
	 */
	public static final Table unknownTable = new Table(-1, "unknown table", "", 0, 0, null);

	private int id;
	private String name;
	private String room;
	private int x;
	private int y;
	private MySerializableProperties properties;

	/**
	 * Leaves every field unset; restore fills them all when the object is read from a
	 * serializator.
	 */
	public Table()
	{
	}

	public Table(int id, String name, String room, int x, int y, MySerializableProperties properties)
	{
		this.id = id;
		this.name = name;
		this.room = room;
		this.x = x;
		this.y = y;
		// A null property set is replaced by an empty one, so getProperties does not return null
		// for objects built here; restore still assigns whatever the serializator returns.
		if (properties == null)
		{
			this.properties = new MySerializableProperties();
		}
		else
		{
			this.properties = properties;
		}
	}

	@Override
	public void restore(MySerializator serializator) throws MySerializatorException
	{
		// Fields are read in exactly the order store writes them; changing one order without the
		// other shifts every later field onto the wrong value.
		id = serializator.restoreInt();
		name = serializator.restoreString();
		room = serializator.restoreString();
		x = serializator.restoreInt();
		y = serializator.restoreInt();
		properties = (MySerializableProperties) serializator.restoreMySerializable(MySerializableProperties.class);
	}

	@Override
	public void store(MySerializator serializator) throws MySerializatorException
	{
		serializator.storeInt(id);
		serializator.storeString(name);
		serializator.storeString(room);
		serializator.storeInt(x);
		serializator.storeInt(y);
		serializator.storeMySerializable(properties);
	}

	public String getRoomAndName()
	{
		// An empty room yields just the name; otherwise room and name are joined by a space, e.g.
		// room Terrace and name 4 give Terrace 4.
		return (room.length() == 0 ? name : (room + " " + name));
	}

	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getRoom()
	{
		return room;
	}

	public void setRoom(String room)
	{
		this.room = room;
	}

	public int getX()
	{
		return x;
	}

	public void setX(int x)
	{
		this.x = x;
	}

	public int getY()
	{
		return y;
	}

	public void setY(int y)
	{
		this.y = y;
	}

	public MySerializableProperties getProperties()
	{
		return properties;
	}

	@Override
	public String toString()
	{
		return "Table(" + id + ", " + name + ", " + room + ", " + x + ", " + y + ", {" + properties + "})";
	}

	@Override
	public int hashCode()
	{
		// Matches equals, which also compares only the id.
		return id;
	}

	@Override
	public boolean equals(Object obj)
	{
		return ((obj instanceof Table) && (id == ((Table) obj).id));
	}

}
