package com.sap.sdb.tools.ui.actions;

import com.sap.sdb.tools.resources.base.IResource;

/**
 * Extension contract for resource actions. Its result can veto follow-up steps such as deletion.
 */
public interface IResourceActionDelegate {

	/**
	 * Runs the action on the given resource.
	 * 
	 * @param resource the selected resource
	 * @return true if action is executed, false if action should be aborted at
	 *         this stage
	 */
	public boolean run(IResource resource);
}
