/*
 * A thin iterator over a LinkedList of roles that casts each element to UM_Role as it is returned.
 */
package com.sap.sdb.tools.usermanagement;

import java.util.LinkedList;
import java.util.ListIterator;

public class UM_RolesIterator
{
    private ListIterator m_Iterator;

    public UM_RolesIterator(LinkedList objectList)
    {
        UM_Log.getLogger().trace();
        this.m_Iterator = objectList.listIterator();
    }

    public boolean hasNext()
    {
        UM_Log.getLogger().trace();
        return m_Iterator.hasNext();
    }

    public UM_Role next()
    {
        UM_Log.getLogger().trace();
        // Past the end, ListIterator.next throws NoSuchElementException, so check hasNext first.
        return (UM_Role)m_Iterator.next();
    }

}
