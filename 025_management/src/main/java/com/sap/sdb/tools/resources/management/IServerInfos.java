/*
 * Management extension serving as a folder of server info entries, with detail headers and the
 * database-management list.
 */
package com.sap.sdb.tools.resources.management;

import com.sap.sdb.tools.databasemanagement.IDM_ServerInfos;
import com.sap.sdb.tools.resources.base.IResourceDetailsHeaders;

public interface IServerInfos extends IManagementExtension, IManagementFolder, IResourceDetailsHeaders {
	public IDM_ServerInfos getDMServerInfos ();
}
