/*
 * Adds a state overlay (offline, admin or online) to the images of database elements, using the
 * state held by the shared database item manager. Viewers register as label provider listeners;
 * the first one also causes one listener to be registered with the manager. When the manager
 * reports an item change, that listener fires a label change event for the item's resources so the
 * viewers redraw them. The manager listener is removed again by dispose or when the last viewer
 * listener goes away.
 */
package com.sap.sdb.tools.ui.dbm.base.decorators;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.ui.dbm.base.DBMBaseUIPlugin;
import com.sap.sdb.tools.ui.dbm.base.debug.Debug;
import com.sap.sdb.tools.ui.dbm.base.util.DatabaseItem;
import com.sap.sdb.tools.ui.dbm.base.util.DatabaseItemChangedEvent;
import com.sap.sdb.tools.ui.dbm.base.util.IDatabaseItemChangedListener;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;

/**
 * The Database State Decorator.
 * 
 */
public class DatabaseStateDecorator implements ILabelDecorator {

	/** The List of Listeners */
	private ListenerList listenerList;

	/** The Database Item Listener */
	private IDatabaseItemChangedListener databaseItemChangedListener = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ILabelDecorator#decorateImage(org.eclipse.swt.graphics.Image,
	 * java.lang.Object)
	 */
	public Image decorateImage(Image image, Object element) {
		// While the core user is not open, the manager is not consulted and every image is
		// returned unchanged.
		if (!CorePlugin.getCoreUser().isOpen())
			return image;

		DatabaseItem databaseItem = null;
		if (element instanceof IDatabaseCommon) {
			databaseItem = DBMBaseUIPlugin.getDatabaseItemManager()
					.getDatabaseItem((IDatabaseCommon) element);
			if (databaseItem != null && Debug.DEBUG_DECORATORS)
				Debug.debug("DatabaseStateDecorator: decorateImage() RCRS "
						+ databaseItem.getName());
		}
		if (databaseItem != null) {
			// Each state picks its own overlay key; the base image is passed in and the first
			// entry of the key array is left null.
			switch (databaseItem.getState().getValue()) {
			case OFFLINE:
				return ResourceImages.getOverlayImage(image, new String[] {
						null, "ovr16/offline" });
			case ADMIN:
				return ResourceImages.getOverlayImage(image, new String[] {
						null, "ovr16/admin" });
			case ONLINE:
				return ResourceImages.getOverlayImage(image, new String[] {
						null, "ovr16/online" });
			default:
				break;
			}
		}
		// Reached for elements that are not databases, databases the manager has no item for, and
		// states other than the three handled above.
		if (Debug.DEBUG_DECORATORS)
			Debug.debug("DatabaseStateDecorator: decorateImage() ???? "
					+ element.getClass().toString());
		return image;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ILabelDecorator#decorateText(java.lang.String,
	 * java.lang.Object)
	 */
	public String decorateText(String text, Object element) {
		// Returning null tells the viewer that no text decoration applies, so labels keep their
		// text.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void addListener(ILabelProviderListener listener) {
		if (Debug.DEBUG_DECORATORS)
			Debug.debug("DatabaseStateDecorator: addListener()");
		if (listenerList == null)
			listenerList = new ListenerList();
		listenerList.add(listener);
		// The null check keeps one manager listener per decorator, however many viewer listeners
		// are added.
		if (databaseItemChangedListener == null) {
			databaseItemChangedListener = new IDatabaseItemChangedListener() {
				public void databaseItemChanged(DatabaseItemChangedEvent event) {
					// The event source is cast to a database item, so the manager is expected to
					// fire events whose source is that item.
					fireLabelProviderChanged((DatabaseItem) event.getSource());
				}
			};
			DBMBaseUIPlugin.getDatabaseItemManager().addListener(
					databaseItemChangedListener);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	public void dispose() {
		// Only the manager listener is dropped here; the viewer listener list is left as it is.
		if (databaseItemChangedListener != null) {
			DBMBaseUIPlugin.getDatabaseItemManager().removeListener(
					databaseItemChangedListener);
			databaseItemChangedListener = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object,
	 * java.lang.String)
	 */
	public boolean isLabelProperty(Object element, String property) {
		// Returning false means no property change forces a redraw; updates come only from
		// fireLabelProviderChanged.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void removeListener(ILabelProviderListener listener) {
		if (listenerList != null) {
			listenerList.remove(listener);
			// Resetting the field to null lets a later addListener create and register a fresh
			// manager listener.
			if (listenerList.isEmpty() && databaseItemChangedListener != null) {
				DBMBaseUIPlugin.getDatabaseItemManager().removeListener(
						databaseItemChangedListener);
				databaseItemChangedListener = null;
			}
		}
	}

	/**
	 * Fire a Label Provider Changed event for the resources of the
	 * Database Item to all registered listeners.
	 * 
	 * @param databaseItem the Database Item
	 */
	private void fireLabelProviderChanged(DatabaseItem databaseItem) {
		if (listenerList != null && !listenerList.isEmpty()) {
			if (Debug.DEBUG_DECORATORS)
				Debug
						.debug("DatabaseStateDecorator: firelabelProviderChanged() for "
								+ databaseItem.getName()
								+ " "
								+ databaseItem.getResources().length);
			// The event names all resources of the item, so every viewer element shown for that
			// database gets relabelled at once.
			LabelProviderChangedEvent event = new LabelProviderChangedEvent(
					this, databaseItem.getResources());
			for (Object listener : listenerList.getListeners()) {
				((ILabelProviderListener) listener)
						.labelProviderChanged(event);
			}
		}
	}

}
