/*
 * Named folder node that lists the elements of a UM_Objects collection. On each deferred fetch it
 * refreshes the collection and adds a DebugObject child for every element. Each child can in turn
 * be expanded into its own nested objects.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_Object;
import com.sap.sdb.tools.usermanagement.UM_Objects;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class DebugObjects extends Resource
{
	private UM_Objects m_Objects;
	
	public DebugObjects(UM_Objects objects, String name)
	{
		super(name);		
		Log.getLogger().trace();
		super.setDeferredChildren(true);
		this.m_Objects = objects;
	}
	
	public String getIcon()
	{
		Log.getLogger().trace();
		return "icons/folder.gif";
	}
	
	public boolean canRefresh()
	{
		Log.getLogger().trace();
		return true;
	}
	
	public String getNamespace()
	{
		Log.getLogger().trace();
		return "com.sap.sdb.tools.resources.usermanagement";
	}

	public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor)
	{
		Log.getLogger().trace();
		try
		{
			// The collection is refreshed before it is iterated, so the children reflect its
			// current content.
			this.m_Objects.refresh();
			UM_Object object = null;
			DebugObject resObject = null;
			UM_Iterator umIter  = this.m_Objects.iterator();
			while (umIter.hasNext())
			{
				object = umIter.next();
				resObject = new DebugObject(object);
				super.addChild(resObject);
			}
		}
		catch (Exception e)
		{
			// An error is only logged. Children added before it stay, so a partial list can be
			// shown.
			Log.getLogger().error(e.getMessage(), e);
		}
	}
}
