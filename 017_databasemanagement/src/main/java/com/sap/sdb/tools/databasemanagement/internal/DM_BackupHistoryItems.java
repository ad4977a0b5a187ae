/*
 * Keeps an in-memory list of backup history items, filled page by page through a DM_BackupHistory
 * running on its own session. open clears the list and prepares the reader. Each read appends one
 * page and records where that page landed. close ends the reading and drops both the reader and
 * the session, so the next open starts with a new session and a new column layout. refresh runs
 * the whole cycle and then calls the inherited refresh.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistory;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryItem;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryItems;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_Session;

import java.util.Arrays;
import java.util.Vector;

public class DM_BackupHistoryItems
	extends DM_DatabaseMonitorObject
	implements IDM_BackupHistoryItems {

	private Vector<IDM_BackupHistoryItem> items;
	/**
	 * Half-open range of the items added by the most recent read, -1 before any read and after
	 * clear. For example, with 5 items held, reading 3 more sets 5 and 8.
	 */
	private int lastReadFrom;
	private int lastReadTo;
	private IDM_Session session;
	private IDM_BackupHistory history;

	public DM_BackupHistoryItems(IDM_Database database) {
		super(database);
		this.items = new Vector<IDM_BackupHistoryItem>();
		this.lastReadFrom = -1;
		this.lastReadTo = -1;
		this.session = null;
		this.history = null;
	}

	public IDM_BackupHistoryItem[] getItems() {
		return this.items.toArray(new IDM_BackupHistoryItem[this.items.size()]);
	}

	/**
	 * toIndex is exclusive, as in List.subList.
	 */
	public IDM_BackupHistoryItem[] getItems(int fromIndex, int toIndex) {
		return this.items.subList(fromIndex, toIndex).toArray(new IDM_BackupHistoryItem[toIndex - fromIndex]);
	}

	public synchronized boolean isEmpty() {
		return this.items.isEmpty();
	}

	public int size() {
		return this.items.size();
	}

	public int getEventType() {
		return IDM_Event.DM_EVENT_BACKUP_HISTORY_ITEMS_REFRESHED;
	}

	/**
	 * Loads the backup media list first if it is empty. The items are then read to the end, and
	 * the history is closed even if reading fails.
	 */
	public synchronized void refresh(boolean event) throws DM_Exception {
		try {
			if(getDatabase().getBackup().getMedia().size() == 0) {
				getDatabase().getBackup().getMedia().refresh(event);
			}
			try {
				// The loop runs until read returns null, which happens once the reader has
				// reported its end or a page yields no items.
				open(null, null, false, false);
				while(read() != null);
			} finally {
				close();
			}
		} finally {
			super.refresh(event);
		}
	}

	public synchronized void open(String action, String label, boolean media, boolean extended) throws DM_Exception {
		clear();
		if(this.history == null) {
			if(this.session == null) {
				openSession();
			}
			this.history = new DM_BackupHistory(database, session);
		}
		this.history.open(action, label, media, extended);
	}

	/**
	 * Requires open first, since history is null otherwise.
	 */
	public synchronized IDM_BackupHistoryItem[] read() throws DM_Exception {
		IDM_BackupHistoryItem[] itemsToAdd = this.history.readItems();
		if(itemsToAdd != null) {
			this.lastReadFrom = this.items.size();
			this.items.addAll(Arrays.asList(itemsToAdd));
			this.lastReadTo = this.items.size();
		}
		return itemsToAdd;
	}

	/**
	 * Dropping history and session here makes the next open get a new sub-session and a new
	 * reader.
	 */
	public synchronized void close() throws DM_Exception {
		if(this.history != null) {
			this.history.close();
			if(this.session != null) {
				closeSession();
			}
			this.history = null;
		}
	}

	public void clear() {
		this.items.clear();
		this.lastReadFrom = -1;
		this.lastReadTo = -1;
	}

	public boolean hasMore() {
		if(this.history != null) {
			return this.history.hasMore();
		} else {
			return false;
		}
	}

	public boolean isOpen() {
		if(this.history != null) {
			return this.history.isOpen();
		} else {
			return false;
		}
	}

	public int getLastReadFrom() {
		return this.lastReadFrom;
	}

	public int getLastReadTo() {
		return this.lastReadTo;
	}

	/**
	 * The session is disposed only if it is not the database's own session.
	 */
	public void dispose() {
		if(this.history != null) {
			this.history.dispose();
			this.history = null;
		}
		if(this.session != null && !session.equals(database.getSession())) {
			this.session.dispose();
			this.session = null;
		}
		super.dispose();
	}

	/**
	 * Takes a sub-session from the database only when none is held.
	 */
	private void openSession() throws DM_Exception {
		if(this.session == null) {
			this.session = database.getSubSession();
		}
	}

	private void closeSession() {
		if(this.session != null) {
			this.session.disconnect();
			this.session = null;
		}
	}
}
