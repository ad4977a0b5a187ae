package com.sap.sdb.tools.util.jface;

/**
 * Interface to customizing application specific texts (e.g. messages,
 * titles), which are to be displayed in the UI. The strings are 
 * identified by an identifier.
 */
public interface IProperties
{
	/**
	 * Returns the string with the specified name.
	 * 
	 * @param key	The name of the string to be returned.
	 * @return	The string name with the specified name.
	 */
	String getString(String key);
}
