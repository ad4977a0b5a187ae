package com.sap.sdb.tools.ui.actions;

import org.eclipse.ui.IWorkbenchPart;

/**
 * Optional extension. DeleteResourceAction passes the workbench part before calling run.
 */
public interface IResourceActionDelegate2 extends IResourceActionDelegate {

	/**
	 * Sets the part on which this action was activated.
	 * 
	 * @param part the part on which this action was activated
	 */
	public void setActivePart(IWorkbenchPart part);
}
