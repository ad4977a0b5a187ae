/*
 * Forward iterator over a list of roles that traces each call and casts each element to UM_Role.
 */
package com.sap.sdb.tools.usermanagement;

import com.sap.sdb.tools.core.logging.SdbLogger;

import java.util.LinkedList;
import java.util.ListIterator;

public class UM_RolesIterator {

    private ListIterator m_Iterator;
    private SdbLogger m_Logger;
    
    public UM_RolesIterator(SdbLogger logger, LinkedList list) {
        
        m_Logger = logger;
        m_Logger.trace();
        
        // The list is not copied; changing it during iteration makes LinkedList's iterator throw
        // ConcurrentModificationException.
        m_Iterator = list.listIterator();
    }

    public boolean hasNext() {
        m_Logger.trace();

        return m_Iterator.hasNext();
    }

    public UM_Role next() {
        m_Logger.trace();
        
        return (UM_Role) m_Iterator.next();
    }
}
