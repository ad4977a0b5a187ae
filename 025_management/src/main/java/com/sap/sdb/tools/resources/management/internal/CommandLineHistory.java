/*
 * Keeps command-line entries in memory with a cursor and persists them as a property object under
 * a user-management database. addEntry appends an entry unless it equals the last one, and moves
 * the cursor to the end. The navigation methods move the cursor within bounds. save rewrites the
 * stored values from the list, and load clears the list and replays the stored values through
 * addEntry; both clear the dirty flag only on success.
 */
package com.sap.sdb.tools.resources.management.internal;

import com.sap.sdb.tools.resources.management.ICommandLineHistory;
import com.sap.sdb.tools.resources.management.Logger;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_Object;
import com.sap.sdb.tools.usermanagement.UM_Objects;
import com.sap.sdb.tools.usermanagement.UM_Value;
import com.sap.sdb.tools.usermanagement.UM_ValueFilter;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class CommandLineHistory implements ICommandLineHistory {
	private static final String PROP_ID = "com.sap.sdb.tools.dbm.commandlinehistory";
	
	private UM_DatabaseCommon	database = null;
	private Vector<String> history = new Vector<String>();
	/**
	 * Cursor into history: -1 when the list is empty; otherwise every method here keeps it between
	 * 0 and size - 1.
	 */
	private int current = -1;
	/**
	 * Set when the list has changed since the last successful save or load; clearing an already
	 * empty list leaves it unchanged.
	 */
	private boolean dirty = false;

	public CommandLineHistory(UM_DatabaseCommon database) {
		this.database = database;
	}

	public void clear() {
		if (history.size() > 0) {
			dirty = true;
		}
		history.clear();
		current = -1;
	}

	public void addEntry(String command) {
		boolean add = false;
		if (history.size() > 0) {
			// Only the newest entry is compared, so "a", "b", "a" is stored three times, while
			// "a", "a" is stored once.
			if (history.get(history.size() - 1).compareTo(command) != 0) {
				add = true;
			}
		} else {
			add = true;
		}
		if (add) {
			history.add(command);
			current = history.size() - 1;
			dirty = true;
		} else {
			// A repeated entry still moves the cursor to the newest entry, but does not mark the
			// history dirty.
			current = history.size() - 1;
		}
	}

	public String getNext() {
		if (history.isEmpty()) return "";
		// Stops at the last entry: with three entries and the cursor at 2, repeated calls keep
		// returning the third; an empty list gives an empty string.
		if (current < history.size() - 1) {
			current++;
		}
		return history.get(current);
	}

	public String getPrevious() {
		if (history.isEmpty()) return "";
		// Stops at index 0, so repeated calls keep returning the first entry.
		if (current > 0) {
			current--;
		}
		return history.get(current);
	}

	public String getCurrent() {
		// Unlike the navigation methods, returns null rather than an empty string when there is no
		// entry under the cursor.
		if (current >= 0 && current < history.size()) {
			return history.get(current);
		}
		return null;
	}

	public String getFirst() {
		if (history.isEmpty()) return "";
		current = 0;
		return history.get(current);
	}

	public String getLast() {
		if (history.isEmpty()) return "";
		current = history.size() - 1;
		return history.get(current);
	}

	public boolean isDirty() {
		return dirty;
	}

	public Collection getValues() {
		// Returns the backing vector itself, so changes made through it do not touch the cursor or
		// the dirty flag.
		return history;
	}

	public void save() {
		try {
			UM_Object umDatabase = database, umCommandLineHistory = null;
			// Looks up "property" children matching PROP_ID; only the first match is used.
			UM_Objects objects = umDatabase.getObjects("property", new UM_ValueFilter(PROP_ID));
			if (objects.getSize() > 0) {
				umCommandLineHistory = objects.getFirstObject();
			}
			if (umCommandLineHistory != null) {
				// Deletes the existing "value" children so the stored list is replaced instead of
				// appended to.
				umCommandLineHistory.deleteObjects("value");
			}
			if (umCommandLineHistory == null) {
				umCommandLineHistory = umDatabase.addObject("property", new UM_Value(PROP_ID));
			}
			Iterator i = history.iterator();
			while (i.hasNext()) {
				String entry = (String)i.next();
				umCommandLineHistory.addObject("value", new UM_Value(entry));
			}
			// Reached only when every store call succeeded; on a UM_Exception the error is logged,
			// dirty stays set, and some values may already have been written.
			dirty = false;
		} catch (UM_Exception e) {
			Logger.log(e);
		}
	}

	public void load() {
		try {
			// Starts from an empty list; if reading fails, the list stays empty or partly filled
			// and the dirty flag keeps whatever clear and addEntry set.
			clear();
			UM_Object umDatabase = database, umCommandLineHistory = null;
			UM_Objects objects = umDatabase.getObjects("property", new UM_ValueFilter(PROP_ID));
			if (objects.getSize() > 0) {
				umCommandLineHistory = objects.getFirstObject();
			}
			if (umCommandLineHistory != null) {
				UM_Objects values = umCommandLineHistory.getObjects("value");
				UM_Iterator i = values.iterator();
				while (i.hasNext()) {
					// Replaying through addEntry drops consecutive duplicates in the stored data
					// and leaves the cursor on the last loaded entry.
					addEntry(i.next().getValue().toString());
				}
			}
			// Reset because addEntry marks each loaded entry as a change.
			dirty = false;
		} catch (UM_Exception e) {
			Logger.log(e);
		}	
	}
}
