/*
 * Object that is itself a keyed collection of IDM_Object entries. It offers map-style lookup,
 * insertion with or without an explicit key, removal, and first and last key access.
 */
package com.sap.sdb.tools.databasemanagement;

import java.util.Collection;

public interface IDM_ObjectMap extends IDM_Object {
	
	public IDM_Object getDMObject(String key);
	
	public void putDMObject(IDM_Object dmObject);
	
	public void putDMObject(String key, IDM_Object dmObject);
	
	public boolean containsDMObject(IDM_Object dmObject);

	public Collection values();

	public int size();

	public void clear();

	public void remove(String key);

	public String firstKey();

	public String lastKey();

	public boolean containsKey(String key);

	public boolean isEmpty();

}
