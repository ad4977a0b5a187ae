/*
 * Feeds a tree viewer with the actions of the action manager and keeps the tree current by
 * listening to action events. inputChanged stores the viewer and moves the listener registration
 * when the input switches between action managers. handleDMEvent then receives each event, moves
 * onto the display thread when needed, and processEvent applies the event to the tree. Events
 * arrive only after inputChanged has stored the viewer and registered this listener, which is why
 * the viewer field can be read without a null check.
 */
package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.databasemanagement.IDM_Action;
import com.sap.sdb.tools.databasemanagement.IDM_ActionManager;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_EventListener;
import com.sap.sdb.tools.dbm.DBMPlugin;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;

public class ActionsContentProvider extends BaseWorkbenchContentProvider implements IDM_EventListener
{
	/**
	 * Set by inputChanged and read by every event path; it holds the last viewer this provider was
	 * attached to.
	 */
	private TreeViewer viewer = null;

	/**
	 * Only an action manager with at least one action can be expanded; a manager with an empty
	 * action array shows no expand marker.
	 */
	public boolean hasChildren(Object element)
	{
		if (element instanceof IDM_ActionManager)
		{
			return ((IDM_ActionManager)element).getActions().length > 0;
		}

		return false;
	}

	public Object[] getChildren(Object element)
	{
		if (element instanceof IDM_ActionManager)
		{
			return ((IDM_ActionManager)element).getActions();
		}

		return super.getChildren(element);	
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
		this.viewer = (TreeViewer)viewer;

		IDM_ActionManager oldDMActioManager = null;
		IDM_ActionManager newDMActionManager = null;

		if (oldInput instanceof IDM_ActionManager)
		{
			oldDMActioManager = (IDM_ActionManager)oldInput;
		}

		if (newInput instanceof IDM_ActionManager)
		{
			newDMActionManager = (IDM_ActionManager)newInput;
		}

		// Registration changes only when the manager really differs, so setting the same manager
		// again keeps the single registration. Both add and remove act on the plug-in's action
		// manager event manager, not on the input object itself.
		if (oldDMActioManager != newDMActionManager)
		{
			if (oldDMActioManager != null)
			{
				DBMPlugin.getDMManagement().getActionManager().getEventManager().removeListener(this);
			}

			if (newDMActionManager != null)
			{
				// action added, removed, state changed, info changed
				DBMPlugin.getDMManagement().getActionManager().getEventManager().addListener(this, new int[] {IDM_Event.DM_EVENT_ACTION_ADDED, IDM_Event.DM_EVENT_ACTION_DELETED, IDM_Event.DM_EVENT_ACTION_STATECHANGED, IDM_Event.DM_EVENT_ACTION_PROPERTYCHANGED});
			}
		}
	}

	public void handleDMEvent(IDM_Event event)
	{
		// Events may be raised off the UI thread. A missing or disposed control means the view is
		// gone, and the event is dropped.
		final Control control = viewer.getControl();

		if ((control != null) && (!control.isDisposed()))
		{
			final IDM_Action dmAction = (IDM_Action)event.getSource();
			final int eventType = event.getType();

			// On the display thread the event is applied at once. Otherwise it is queued with
			// asyncExec, and run checks the control again because it can be disposed before the
			// queued job executes.
			if (control.getDisplay().getThread() == Thread.currentThread())
			{
				processEvent(dmAction, eventType);
			}
			else
			{
				control.getDisplay().asyncExec(new Runnable()
				{
					public void run()
					{
						final Control control = viewer.getControl();

						if ((control != null) && (!control.isDisposed()))
						{
							processEvent(dmAction, eventType);
						}
					}
				});
			}
		}
	}

	protected void processEvent(IDM_Action dmAction, int eventType)
	{
		IDM_ActionManager dmActionManager = DBMPlugin.getDMManagement().getActionManager();

		// An added action is placed under the manager, the whole tree is refreshed and the new
		// action is selected and revealed. A deleted action loses its node, a state or property
		// change redraws only that action, and any other event type is ignored.
		if (eventType == IDM_Event.DM_EVENT_ACTION_ADDED)
		{
			viewer.add(dmActionManager, dmAction);
			viewer.refresh();
			viewer.setSelection(new StructuredSelection(dmAction), true);
		}
		else if (eventType == IDM_Event.DM_EVENT_ACTION_DELETED)
		{
			viewer.remove(dmAction);
		}
		else if (eventType == IDM_Event.DM_EVENT_ACTION_STATECHANGED)
		{
			viewer.refresh(dmAction);
		}
		else if (eventType == IDM_Event.DM_EVENT_ACTION_PROPERTYCHANGED)
		{
			viewer.refresh(dmAction);
		}
	}
}
