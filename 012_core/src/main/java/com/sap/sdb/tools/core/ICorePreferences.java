/*
 * A named set of preferences that keeps a default and a current value for each name. The typed
 * getters read current or default values, setDefault and setValue change them in memory, and
 * needsSaving tells whether there are unsaved changes. exists, load, save, clear and delete reach
 * the user management and can throw UM_Exception, so values set in memory last only once save has
 * run.
 */
package com.sap.sdb.tools.core;

import com.sap.sdb.tools.usermanagement.UM_Exception;

/**
 * Named set of preferences of the connected user, stored in the user management.
 */
public interface ICorePreferences {

	public String getID();

	public String[] propertyNames();

	public boolean contains(String name);

	public boolean isDefault(String name);

	public String getDefaultProperty(String name);

	public boolean getDefaultBoolean(String name);

	public double getDefaultDouble(String name);

	public float getDefaultFloat(String name);

	public long getDefaultLong(String name);

	public int getDefaultInt(String name);

	public String getDefaultString(String name);

	public String getProperty(String name);

	public boolean getBoolean(String name);

	public double getDouble(String name);

	public float getFloat(String name);

	public long getLong(String name);

	public int getInt(String name);

	public String getString(String name);

	/**
	 * getStrings and setValues deal with one name holding several values.
	 */
	public String[] getStrings(String name);

	public boolean exists() throws UM_Exception;

	public void load() throws UM_Exception;

	public void save() throws UM_Exception;

	public void clear() throws UM_Exception;

	public void delete() throws UM_Exception;

	public boolean needsSaving();

	/**
	 * setAllToDefault and setToDefault work on current values in memory; they reach the user
	 * management only through a later save.
	 */
	public void setAllToDefault();

	public void setDefault(String name, boolean value);

	public void setDefault(String name, double value);

	public void setDefault(String name, float value);

	public void setDefault(String name, int value);

	public void setDefault(String name, long value);

	public void setDefault(String name, String value);

	public void setToDefault(String name);

	public void setValue(String name, boolean value);

	public void setValue(String name, double value);

	public void setValue(String name, float value);

	public void setValue(String name, int value);

	public void setValue(String name, long value);

	public void setValue(String name, String value);

	public void setValues(String name, String[] values);

}
