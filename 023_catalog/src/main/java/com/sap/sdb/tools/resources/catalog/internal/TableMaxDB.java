/*
 * A MaxDB table-like catalog object that filters its own actions and accepts table drops.
 * testAttribute first defers to TableSDB. It then reads the SysDD flag of a TableSchemaMaxDB
 * parent and hides actions by parent kind, SysDD flag and table type. The synchronisation action
 * depends on the connected user's Replication permission. Unlike TableSDB, this class allows copy
 * and paste. Dropping one other plain table broadcasts a drop event with this table as target.
 */
package com.sap.sdb.tools.resources.catalog.internal;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceActionFilter;
import com.sap.sdb.tools.resources.base.IResourceDropTarget;
import com.sap.sdb.tools.resources.base.IResourceEvent;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.catalog.CatalogLog;
import com.sap.sdb.tools.resources.catalog.IPublicSynonyms;
import com.sap.sdb.tools.resources.catalog.ITableMaxDB;
import com.sap.sdb.tools.resources.catalog.ITableSDB;
import com.sap.sdb.tools.resources.catalog.Resources;
import com.sap.sdb.tools.usermanagement.UM_Permission;
import com.sap.sdb.tools.usermanagement.UM_UserConnected;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

public class TableMaxDB extends TableSDB implements ITableMaxDB, IResourceActionFilter, IResourceDropTarget {

	public TableMaxDB(String schema, String name, String stringTableType) {
		super(schema, name, stringTableType);
	}

	public boolean testAttribute(String name, String value) {
		if (!super.testAttribute(name, value))
			return false;

		// Stays false under any other parent, such as a public-synonyms folder.
		boolean isSysDD = false;
		
		if (getParent() instanceof TableSchemaMaxDB) {
			isSysDD = ((TableSchemaMaxDB)getParent()).getIsSysDD();
		} 
			
		// The name checks run in order, and the first match decides. "showcontent", "insertsql"
		// and "newcatalogobject" are compared case-sensitively; the others ignore case. For
		// example, a VIEW in an ordinary schema gets showcontent and insertsql true, but
		// exportimport and newcatalogobject false.
		if (name.equalsIgnoreCase("syncuser")) {
			if ( getTableType() != ITableSDB.TABLE_TYPE_TABLE ) {
				return false;
			}
		
			// For plain tables the answer is the permission result alone, so the checks further
			// down never run for "syncuser".
			UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
			try {
				// Check whether the connected user has the replication permission
				UM_Permission umPermission = um.getPermissions("Replication").getFirst();
				UM_UserConnected umUser = um.getConnectedUser();
				return umUser.hasPermission(umPermission);
			} catch (Exception ex) {
				// Any failure to look up the permission or the user is logged and treated as not
				// permitted.
				CorePlugin.logConsoleError(Resources.getString("ErrorText_7"));
				CatalogLog.getLogger().error(Resources.getString("ErrorText_7"), ex);
				return false;
			}
		}

		// "References" should not be shown for tables of public synonyms and SysDD
		if (name.equalsIgnoreCase("showreferences") && (getParent() instanceof IPublicSynonyms || isSysDD) )
			return false;
		// "Visual SQL" should not be shown for tables of public synonyms and SysDD
		else if (name.equalsIgnoreCase("visualsql") && (getParent() instanceof IPublicSynonyms || isSysDD))
			return false;
		// "Select" should not be shown for public synonyms and SysDD
		else if (name.equalsIgnoreCase("selectsql") && (getParent() instanceof IPublicSynonyms || isSysDD))
			return false;
		// "Import / Export" should only be shown for tables outside SysDD
		else if (name.equalsIgnoreCase("exportimport") && (getTableType() != ITableSDB.TABLE_TYPE_TABLE || isSysDD))
			return false;
		else if (name.equals("showcontent"))
			return (getTableType() == ITableSDB.TABLE_TYPE_TABLE) || (getTableType() == ITableSDB.TABLE_TYPE_SYNONYM) || getTableType() == ITableSDB.TABLE_TYPE_VIEW || getTableType() == ITableSDB.TABLE_TYPE_SYSTEM_TABLE;
		else if (name.equals("insertsql"))
			return ((getTableType() == ITableSDB.TABLE_TYPE_TABLE) || (getTableType() == ITableSDB.TABLE_TYPE_SYNONYM) || getTableType() == ITableSDB.TABLE_TYPE_VIEW) && !(getParent() instanceof IPublicSynonyms) && !isSysDD;
		else if (name.equals("newcatalogobject"))
			return !(getParent() instanceof IPublicSynonyms) && !isSysDD && ((getTableType() == ITableSDB.TABLE_TYPE_TABLE) || (getTableType() == ITableSDB.TABLE_TYPE_SYSTEM_TABLE));

		// Every attribute not rejected above, including unknown names, is allowed.
		return true;
	}

	public boolean canCopy() {
		return true;
	}

	public boolean canDelete() {
		// Result tables and system tables cannot be deleted; every other type, including unknown,
		// can.
		return getTableType() != ITableSDB.TABLE_TYPE_RESULT && getTableType() != ITableSDB.TABLE_TYPE_SYSTEM_TABLE;
	}
	
	public boolean canPaste() {
		return true;
	}

	/**
	 * Unlike schema nodes, a table accepts only one other MaxDB table of type TABLE, not a schema.
	 */
	public boolean validateDrop(IResource[] resources) {
		// Only allow dropping a single resource other than itself
		if ((1 == resources.length) && (this != resources[0])) {
			// Table
			if (resources[0] instanceof ITableMaxDB) {
				if (ITableSDB.TABLE_TYPE_TABLE == ((ITableMaxDB)resources[0]).getTableType()) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean performDrop(IResource[] resources) {
		// Checks only the count; it broadcasts the dropped item and this table, and returns false
		// either way.
		if (1 == resources.length) {
			Resource[] dropResources = new Resource[2];
			dropResources[0] = (Resource)resources[0];
			dropResources[1] = this;
			BaseResourcesPlugin.getWorkspace().broadcastResourceEvent((IResource[])dropResources, IResourceEvent.RESOURCE_EVENT_DROPPED);
		}
		return false;
	}

}
