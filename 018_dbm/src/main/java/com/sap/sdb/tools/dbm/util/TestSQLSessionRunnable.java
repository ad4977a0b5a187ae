/*
 * Checks whether an SQL session can be opened on a database and records the result as an IStatus,
 * which callers read with getStatus after run. The connection key is either passed in or chosen
 * during run: first from the database's assigned keys, then, unless restricted, from the
 * non-assigned ones, skipping any excluded keys. A session is opened and handed back at once, and
 * the opening itself is the test. A UM_Exception is turned into a DBM status from its SQL error
 * code and message. run overwrites status and may set umConnectionKey, which getUMConnectionKey
 * later exposes.
 */
package com.sap.sdb.tools.dbm.util;

import com.sap.sdb.tools.dbm.Logger;
import com.sap.sdb.tools.dbm.debug.Debug;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKeys;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.SQLException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class TestSQLSessionRunnable implements Runnable {

    private static final String ERR_TEXT_813 = "-813";
    private static final String ERR_TEXT_709 = "-709";
    private static final String ERR_TEXT_RESTART_REQUIRED = "RESTART REQUIRED";

    protected UM_DatabaseMaxDB      umDatabase;
    protected UM_ConnectionKey      umConnectionKey;
    protected IStatus               status;

    private boolean                 onlyAssignConnectionKeys;
    private UM_ConnectionKey[]      umConnectionsKeysDoNotUse;

	public TestSQLSessionRunnable(UM_DatabaseMaxDB umDatabase) {
		this(umDatabase, false, null);
	}
	/**
	 * The key is left null, so run has to search for one.
	 */
	public TestSQLSessionRunnable(UM_DatabaseMaxDB umDatabase, boolean onlyAssignConnectionKeys, UM_ConnectionKey[] umConnectionsKeysDoNotUse) {
		this(umDatabase, null);
        this.onlyAssignConnectionKeys   = onlyAssignConnectionKeys;
        this.umConnectionsKeysDoNotUse  = umConnectionsKeysDoNotUse;
	}
	/**
	 * A key given here is used as is: no search is done and the exclusion list is not applied.
	 */
	public TestSQLSessionRunnable(UM_DatabaseMaxDB umDatabase, UM_ConnectionKey umConnectionKey) {
		this.umDatabase         = umDatabase;
		this.umConnectionKey    = umConnectionKey;
        onlyAssignConnectionKeys = false;
	}

	
	/////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Runnable implementation
	//
	/////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void run() {

		// Reset at the start of each run, so a failure from an earlier run is not reported again.
		status = Status.OK_STATUS;

		if (Debug.DEBUG) {
			Debug.debug("GetSQLSessionRunnable.run(): ");
		}

		try {
	        // A key found by an earlier run stays in the field, so a later run reuses it without
	        // searching.
	        if (umConnectionKey == null) {

	    		umConnectionKey = findUMConnectionKey(umDatabase.getConnectionKeysAssigned());

	    		// try to get a not-assigned connection key
	    		if (umConnectionKey == null) {
	        		// When true, only assigned keys qualify, and a lack of them ends in
	        		// NO_VALID_CONNECTION_KEY.
	        		if (!onlyAssignConnectionKeys) {
	        			umConnectionKey = findUMConnectionKey(umDatabase.getConnectionKeysNotAssigned());
	        		}
	    		}
	        }
	
	        // Any failure while getting the session leaves by the UM_Exception catch, before
	        // putSession is reached.
	        if (umConnectionKey != null) {

	    		// try to open an SQL session with the connection key
	        	UM_SessionSQL umSessionSQL = umDatabase.getSessionSQL(umConnectionKey);
	
	        	// give the session back
	        	umDatabase.putSession(umSessionSQL);
	        }
	        else {
				status = StatusValues.getStatus(StatusValues.DBM_STATUS.NO_VALID_CONNECTION_KEY);
	        }
		}
		catch (UM_Exception e) {
			SQLException sqlException = e.getSQLException();
			if (sqlException != null) {
				switch (sqlException.getErrorCode()) {
	
				// The message checks go in order and the first hit wins. A message holding both
				// "-813" and "-709" gives XSERVER_INACTIVE, and one matching none gives the plain
				// EXCEPTION status.
				case -10899:
					if (messageIncludes(sqlException.getMessage(), ERR_TEXT_813)) {
						status = StatusValues.getStatus(StatusValues.DBM_STATUS.XSERVER_INACTIVE, e);
					}
					else if (messageIncludes(sqlException.getMessage(), ERR_TEXT_709)) {
						status = StatusValues.getStatus(StatusValues.DBM_STATUS.SERVER_NOT_FOUND, e);
					}
					else if (messageIncludes(sqlException.getMessage(), ERR_TEXT_RESTART_REQUIRED)) {
						status = StatusValues.getStatus(StatusValues.DBM_STATUS.RESTART_REQUIRED, e);
					}
					else {
						status = StatusValues.getStatus(e);
					}
	    			break;
	
				case -4008:   // unknown user or wrong password
					status = StatusValues.getStatus(StatusValues.DBM_STATUS.UNKNOWN_USER_PASSWORD, e);
					break;

				case -4001:   // database in admin state
					status = StatusValues.getStatus(StatusValues.DBM_STATUS.DB_IN_ADMIN, e);
					break;

				default:
					status = StatusValues.getStatus(e);
					break;
				}
			}
			else {
				// Only this branch, where there is no SQLException, writes the exception to the
				// log.
				Logger.log(e);
				status = StatusValues.getStatus(e);
			}
		}
	}

	public UM_DatabaseMaxDB getUMDatabase() {
		return umDatabase;
	}
	
	public UM_ConnectionKey getUMConnectionKey() {
		return umConnectionKey;
	}
	
	public IStatus getStatus() {
		return status;
	}
	
	/**
	 * Only the message is upper-cased, so s has to be given in upper case, as the constants are,
	 * for the match to ignore case.
	 */
	private boolean messageIncludes(String message, String s) {
		return (message.toUpperCase().indexOf(s) >= 0);
	}
	
	/**
	 * Returns the first key, in iterator order, that equals none of the excluded keys. It returns
	 * null when the collection is empty or when every key is excluded.
	 */
	private UM_ConnectionKey findUMConnectionKey(UM_ConnectionKeys umConnectionKeys) {

		UM_Iterator umIterator = umConnectionKeys.iterator();
		while (umIterator.hasNext()) {
			
			UM_ConnectionKey umConnectionKey = (UM_ConnectionKey) umIterator.next();

			boolean canUse = true;
			if (umConnectionsKeysDoNotUse != null) {
				
				for (int i = 0; i < umConnectionsKeysDoNotUse.length; i++) {
					if (umConnectionKey.equals(umConnectionsKeysDoNotUse[i])) {
						canUse = false;
					}
				}
			}

			if (canUse) {
				return umConnectionKey;
			}
		}
		
		return null;
	}
}
