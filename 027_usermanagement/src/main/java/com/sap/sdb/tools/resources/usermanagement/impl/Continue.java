/*
 * Placeholder node whose children are deferred. When it is expanded it fetches nothing itself but
 * asks its IContinue parent to load its children.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.usermanagement.IContinue;
import com.sap.sdb.tools.resources.usermanagement.Log;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class Continue extends Resource implements IResourceCategory
{
	
	public Continue(String name)
	{
		super(name);
		Log.getLogger().trace();
		this.setDeferredChildren(true);
	}

	public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor)
	{
		Log.getLogger().trace();
		// When the parent is not an IContinue nothing happens; a null collector and monitor are
		// passed on.
		if(getParent() instanceof IContinue) 
			((IContinue)getParent()).loadChildren(null, null);
	}

	public String getIcon() 
	{
		Log.getLogger().trace();
		return "icons/continue.gif"; //$NON-NLS-1$
	}

	public String getNamespace() 
	{
		Log.getLogger().trace();
		return "com.sap.sdb.tools.resources.usermanagement"; //$NON-NLS-1$
	}
	
	@Override
	public int getCategory() {
		Log.getLogger().trace();
		// Integer.MAX_VALUE is above ConnectedUser's 1000 and CurrentWork's 1200.
		return Integer.MAX_VALUE;
	}

}
