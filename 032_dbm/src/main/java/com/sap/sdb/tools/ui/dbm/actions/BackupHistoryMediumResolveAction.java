package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryItem;
import com.sap.sdb.tools.ui.dbm.dialogs.BackupHistoryMediumResolveDialog;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Object contribution delegate that opens the medium resolve dialog for the first selected backup
 * history item. The workbench first supplies the active part, whose shell parents the dialog, and
 * then the selection. The action is enabled only while that selection is non-empty.
 */
public class BackupHistoryMediumResolveAction implements IObjectActionDelegate {

	private IWorkbenchPart part;

	private IStructuredSelection selection = StructuredSelection.EMPTY;
	
	public BackupHistoryMediumResolveAction() {
	}
	
	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.part = targetPart;
	}

	@Override
	public void run(IAction action) {
		// The cast assumes the contribution supplies only backup history items. An empty selection
		// yields null, so no dialog opens.
		IDM_BackupHistoryItem dmBackupHistoryItem = (IDM_BackupHistoryItem)selection.getFirstElement();
		if (dmBackupHistoryItem != null) {
			BackupHistoryMediumResolveDialog dialog = new BackupHistoryMediumResolveDialog(part.getSite().getShell(), dmBackupHistoryItem);
			if (dialog != null) {
				dialog.open();
			}
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Non-structured selections are replaced by the empty selection, which also disables the
		// action.
		if (selection instanceof IStructuredSelection) {
			this.selection = (IStructuredSelection)selection;
		} else {
			this.selection = StructuredSelection.EMPTY;
		}
		action.setEnabled(! this.selection.isEmpty());
	}
	
}
