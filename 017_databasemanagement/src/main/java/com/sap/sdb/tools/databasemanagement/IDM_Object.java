/*
 * Eclipse IAdaptable base object identified by a long ID and a string key.
 */
package com.sap.sdb.tools.databasemanagement;

import org.eclipse.core.runtime.IAdaptable;

public interface IDM_Object extends IAdaptable {

	public long getID();
	
	public String getKey();

}
