package com.sap.sdb.tools.resources.usermanagement;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

/**
 * Interface that enables loading of children for a ContinuationResource.
 *
 */
public interface IContinue {
	
	/**
	 * Load children elements of this continuationresource.
	 * 
	 * @param collector	element collector
	 * @param monitor	the progress monitor
	 */
	public void loadChildren(IElementCollector collector, IProgressMonitor monitor);
}
