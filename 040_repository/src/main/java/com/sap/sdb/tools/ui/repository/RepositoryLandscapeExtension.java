/*
 * Acts as the repository node under a landscape, connecting and disconnecting its repositories as
 * the core user logs in and out, and holding a copy/move clipboard. open() and a login event
 * restore the saved repository children only while mOpened is false, then set the
 * RepositoryConnected system property to "true". close() and a logout event remove the children
 * and set the property to "false". open() registers this object for core events and close()
 * removes it again. getInstance() returns the most recently constructed instance.
 */
package com.sap.sdb.tools.ui.repository;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICoreEvent;
import com.sap.sdb.tools.core.ICoreEventListener;
import com.sap.sdb.tools.core.ICoreUser;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsRepositoryFactory;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.IResourceEvent;
import com.sap.sdb.tools.resources.base.IResourceEventListener;
import com.sap.sdb.tools.resources.base.ResourceExtension;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.ui.repository.util.RepositoryUtil;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Repository;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocations;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class RepositoryLandscapeExtension extends ResourceExtension
		implements ICoreEventListener, IResourceEventListener, IResourceCategory {

	/**
	 * Each constructor call overwrites this, so getInstance() returns the latest instance.
	 */
	private static RepositoryLandscapeExtension instance;

	private ICoreUser mUser = null;
	private List mClipboard = null;
	private int mClipboardAction = 0;

	/**
	 * Static, so it is shared by all instances: once any instance has opened, restore is skipped
	 * until close() resets the flag.
	 */
	private static boolean mOpened;

	/**
	 * Values stored in mClipboardAction.
	 */
	public static final int CLIPBOARD_ACTION_NONE = 0;
	public static final int CLIPBOARD_ACTION_COPY = 1;
	public static final int CLIPBOARD_ACTION_MOVE = 2;

	public RepositoryLandscapeExtension() throws Exception {
		RepLog.getLogger().trace();
		instance = this;
		mOpened = false;
	}
	
	public boolean validate(IResource parent) {
		return RepositoryUIPlugin.getDefault().validate(parent);
	}

	public static RepositoryLandscapeExtension getInstance() {
		RepLog.getLogger().trace();
		return instance;
	}
	
	public void close() {
		RepLog.getLogger().trace();
		
		// Runs only when open, so calling close() a second time does nothing.
		if (mOpened) {
			mOpened = false;

			// mUser holds the current core user only during teardown and is null again at the end.
			mUser = CorePlugin.getCoreUser();

			System.setProperty("com.sap.sdb.tools.ui.repository.RepositoryConnected", "false"); //$NON-NLS-1$ //$NON-NLS-2$
			
			removeAllChildren();
			refresh();
			RepositoryUIPlugin.getDefault().saveProperties();
			
			JrsRepositoryFactory.getInstance().unmountAllDocContainer();
			
			mUser = null;
			
			CorePlugin.getDefault().getCoreEventManager()
					.removeListener(this);
		}
  	}

	public void open() {
		RepLog.getLogger().trace();
			
		// Set before validation, so mUser holds the current user even when validation fails.
		mUser = CorePlugin.getCoreUser();

		// If the parent landscape fails validation, open() does nothing more.
		if (RepositoryUIPlugin.getDefault().validate(getParent())) {
			try {
				if (!mOpened) {
					mOpened = true;
					
					RepositoryUtil.restoreState(this, this.getPath());

					System.setProperty("com.sap.sdb.tools.ui.repository.RepositoryConnected", "true"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} catch (UM_Exception e) {
				RepLog.getLogger().error("Could not restore state of repositories for landscape '" //$NON-NLS-1$
						+ getParent().getName() + "'", e); //$NON-NLS-1$
				CorePlugin.logConsole("Could not restore state of repositories for landscape '" + getParent().getName() + "'. See log for details."); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// Runs on every validated open(), including when the node was already open or the
			// restore failed.
			CorePlugin.getDefault().getCoreEventManager().addListener(this,
					15);
		}
	}

	public ICoreUser getUser() {
		RepLog.getLogger().trace();
		return mUser;
	}

	public void coreEvent(ICoreEvent event) {
		RepLog.getLogger().trace();
		
		// type 1: user logged in, type 2: user logged out
		if (event.getType() == 1) {
			mUser = (ICoreUser) event.getSource();
			
			// Properties are loaded for the new user before the restore reads the state.
			RepositoryUIPlugin.getDefault().loadProperties();
			
			try {
				if (!mOpened) {
					mOpened = true;
					
					RepositoryUtil.restoreState(this, this.getPath());

					System.setProperty("com.sap.sdb.tools.ui.repository.RepositoryConnected", "true"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} catch (UM_Exception e) {
				RepLog.getLogger().error("Could not restore state of repositories for landscape '" //$NON-NLS-1$
						+ getParent().getName() + "'", e); //$NON-NLS-1$
				CorePlugin.logConsole("Could not restore state of repositories for landscape '" + getParent().getName() + "'. See log for details."); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
		} else if (event.getType() == 2) {
			// mUser briefly holds the user who is logging out while the children are removed.
			mUser = (ICoreUser) event.getSource();
			
			System.setProperty("com.sap.sdb.tools.ui.repository.RepositoryConnected", "false"); //$NON-NLS-1$ //$NON-NLS-2$
			
			removeAllChildren();
			refresh();
		
			mUser = null;
			
			// mOpened stays true here and the listener is not removed; only close() resets both.
			delete();
		}
	}

	/**
	 * Resource events have no effect.
	 */
	public void resourceEvent(IResourceEvent event) {
	}
	
	/**
	 * Reads from the first landscape of the globally current core user, not from mUser or the
	 * parent node.
	 */
	public UM_RepositoryLocations getUMRepositoryLocations() throws UM_Exception {
		RepLog.getLogger().trace();

		UM_Repository umRepository = CorePlugin.getCoreUser()
					.getUser().getLandscapes().getFirstLandscape()
					.getRepository();
		
		return umRepository.getRepositoryLocations();
	}

	public Vector existsContainerID(String alias, String id)
			throws JrsInternalException {
		RepLog.getLogger().trace();

		// Always returns a new empty Vector, whatever the arguments are.
		Vector result = new Vector();
		
		return result;
	}

	public void addResourcesToClipboard(int action, List selection) {
		RepLog.getLogger().trace();

		// Copying the list means later changes to the caller's selection leave the clipboard
		// unchanged; a null selection makes the ArrayList constructor throw.
		mClipboard = new ArrayList(selection);
		mClipboardAction = action;

		// This flag can be checked from anywhere through System.getProperty.
		System.setProperty("com.sap.sdb.tools.ui.repository.ClipboardFilled", "true"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public List getResourcesFromClipboard() {
		RepLog.getLogger().trace();

		// The internal list is returned as is; it is null before the first add and after
		// clearClipboard().
		return mClipboard;
	}

	public int getClipboardAction() {
		RepLog.getLogger().trace();

		return mClipboardAction;
	}

	public void clearClipboard() {
		RepLog.getLogger().trace();

		// mClipboardAction keeps its last value, so callers should check the list for null rather
		// than the action.
		mClipboard = null;

		System.setProperty("com.sap.sdb.tools.ui.repository.ClipboardFilled", "false"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public int getCategory() {
		RepLog.getLogger().trace();

		// Fixed category value reported through IResourceCategory.
		return 1300;
	}

}
