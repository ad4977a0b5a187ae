package com.sap.sdb.tools.usermanagement;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * UM_Iterator is an implementation of the interface UM_IIterator.
 * If there is need for a wrapper around a set of Object a iterator
 * class can be used. It provides the basic functions that are
 * needed to use the iterator.
 * 
 */
public class UM_Iterator implements UM_IIterator
{   
    //private data members
    private ListIterator m_Iterator;
    
    // public functions
    public UM_Iterator(LinkedList list)
    {
        // The iterator is taken at construction; changing the list afterwards makes next() throw
        // ConcurrentModificationException.
        m_Iterator = list.listIterator();
    }
    
    public boolean hasNext()
    {
        return m_Iterator.hasNext();
    }
    
    public UM_Object next()
    {
        // Throws ClassCastException if the list holds anything other than UM_Object.
        return (UM_Object)m_Iterator.next();
    }
}
