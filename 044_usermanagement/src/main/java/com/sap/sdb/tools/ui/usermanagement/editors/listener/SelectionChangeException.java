package com.sap.sdb.tools.ui.usermanagement.editors.listener;

import com.sap.sdb.tools.ui.usermanagement.Log;

/**
 * Exception to notify when a change of a selection from a {@link GrantBoxesSection} failed.
 * 
 */
public class SelectionChangeException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Create a new exception with the given message and the given throwable.
	 * 
	 * @param msg Message to throw.
	 * @param e Throwable which has thrown.
	 */
	public SelectionChangeException(String msg, Throwable e) {
		super(msg, e);
		
		Log.getLogger().trace();
	}
}
