/*
 * Resource extension for folders that gives the folder's database and the synchronization that
 * contains it.
 */
package com.sap.sdb.tools.ui.syncman;

import com.sap.sdb.tools.resources.base.IResourceExtension;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseCommon;

public interface ISyncFolder extends IResourceExtension
{
	public DatabaseCommon getDatabase();
	public ISynchronization getSyncParentFolder();	
}
