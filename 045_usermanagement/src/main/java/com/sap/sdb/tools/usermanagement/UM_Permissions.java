/*
 * Holds an ordered in-memory collection of permissions matching one filter. The storage fills it
 * through addToList and clearList, and refills it on refresh. Lookups by position, first, last or
 * name return null when nothing matches, and iteration runs through a UM_PermissionsIterator over
 * the same list.
 */
package com.sap.sdb.tools.usermanagement;

import com.sap.sdb.tools.core.logging.SdbLogger;

import java.util.LinkedList;

public class UM_Permissions
{
    private IUM_Storage		m_Storage;
    private UM_ValueFilter	m_Filter;
	private LinkedList		m_Objects;
	private SdbLogger m_Logger;

	public UM_Permissions(IUM_Storage storage, UM_ValueFilter filter) throws UM_Exception {
        m_Logger = storage.getLogger();
        m_Logger.trace();
		m_Storage = storage;
		m_Filter = filter;
		m_Objects = new LinkedList();
	}

   	protected final void addToList(UM_Permission permission) {
    	m_Logger.trace();
		m_Objects.add((Object)permission);
   	}

	void clearList() {
    	m_Logger.trace();
		m_Objects.clear();
	}

   	IUM_Storage getStorage() {
    	m_Logger.trace();
   		return(m_Storage);
   	}

  	UM_ValueFilter getFilter() {
    	m_Logger.trace();
  		return(m_Filter);
   	}

   	public UM_PermissionsIterator iterator() throws UM_Exception {
    	m_Logger.trace();
		if (m_Objects == null)
			return null;
        return new UM_PermissionsIterator(m_Logger, m_Objects);
   	}

	public UM_Permission getFirst() throws UM_Exception {
    	m_Logger.trace();
		if ((m_Objects == null) || (m_Objects.size() < 1))
			return(null);
		else
			return((UM_Permission)m_Objects.getFirst());
	}

	public UM_Permission getLast() throws UM_Exception {
    	m_Logger.trace();
		if ((m_Objects == null) || (m_Objects.size() < 1))
			return(null);
		else
			return((UM_Permission)m_Objects.getLast());
	}

	/**
	 * Returns null for an index at or past the size; a negative index reaches LinkedList.get and
	 * throws IndexOutOfBoundsException.
	 */
	public UM_Permission getPermission(int index) throws UM_Exception {
    	m_Logger.trace();
		if ((m_Objects == null) || (m_Objects.size() <= index))
			return(null);
		else
			return((UM_Permission)m_Objects.get(index));
	}

	/**
	 * Scans from the start, comparing each permission's name value with the string. Returns the
	 * first match, or null when nothing matches or the list is empty.
	 */
	public UM_Permission getPermission(String permissionName)  throws UM_Exception {
    	m_Logger.trace();
        if (m_Objects == null) {
			m_Logger.info("Object requested on empty list");
        	return null;
        } else {
 			for (int i = 0; i < getSize(); i++) {
				if(getPermission(i).m_Name.equals(permissionName) == true)
					return getPermission(i);
 			}
       		return null;
        }
    }

	public int getSize() throws UM_Exception {
    	m_Logger.trace();
		if (m_Objects == null)
			return(0);
		else
			return (m_Objects.size());
	}

	public void refresh() throws UM_Exception {
    	m_Logger.trace();
		m_Storage.refreshPermissions(this);
	}
}
