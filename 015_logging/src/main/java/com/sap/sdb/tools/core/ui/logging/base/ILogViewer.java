package com.sap.sdb.tools.core.ui.logging.base;

/**
 * Log viewer interface.
 */
public interface ILogViewer {

	/**
	 * Refresh the whole viewer.
	 */
	public void refresh();

}
