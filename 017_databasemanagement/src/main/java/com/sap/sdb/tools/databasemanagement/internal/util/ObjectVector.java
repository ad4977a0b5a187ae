/*
 * Growable, insertion-ordered array of objects with linear search by identity or equals. Elements
 * occupy indexes 0 to size-1 and slots beyond size are kept null after removals, so the array
 * holds no stale references. add doubles capacity when full, while addAll grows to exactly the
 * combined size; element order is kept by every operation, including removal, which shifts later
 * elements down.
 */
package com.sap.sdb.tools.databasemanagement.internal.util;

public class ObjectVector
{
    private int      size;
    private int      maxSize;
    private Object[] elements;

    public ObjectVector(int maxSize)
    {
        this.maxSize  = maxSize;
        this.size     = 0;
        this.elements = new Object [this.maxSize];
    }

    public void addAll(Object[] newElements)
    {
        Object[] tmpElements;
        
        // Grows even when the result would just fit: size 3, capacity 5, adding 2 gives capacity 5
        // again and a fresh array copy.
        if (size + newElements.length >= maxSize) {
            maxSize = size + newElements.length;

            tmpElements = new Object[maxSize];

            System.arraycopy(elements, 0, tmpElements, 0, size);
            elements = tmpElements;
        }
        System.arraycopy(newElements, 0, elements, size, newElements.length);
        size += newElements.length;
    }

    public void addAll(ObjectVector newVector)
    {
        Object[] tmpElements;
        
        if (size + newVector.size >= maxSize) {
            maxSize = size + newVector.size;

            tmpElements = new Object[maxSize];

            System.arraycopy(elements, 0, tmpElements, 0, size);
            elements = tmpElements;
        }
        System.arraycopy(newVector.elements, 0, elements, size, newVector.size);
        size += newVector.size;
    }
    
    public boolean containsIdentical(Object element)
    {
        // Scans from the end, so the last matching element is found first; the element argument
        // must not be null for the equals-based searches.
        for (int i = size; --i >= 0;) {
            if (element == elements[i]) {
                return true;
            }
        }
        
        return false;
    }

    public boolean contains(Object element)
    {
        for (int i = size; --i >= 0;) {
            if (element.equals(elements[i])) {
                return true;
            }
        }

        return false;
    }
    
    public void copyInto(Object[] targetArray)
    {
        copyInto(targetArray, 0);
    }

    public void copyInto(Object[] targetArray, int targetPos)
    {
        // The target must have room for size elements from targetPos, or arraycopy throws.
        System.arraycopy(elements, 0, targetArray, targetPos, size);
    }

    /**
     * Does not check index against size, so an index in the spare capacity returns null instead of
     * throwing.
     */
    public Object elementAt(int index)
    {
        return elements[index];
    }
    
    /**
     * Returns the argument itself, not the stored equal element.
     */
    public Object find(Object element)
    {
        for (int i = size; --i >= 0;) {
            if (element.equals(elements[i])) {
                return element;
            }
        }
        
        return null;
    }

    public Object remove(Object element)
    {
        int i = size;

        while (--i >= 0) {
            if (element.equals(elements[i])) {
                // Shifts the elements after i down by one and decrements size; only the last match
                // is removed, as the scan runs backwards.
                System.arraycopy(elements, i + 1, elements, i, --size - i);
                elements[size] = null;
                return element;
            }
        }
        
        return null;
    }

    public void removeAll()
    {
        for (int i = size; --i >= 0;) {
            elements[i] = null;
        }
        size = 0;
    }

    public int size()
    {
        return size;
    }

    public void add(Object newElement)
    {
        if (size == maxSize) {
            maxSize *= 2;
            
            Object[] tmpElements = new Object[maxSize];
            System.arraycopy(elements, 0, tmpElements, 0, size);
            elements = tmpElements;
        }
        elements[size++] = newElement;
    }
    
    @Override
    public String toString()
    {
        String result = "";
        
        for (int i = 0; i < size; i++) {
            // Each element gets its own line; a null element would throw here.
            result += elements[i].toString()+"\n";
        }
        
        return result;
    }
}
