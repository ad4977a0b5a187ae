package com.sap.sdb.tools.ui.dbm.base.actionbarcontributors;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKeyHolder;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommonHolder;
import com.sap.sdb.tools.ui.UIPlugin;
import com.sap.sdb.tools.ui.actionbarcontributors.StatusLineContributionItem;
import com.sap.sdb.tools.ui.dbm.base.DBMBaseUIPlugin;
import com.sap.sdb.tools.ui.dbm.base.util.DatabaseItemChangedEvent;
import com.sap.sdb.tools.ui.dbm.base.util.IDatabaseItemChangedListener;

import org.eclipse.jface.window.IShellProvider;

/**
 * Displays selected Database image, name and Connection Key in a StatusLine through 
 * a StatusLineContributionItem.
 * 
 */
public class DatabaseStatusLineContributionItem extends
		StatusLineContributionItem implements IDatabaseItemChangedListener {

	/** The Shell provider */
	private IShellProvider shellProvider;

	/** The Database */
	private IDatabaseCommon databaseCommon;

	/** The Connection Key */
	private IConnectionKey connectionKey;

	/**
	 * Creates a new database status line contribution item.
	 * 
	 * @param id
	 *            the item's id
	 */
	public DatabaseStatusLineContributionItem(String id) {
		this(id, null);
	}

	/**
	 * Creates a new database status line contribution item.
	 * 
	 * @param id
	 *            the item's id
	 * @param shellProvider
	 *            the shell provider
	 */
	public DatabaseStatusLineContributionItem(String id,
			IShellProvider shellProvider) {
		super(id);
		this.shellProvider = shellProvider;
		// Registers with the shared manager at construction. Only dispose removes this
		// registration.
		DBMBaseUIPlugin.getDatabaseItemManager().addListener(this);
	}

	/**
	 * Sets the shell provider
	 * 
	 * @param shellProvider
	 *            the shell provider for this status line item.
	 */
	public void setShellProvider(IShellProvider shellProvider) {
		this.shellProvider = shellProvider;
	}

	/**
	 * Sets the resource whose image, name and connection key is displayed.
	 * 
	 * @param resource
	 *            the resource, may be <code>null</code>
	 */
	public void setResource(IResource resource) {
		// Both fields are cleared first, so a resource holding neither leaves nothing from the
		// previous selection.
		connectionKey = null;
		databaseCommon = null;
		if (resource instanceof IDatabaseCommonHolder)
			databaseCommon = ((IDatabaseCommonHolder) resource).getDatabase();
		if (resource instanceof IConnectionKeyHolder)
			connectionKey = ((IConnectionKeyHolder) resource).getConnectionKey();
		// When the holder interfaces give only one value or neither, walk up the parent chain to
		// the nearest connection key or database.
		if (databaseCommon == null || connectionKey == null) {
			IResource r = resource;
			while (r != null && 
				(!(r instanceof IConnectionKey) && 
					(!(r instanceof IDatabaseCommon)))) {
			     r = r.getParent();
			}
			// A connection key found first takes its database from its direct parent. Any other
			// parent leaves the database as the holder gave it.
			if (r instanceof IConnectionKey) {
				connectionKey = (IConnectionKey) r;
				if (r.getParent() instanceof IDatabaseCommon) 
					databaseCommon = (IDatabaseCommon) r.getParent();
			}
			// Stopping at a database means no key lies between. connectionKey keeps any value the
			// holder gave.
			if (r instanceof IDatabaseCommon) 
				databaseCommon = (IDatabaseCommon) r;
		}
		refresh();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seecom.sap.sdb.tools.ui.dbm.base.util.IDatabaseItemChangedListener#
	 * databaseItemChanged
	 * (com.sap.sdb.tools.ui.dbm.base.util.DatabaseItemChangedEvent)
	 */
	public void databaseItemChanged(DatabaseItemChangedEvent event) {
		// Only changes to the displayed database trigger a redraw.
		if (event.getDatabaseItem().getDatabase().equals(databaseCommon))
			refresh();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seecom.sap.sdb.tools.ui.actionbarcontributors.
	 * StatusLineContributionItem#dispose()
	 */
	public void dispose() {
		DBMBaseUIPlugin.getDatabaseItemManager().removeListener(this);
		super.dispose();
	}

	/**
	 * Asynchronically refreshes the display.
	 */
	private void refresh() {
		// Queued with asyncExec so the widget update runs on the display's UI thread. The fields
		// are read when the runnable runs, not when it is queued.
		shellProvider.getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				doRefresh();
			}
		});
	}

	/**
	 * Refreshes the display.
	 */
	private void doRefresh() {
		if (databaseCommon != null) {
			setImage(UIPlugin.getLabelProvider().getImage(databaseCommon));
			StringBuffer s = new StringBuffer();
			// Text has the form "<full label>:<key name>", or just the full label when there is no
			// key.
			s.append(databaseCommon.getFullLabel());
			if (connectionKey != null) {
				s.append(":");
				s.append(connectionKey.getName());
			}
			setText(s.toString());
		} else {
			// With no database, both image and text are cleared.
			setImage(null);
			setText(null);
		}
	}

}
