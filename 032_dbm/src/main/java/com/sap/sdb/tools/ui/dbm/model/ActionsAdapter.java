/*
 * Supplies the workbench tree with a parent, an icon and a label for action and database objects,
 * and falls back to the base adapter's defaults for any other object.
 */
package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.databasemanagement.IDM_Action;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseObject;
import com.sap.sdb.tools.dbm.DBMPlugin;
import com.sap.sdb.tools.resources.ResourceImages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.WorkbenchAdapter;

public class ActionsAdapter extends WorkbenchAdapter
{
	public ActionsAdapter()
	{
		super();
	}

	public Object getParent(Object object)
	{
		if (object instanceof IDM_Action)
		{
			// Every action gets the same parent, the action manager held by the plug-in's
			// management object, so all actions hang under one common node.
			return DBMPlugin.getDMManagement().getActionManager();	
		}

		return super.getParent(object);
	}

	public ImageDescriptor getImageDescriptor(Object object)
	{
		if (object instanceof IDM_Action)
		{
			return ResourceImages.getImageDescriptor("obj16/action");
		}

		return super.getImageDescriptor(object);
	}

	public String getLabel(Object object)
	{
		// Database objects are checked first, so an object that is both a database object and an
		// action is labelled with its database's label rather than its own.
		if (object instanceof IDM_DatabaseObject)
		{
			return ((IDM_DatabaseObject)object).getDatabase().getLabel();
		}

		if (object instanceof IDM_Action)
		{
			return ((IDM_Action)object).getLabel();
		}

		return super.getLabel(object);
	}
}
