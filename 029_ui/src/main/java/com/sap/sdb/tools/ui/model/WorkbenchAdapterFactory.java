/*
 * Supplies workbench adapters for resources. getAdapter returns one shared
 * WorkbenchResourceAdapter, but only when an IResource is asked for IWorkbenchAdapter; every other
 * object or adapter type gets null.
 */
package com.sap.sdb.tools.ui.model;

import com.sap.sdb.tools.resources.base.IResource;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class WorkbenchAdapterFactory implements IAdapterFactory {
	private WorkbenchResourceAdapter resourceAdapter = new WorkbenchResourceAdapter();
	
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adaptableObject instanceof IResource) {
			if (adapterType == IWorkbenchAdapter.class) {
				return resourceAdapter;
			}			
		}
		
		return null;
	}

	/**
	 * Advertises IWorkbenchAdapter as the only type this factory can produce, which matches the
	 * one case getAdapter answers.
	 */
	public Class[] getAdapterList() {
		return new Class[] { IWorkbenchAdapter.class };
	}

}
