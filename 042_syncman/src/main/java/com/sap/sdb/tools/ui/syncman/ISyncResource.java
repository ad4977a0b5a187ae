/*
 * Base type for synchronization items, each of which can return its enclosing synchronization, its
 * connection key and its database.
 */
package com.sap.sdb.tools.ui.syncman;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseCommon;

public interface ISyncResource extends IResource
{
	public ISynchronization getSyncParentFolder();
	public ConnectionKey getConnectionKey();
	public DatabaseCommon getDatabase();
}
