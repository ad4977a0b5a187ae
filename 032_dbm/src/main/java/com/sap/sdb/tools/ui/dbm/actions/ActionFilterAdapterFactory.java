package com.sap.sdb.tools.ui.dbm.actions;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.IActionFilter;

/**
 * Supplies the DBM ActionFilter as the IActionFilter adapter of the types ActionFilterAdapterBuilder
 * registers it for.
 */
public class ActionFilterAdapterFactory implements IAdapterFactory {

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
