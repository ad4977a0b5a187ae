/*
 * Declares what a catalog folder node offers besides being a resource extension with database and
 * connection-key holders. It can report whether it can refresh and give its current and default
 * filter strings, table types, database session and folder properties. Its SQL session lookup by
 * identifier may fail with UM_Exception. ITables and ISequences extend it with creation methods.
 */
package com.sap.sdb.tools.resources.catalog;

import com.sap.sdb.tools.resources.base.IResourceExtension;
import com.sap.sdb.tools.resources.catalog.properties.CatalogFolderProperties;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKeyHolder;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommonHolder;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

public interface ICatalogFolder extends IResourceExtension, IDatabaseCommonHolder, IConnectionKeyHolder {
	
	public boolean canRefresh();
	
	public UM_SessionSQL getSQLSession(String sessionIdentifier) throws UM_Exception;

	public String getFilter();

	public String[] getTableTypes();

	public String getFilterDefault();
	
	public UM_DatabaseCommon getUMDatabase();
	
	public UM_DatabaseSession getDatabaseSession();
	
	public CatalogFolderProperties getProperties();
}
