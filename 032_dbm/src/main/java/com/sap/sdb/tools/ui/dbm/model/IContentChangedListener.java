package com.sap.sdb.tools.ui.dbm.model;

/**
 * Listener on content provider change events
 */
public interface IContentChangedListener {
	
	/**
	 * Handles a content provider changed event
	 * 
	 * @param event
	 */
	public void handleContentChangedEvent(IContentChangedEvent event);
}
