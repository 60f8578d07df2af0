/*
 * Loads settings from a UTF-8 properties file and reads them back trimmed, logging a warning each
 * time a key is missing. The typed getters go through the string-with-default lookup and parse its
 * result, so every value type shares the same fallback and logging path.
 */
package gr.cyralix.ktel.common.util;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class MyProperties extends Properties {

	private static final long serialVersionUID = 683938906638726531L;
	private MyLogger logger;
	
	public MyProperties(MyLogger logger) {
		this.logger = logger;
	}
	
	/**
	 * A missing or unreadable file is not fatal: the failure is logged and the constructor
	 * returns, leaving the map empty or holding whatever load read before it failed.
	 */
	public MyProperties(MyLogger logger, String filename) {
		this.logger = logger;

		Reader fileReader = null;
		try {
			fileReader = new InputStreamReader(new FileInputStream(filename),
					"UTF-8");
			load(fileReader);
		} catch (Exception e) {
			logger
					.warning("Can not load properties file:'" + filename
							+ "'. Default properties will be used.", e, false);
			return;
		} finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (Exception e) {
					// DO NOTHING
				}
			}
		}
	}

	@Override
	public String getProperty(String key) {
		String retVal = super.getProperty(key);
		
		if (retVal == null) {
			if (logger != null) {
				logger.warning("No property found for key: [" + key
						+ "]. Returning null.", null, false);
			}
		} else {
			// Trimming matters for the typed getters: a stored value of "8080 " would otherwise
			// fail Integer.parseInt.
			retVal = retVal.trim();
		}

		return retVal;
	}
	@Override
	public String getProperty(String key, String defaultVal) {
		String retVal = super.getProperty(key);
		if (retVal == null) {
			if (logger != null) {
				logger.warning("No property found for key: [" + key
						+ "]. Returning default value: [" + defaultVal + "]",
						null, false);
			}
			// The default is returned as given, untrimmed.
			retVal = defaultVal;
		} else {
			retVal = retVal.trim();
		}

		return retVal;
	}

	/**
	 * Only a missing key falls back to the default; a present but non-numeric value such as "abc"
	 * throws NumberFormatException.
	 */
	public int getProperty(String key, int defaultVal) {
		return Integer.parseInt(this.getProperty(key, String
				.valueOf(defaultVal)));
	}

	public List<Integer> getProperty(String key, List<Integer> defaultVal)
			throws NumberFormatException {
		List<Integer> retVal = defaultVal;

		String list = this.getProperty(key);
		// A value of "1, ,3" gives [1, 3] because blank pieces are skipped, and an empty value
		// gives an empty list rather than the default. A missing key returns the passed default
		// list itself.
		if (list != null) {
			String[] splitList = list.split(",");
			List<Integer> newRetVal = new Vector<Integer>(splitList.length);
			for (String nextString : splitList) {
				nextString = nextString.trim();
				if (nextString.length() > 0) {
					newRetVal.add(Integer.parseInt(nextString));
				}
			}
			retVal = newRetVal;
		}
		return retVal;
	}


	public double getProperty(String key, double doubleVal) {
		return Double.parseDouble(this.getProperty(key, String
				.valueOf(doubleVal)));
	}

	/**
	 * Boolean.parseBoolean accepts only "true", ignoring case, so a value such as "yes" yields
	 * false.
	 */
	public boolean getProperty(String key, boolean defaultVal) {
		return Boolean.parseBoolean(this.getProperty(key, String
				.valueOf(defaultVal)));
	}

}
