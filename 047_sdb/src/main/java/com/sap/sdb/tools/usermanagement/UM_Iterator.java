package com.sap.sdb.tools.usermanagement;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Iterator over the UM_Object elements of a list.
 */
public class UM_Iterator implements UM_IIterator {

    private ListIterator m_Iterator;

    /**
     * @param list	The list to iterate.
     */
    public UM_Iterator( LinkedList list) {
		UM_Log.getLogger().trace();

        // The list iterator is taken once. Structural changes made directly to the list afterwards
        // make later hasNext/next calls fail with ConcurrentModificationException.
        m_Iterator = list.listIterator();
    }

    /**
	 * @see UM_IIterator#hasNext()
     */
	public boolean hasNext() {
		UM_Log.getLogger().trace();

        return m_Iterator.hasNext();
    }

    /**
	 * @see UM_IIterator#next()
     */
	public UM_Object next() {
		UM_Log.getLogger().trace();

        // When the list is exhausted this throws NoSuchElementException, not UM_Exception.
        // Elements that are not UM_Object throw ClassCastException.
        return( (UM_Object) m_Iterator.next());
    }

}
