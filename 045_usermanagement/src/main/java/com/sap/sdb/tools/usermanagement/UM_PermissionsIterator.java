/*
 * A forward-only wrapper over a permission list's ListIterator that casts each element to
 * UM_Permission. It walks the live list, so changing that list during iteration makes next throw
 * ConcurrentModificationException.
 */
package com.sap.sdb.tools.usermanagement;

import com.sap.sdb.tools.core.logging.SdbLogger;

import java.util.LinkedList;
import java.util.ListIterator;

public class UM_PermissionsIterator {

   	private ListIterator	m_Iterator;
    private SdbLogger m_Logger;

   	protected UM_PermissionsIterator(SdbLogger logger, LinkedList list)
    {
    	m_Logger=logger;
        m_Logger.trace();
		m_Iterator = list.listIterator();
    }

   	public boolean hasNext()
    {
    	m_Logger.trace();
		return (m_Iterator.hasNext());
    }

    public UM_Permission next()
    {
    	m_Logger.trace();
		return ((UM_Permission)m_Iterator.next());
    }

}
