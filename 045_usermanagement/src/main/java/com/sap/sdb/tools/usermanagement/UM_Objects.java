/*
 * Holds an ordered in-memory list of objects for one parent and filter, which the storage fills
 * through the package-private list methods. Readers get elements by position, by value, first or
 * last, or through a UM_Iterator. Lookups that miss return null instead of throwing, and refresh
 * asks storage to refill this same instance.
 */
package com.sap.sdb.tools.usermanagement;

import com.sap.sdb.tools.core.logging.SdbLogger;

import java.util.LinkedList;

public class UM_Objects {
    private IUM_Storage		m_Storage;
    protected SdbLogger m_Logger;

    private UM_Object m_Parent;
    private UM_ValueFilter m_Filter;
	private LinkedList m_Objects;

    public UM_Objects(IUM_Storage storage, UM_Object parent, UM_ValueFilter filter) throws UM_Exception {
    	m_Logger = storage.getLogger();
        m_Logger.trace();
        m_Storage = storage;
        m_Parent = parent;
        m_Filter = filter;
        m_Objects = new LinkedList();
    }

   	protected final void addToList(UM_Object object) {
    	m_Logger.trace();
		m_Objects.add((Object)object);
   	}

	void clearList() {
    	m_Logger.trace();
		m_Objects.clear();
	}

	/**
	 * Replaces this list's contents with the elements of objects, so both lists then hold the same
	 * element references.
	 */
	void refillList(UM_Objects objects) {
    	m_Logger.trace();
		m_Objects.clear();
		m_Objects.addAll(objects.m_Objects);
	}

   	IUM_Storage getStorage() {
    	m_Logger.trace();
   		return(m_Storage);
   	}
   	
   	UM_Object getParent() {
    	m_Logger.trace();
   		return(m_Parent);
   	}

  	UM_ValueFilter getFilter() {
    	m_Logger.trace();
   		return(m_Filter);
   	}

   	public UM_Iterator iterator() {
    	m_Logger.trace();
   		if (m_Objects == null) {
			m_Logger.info("Iterator requested on null object");
        	return(null);
      	}
        return(new UM_Iterator(m_Objects));
   	}

	public UM_Object getFirstObject() throws UM_Exception
	{
    	m_Logger.trace();
		if ((m_Objects == null) || (m_Objects.size() < 1)) {
			m_Logger.info("First object requested on null object");
			return(null);
		} else {
			return ((UM_Object)m_Objects.getFirst());
		}
	}

	public UM_Object getLastObject() throws UM_Exception
	{
    	m_Logger.trace();
		if ((m_Objects == null) || (m_Objects.size() < 1)) {
			m_Logger.info("Last object requested on null object");
			return(null);
		} else {
			return ((UM_Object)m_Objects.getLast());
		}
	}

	/**
	 * An index at or past the end returns null, but a negative index reaches LinkedList.get, which
	 * throws IndexOutOfBoundsException.
	 */
	public UM_Object getObject(int index) throws UM_Exception
	{
    	m_Logger.trace();
		if ((m_Objects == null) || (m_Objects.size() <= index)) {
			m_Logger.info("Indexed object requested on null object");
			return(null);
		} else {
			return ((UM_Object)m_Objects.get(index));
		}
	}

	/**
	 * A linear scan from index 0 compares each element's value with the string, and the first
	 * match wins. Each step calls getSize and getObject again, and each of those writes a trace
	 * entry.
	 */
	public UM_Object getObject(String value)  throws UM_Exception {
    	m_Logger.trace();
        if (m_Objects == null) {
			m_Logger.info("Object requested on empty list");
        	return null;
        } else {
			for (int i = 0; i < getSize(); i++) {
				if(getObject(i).m_Value.equals(value) == true)
					return getObject(i);
			}
			
	       	return null;
        }
    }


	public int getSize() throws UM_Exception
	{
    	m_Logger.trace();
		if (m_Objects == null) {
			return(0);
		} else {
			return (m_Objects.size());
		}
	}

	public void refresh() throws UM_Exception {
    	m_Logger.trace();
		m_Storage.refreshObjects(this);
	}
		
}
