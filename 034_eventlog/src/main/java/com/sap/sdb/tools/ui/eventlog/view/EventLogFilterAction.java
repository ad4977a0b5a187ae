package com.sap.sdb.tools.ui.eventlog.view;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class EventLogFilterAction implements IViewActionDelegate
{
	IViewPart 	mView;

	public void init(IViewPart view)
	{
		mView = view;
	}

	public void run(IAction action)
	{
		if (mView instanceof EventLogViewer)
		{
			EventLogViewer eventlog = (EventLogViewer) mView;
			EventLogFilterDialog dialog = new EventLogFilterDialog(mView.getSite().getShell(), eventlog);
			// The view is refreshed only when open returns SWT.OK; any other result leaves it as it
			// was.
			if (dialog.open() == SWT.OK) {
				eventlog.refresh();
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
	}


}
