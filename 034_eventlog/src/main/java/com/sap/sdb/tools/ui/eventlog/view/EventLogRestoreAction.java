/*
 * View action that resets the event log's Time filter to "*" and reapplies the filters. Severity
 * and component filters keep their values. The same view id is used as in the filter dialog, so
 * the same filter set is changed.
 */
package com.sap.sdb.tools.ui.eventlog.view;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Updates <tt>EventLog</tt> view
 */
public class EventLogRestoreAction implements IViewActionDelegate 
{
    // Instance variables
    IViewPart mView;
    protected String mStructuredViewID;

    /**
     * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
     */
    public void init(IViewPart view) 
    {
        this.mView = view;
        // Same structured view id that the filter dialog reads and writes.
        this.mStructuredViewID = "com.sap.sdb.tools.analysis.trace.reader.dbstudio.DbstudioStructuredView";
    }

    /**
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) 
    {
        if (this.mView instanceof EventLogViewer) 
        {
        	EventLogViewer eventlog = (EventLogViewer) this.mView;
            IStructuredViewFilter filters[] = eventlog.getFilters(mStructuredViewID);
            for(int i=0; i<filters.length; i++)
            {                        	
            	if(filters[i].getName().equals("Time"))
            	{        		
            		IStructuredViewFilter timeFilter = filters[i];
            		// "*" is the same value that restoreCurrentFilterValues treats as selecting
            		// everything.
            		timeFilter.setFilterValueEQ("*");
            	}
            }
            // The changed filters are handed back before refresh, so the refresh runs with the
            // cleared time filter.
            eventlog.setFilter(filters);
            eventlog.refresh();        	
        }
    }
   
    /**
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
     *      org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) 
    {
        return;
    }
}
