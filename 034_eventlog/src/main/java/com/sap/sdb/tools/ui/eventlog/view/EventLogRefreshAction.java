/*
 * Toolbar or menu delegate that refreshes the event log view it is attached to. init keeps the
 * view, and run refreshes it only when the view is an EventLogViewer.
 */
package com.sap.sdb.tools.ui.eventlog.view;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Updates <tt>EventLog</tt> view
 */
public class EventLogRefreshAction implements IViewActionDelegate 
{

    // Instance variables
    IViewPart mView;

    /**
     * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
     */
    public void init(IViewPart view) 
    {
        // Kept for run; it is null until the workbench calls init.
        this.mView = view;
    }

    /**
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) 
    {
        // Any other view type makes run do nothing.
        if (this.mView instanceof EventLogViewer) 
        {
            EventLogViewer eventLog = (EventLogViewer) this.mView;
            eventLog.refresh();
        }
    }

    /**
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
     *      org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) 
    {
        // The action does not depend on the selection.
        return;
    }
}
