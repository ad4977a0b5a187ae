package com.sap.sdb.tools.usermanagement;

import java.util.LinkedList;
import java.util.ListIterator;

/**
* Class <CODE>UM_PermissionsIterator</CODE> provides the interface to permissions iterator.
*/
public class UM_PermissionsIterator {

	private ListIterator  m_Iterator = null;

	
	/**
	* Constructor
	*/
	public UM_PermissionsIterator(LinkedList objects) {
		UM_Log.getLogger().trace();

		// This iterates the caller's list itself, not a copy. Changing that list elsewhere during
		// iteration makes next() throw ConcurrentModificationException.
		m_Iterator = objects.listIterator();
	}

	
	/**
	* Returns whether there are more elements
	* @return		true if there are more elements to visit
	*/
	public boolean hasNext() {
		UM_Log.getLogger().trace();

		return m_Iterator.hasNext();
	}

	/**
	* Returns the next element in the traversal. Retrieves the access object from
	*  cursor position and after that moves cursor to the next element.
	* @return		a permission object suitable for the current iterator type
	*/
	public UM_Permission next() {
		UM_Log.getLogger().trace();

		// This throws NoSuchElementException past the end, so call hasNext first.
		return (UM_Permission) m_Iterator.next();
	}
	
}
