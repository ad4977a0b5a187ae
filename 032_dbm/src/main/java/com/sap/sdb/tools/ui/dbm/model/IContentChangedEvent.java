package com.sap.sdb.tools.ui.dbm.model;

import org.eclipse.jface.viewers.IContentProvider;

/**
 * Fired when the content of a content provider changes
 */
public interface IContentChangedEvent {
	
	/**
	 * Returns the content provider event is fired from
	 * 
	 * @return content provider
	 */
	public IContentProvider getContentProvider();
	
	/**
	 * Returns the number of the elements added once this event has fired
	 * 
	 * @return number of elements added
	 */
	public int getAdded();
	
	/**
	 * Returns the total number of elements added in a given session
	 * 
	 * @return number of elements added
	 */
	public int getTotal();
}
