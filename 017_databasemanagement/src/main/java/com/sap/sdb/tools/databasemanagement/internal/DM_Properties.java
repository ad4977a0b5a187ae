/*
 * Holds tool settings keyed by the names of the DM_PROPERTY constants. Each constant's default is
 * stored first, then entries from dm.properties override or add to them, and the resulting table
 * is logged. The static helpers read through the instance held by the DM_DatabaseManagement
 * singleton.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_Properties;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public class DM_Properties implements IDM_Properties {

	private static final String PROPERTIES_FILE = "dm.properties";

	private Properties properties;
	
	public DM_Properties() {
		initialize();
	}
	
	public static String getValueS(DM_PROPERTY property) {
		return DM_DatabaseManagement.getInstance().getProperties().getValue(property);
	}

	public static boolean isValueS(DM_PROPERTY property) {
		return DM_DatabaseManagement.getInstance().getProperties().isValue(property);
	}

	public String getValue(DM_PROPERTY property) {
		return properties.getProperty(property.name());
	}

	/**
	 * The value must be non-null, because isTrue dereferences it.
	 */
	public boolean isValue(DM_PROPERTY property) {
		return isTrue(properties.getProperty(property.name()));
	}

	private void initialize() {
		properties = new Properties();
		for (int i = 0; i < DM_PROPERTY.values().length; i++) {
			// Each default must be non-null, because Properties, as a Hashtable, rejects null
			// values.
			properties.put(DM_PROPERTY.values()[i].name(), DM_PROPERTY.values()[i].getDefault());
		}
		// Read errors are ignored. load fills a separate table first, so a failure leaves only the
		// defaults in place.
		try {
			// A relative name, resolved against the process working directory; when the file is
			// absent, only the defaults apply.
			File fileProperties = new File(PROPERTIES_FILE);
            if (fileProperties.exists()) {
            	Properties propertiesFromFile = new Properties();
                try (FileInputStream input = new FileInputStream(fileProperties)) {
                    propertiesFromFile.load(input);
                }
                // Keys that match no constant are copied and logged too, but the getters, which
                // take a DM_PROPERTY, never return them.
                Enumeration e = propertiesFromFile.keys();
                while(e.hasMoreElements()) {
                   String key = (String)e.nextElement();
                   properties.put(key, propertiesFromFile.getProperty(key));
                 }
            }
		} catch (FileNotFoundException ex) {
		} catch (IOException ex) {
		}
		// Logs every effective entry, defaults included, after the file overrides.
		Enumeration e = properties.keys();
		while(e.hasMoreElements()) {
           String key = (String)e.nextElement();
           DM_Logging.logProperty(key, properties.getProperty(key));
         }
		
	}
	
	/**
	 * The comparison ignores case: "yes" and "True" give true, while "0", "no" or "on" give false.
	 */
	private static boolean isTrue(String value) {
		if (value.equalsIgnoreCase("1")) { //$NON-NLS-1$
			return true;
		} else if (value.equalsIgnoreCase("YES")) { //$NON-NLS-1$
			return true;
		} else if (value.equalsIgnoreCase("TRUE")) { //$NON-NLS-1$
			return true;
		} else {
			return false;
		}
	}
	
}
