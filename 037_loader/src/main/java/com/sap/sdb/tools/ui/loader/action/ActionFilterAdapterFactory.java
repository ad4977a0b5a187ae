package com.sap.sdb.tools.ui.loader.action;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.IActionFilter;

/**
 * Hands out the loader's ActionFilter for the adaptable types it is registered for.
 */
public class ActionFilterAdapterFactory implements IAdapterFactory {

	private ActionFilter m_actionFilter = new ActionFilter();

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adapterType == IActionFilter.class)
			return m_actionFilter;
		return null;
	}

	public Class[] getAdapterList() {
		return new Class[] { IActionFilter.class };
	}

}
