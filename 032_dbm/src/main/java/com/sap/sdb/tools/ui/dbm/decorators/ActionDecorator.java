/*
 * Decorates action elements in viewers with an icon for their current state, and tells registered
 * viewers to refresh an action's label whenever its state changes. The first addListener
 * subscribes one event listener to the action manager's state-changed events. Each such event
 * becomes a LabelProviderChangedEvent for that action and is sent to every registered label
 * listener. The subscription is dropped when the last label listener is removed or on dispose, and
 * the next addListener makes it again. Text is passed through unchanged.
 */
package com.sap.sdb.tools.ui.dbm.decorators;

import com.sap.sdb.tools.databasemanagement.IDM_Action;
import com.sap.sdb.tools.databasemanagement.IDM_BackupAction;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_EventListener;
import com.sap.sdb.tools.dbm.DBMPlugin;
import com.sap.sdb.tools.resources.ResourceImages;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;

/**
 * Label decorator for DM actions
 */
public class ActionDecorator implements ILabelDecorator {

	/**
	 * Viewer listeners to notify; it is created lazily on the first addListener, so it may be
	 * null.
	 */
	private ListenerList listenerList;

	/**
	 * Subscription to action state changes; it is non-null while registered with the event
	 * manager, which keeps addListener from subscribing twice.
	 */
	private IDM_EventListener dmEventListener = null;

	/**
	 * @see org.eclipse.jface.viewers.ILabelDecorator#decorateImage(org.eclipse.swt.graphics.Image,
	 *      java.lang.Object)
	 */
	public Image decorateImage(Image image, Object element) {
		if (element instanceof IDM_Action) {
			IDM_Action dmAction = (IDM_Action) element;
			// Common states map straight to an icon. Any other state falls to the default branch,
			// where backup actions have two extra states of their own: starting shows pending and
			// replace shows warning. A state matched by neither switch returns the incoming image
			// unchanged.
			switch (dmAction.getState()) {
			case IDM_Action.DM_ACTION_STATE_RUNNING:
				return ResourceImages.getImage("obj16/pending"); //$NON-NLS-1$
			case IDM_Action.DM_ACTION_STATE_READY:
				return ResourceImages.getImage("obj16/ok"); //$NON-NLS-1$
			case IDM_Action.DM_ACTION_STATE_ERROR:
				return ResourceImages.getImage("obj16/error"); //$NON-NLS-1$
			case IDM_Action.DM_ACTION_STATE_CANCELED:
				return ResourceImages.getImage("obj16/canceled"); //$NON-NLS-1$
			default:
				if (dmAction instanceof IDM_BackupAction) {
					IDM_BackupAction dmBackupAction = (IDM_BackupAction) dmAction;
					switch (dmBackupAction.getState()) {
					case IDM_BackupAction.DM_BACKUP_ACTION_STATE_STARTING:
						return ResourceImages.getImage("obj16/pending"); //$NON-NLS-1$
					case IDM_BackupAction.DM_BACKUP_ACTION_STATE_REPLACE:
						return ResourceImages.getImage("obj16/warning"); //$NON-NLS-1$
					}
				}
			}
		}

		return image;
	}

	/**
	 * @see org.eclipse.jface.viewers.ILabelDecorator#decorateText(java.lang.String,
	 *      java.lang.Object)
	 */
	public String decorateText(String text, Object element) {
		return text;
	}

	/**
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void addListener(ILabelProviderListener listener) {
		if (listenerList == null) {
			listenerList = new ListenerList();
		}
		listenerList.add(listener);

		if (dmEventListener == null) {
			dmEventListener = new IDM_EventListener() {
				public void handleDMEvent(IDM_Event event) {
					// Only state-changed events are subscribed, so the event object is taken to be
					// the action whose state changed.
					IDM_Action dmAction = (IDM_Action) event.getObject();
					fireLabelProviderChanged(dmAction);
				}
			};
			DBMPlugin.getDMManagement().getActionManager().getEventManager()
			.addListener(dmEventListener,
					new int[] { IDM_Event.DM_EVENT_ACTION_STATECHANGED });
		}
	}

	/**
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	public void dispose() {
		if (dmEventListener != null) {
			DBMPlugin.getDMManagement().getActionManager().getEventManager()
					.removeListener(dmEventListener);
			dmEventListener = null;
		}
	}

	/**
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object,
	 *      java.lang.String)
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	/**
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void removeListener(ILabelProviderListener listener) {
		if (listenerList != null) {
			listenerList.remove(listener);
		
			// Unsubscribes once no viewer listens, so the event manager no longer holds this
			// decorator's listener.
			if (listenerList.isEmpty()) {
				if (dmEventListener != null) {
					DBMPlugin.getDMManagement().getActionManager().getEventManager()
							.removeListener(dmEventListener);
					dmEventListener = null;
				}
			}
		}
	}

	/**
	 * Fire label provider changed event
	 * 
	 * @param dmAction
	 *            DM action
	 */
	private void fireLabelProviderChanged(IDM_Action dmAction) {
		if (listenerList != null && !listenerList.isEmpty()) {
			// The action is passed as the changed element, so viewers update only that action's
			// label.
			LabelProviderChangedEvent e = new LabelProviderChangedEvent(this,
					dmAction);
			Object[] listeners = listenerList.getListeners();
			for (int i = 0; i < listeners.length; ++i) {
				((ILabelProviderListener)listeners[i]).labelProviderChanged(e);
			}
		}
	}
}
