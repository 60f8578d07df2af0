/*
 * Reads configuration values from the property table through the shared communicator fetched at
 * construction. The string lookup trims the value and returns null for a missing key. The
 * overloads with a default build on it, and the typed ones pass the default as a string and then
 * parse the result.
 */
package gr.cyralix.ktel.common.util;

import java.sql.SQLException;
import java.util.List;

import net.norbedor.mydbtools.communicator.MyDataSourceCommunicator;
import net.norbedor.mydbtools.communicator.MyDataSourceCommunicatorSingleton;
import net.norbedor.mydbtools.communicator.MyResultSetRowMap;

public class MyDbProperties {

	private MyDataSourceCommunicator communicator;

	public MyDbProperties() throws SQLException {
		this.communicator = MyDataSourceCommunicatorSingleton.getCommunicator();
	}

	public String getProperty(String key) throws SQLException {
		// Because of LIMIT 1, duplicate keys resolve to whichever row the database returns first.
		List<MyResultSetRowMap> result = communicator.select("SELECT `value` FROM `property` WHERE `key`=? LIMIT 1", key); //$NON-NLS-1$
		String value;
		if (result.isEmpty()) {
			value = null;
		} else {
			MyResultSetRowMap row = result.get(0);
			value = row.getString("value"); //$NON-NLS-1$
		}
		// A row whose value is NULL is treated the same as a missing key.
		if (value == null) {
			MyLogger.getDefaultLogger().warning("No property found for key: [" + key + "]. Returning null.", null, false);
		} else {
			value = value.trim();
		}
		return value;
	}

	public String getProperty(String key, String defaultValue) throws SQLException {
		String value = getProperty(key);
		if (value == null) {
			// A missing key logs twice: once here and once in getProperty(String).
			MyLogger.getDefaultLogger().warning("No property found for key: [" + key + "]. Returning default value: [" + defaultValue + "]", null, false);
		} else {
			defaultValue = value.trim();
		}
		return defaultValue;
	}

	public int getProperty(String key, int defaultValue) throws NumberFormatException, SQLException {
		// A stored value such as "abc" or "1.5" throws NumberFormatException rather than falling
		// back to the default.
		return Integer.parseInt(getProperty(key, String.valueOf(defaultValue)));
	}

	public double getProperty(String key, double defaultValue) throws NumberFormatException, SQLException {
		return Double.parseDouble(getProperty(key, String.valueOf(defaultValue)));
	}

	public boolean getProperty(String key, boolean defaultValue) throws SQLException {
		// Any stored text other than "true", in any case, yields false.
		return Boolean.parseBoolean(getProperty(key, String.valueOf(defaultValue)));
	}
}
