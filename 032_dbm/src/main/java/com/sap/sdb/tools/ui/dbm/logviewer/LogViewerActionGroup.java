package com.sap.sdb.tools.ui.dbm.logviewer;

import com.sap.sdb.tools.ui.dbm.actiongroups.BaseActionGroup;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IWorkbenchPart;

public class LogViewerActionGroup extends BaseActionGroup {

	/**
	 * Creates a new logviewer action group for the given part.
	 * 
	 * @param part
	 *            the workbench part
	 * @param selectionProvider
	 *            the selection provider
	 */
	public LogViewerActionGroup(IWorkbenchPart part, ISelectionProvider selectionProvider) {
		// part must not be null; its site is handed to the base group.
		super(part.getSite(), selectionProvider);
	}

	@Override
	public IAction[] getGlobalActions() {
		// This group contributes no global actions.
		return new IAction[] {};
	}

}
