/*
 * Lets the platform adapt objects to IActionFilter; getAdapterList declares that one type and
 * getAdapter answers only it, giving null otherwise.
 */
package com.sap.sdb.tools.ui.actions;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.IActionFilter;

/**
 * Adapts resources to the action filter used by object contributions.
 */
public class ActionFilterAdaperFactory implements IAdapterFactory {

	/**
	 * One filter serves every adaptable object; getAdapter ignores which object is being adapted.
	 */
	private ActionFilter actionFilter = new ActionFilter();

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adapterType == IActionFilter.class)
			return actionFilter;
		return null;
	}

	public Class[] getAdapterList() {
		return new Class[] { IActionFilter.class };
	}
}
