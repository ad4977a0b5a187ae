/*
 * Asks the user to confirm, and only on confirmation has the EventLogViewer delete its log file.
 * init must run first so that the view is stored.
 */
package com.sap.sdb.tools.ui.eventlog.view;

import com.sap.sdb.tools.ui.eventlog.EventlogPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class EventLogDeleteAction implements IViewActionDelegate
{
	IViewPart 	mView;
	protected String mStructuredViewID;

	public void init(IViewPart view)
	{
		mView = view;
		mStructuredViewID = "com.sap.sdb.tools.analysis.trace.reader.dbstudio.DbstudioStructuredView";
	}

	public void run(IAction action)
	{
		// Any other kind of view makes run do nothing, without showing the dialog.
		if (mView instanceof EventLogViewer)
		{
			EventLogViewer eventlog = (EventLogViewer) mView;
			boolean ok = MessageDialog.openConfirm(EventlogPlugin.getDefault().getWorkbench().getDisplay().getActiveShell(), "Confim Delete", "Are you sure you want to delete all logged events?");
			// Cancelling the dialog leaves the log untouched.
			if (ok) {
				eventlog.deleteLogFile();
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
	}


}
