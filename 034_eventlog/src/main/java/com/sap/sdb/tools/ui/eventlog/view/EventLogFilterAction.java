package com.sap.sdb.tools.ui.eventlog.view;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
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
			// The view is refreshed only when open returns 32; any other result leaves it as it
			// was.
			if (dialog.open() == 32) {
				eventlog.refresh();
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
	}


}
