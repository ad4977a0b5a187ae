/*
 * One server information entry as an editable tree resource with detail values and properties,
 * backed by a database-management server info object.
 */
package com.sap.sdb.tools.resources.management;

import com.sap.sdb.tools.databasemanagement.IDM_ServerInfo;
import com.sap.sdb.tools.resources.base.IResourceDetailsValues;

import org.eclipse.ui.views.properties.IPropertySource;

public interface IServerInfo extends IManagementResource, IResourceDetailsValues, IEditable, IPropertySource {
	public static final int DETAIL_ID_NAME		= 0;
	public static final int DETAIL_ID_DESCRIPTION		= 1;

	public static final String DETAIL_NAME   	= "Name";
	public static final String DETAIL_DESCRIPTION     	= "Description";

	/**
	 * Lists only the description caption, matching detail id 1; the name (id 0) is left out, the
	 * same as in the diagnosis file headers.
	 */
	public static final String[] DETAIL_HEADER	= { DETAIL_DESCRIPTION };

	public IDM_ServerInfo getDMServerInfo ();
}
