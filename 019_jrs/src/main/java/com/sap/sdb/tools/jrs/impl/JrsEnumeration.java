package com.sap.sdb.tools.jrs.impl;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * <p> This class is a JRS enumeration of objects that is used for returning results as list.
 * This enumeration is container-independent. It can be handled like a list itself.<br>
 *  
 */
public class JrsEnumeration implements Enumeration
{
	/**
	 * Elements are kept in insertion order. mPos is the index of the next element nextElement will
	 * return, from 0 up to mElements.size().
	 */
	private ArrayList mElements = null;
	private int mPos = 0;
	
	/**
	 * Creates a new and empty {@link com.sap.sdb.tools.jrs.impl.JrsEnumeration} object.
	 */
	public JrsEnumeration()
	{
		JrsLog.getLogger().trace();
		
		mElements = new ArrayList();
	}
	
	/**
	 * Appends the specified element to the end of this list.
	 * @param obj element to append to this enumeration
	 * @return true
	 */
	public boolean add(Object obj)
	{
		JrsLog.getLogger().trace();
		
		// Adding is allowed during iteration. hasMoreElements reads the current size, so new
		// elements are still reached.
		return mElements.add(obj);
	}
	
	/**
	 * Reset the stepping in this list.
	 */
	public void reset() 
	{
		JrsLog.getLogger().trace();
		
		// Rewinds only the cursor; the elements stay. The next nextElement returns the first
		// element again.
		mPos = 0;
	}
	
	/**
	 * Tests if this enumeration contains more elements.
	 * @return true, if and only if at least one more element exits in this enumeration, otherwise false
	 */
	public boolean hasMoreElements()
	{
		JrsLog.getLogger().trace();
		
		if (mPos < mElements.size())
		    return true;
		else
		    return false;
	}
	
	/**
	 * Returns the current element of this enumeration and steps on the next position.
	 * @return the current element of this enumeration and steps on the next position or null if at the end of this enumeration.
	 */
	public Object nextElement()
	{
		JrsLog.getLogger().trace();
		
		// At the end this returns null instead of throwing, so a null that was added cannot be
		// told apart from the end. Callers should test hasMoreElements first.
		if (hasMoreElements())
		    return mElements.get(mPos++);
		else
		    return null;
	}
}
