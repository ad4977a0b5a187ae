/*
 * Works as a view action that, when its view is an EventLogViewer, moves that view's "Time" filter
 * to the current moment and then redraws the view. init must run before run, because it stores the
 * view and the structured-view id that run uses to fetch the filters.
 */
package com.sap.sdb.tools.ui.eventlog.view;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter;
import com.sap.sdb.tools.core.ui.logging.LoggingUIPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class EventLogClearAction implements IViewActionDelegate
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
		if (mView instanceof EventLogViewer)
		{
			EventLogViewer eventlog = (EventLogViewer) mView;

			IStructuredViewFilter[] filters = eventlog.getFilters(mStructuredViewID);
			// Every filter named exactly "Time" is updated. If none matches, the filters are still
			// reapplied unchanged and the view refreshed.
			for (int i = 0; i < filters.length; i++)
			{
				if (filters[i].getName().equals("Time"))
				{
					IStructuredViewFilter timeFilter = filters[i];
	
					// Set the new start time to now
					timeFilter.setFilterValueEQ(LoggingUIPlugin.computeExternalTimestamp("now"));
				}
			}
			
			eventlog.setFilter(filters);
			eventlog.refresh();
		}
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
	}

}
