/*
 * Context-menu delegate that asks the user to confirm, then ends the session of a selected
 * database task. selectionChanged stores the structured selection and enables the action only when
 * the first selected task reports canKill. setActivePart stores the part whose shell parents the
 * dialog. run acts on the first element of that stored selection, the same element that decided
 * enablement.
 */
package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Task;
import com.sap.sdb.tools.dbm.jobs.DBMJob;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class TaskKillSession implements IObjectActionDelegate {

	/**
	 * Empty until the first selectionChanged call, so an earlier run finds no task and returns
	 * without a dialog.
	 */
	private IStructuredSelection selection = StructuredSelection.EMPTY;
	private IWorkbenchPart part;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.part = targetPart;
	}

	public void run(IAction action) {

		// Null here means an empty selection, and nothing is shown or scheduled.
		final IDM_Task dmTask = (IDM_Task) selection.getFirstElement();

		if (dmTask != null) {

			StringBuffer s = new StringBuffer();
			s.append("Are you sure you want to end session on task");
			s.append(" '");
			s.append(Integer.toString(dmTask.getTaskID()));
			s.append("'?");

			if (MessageDialog.openConfirm(part.getSite().getShell(), "Confirm End Session", s.toString())) {

				// Ending the session is handed to a scheduled job rather than done in this method;
				// the final dmTask is captured, and the job's database argument is unused.
				DBMJob job = new DBMJob(dmTask.getDatabase(), "Ending Session") {
					protected void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
						dmTask.kill();
					}
				};

				job.schedule();

			}

		}

	}

	public void selectionChanged(IAction action, ISelection selection) {

		if (selection instanceof IStructuredSelection) {
			this.selection = (IStructuredSelection) selection;
		} else {
			this.selection = StructuredSelection.EMPTY;
		}

		boolean enabled = false;

		if (!this.selection.isEmpty()) {

			IDM_Task dmTask = (IDM_Task) this.selection.getFirstElement();

			enabled = dmTask.canKill();

		}

		action.setEnabled(enabled);

	}

}
