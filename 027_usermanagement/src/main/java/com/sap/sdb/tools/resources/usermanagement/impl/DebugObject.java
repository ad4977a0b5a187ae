/*
 * Tree node for any UM_Object, labelled with the object's value and its type name. Its deferred
 * children are DebugObject nodes for the object's nested objects, so expanding a node walks the
 * hierarchy one level at a time. Deleting the node deletes the backing object first.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_Object;
import com.sap.sdb.tools.usermanagement.UM_Objects;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class DebugObject extends Resource
{
	private UM_Object m_Object;

	public DebugObject(UM_Object object) throws UM_Exception
	{
		// Example: value "X" with a type named "T" gives the label "X[T]"; a null type gives just
		// "X". Reading the type name may throw UM_Exception, which the constructor passes on.
		super(object.getValue().toString() + (object.getObjectType() != null ? "[" + object.getObjectType().getName() + "]" : ""));
		Log.getLogger().trace();
		super.setDeferredChildren(true);
		this.m_Object = object;
	}
	
	public String getIcon()
	{
		Log.getLogger().trace();
		return "icons/folder.gif";
	}
	
	public String getNamespace()
	{
		Log.getLogger().trace();
		return "com.sap.sdb.tools.resources.usermanagement";
	}

	public boolean canDelete()
	{
		Log.getLogger().trace();
		return true;
	}
	
	public void delete()
	{
		Log.getLogger().trace();
		try
		{
			// The node is removed only after the backing object deletes itself. Any exception is
			// logged through CorePlugin, and the node stays in the tree.
			this.m_Object.delete();
			super.delete();
		}
		catch (Exception e)
		{
			CorePlugin.log(e);
		}
	}

	public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor)
	{
		Log.getLogger().trace();
		try
		{
			UM_Objects umObjects = this.m_Object.getObjects();
			UM_Iterator umIter  = umObjects.iterator();
			UM_Object umObject = null;
			DebugObject resObject = null;
			while (umIter.hasNext())
			{
				umObject = umIter.next();
				resObject = new DebugObject(umObject);
				// With a collector the nodes go to it for the deferred fetch; without one they are
				// added as children directly.
				if (collector != null)
					collector.add(resObject, monitor);
				else
					super.addChild(resObject);
			}
		}
		catch (Exception e)
		{
			// A failure stops the loop, but nodes made before it remain and the base fetch below
			// still runs.
			Log.getLogger().error(e.getMessage(), e);
		}
		super.fetchDeferredChildren(collector, monitor);
	}
}
