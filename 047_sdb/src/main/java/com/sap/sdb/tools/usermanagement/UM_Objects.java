package com.sap.sdb.tools.usermanagement;

import java.util.LinkedList;

/**
* Class <CODE>UM_Objects</CODE> provides a list of user management objects.
*/
public class UM_Objects{

	private UM_Storage      m_Storage = null;
	private UM_Object       m_Parent = null;
	private UM_ValueFilter  m_Filter = null;
	/**
	 * Holds UM_Object entries in insertion order. addToList appends to it and clearList empties
	 * it; no method here replaces it.
	 */
	private LinkedList      m_Objects = null;

	
	/**
	* Constructor
	*/
	public UM_Objects(UM_Storage storage, 
							   UM_Object parent, 
							   UM_ValueFilter filter) 
					throws UM_Exception {
		UM_Log.getLogger().trace();

		m_Storage           = storage;
		m_Parent            = parent;
		m_Filter            = filter;
		m_Objects           = new LinkedList();
	}

	/**
	* Adds an object to the object list
	*/
	protected final void addToList(UM_Object object) {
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
	* Refills the list with the objects of another list
	*/
	void refillList(UM_Objects objects) {
		UM_Log.getLogger().trace();

		m_Objects.clear();
		m_Objects.addAll(objects.m_Objects);
	}
	
	/**
	* Returns the storage
	*/
	UM_Storage getStorage() {
		UM_Log.getLogger().trace();

		return m_Storage;
	}

	/**
	* Get the parent object
	*/
	UM_Object getParent() {
		UM_Log.getLogger().trace();

		return m_Parent;
	}

	/**
	* Returns objects filter
	*/
	UM_ValueFilter getFilter() {
		UM_Log.getLogger().trace();

		return m_Filter;
	}
	
	/**
	* Creates an UM_Iterator to the object list and returns it.
	*/
	public UM_Iterator iterator() throws UM_Exception {
		UM_Log.getLogger().trace();

		// With no list, this returns null rather than an iterator, so callers must check the
		// result.
		if (m_Objects == null){
			UM_Log.getLogger().info("Iterator requested on null object");
			return null;
		}
		
		return new UM_Iterator(m_Objects);
	}

	
	/**
	* Returns the first object of the object list
	*/
	public UM_Object getFirstObject() throws UM_Exception {
		UM_Log.getLogger().trace();

		// An empty list yields null here instead of the NoSuchElementException that
		// LinkedList.getFirst would throw.
		if (m_Objects == null || m_Objects.size() < 1) {
			UM_Log.getLogger().info("First object requested on null object");
			return null;
		}

		return (UM_Object) m_Objects.getFirst();
	}

	/**
	* Returns the last object of the object list
	*/
	public UM_Object getLastObject() throws UM_Exception {
		UM_Log.getLogger().trace();

		if (m_Objects == null || m_Objects.size() < 1) {
			UM_Log.getLogger().info("Last object requested on null object");
			return null;
		}

		return (UM_Object) m_Objects.getLast();
	}

	/**
	* Returns an object of the list, specified by its index number
	*/
	public UM_Object getObject(int index) throws UM_Exception {
		UM_Log.getLogger().trace();

		// An index at or past the end yields null. For example, with 3 objects, index 3 returns
		// null.
		if (m_Objects == null || m_Objects.size() <= index) {
			UM_Log.getLogger().info("Indexed object requested on null object");
			return null;
		}

		return (UM_Object) m_Objects.get(index);
	}

	/**
	* Returns an object of the list, specified by its name
	*/
	public UM_Object getObject(String value) throws UM_Exception {
		UM_Log.getLogger().trace();

		if (m_Objects == null) {
			UM_Log.getLogger().info("Object requested on empty list");
			return null;
		}
		
		// This is a linear scan on each object's m_Value. The first match wins, so with duplicate
		// values the lowest index is returned. No match gives null.
		for(int i = 0; i < getSize(); i++){
			if(getObject(i).m_Value.equals(value))
				return getObject(i);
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
	* Refreshes the object list
	*/
	public void refresh() throws UM_Exception {
		UM_Log.getLogger().trace();

		// This passes the list itself to the storage, which decides how it is reloaded.
		m_Storage.refreshObjects(this);
	}

}
