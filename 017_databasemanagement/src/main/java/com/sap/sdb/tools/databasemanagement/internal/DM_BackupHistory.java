/*
 * Reads a database's backup history through a cycle of commands: open starts the reading on the
 * server, readItem or readItems fetch pages of result lines (a list command first, then list-next
 * commands while the server reports more), and close ends it. Each plain line becomes a
 * DM_BackupHistoryItem, and the lines after it that carry the medium or extern prefix are folded
 * into that item's medium. Column boundaries are computed once, from the first item line and the
 * first medium line this object sees. All later lines and every item's getters share those
 * boundaries. refreshHistLost reuses the same open, read and close cycle when the database cannot
 * report its history-lost state directly.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupExternalID;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistory;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryItem;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Result;
import com.sap.sdb.tools.databasemanagement.IDM_Select;
import com.sap.sdb.tools.databasemanagement.IDM_Session;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_BackupHistoryCloseCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_BackupHistoryListCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_BackupHistoryListNextCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_BackupHistoryOpenCommand;
import com.sap.sdb.tools.databasemanagement.internal.sql.DM_Select;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;

import java.util.ArrayList;

public class DM_BackupHistory
		extends DM_DatabaseObject
		implements IDM_BackupHistory {

	/**
	 * Positions of columns in a medium line, numbered in the same order in which ColumnIndex
	 * counts the '|'-separated fields.
	 */
	public static final int 	DM_BACKUPHISTORYMEDIUM_COL_NAME = 			0;
	public static final int 	DM_BACKUPHISTORYMEDIUM_COL_DEVICETYPE = 	1;
	public static final int 	DM_BACKUPHISTORYMEDIUM_COL_OVERWRITE = 		2;
	public static final int 	DM_BACKUPHISTORYMEDIUM_COL_SIZE = 			3;
	public static final int 	DM_BACKUPHISTORYMEDIUM_COL_BLOCKSIZE = 		4;

	/**
	 * Index 5 is claimed by two constants, so which one applies depends on the layout of the line
	 * being read; the layout that puts ACTIONKIND at 5 has LOCATION at 6 instead.
	 */
	public static final int 	DM_BACKUPHISTORYMEDIUM_71_COL_LOCATION = 	5;
	public static final int 	DM_BACKUPHISTORYMEDIUM_72_COL_ACTIONKIND = 	5;
	public static final int 	DM_BACKUPHISTORYMEDIUM_72_COL_LOCATION = 	6;
	public static final int 	DM_BACKUPHISTORYMEDIUM_75_COL_TOOLTYPE = 	7;

	/**
	 * Prefixes that mark continuation lines belonging to the preceding item, one for medium lines
	 * and one for external backup ID lines; the prefix is stripped before the rest is parsed.
	 */
	private static final String	KEY_MEDIUM = "M:";
	private static final String	KEY_EXTERN = "E:";

	/**
	 * Session used by every command this object sends; each command gets it through an overridden
	 * getSession, and it may differ from the database's own session.
	 */
	private IDM_Session session;
	/**
	 * Running item number handed to each new item; open resets it to 0.
	 */
	private int number;
	/**
	 * Filter values remembered from open and passed to each initial list command.
	 */
	private String action;
	private String label;
	private boolean media;
	private boolean extended;
	private boolean inverted;

	/**
	 * Current page of result lines; null means the next read must fetch a page first.
	 */
	private IDM_Result result;
	private boolean isOpen;
	private boolean hasMore;
	/**
	 * True while the server has more pages, so the next fetch sends a list-next command instead of
	 * starting over with a list command.
	 */
	private boolean readNext;
	/**
	 * Set by readItems when a fetched page reports no further pages; readItems then returns null
	 * until open clears it.
	 */
	private boolean endReached;

	/**
	 * Fixed-width column boundaries taken from one '|'-separated line, so later lines of the same
	 * shape can be sliced by position. For "ab|c|def" the fields are "ab", "c" and "def", giving
	 * begin 0,3,5 and end 2,4,8; the ++pos step skips the separator. String.split drops trailing
	 * empty fields, so a line ending in '|' yields fewer columns than separators.
	 */
	public class ColumnIndex {
		public int beginIndex[];
		public int endIndex[];
		public ColumnIndex(String line) {
			String[] s = line.split("\\|");
			this.beginIndex = new int[s.length];
			this.endIndex = new int[s.length];
			int pos = 0;
			for(int i=0; i<s.length; ++i) {
				this.beginIndex[i] = pos;
				pos += s[i].length();
				this.endIndex[i] = pos;
				++pos;
			}
		}
	}
	/**
	 * Set from the first item line and the first medium line this object reads, and then kept for
	 * its whole lifetime, including across later open calls.
	 */
	private ColumnIndex columnIndexHistory = null;
	private ColumnIndex columnIndexMedia = null;

	private IDM_BooleanValue historyLost = new DM_BooleanValue();

	/**
	 * All commands then run on the database's own session.
	 */
	public DM_BackupHistory(IDM_Database database) {
		this (database, database.getSession());
	}

	public DM_BackupHistory(IDM_Database database, IDM_Session session) {
		super(database);
		this.session = session;
	}

	public void open(String action, String label, boolean media, boolean extended) throws DM_Exception {
		// The anonymous subclass routes the command through this object's session; every command
		// below uses the same pattern.
		DM_BackupHistoryOpenCommand command = new DM_BackupHistoryOpenCommand(database, extended) {
			public IDM_Session getSession() {
				return DM_BackupHistory.this.session;
			}
		};
		// The reading state is reset only after the open command returns, so an exception from
		// execute leaves the previous state untouched.
		command.execute();
		this.number = 0;
		this.action = action;
		this.label = label;
		this.media = media;
		this.extended = extended;
		this.inverted = DM_BackupHistoryListCommand.canReadInverted(database);
		this.result = null;
		this.isOpen = true;
		this.hasMore = true;
		this.readNext = false;
		this.endReached = false;
	}

	/**
	 * Returns one item per call, with its medium and external-ID lines already attached, and
	 * fetches pages on demand. Returns null when a page ends and no further page is pending.
	 */
	public IDM_BackupHistoryItem readItem() throws DM_Exception {
		IDM_BackupHistoryItem item = null;

		// No page is loaded yet: without a pending continuation a list command with the stored
		// filters is sent; otherwise the reading continues with list-next.
		if (this.result == null) {
			if (!this.readNext) {
				DM_BackupHistoryListCommand command = new DM_BackupHistoryListCommand(database, null, this.action, this.label, this.media, this.extended, this.inverted) {
					public IDM_Session getSession() {
						return DM_BackupHistory.this.session;
					}
				};
				this.result = command.execute();
				this.hasMore = command.hasMore();
				this.readNext = this.hasMore;
			} else {
				DM_BackupHistoryListNextCommand command = new DM_BackupHistoryListNextCommand(database) {
					public IDM_Session getSession() {
						return DM_BackupHistory.this.session;
					}
				};
				this.result = command.execute();
				this.hasMore = command.hasMore();
				this.readNext = this.hasMore;
			}
		}
		if (this.result != null) {
			String line = this.result.readLine();
			// The page ended but the server reported more, so the next page is fetched and reading
			// goes on within the same call.
			if (line == null && this.readNext) {
				DM_BackupHistoryListNextCommand command = new DM_BackupHistoryListNextCommand(database) {
					public IDM_Session getSession() {
						return DM_BackupHistory.this.session;
					}
				};
				this.result = command.execute();
				this.hasMore = command.hasMore();
				this.readNext = this.hasMore;
				line = this.result.readLine();
			}
			if (line != null) {
				if (this.columnIndexHistory == null) {
					this.columnIndexHistory = new ColumnIndex(line);
				}
				item = new DM_BackupHistoryItem(this, line, this.number);
				++this.number;
				// The position is marked before each lookahead line, so that a line starting the
				// next item can be pushed back with reset and returned by the next call.
				this.result.mark();
				while((line = this.result.readLine()) != null) {
					if (line.startsWith(KEY_MEDIUM)) {
						handleMediumLine(item, line.substring(KEY_MEDIUM.length()));
					} else if(line.startsWith(KEY_EXTERN)) {
						handleExternLine(item, line.substring(KEY_EXTERN.length()));
					} else {
						this.result.reset();
						return item;  // next history item begins
					}
					this.result.mark();
				}
			} else {
				// With result null, the next call goes through the fetch branch above.
				this.result = null;  // current result fully read
			}
		}
		return item;
	}

	/**
	 * Returns all items of one page per call, or null once the end was reached or the page holds
	 * no item lines. Unlike readItem, it always consumes the whole page.
	 */
	public IDM_BackupHistoryItem[] readItems() throws DM_Exception {
		if (this.endReached) {
			return null;
		}
		ArrayList<IDM_BackupHistoryItem> list = new ArrayList<IDM_BackupHistoryItem>();
		IDM_BackupHistoryItem item = null;

		if (this.result == null) {
			if (!this.readNext) {
				DM_BackupHistoryListCommand command = new DM_BackupHistoryListCommand(database, null, this.action, this.label, this.media, this.extended, this.inverted) {
					public IDM_Session getSession() {
						return DM_BackupHistory.this.session;
					}
				};
				this.result = command.execute();
				this.hasMore = command.hasMore();
				this.readNext = this.hasMore;
				// endReached is decided when a page is fetched, so the call that receives the last
				// page still returns its items, and only the call after it returns null.
				this.endReached = !this.readNext;
			} else {
				DM_BackupHistoryListNextCommand command = new DM_BackupHistoryListNextCommand(database) {
					public IDM_Session getSession() {
						return DM_BackupHistory.this.session;
					}
				};
				this.result = command.execute();
				this.hasMore = command.hasMore();
				this.readNext = this.hasMore;
				this.endReached = !this.readNext;
			}
		}
		if (this.result != null) {
			String line = null;
			while((line = this.result.readLine()) != null) {
				if (this.columnIndexHistory == null) {
					this.columnIndexHistory = new ColumnIndex(line);
				}
				item = new DM_BackupHistoryItem(this, line, this.number);
				++this.number;
				this.result.mark();
				while((line = this.result.readLine()) != null) {
					if (line.startsWith(KEY_MEDIUM)) {
						handleMediumLine(item, line.substring(KEY_MEDIUM.length()));
					} else if(line.startsWith(KEY_EXTERN)) {
						handleExternLine(item, line.substring(KEY_EXTERN.length()));
					} else {
						// A line without a prefix starts the next item: reset pushes it back, and
						// the outer loop reads it as an item line.
						this.result.reset();
						break;  // next history item begins
					}
					this.result.mark();
				}
				list.add(item);
			}
			this.result = null;  // current result fully read
		}
		if (list.size() > 0) {
			return list.toArray(new IDM_BackupHistoryItem[list.size()]);
		} else {
			return null;
		}
	}

	/**
	 * Ends the reading on the server side. endReached and number are left unchanged here; the next
	 * open resets them.
	 */
	public void close() throws DM_Exception {
		DM_BackupHistoryCloseCommand command = new DM_BackupHistoryCloseCommand(database) {
			public IDM_Session getSession() {
				return DM_BackupHistory.this.session;
			}
		};
		command.execute();
		this.result = null;
		this.isOpen = false;
		this.hasMore = false;
		this.readNext = false;
	}

	public void readDetails(IDM_BackupHistoryItem item) throws DM_Exception {
		readDetails(item, true);
	}

	/**
	 * Reloads an item's medium by listing only that item's system key with media switched on. The
	 * old medium is dropped first, so an item with an empty key ends up with no medium.
	 */
	public void readDetails(IDM_BackupHistoryItem item, boolean extended) throws DM_Exception {
		((DM_BackupHistoryItem)item).disposeMedium();
		String sysKey = item.getSysKey(); 
		if(sysKey == null || sysKey.length() == 0) {
			return;
		}

		DM_BackupHistoryListCommand command = new DM_BackupHistoryListCommand(database, item.getSysKey(), null, item.getLabel(), true, extended, false) {
			public IDM_Session getSession() {
				return DM_BackupHistory.this.session;
			}
		};
		IDM_Result details = command.execute();
		// The first line of the detail result is skipped; after it only medium and extern lines
		// are used, and any other line is ignored.
		details.skipLine();
		String line = null;
		while((line = details.readLine()) != null) {
			if(line.startsWith(KEY_MEDIUM)) {
				handleMediumLine(item, line.substring(KEY_MEDIUM.length()));
			} else if(line.startsWith(KEY_EXTERN)) {
				handleExternLine(item, line.substring(KEY_EXTERN.length()));
			}
		}
	}

	public boolean isInverted() {
		return this.inverted;
	}

	public boolean isOpen() {
		return this.isOpen;
	}

	public boolean hasMore() {
		return this.hasMore;
	}

	/**
	 * Determines whether the backup history is marked as lost, preferring the database's own log
	 * state and falling back to a scan of the history. The fallback calls open and close on this
	 * object, so it resets any reading in progress on it.
	 */
	public void refreshHistLost() throws DM_Exception {
		boolean releaseDB = false;

		try {
			this.historyLost.setUnknown();
			// The database is queried only when it is online and not full; connectDB is paired
			// with releaseDB in the finally block, even if the select fails.
			if(database.getState().isOnlineAndNotFull()) {
				database.connectDB();
				releaseDB = true;

				IDM_Select select = null;
				this.historyLost.setUnknown();
				// Versions below DM_VERSION_74 get no select, which leaves the value unknown and
				// forces the history scan. From DM_VERSION_760010 onward the state is read from a
				// different system table.
				if (database.getVersion().getNumber() >= IDM_Version.DM_VERSION_74) {
					if(database.getVersion().getNumber() >= IDM_Version.DM_VERSION_760010) {
						select = new DM_Select(database, "SELECT DEVICESTATE FROM SYSINFO.LOGINFORMATION");
					} else {
						select = new DM_Select(database, "SELECT VALUE FROM SYSDD.INTERNAL_STATE WHERE COMPONENT = 'log info' AND DESCRIPTION = 'device state'");
					}
				}
				if(select != null) {
					select.open();
					try {
					ArrayList row = select.getRow();
					// An empty result leaves the value unknown; otherwise the single column
					// returned is compared, ignoring case, against both spellings.
					if(row != null) {
						String value = (String)row.get(0);
						value = value.toUpperCase();
						if (value.equalsIgnoreCase("HISTORYLOST") || value.equalsIgnoreCase("HISTORY LOST")) {
							this.historyLost.setValue(true);
						} else {
							this.historyLost.setValue(false);
						}
					}
					} finally {
						select.close();
					}
				}
			}
		} finally {
			if(releaseDB) {
				database.releaseDB();
			}
		}

		// state not readable from the database: derive it from the backup history
		if(this.historyLost.isUnknown()) {
			// The flag starts as true, so a history with no complete data save counts as lost.
			this.open("SAVE", null, false, false);
			this.historyLost.setValue(true);
			IDM_BackupHistoryItem item;
			while((item = readItem()) != null) {
				// In normal order, later entries override earlier ones, so the last complete save
				// or history-lost entry decides. For example, complete save, then history lost,
				// then complete save gives false.
				if(!this.inverted) {
					if(item.isSave()) {
						if(item.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_COMPLETE) {
							historyLost.setValue(false);
						}
					} else if(item.isHistLost()) {
						historyLost.setValue(true);
					}
				} else {
					// The first data save or history-lost entry found settles the flag, and with
					// neither the flag stays true.
					if(item.isSave() && item.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_COMPLETE) {
						historyLost.setValue(false);
						break;
					} else if(!item.isSave() && item.isHistLost()) {
						historyLost.setValue(true);
						break;
					}
				}
			}
			this.close();
		}
	}

	public IDM_BooleanValue getHistoryLost() {
		return this.historyLost;
	}

	public ColumnIndex getColumnIndexHistory() {
		return this.columnIndexHistory;
	}

	public ColumnIndex getColumnIndexMedia() {
		return this.columnIndexMedia;
	}

	/**
	 * The first medium line of the whole history fixes the media column layout. Within an item,
	 * the first medium line creates its medium; later lines add a parallel device or a replacement
	 * according to the line's flag, and any other flag is ignored.
	 */
	private void handleMediumLine(IDM_BackupHistoryItem item, String line) {
		if (this.columnIndexMedia == null) {
			this.columnIndexMedia = new ColumnIndex(line);
		}
		DM_BackupMediumInfo info = new DM_BackupMediumInfo(line, DM_BackupMediumInfo.BACKUP_MEDIUM_INFO_FORMAT_HISTORY, item.getBackupType(), database.getVersion(), this.columnIndexMedia);
		// first medium of history item
		DM_BackupMedium medium = (DM_BackupMedium)item.getMedium();
		if(medium == null) {
			medium = (DM_BackupMedium)((DM_BackupHistoryItem)item).createMedium(database, info);
		} else {
			// continued info lines
			switch(info.getMediumFlag()) {
				case DM_BackupMediumInfo.BACKUP_HISTORY_MEDIUM_FLAG_MULTI:
					medium.addParallel(info);
					break;
				case DM_BackupMediumInfo.BACKUP_HISTORY_MEDIUM_FLAG_REPLACE:
					medium.addReplace(info);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Assumes a medium line has already created the item's medium. The ID goes to the regular
	 * devices while they have fewer IDs than devices, then to the replacements; if both are full
	 * it is dropped. For example, 2 devices with 1 ID already assigned take it as their second ID.
	 */
	private void handleExternLine(IDM_BackupHistoryItem item, String line) {
		IDM_BackupExternalID externalID = new DM_BackupExternalID(line, DM_BackupExternalID.BACKUP_EXTERNALID_FORMAT_HISTORY);
		IDM_BackupMedium medium = item.getMedium();
		if (medium.getDevices().length > medium.getExternalIDs().length) {
			((DM_BackupMedium)medium).addExternalID((DM_BackupExternalID)externalID, false);
		} else if (medium.getDevicesReplace().length > medium.getExternalIDsReplace().length) {
			((DM_BackupMedium)medium).addExternalID((DM_BackupExternalID)externalID, true);
		}
	}
}
