package com.sap.sdb.tools.ui.dbm;

import org.eclipse.ui.IStartup;

/**
 * DBMUI startup class
 */
public class DBMUIStartup implements IStartup {

	/**
	 * earlyStartup is empty, so running it only causes this plugin to load.
	 */
	public DBMUIStartup() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IStartup#earlyStartup()
	 */
	public void earlyStartup() {
	}

}
