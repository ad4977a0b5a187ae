/*
 * Declares a single catalog object node, combining a resource with database and connection-key
 * holders. Unlike the folder contract, its SQL session lookup may throw any Exception. Schema and
 * database session each have a getter and a setter, and the connection key has a setter, so all
 * three can be assigned after the node is created.
 */
package com.sap.sdb.tools.resources.catalog;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKeyHolder;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommonHolder;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

/**
 * Method declarations for a catalog object node.
 *
 */
public interface ICatalogObject extends  IResource, IDatabaseCommonHolder, IConnectionKeyHolder {

	public UM_SessionSQL getSQLSession(String sessionIdentifier)
			throws Exception;

	public String getSchema();

	public void setSchema(String schema);

	public UM_DatabaseCommon getUMDatabase();

	public void setDatabaseSession(UM_DatabaseSession databaseSession);

	public UM_DatabaseSession getDatabaseSession();

	public void setConnectionKey(IConnectionKey connectionKey);

}
