/*
 * Keeps IDM_Object entries in a TreeMap keyed by string, so values(), firstKey and lastKey follow
 * the keys' natural string order.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_Object;
import com.sap.sdb.tools.databasemanagement.IDM_ObjectMap;

import java.util.Collection;
import java.util.TreeMap;

/**
 * Base of every object map: the objects sorted by their key.
 */
public class DM_ObjectMap extends DM_Object implements IDM_ObjectMap {

	private TreeMap<String, IDM_Object> map = new TreeMap<String, IDM_Object>();

	public IDM_Object getDMObject(String key) {
		return map.get(key);
	}

	public void putDMObject(IDM_Object dmObject) {
		// Stores under the object's own key; a later object with the same key replaces the earlier
		// one.
		putDMObject(dmObject.getKey(), dmObject);
	}

	public void putDMObject(String key, IDM_Object dmObject) {
		map.put(key, dmObject);
	}

	public boolean containsDMObject(IDM_Object dmObject) {
		// Scans every value and compares with equals, so the cost grows with the map's size.
		return map.containsValue(dmObject);
	}

	public Collection<IDM_Object> values() {
		// A live view: objects put or removed later show up in it.
		return map.values();
	}

	public int size() {
		return map.size();
	}

	public void clear() {
		map.clear();
	}

	public void remove(String key) {
		map.remove(key);
	}

	public String firstKey() {
		// Like lastKey, this throws NoSuchElementException when the map is empty.
		return map.firstKey();
	}

	public String lastKey() {
		return map.lastKey();
	}

	public boolean containsKey(String key) {
		return map.containsKey(key);
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}
}
