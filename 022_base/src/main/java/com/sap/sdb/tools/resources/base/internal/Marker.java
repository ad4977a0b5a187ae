/*
 * Holds a marker's resource, type and a table of named attributes. Setters store values in the
 * table, boxing int and boolean, and the typed getters cast the stored entry back, using the
 * caller's default only when the name has no entry. getAttributes returns the live table, so
 * changes made through it are seen by the getters. delete has an empty body and leaves the marker
 * and its attributes in place.
 */
package com.sap.sdb.tools.resources.base.internal;

import com.sap.sdb.tools.resources.base.IMarker;
import com.sap.sdb.tools.resources.base.IResource;

import java.util.Hashtable;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.PlatformObject;

public class Marker
    extends PlatformObject
    implements IMarker {
	
	private IResource resource;

	private String type;
	
	/**
	 * Keyed by attribute name; as a Hashtable it throws NullPointerException for a null name, or
	 * for a null value passed to any setter.
	 */
	@SuppressWarnings("unchecked")
	private Hashtable attributes;
	
	/**
	 * @param resource
	 * @param type
	 */
	@SuppressWarnings("unchecked")
    public Marker(IResource resource, String type) {
		// Resource and type are kept as given and never change; attributes start empty.
		this.resource = resource;
		this.type = type;
		this.attributes = new Hashtable();
	}
	
	/* (non-Javadoc)
     * @see com.sap.sdb.tools.resources.base.IMarker#getResource()
     */
    public IResource getResource() {
        return resource;
    }

	/* (non-Javadoc)
     * @see com.sap.sdb.tools.resources.base.IMarker#getType()
     */
    public String getType() {
        return type;
    }

	/* (non-Javadoc)
     * @see com.sap.sdb.tools.resources.base.IMarker#getAttribute(java.lang.String)
     */
    @SuppressWarnings("unchecked")
	public Object getAttribute(String attributeName) {
        return attributes.get(attributeName);
    }

	/* (non-Javadoc)
     * @see com.sap.sdb.tools.resources.base.IMarker#getAttribute(java.lang.String, int)
     */
    public int getAttribute(String attributeName, int i) {
        Object result = attributes.get(attributeName);
        
        // The default applies only to a missing entry; an entry of another type makes the cast
        // throw, e.g. after setAttribute("n", true), getAttribute("n", 0) throws
        // ClassCastException.
        if (result != null) {
            return ((Integer) result).intValue();
        } else {
            return i;
        }
    }

	/* (non-Javadoc)
     * @see com.sap.sdb.tools.resources.base.IMarker#getAttribute(java.lang.String, java.lang.String)
     */
    public String getAttribute(String attributeName, String s) {
        Object result = attributes.get(attributeName);
        
        // Same rule as the int getter: a non-String entry throws instead of returning s.
        if (result != null) {
            return (String) result;
        } else {
            return s;
        }
    }

	/* (non-Javadoc)
     * @see com.sap.sdb.tools.resources.base.IMarker#getAttribute(java.lang.String, boolean)
     */
    public boolean getAttribute(String attributeName, boolean b) {
        Object result = attributes.get(attributeName);
        
        // A non-Boolean entry throws ClassCastException rather than returning b.
        if (result != null) {
            return ((Boolean) result).booleanValue();
        } else {
            return b;
        }
    }

	/* (non-Javadoc)
     * @see com.sap.sdb.tools.resources.base.IMarker#getAttribute(java.lang.String, org.eclipse.core.runtime.IStatus)
     */
    public IStatus getAttribute(String attributeName, IStatus s) {
        Object result = attributes.get(attributeName);
        
        // A stored value that is not an IStatus throws rather than returning s.
        if (result != null) {
            return (IStatus) result;
        } else {
            return s;
        }
    }

	/* (non-Javadoc)
     * @see com.sap.sdb.tools.resources.base.IMarker#getAttributes()
     */
    @SuppressWarnings("unchecked")
	public Map getAttributes() {
        // The table itself, not a copy, is returned.
        return attributes;
    }

	/* (non-Javadoc)
     * @see com.sap.sdb.tools.resources.base.IMarker#setAttribute(java.lang.String, int)
     */
    @SuppressWarnings("unchecked")
	public void setAttribute(String attributeName, int i) {
        // Stored as Integer so the int getter can unbox it; any earlier value under this name, of
        // whatever type, is replaced.
        attributes.put(attributeName, new Integer(i));
    }

	/* (non-Javadoc)
     * @see com.sap.sdb.tools.resources.base.IMarker#setAttribute(java.lang.String, java.lang.Object)
     */
    @SuppressWarnings("unchecked")
	public void setAttribute(String attributeName, Object o) {
        attributes.put(attributeName, o);
    }

	/* (non-Javadoc)
     * @see com.sap.sdb.tools.resources.base.IMarker#setAttribute(java.lang.String, boolean)
     */
    @SuppressWarnings("unchecked")
	public void setAttribute(String attributeName, boolean b) {
        attributes.put(attributeName, new Boolean(b));
    }

	/* (non-Javadoc)
     * @see com.sap.sdb.tools.resources.base.IMarker#setAttribute(java.lang.String, org.eclipse.core.runtime.IStatus)
     */
    @SuppressWarnings("unchecked")
	public void setAttribute(String attributeName, IStatus status) {
        attributes.put(attributeName, status);
    }

	/* (non-Javadoc)
     * @see com.sap.sdb.tools.resources.base.IMarker#setAttributes(java.util.Map)
     */
    @SuppressWarnings("unchecked")
	public void setAttributes(Map<String, Object> map) {
        // Adds every entry of the map, overwriting names already present and keeping the rest.
        attributes.putAll(map);
    }

	/* (non-Javadoc)
     * @see com.sap.sdb.tools.resources.base.IMarker#delete()
     */
    public void delete() {
	}

}
