package com.sap.sdb.webdav.storage;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Special type to dynamically return values as requested.
 */
public abstract class DynamicEnumeration implements Enumeration {
	
	/**
	 * Returns whether the enumeration has more elements to be retrieved yet
	 * @return true if more elements can be delivered, false otherwise
	 */
	public boolean hasMoreElements() {
		boolean result = false;
		
		// A new object is fetched only after the buffered one was handed out, so repeated calls do
		// not skip objects.
		if (nextObjectReturned) {
			
			nextObjectReturned = false;
			myNextObject = null;
			// Null results from getNextObject are skipped, so null is never delivered as an
			// element, and a null at the end finishes the enumeration.
			while ((myNextObject == null) && hasMoreObjects())
				myNextObject = getNextObject();
		}
		result = (myNextObject != null);
		return result;
	}
	
	/**
	 * Returns the next element
	 * @return next object if present else NoSuchElementException is thrown
	 */
	public Object nextElement() {
		
		Object result;
		if (!hasMoreElements()) 
			throw new NoSuchElementException();
		
		// Marks the buffered object as consumed so the next hasMoreElements fetches a fresh one.
		nextObjectReturned = true;
		result = myNextObject;
		return result;
	}
	
	/*
	 * Needs to be implemented in a specific subclass it retrieves the next object for the enumeration
	 */
	protected abstract Object getNextObject();
	
	/*
	 * Needs to be implemented in a specific subclass it queries whether there are more items to be retrieved with getNextObject
	 */
	protected abstract boolean hasMoreObjects();
	
	
	//in case hasMoreElements is called repeatedly not to alter the internal state this variable hold specifies
	//whether the next object has already been returned by the current call, or not.
	boolean nextObjectReturned = true;
	private Object myNextObject = null; //the buffer storing the next object if available

}
