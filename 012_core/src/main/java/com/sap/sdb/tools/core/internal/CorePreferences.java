/*
 * Keeps named preference values in memory in two tables, explicit values and defaults, and copies
 * the explicit values to and from a tree of user-management objects under one parent. Reads check
 * the explicit table first and fall back to the default, turning the stored string into the
 * requested type, or into 0, false or "" when nothing parses. The typed setters store a value only
 * when it differs from the default, and they set the dirty flag and raise a core event when the
 * effective value changes. load, save, clear and delete work on a preferences object under the
 * parent: one property object per name, with value objects beneath it.
 */
package com.sap.sdb.tools.core.internal;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICorePreferences;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_Object;
import com.sap.sdb.tools.usermanagement.UM_Objects;
import com.sap.sdb.tools.usermanagement.UM_Value;
import com.sap.sdb.tools.usermanagement.UM_ValueFilter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CorePreferences implements ICorePreferences {	
	/**
	 * Put before the name given to the constructor, so the stored object and the events carry the
	 * id PREFIX + name; for example, name "editor" gives "com.sap.sdb.tools.preferences.editor".
	 */
	private static final String PREFIX = "com.sap.sdb.tools.preferences.";
	private static final String TRUE   = "true";
	private static final String FALSE  = "false";
		
	private UM_Object         umParent;
	private String            id;
	/**
	 * Holds the first class recorded for each name by setType, which getType uses to turn stored
	 * strings back into typed event values.
	 */
	private Hashtable<Object, Class>  types = new Hashtable<Object, Class>();
	/**
	 * Each explicit value is a String, from the typed setters, or a String[], from setValues; a
	 * name that holds its default has no entry.
	 */
	private Hashtable<String, Object> properties;
	private Hashtable<String, Object> defaultProperties;
	/**
	 * Set when an explicit value is added, removed or changed; cleared by load, save, clear and
	 * delete.
	 */
	private boolean           dirty = false;
	
	
	public CorePreferences (UM_Object umParent, String name) {
		this.umParent = umParent;	
		this.id = PREFIX + name;
		properties = new Hashtable<String, Object> ();
		defaultProperties = new Hashtable<String, Object> ();	
	}

	public String getID () {
		return id;
	}	

	/**
	 * Lists only names with an explicit value, not names that exist only as defaults; the array is
	 * a snapshot, so setAllToDefault can remove entries while it walks it.
	 */
	public String[] propertyNames () {
		return properties.keySet().toArray(new String[properties.size()]);
	}

	public boolean contains (String name) {
		return properties.containsKey(name) || defaultProperties.containsKey(name);
	}

	public boolean isDefault (String name) {
		return !properties.containsKey(name);
	}

	public String getDefaultProperty (String name) {
		Object	o = defaultProperties.get(name);
		return o instanceof String ? (String) o : null;
	}
	
	public boolean getDefaultBoolean (String name) {
		String	value = getDefaultProperty(name);		
		if (value == null) {
			return false;
		}
		
		return value.equals(TRUE);
	}
	
	/**
	 * Each numeric default getter returns 0 when the default is missing or does not parse; for
	 * example, a default of "abc" read as an int gives 0.
	 */
	public double getDefaultDouble (String name) {
		return convertToDouble(getDefaultProperty(name), 0);
	}
	
	public float getDefaultFloat (String name) {
		return convertToFloat(getDefaultProperty(name), 0);
	}
	
	public long getDefaultLong (String name) {
		return convertToLong(getDefaultProperty(name), 0);
	}
	
	public int getDefaultInt (String name) {
		return convertToInt(getDefaultProperty(name), 0);
	}
	
	public String getDefaultString (String name) {
		String	value = getDefaultProperty(name);		
		return value != null ? value : "";
	}

	/**
	 * Falls back to the default both when the name is absent and when it holds a String[], so
	 * getString on a list-valued name returns its default or "".
	 */
	public String getProperty (String name) {
		Object	o = properties.get(name);
		if (!(o instanceof String)) {
			return getDefaultProperty(name);
		} else {
			return (String) o;
		}	
	}

	public boolean getBoolean (String name) {
		String	value = getProperty(name);		
		if (value == null) {
			return false;
		}
		
		return value.equals(TRUE);
	}
	
	public double getDouble (String name) {
		return convertToDouble(getProperty(name), 0);
	}
	
	public float getFloat (String name) {
		return convertToFloat(getProperty(name), 0);
	}
	
	public long getLong (String name) {
		return convertToLong(getProperty(name), 0);	
	}
	
	public int getInt (String name) {
		return convertToInt(getProperty(name), 0);
	}
	
	public String getString (String name) {
		String	value = getProperty(name);
		return value != null ? value : "";
	}
	
	/**
	 * Reads only explicit list values; defaults are never arrays, so this returns null for any
	 * name not set through setValues.
	 */
	public String[] getStrings (String name) {
		Object	o = properties.get(name);
		return o instanceof String[] ? (String[]) o : null;		
	}

	/**
	 * Asks the store, not memory: it returns false when there is no parent or when no preferences
	 * object with this id exists under it.
	 */
	public boolean exists () throws UM_Exception {
		return getUMPreferences(umParent, id, false) != null;	
	}
	
	public void load () throws UM_Exception {
		UM_Object	umPreferences = getUMPreferences(umParent, id, false);
		// Cleared before stored values are applied; a setValue call below may set it again when a
		// stored value differs from the current one.
		dirty = false;
		
		if (umPreferences != null) {
			UM_Objects 		umPropertys = umPreferences.getObjects(CorePlugin.getCoreUser().getUserManagement().getObjectTypeId("property"));
			UM_Iterator 	i = umPropertys.iterator();
			UM_Object 		umProperty;
			UM_Object		umValueList;
			String			name;
			String[]		values;
			
			while (i.hasNext()) {
				umProperty = i.next();
				umValueList = umProperty.getProperty("valuelist");
				name = umProperty.getValue().toString();
				// Null when the property has no value objects, so such properties are skipped,
				// including lists that were saved empty.
				values = getUMValues(umProperty);
				
				if (values != null) {					
					// A property without the valuelist marker is read only when it has exactly one
					// value object.
					if (umValueList == null) {
						if (values.length == 1) {
							// Goes through the String setter, so a stored value equal to the
							// default is not kept as explicit.
							setValue(name, values[0]);
						}
					} else {
						setValues(name, values);					
					}
				}
			}
		}
	}
	
	public void save () throws UM_Exception {
		UM_Object	umPreferences = getUMPreferences(umParent, id, true);
		
		if (umPreferences != null) {
			// Deletes all stored properties first, so names reset to default in memory vanish from
			// the store, and each getUMProperty below creates a fresh property object.
			umPreferences.deleteObjects();
						
			UM_Object	umProperty;
			String		name;
			String[]	values;
			String[]	names = propertyNames();
			
			for (int i=0; i<names.length; i++) {
				name = names[i];
				umProperty = getUMProperty(umPreferences, name, true);
	
				if (umProperty != null) {
					// List values get the valuelist marker through setUMValues, while single
					// values are written without it; load uses this marker to tell them apart.
					values = getStrings(name);
					
					if (values != null) {
						setUMValues(umProperty, values);				
					} else {
						setUMValue(umProperty, getString(name));
					}
				}
			}
		}
		
		dirty = false;
	}
	
	/**
	 * Keeps the preferences object itself, so exists() still returns true afterwards; memory is
	 * reset only when that object was found.
	 */
	public void clear () throws UM_Exception {
		UM_Object	umPreferences = getUMPreferences(umParent, id, false);
		
		if (umPreferences != null) {
			umPreferences.deleteObjects();
			setAllToDefault();
			dirty = false;
		}
	}
	
	/**
	 * Removes the preferences object from the parent, so exists() returns false afterwards.
	 */
	public void delete () throws UM_Exception {
		UM_Object	umPreferences = getUMPreferences(umParent, id, false);
		
		if (umPreferences != null) {
			umParent.deleteObjects(CorePlugin.getCoreUser().getUserManagement().getObjectTypeId("preferences"), new UM_ValueFilter(id));
			setAllToDefault();
			dirty = false;
		}
	}
	
	
	public boolean needsSaving () {
		return dirty;
	}
	
	public void setAllToDefault() {	
		String[]	names = propertyNames();	

		for (int i=0; i<names.length; i++) {
			setToDefault(names[i]);	
		}
	}

	/**
	 * Stored as "true" or "false", the strings getBoolean compares against. The setDefault
	 * overloads never raise events or set the dirty flag.
	 */
	public void setDefault (String name, boolean value) {
		defaultProperties.put(name, value ? TRUE : FALSE);
		setType(name, Boolean.class);
	}

	public void setDefault (String name, double value) {
		// A NaN compares unequal to everything, so it could never match the default or count as
		// unchanged.
		if (Double.isNaN(value)) {
			throw new IllegalArgumentException();
		}
		defaultProperties.put(name, Double.toString(value));
		setType(name, Double.class);
	}

	public void setDefault (String name, float value) {
		if (Float.isNaN(value)) {
			throw new IllegalArgumentException();
		}
		defaultProperties.put(name, Float.toString(value));
		setType(name, Float.class);
	}

	public void setDefault (String name, int value) {		
		defaultProperties.put(name, Integer.toString(value));
		setType(name, Integer.class);
	}

	public void setDefault (String name, long value) {
		defaultProperties.put(name, Long.toString(value));
		setType(name, Long.class);
	}

	public void setDefault (String name, String value) {
		if (value == null) {
			throw new IllegalArgumentException();
		}
		defaultProperties.put(name, value);
		setType(name, String.class);
	}

	/**
	 * An event fires only when an explicit String was removed and differs from the default, with
	 * both values converted by getType; the new value is null when there is no default.
	 */
	public void setToDefault (String name) {
		Object	removed = properties.remove(name);
		String	oldValue = removed instanceof String ? (String) removed : null;
		if (removed != null) {
			dirty = true;
		}
		
		String	newValue = getDefaultProperty(name);

		if (oldValue != null && !oldValue.equals(newValue)) {
			fireEvent(name, getType(name, oldValue), getType(name, newValue));
		}
	}	
	
	/**
	 * Works on effective values. For example, with default true and no explicit value,
	 * setValue(name, false) stores "false" and raises TRUE to FALSE; a later setValue(name, true)
	 * removes the entry and raises the reverse.
	 */
	public void setValue (String name, boolean value) {
		boolean			defaultValue = getDefaultBoolean(name);
		boolean			oldValue     = getBoolean(name);
		Object			removed;
		
		if (value == defaultValue) {
			removed = properties.remove(name);
			if (removed != null) {
				dirty = true;
			}
		} else {
			properties.put(name, value ? TRUE : FALSE);
			setType(name, Boolean.class);
		}
		
		if (oldValue != value) {
			dirty = true;
			fireEvent(name, (oldValue ? Boolean.TRUE : Boolean.FALSE), (value ? Boolean.TRUE : Boolean.FALSE));
		}
	}

	public void setValue (String name, double value) {
		if (Double.isNaN(value)) {
			throw new IllegalArgumentException();
		}
		
		double			defaultValue = getDefaultDouble(name);
		double			oldValue     = getDouble(name);
		Object			removed;
		
		// With no default, getDefaultDouble gives 0, so setting 0.0 stores nothing and still reads
		// back as 0.
		if (value == defaultValue) {
			removed = properties.remove(name);
			if (removed != null) {
				dirty = true;
			}
		} else {
			properties.put(name, Double.toString(value));
			setType(name, Double.class);
		}

		if (oldValue != value) {
			dirty = true;
			fireEvent(name, new Double(oldValue), new Double(value));
		}
	}

	public void setValue (String name, float value) {
		if (Float.isNaN(value)) {
			throw new IllegalArgumentException();
		}
		
		float			defaultValue = getDefaultFloat(name);
		float			oldValue     = getFloat(name);
		Object			removed;
		
		if (value == defaultValue) {
			removed = properties.remove(name);
			if (removed != null) {
				dirty = true;
			}
		} else {
			properties.put(name, Float.toString(value));
			setType(name, Float.class);
		}

		if (oldValue != value) {
			dirty = true;
			fireEvent(name, new Float(oldValue), new Float(value));
		}
	}	

	public void setValue (String name, int value) {
		int			defaultValue = getDefaultInt(name);
		int			oldValue     = getInt(name);
		Object		removed;
		
		if (value == defaultValue) {
			removed = properties.remove(name);
			if (removed != null) {
				dirty = true;
			}
		} else {
			properties.put(name, Integer.toString(value));
			setType(name, Integer.class);
		}
		
		if (oldValue != value) {
			dirty = true;
			fireEvent(name, new Integer(oldValue), new Integer(value));
		}
	}

	public void setValue (String name, long value) {
		long			defaultValue = getDefaultLong(name);
		long			oldValue     = getLong(name);
		Object			removed;
		
		if (value == defaultValue) {
			removed = properties.remove(name);
			if (removed != null) {
				dirty = true;
			}
		} else {
			properties.put(name, Long.toString(value));
			setType(name, Long.class);
		}
		
		if (oldValue != value) {
			dirty = true;
			fireEvent(name, new Long(oldValue), new Long(value));
		}
	}

	public void setValue (String name, String value) {
		if (value == null) {
			throw new IllegalArgumentException();
		}
		
		String			defaultValue = getDefaultString(name);
		String			oldValue     = getString(name);
		Object			removed;
		
		// With no default, the default is "", so setting "" removes any explicit value.
		if (value.equals(defaultValue)) {
			removed = properties.remove(name);
			if (removed != null) {
				dirty = true;
			}
		} else {
			properties.put(name, value);
			setType(name, String.class);
		}

		if (!oldValue.equals(value)) {
			dirty = true;	
			fireEvent(name, oldValue, value);
		}
	}	
	
	/**
	 * Stores the array as given, with no comparison to the default and no event, and always marks
	 * dirty.
	 */
	public void setValues (String name, String[] values) {
		if (values == null) {
			throw new IllegalArgumentException();
		}
		
		properties.put(name, values);
		dirty = true;
	}
	
	/**
	 * Returns the first preferences object whose value equals id, and creates one only when create
	 * is true; with a null parent it returns null before calling user management.
	 */
	private UM_Object getUMPreferences (UM_Object umParent, String id, boolean create) throws UM_Exception {
		if (umParent == null) {
			return null;
		}
		
		UM_Objects	umObjects = umParent.getObjects(CorePlugin.getCoreUser().getUserManagement().getObjectTypeId("preferences"), new UM_ValueFilter(id));

		if (umObjects.getSize() > 0) {
			return umObjects.getFirstObject();
		} else if (create) {
			return umParent.addObject(CorePlugin.getCoreUser().getUserManagement().getObjectTypeId("preferences"), new UM_Value(id));
		} else {
			return null;
		}	
	}
	
	private UM_Object getUMProperty (UM_Object umParent, String name, boolean create) throws UM_Exception {
		if (umParent == null) {
			return null;
		}
	
		UM_Objects	umObjects = umParent.getObjects(CorePlugin.getCoreUser().getUserManagement().getObjectTypeId("property"), new UM_ValueFilter(name));

		if (umObjects.getSize() > 0) {
			return umObjects.getFirstObject();
		} else if (create) {
			return umParent.addObject(CorePlugin.getCoreUser().getUserManagement().getObjectTypeId("property"), new UM_Value(name));
		} else {
			return null;
		}
	}
	
	/**
	 * Collects the string form of each value object in iteration order, and reports no values as
	 * null rather than an empty array.
	 */
	private String[] getUMValues (UM_Object umParent) throws UM_Exception {
		if (umParent == null) {
			return null;
		}
	
		List<String>	list = new ArrayList<String>();
		UM_Objects		umObjects = umParent.getObjects(CorePlugin.getCoreUser().getUserManagement().getObjectTypeId("value"));

		if (umObjects.getSize() > 0) {
			UM_Iterator	umIterator = umObjects.iterator();
			
			while (umIterator.hasNext()) {
				list.add(umIterator.next().getValue().toString());
			}

			return list.toArray(new String[list.size()]);
		} else {
			return null;
		}
	}	
	
	/**
	 * Overwrites the first value object in place, or adds one when there is none.
	 */
	private UM_Object setUMValue (UM_Object umParent, String value) throws UM_Exception {
		if (umParent == null) {
			return null;
		}
	
		UM_Objects	umObjects = umParent.getObjects(CorePlugin.getCoreUser().getUserManagement().getObjectTypeId("value"));
		UM_Object	umValue = null;
		
		if (umObjects.getSize() > 0) {
			umValue = umObjects.getFirstObject();
			umValue.getValue().setString(value);
		} else {
			umValue = umParent.addObject(CorePlugin.getCoreUser().getUserManagement().getObjectTypeId("value"), new UM_Value(value));
		}

		return umValue;
	}

	/**
	 * Marks the property as a list, then replaces all its value objects with one per element,
	 * added in array order.
	 */
	private UM_Object[] setUMValues (UM_Object umParent, String[] values) throws UM_Exception {
		if (umParent == null) {
			return null;
		}
	
		umParent.setProperty("valuelist", "true");		
		umParent.deleteObjects("value");
		
		List<UM_Object>	list = new ArrayList<UM_Object>();
		
		for (int i=0; i<values.length; i++) {
			list.add(umParent.addObject(CorePlugin.getCoreUser().getUserManagement().getObjectTypeId("value"), new UM_Value(values[i])));
		}

		
		return list.toArray(new UM_Object[list.size()]);
	}
	
	/**
	 * Keeps the first class seen; for example, setDefault(name, 5) records Integer, and a later
	 * setValue(name, "x") leaves it Integer.
	 */
	private void setType (String name, Class clazz) {
		Class	type = types.get(name);
		
		if (type == null) {
			types.put(name, clazz);
		}
	}
	
	/**
	 * Parses value with the recorded class; for an unknown name, a String type or a null value,
	 * the value comes back unchanged. new Boolean gives true for "true" in any letter case.
	 */
	private Object getType (String name, String value) {
		Class	type = types.get(name);

		if (type != null && value != null) {
			if (type.equals(Boolean.class)) {	
				return new Boolean(value);
			} else if (type.equals(Double.class)) {
				return new Double(value);
			} else if (type.equals(Float.class)) {
				return new Float(value);
			} else if (type.equals(Integer.class)) {
				return new Integer(value);
			} else if (type.equals(Long.class)) {
				return new Long(value);
			} else {
				return value;
			}
		} else {
			return value;
		}
	}	
	
	private void fireEvent (String name, Object oldValue, Object newValue) {
		CorePlugin.getDefault().getCoreEventManager().raiseEvent(this, id, name, oldValue, newValue);
	}
	
	/**
	 * A null or unparsable string yields defaultValue, which callers pass as 0; for example, "1.5"
	 * gives 1.5 and "x" gives 0.0.
	 */
	private double convertToDouble (String value, double defaultValue) {
		double	result = defaultValue;
		
		if (value != null) {
			try {
				result = Double.parseDouble(value);
			} catch (NumberFormatException e) {}
		}
		
		return result;
	}
	
	private float convertToFloat (String value, float defaultValue) {
		float	result = defaultValue;
		
		if (value != null) {
			try {
				result = Float.parseFloat(value);
			} catch (NumberFormatException e) {}
		}

		return result;
	}
	
	private int convertToInt (String value, int defaultValue) {
		int	result = defaultValue;
		
		if (value != null) {
			try {
				result = Integer.parseInt(value);
			} catch (NumberFormatException e) {}
		}

		return result;
	}
	
	private long convertToLong (String value, long defaultValue) {
		long	result = defaultValue;
		
		if (value != null) {
			try {
				result = Long.parseLong(value);
			} catch (NumberFormatException e) {}
		}
		
		return result;
	}
}
