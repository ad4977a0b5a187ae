package com.sap.sdb.tools.usermanagement;

import java.util.LinkedList;

/**
* Class <CODE>UM_Permissions</CODE> provides a list of user permissions.
*/
public class UM_Permissions {

	private UM_Storage      m_Storage = null;
	private UM_ValueFilter  m_Filter = null;
	/**
	 * Holds UM_Permission entries in insertion order, filled by addToList.
	 */
	private LinkedList      m_Objects = null;

	
	/**
	* Constructor
	*/
	public UM_Permissions(UM_Storage storage, 
						   UM_ValueFilter filter) 
					throws UM_Exception {
		UM_Log.getLogger().trace();

		m_Storage           = storage;
		m_Filter            = filter;
		m_Objects           = new LinkedList();
	}

	/**
	* Adds a permission to the permissions list
	*/
	protected final void addToList(UM_Permission object) {
		UM_Log.getLogger().trace();

		m_Objects.add(object);
	}

	/**
	* Clears the list
	*/
	void clearList() {
		UM_Log.getLogger().trace();

		m_Objects.clear();
	}
	
	/**
	* Returns the storage
	*/
	UM_Storage getStorage() {
		UM_Log.getLogger().trace();

		return m_Storage;
	}

	/**
	* Returns objects filter
	*/
	UM_ValueFilter getFilter() {
		UM_Log.getLogger().trace();

		return m_Filter;
	}
	
	/**
	* Creates an UM_PermissionsIterator to the permissions list and returns it.
	*/
	public UM_PermissionsIterator iterator() throws UM_Exception {
		UM_Log.getLogger().trace();

		if (m_Objects == null){
			return null;
		}
		
		return new UM_PermissionsIterator(m_Objects);
	}

	
	/**
	* Returns the first permission of the permissions list
	*/
	public UM_Permission getFirst() throws UM_Exception {
		UM_Log.getLogger().trace();

		// An empty list yields null instead of the NoSuchElementException from LinkedList.
		if (m_Objects == null || m_Objects.size() < 1) {
			return null;
		}

		return (UM_Permission) m_Objects.getFirst();
	}

	/**
	* Returns the last permission of the permissions list
	*/
	public UM_Permission getLast() throws UM_Exception {
		UM_Log.getLogger().trace();

		if (m_Objects == null || m_Objects.size() < 1) {
			return null;
		}

		return (UM_Permission) m_Objects.getLast();
	}

	/**
	* Returns a permission of the list, specified by its index number
	*/
	public UM_Permission getPermission(int index) throws UM_Exception {
		UM_Log.getLogger().trace();

		// An index at or beyond the size returns null. For example, with 2 permissions, index 2
		// returns null.
		if (m_Objects == null || m_Objects.size() <= index) {
			return null;
		}

		return (UM_Permission) m_Objects.get(index);
	}

	/**
	* Returns a permission of the list, specified by its name
	*/
	public UM_Permission getPermission(String permissionName) throws UM_Exception {
		UM_Log.getLogger().trace();
		
		if (m_Objects == null) {
			UM_Log.getLogger().info("Object requested on empty list");
			return null;
		}
		
		// This is a linear scan by name. The first match wins, so with duplicate names the lowest
		// index is returned. No match gives null.
		for(int i = 0; i < getSize(); i++){
			if (getPermission(i).m_Name.equals(permissionName))
				return getPermission(i);
		}

		return null;
	}

	/**
	* Returns the size of the object list
	*/
	public int getSize() throws UM_Exception {
		UM_Log.getLogger().trace();

		if (m_Objects == null)
			return 0;

		return m_Objects.size();
	}

	/**
	* Refreshes the permission list
	*/
	public void refresh() throws UM_Exception {
		UM_Log.getLogger().trace();

		// This passes the list itself to the storage for reloading.
		m_Storage.refreshPermissions (this);
	}
}
