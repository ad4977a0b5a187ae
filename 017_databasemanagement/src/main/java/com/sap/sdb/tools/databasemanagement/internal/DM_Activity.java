/*
 * Holds a fixed set of named counters for one kind of database activity and reloads them from
 * monitor queries. A subclass supplies the counter names to the constructor and the SQL through
 * getSQL. refresh connects when the database is online and not full and runs each statement in
 * order. Matching rows overwrite counters, and when the database is in any other state every
 * counter is reset to zero.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Activity;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;
import com.sap.sdb.tools.databasemanagement.internal.sql.DM_Select;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public abstract class DM_Activity extends DM_DatabaseMonitorObject implements IDM_Activity {

    private String name;
    /**
     * Keys are fixed at construction: refresh and setValue only replace values for existing keys
     * and never add new ones.
     */
    private HashMap<String, Long> values = new HashMap<String, Long>();

    public DM_Activity(IDM_Database database, String name, String[] fields) {
	super(database);
	this.name = name;

	values = new HashMap<String, Long>();
	// Each name starts at 0; a duplicate name collapses into one key.
	for (int i = 0; i < fields.length; i++) {
	    values.put(fields[i], new Long(0));
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.sdb.tools.databasemanagement.IDM_Activity#getName()
     */
    public String getName() {
	return name;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.sdb.tools.databasemanagement.IDM_Activity#getValue(java.lang.String)
     */
    public Long getValue(String id) {
	return values.get(id);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.sdb.tools.databasemanagement.IDM_Activity#getIDs()
     */
    public String[] getIDs() {
	// Order follows HashMap iteration, not the constructor's field order; getValues iterates the
	// same map, so the two arrays line up while the map is unchanged.
	return values.keySet().toArray(new String[values.size()]);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.sdb.tools.databasemanagement.IDM_Activity#getValues()
     */
    public Long[] getValues() {
	return values.values().toArray(new Long[values.size()]);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.sdb.tools.databasemanagement.internal.DM_DatabaseMonitorObject#refresh(boolean)
     */
    @Override
    public synchronized void refresh(boolean event) throws DM_Exception {

	DM_Logging.logAction("Activity.refresh() " + getName());

	boolean releaseDB = false;
	try {
	    if (database.getState().isOnlineAndNotFull()) {
		database.connectDB();
		releaseDB = true;

		// Statements run in array order, so a description returned by several queries keeps the
		// value from the last one.
		String[] sql = getSQL();
		for (int i = 0; i < sql.length; i++) {
		    DM_Select select = new DM_Select(database, sql[i]);
		    select.open();
		    try {

		    ArrayList row = null;
		    while ((row = select.getRow()) != null) {
			// Column 0 is upper-cased before lookup and column 1 must be a numeric string; for
			// example the row ("Commits", "42") sets COMMITS to 42, while rows whose name is not a
			// key are skipped.
			String name = ((String) row.get(0)).toUpperCase();
			if (values.containsKey(name)) {
			    values.put(name, new Long((String) row.get(1)));
			}
		    }
		    } finally {
			// Closing in finally frees the select even if a value fails to parse.
			select.close();
		    }
		}
	    } else {
		// Any state other than online-and-not-full zeroes every counter rather than keeping the
		// last values.
		Iterator i = values.keySet().iterator();
		while (i.hasNext()) {
		    values.put((String) i.next(), new Long(0));
		}
	    }
	} finally {
	    if (releaseDB) {
		database.releaseDB();
	    }

	    super.refresh(event);
	}
    }

    protected abstract String[] getSQL();

    /**
     * Used by other monitors to push values in; unknown ids are ignored so the key set stays
     * fixed.
     */
    protected void setValue(String id, Long value) {
	if (values.containsKey(id)) {
	    values.put(id, value);
	}
    }
}
