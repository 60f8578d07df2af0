/*
 * Holds a waiter account: id, display and login names, the password only as digested bytes, a
 * default room, and a property bag that carries the permission flags and discount limit as string
 * values. Passwords enter either already converted or as plain text passed through
 * Restaurant.plainToEncryptedPassword, and are checked with MyDigest against the stored bytes.
 * store and restore write and read the fields in one matching order, with the properties
 * travelling as a nested serializable. Equality and hashing use the id only.
 */
package net.norbedor.waiter2.common.dataobjects.restaurant;

import gr.cyralix.ktel.common.dataobjects.MySerializableProperties;

import net.norbedor.crypt.digest.MyDigest;
import net.norbedor.myserialization.base.MySerializable;
import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.base.MySerializatorException;

public class Waiter implements MySerializable
{

	/**
	 * Shared instance with id -1, an empty password byte array, and both report and statistics
	 * flags set true.
	 */
	public static final Waiter unknownWaiter = new Waiter(-1, "unknown waiter", "0000", new byte[0], "", true, true);

	private int id;
	private String name;
	private String loginName;
	private byte[] encryptedPassword;
	private String defaultRoom;
	private MySerializableProperties properties;

	/**
	 * Leaves fields unset for restore to fill.
	 */
	public Waiter()
	{
	}

	/**
	 * properties must exist before the two setters run, because each setter writes into it;
	 * calling them earlier would throw a NullPointerException.
	 */
	public Waiter(int id, String name, String loginName, byte[] encryptedPassword, String defaultRoom, boolean allowedToViewReports, boolean allowedToViewStatistics)
	{
		this.id = id;
		this.name = name;
		this.loginName = loginName;
		this.encryptedPassword = encryptedPassword;
		this.defaultRoom = defaultRoom;
		this.properties = new MySerializableProperties();
		setAllowedToViewReports(allowedToViewReports);
		setAllowedToViewStatistics(allowedToViewStatistics);
	}

	/**
	 * Converts the plain password first and then delegates, so the field receives the converted
	 * bytes, not the plain text.
	 */
	public Waiter(int id, String name, String loginName, String plainPassword, String defaultRoom, boolean allowedToViewReports, boolean allowedToViewStatistics)
	{
		this(id, name, loginName, Restaurant.plainToEncryptedPassword(plainPassword), defaultRoom, allowedToViewReports, allowedToViewStatistics);
	}


	/**
	 * Turns the candidate into bytes with MyDigest.passwordStringToStrongByteArray and lets
	 * MyDigest.verifyDigestedPassword compare them with the stored digest.
	 */
	public boolean verifyPassword(String password)
	{
		byte[] strongPassword = MyDigest.passwordStringToStrongByteArray(password);
		return MyDigest.verifyDigestedPassword(strongPassword, encryptedPassword);
	}

	public void setPassword(String plainPassword)
	{
		encryptedPassword = Restaurant.plainToEncryptedPassword(plainPassword);
	}

	@Override
	public void restore(MySerializator serializator) throws MySerializatorException
	{
		// Same order as store; the password travels as a raw byte array.
		id = serializator.restoreInt();
		name = serializator.restoreString();
		loginName = serializator.restoreString();
		encryptedPassword = serializator.restoreByteArray();
		defaultRoom = serializator.restoreString();
		properties = (MySerializableProperties) serializator.restoreMySerializable(MySerializableProperties.class);
	}

	@Override
	public void store(MySerializator serializator) throws MySerializatorException
	{
		serializator.storeInt(id);
		serializator.storeString(name);
		serializator.storeString(loginName);
		serializator.storeByteArray(encryptedPassword);
		serializator.storeString(defaultRoom);
		serializator.storeMySerializable(properties);
	}

	/**
	 * Joins login name and name with a dot, e.g. login w7 and name Bar give w7.Bar.
	 */
	public String getLoginNameAndName()
	{
		return getLoginName() + "." + getName();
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

	public String getLoginName()
	{
		return loginName;
	}

	public void setLoginName(String loginName)
	{
		this.loginName = loginName;
	}

	public String getDefaultRoom()
	{
		return defaultRoom;
	}

	public void setDefaultRoom(String defaultRoom)
	{
		this.defaultRoom = defaultRoom;
	}

	public MySerializableProperties getProperties()
	{
		return properties;
	}

	public boolean getAllowedToViewReports()
	{
		// An absent key counts as permitted: each boolean permission getter here returns true when
		// its property is missing, so data restored without these keys grants every right.
		Boolean b = properties.getBoolean("allowedToViewReports");
		return (b == null ? true : b.booleanValue());
	}

	public void setAllowedToViewReports(boolean b)
	{
		// Stored as the text true or false via String.valueOf and read back through getBoolean
		// under the same key.
		properties.put("allowedToViewReports", String.valueOf(b));
	}

	public boolean getAllowedToViewStatistics()
	{
		Boolean b = properties.getBoolean("allowedToViewStatistics");
		return (b == null ? true : b.booleanValue());
	}

	public void setAllowedToViewStatistics(boolean b)
	{
		properties.put("allowedToViewStatistics", String.valueOf(b));
	}

	public boolean getAllowedToViewOtherWaiterOrders()
	{
		Boolean b = properties.getBoolean("allowedToViewOtherWaiterOrders");
		return (b == null ? true : b.booleanValue());
	}

	public void setAllowedToViewOtherWaiterOrders(boolean b)
	{
		properties.put("allowedToViewOtherWaiterOrders", String.valueOf(b));
	}

	public boolean getAllowedToViewClosedOrders()
	{
		Boolean b = properties.getBoolean("allowedToViewClosedOrders");
		return (b == null ? true : b.booleanValue());
	}

	public void setAllowedToViewClosedOrders(boolean b)
	{
		properties.put("allowedToViewClosedOrders", String.valueOf(b));
	}

	public boolean getAllowedToViewOpenOrders()
	{
		Boolean b = properties.getBoolean("allowedToViewOpenOrders");
		return (b == null ? true : b.booleanValue());
	}

	public void setAllowedToViewOpenOrders(boolean b)
	{
		properties.put("allowedToViewOpenOrders", String.valueOf(b));
	}

	public int getMaxDiscountPercentage()
	{
		// A missing key yields 100.
		Integer i = properties.getInteger("maxDiscountPercentage");
		return (i == null ? 100 : i.intValue());
	}

	public void setMaxDiscountPercentage(int maxDiscountPercentage)
	{
		// Stored as decimal text and read back through getInteger.
		properties.put("maxDiscountPercentage", String.valueOf(maxDiscountPercentage));
	}

	public boolean getAllowedToSetOrderProductFree()
	{
		Boolean b = properties.getBoolean("allowedToSetOrderProductFree");
		return (b == null ? true : b.booleanValue());
	}

	public void setAllowedToSetOrderProductFree(boolean b)
	{
		properties.put("allowedToSetOrderProductFree", String.valueOf(b));
	}

	@Override
	public String toString()
	{
		return id + "." + name + " (" + loginName + "), {" + properties + "}";
	}

	@Override
	public int hashCode()
	{
		// Matches equals, which compares only the id.
		return id;
	}

	@Override
	public boolean equals(Object obj)
	{
		return ((obj instanceof Waiter) && (id == ((Waiter) obj).id));
	}

}
