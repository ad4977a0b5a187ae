/*
 * Supplies one shared ActionFilter whenever a ConnectionKey is asked for IActionFilter. An object
 * that already has the requested type is returned unchanged. The filter holds no instance state,
 * so all keys can share it.
 */
package com.sap.sdb.tools.ui.performance.actions;

import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.ui.performance.PaUiLog;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.IActionFilter;

public class ActionFilterAdapterFactory implements IAdapterFactory {
	
	private ActionFilter actionFilter;

	public ActionFilterAdapterFactory() {
		actionFilter = new ActionFilter();
	}

	/*
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
	 */
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		PaUiLog.getLogger().trace("Entering");
		// This check comes first, so an object that already implements the requested type is
		// returned itself instead of the shared filter.
		if(adapterType.isInstance(adaptableObject)) {
			return adaptableObject;
		}
		if(adapterType == IActionFilter.class) {
			if(adaptableObject instanceof ConnectionKey) {
				return actionFilter;
			}
		}
		// Null tells the adapter manager that no adapter is available.
		return null;
	}
	/*
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
	 */
	public Class[] getAdapterList() {
		PaUiLog.getLogger().trace("Entering");
		return new Class[] {IActionFilter.class};
	}	

}
