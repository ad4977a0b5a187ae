/*
 * Wraps a utility connection on a database session with a reference count, so nested connect and
 * release pairs share one connection. Each command is an anonymous subclass whose getSession
 * returns this object's session: either the database's own session or one passed in.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Session;
import com.sap.sdb.tools.databasemanagement.IDM_UtilitySession;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_UtilConnectCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_UtilExecuteCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_UtilReleaseCommand;

//Detail see Interface
public class DM_UtilitySession extends DM_DatabaseObject implements IDM_UtilitySession {

	private IDM_Session session;
	/**
	 * Connect calls not yet matched by release; the connection is open only while this is above
	 * zero.
	 */
	private long connected;

	//Details see Interface
	public DM_UtilitySession(IDM_Database database) {
		super(database);
		this.connected = 0;
		this.session = database.getSession();
	}

	//Details see Interface
	public DM_UtilitySession(IDM_Database database, IDM_Session session) {
		super(database);
		this.connected = 0;
		this.session = session;
	}

   	//Details see Interface
	public void connect() throws DM_Exception {
		if (connected==0) {
			DM_UtilConnectCommand util = new DM_UtilConnectCommand(database) {
				public IDM_Session getSession() {
					return DM_UtilitySession.this.session;
				}
			};
			// If the connect command throws, the count is not raised, so a failed connect needs no
			// release.
			util.execute();
		}
		connected++;
	}

   	//Details see Interface
	public void execute(String command) throws DM_Exception {
		boolean connect = false;
		try {
			connect();
			// Set only after connect succeeds, so the finally block never releases a connection
			// this call did not count.
			connect = true;

			DM_UtilExecuteCommand util = new DM_UtilExecuteCommand(database, command) {
				public IDM_Session getSession() {
					return DM_UtilitySession.this.session;
				}
			};
			util.execute();
		} finally {
			if (connect) this.release();
		}
	}

   	//Details see Interface
	public void release() throws DM_Exception {
		if (connected>1) {
			connected--;
		}
		else if (connected==1) {
			try {
				DM_UtilReleaseCommand util = new DM_UtilReleaseCommand(database) {
					public IDM_Session getSession() {
						return DM_UtilitySession.this.session;
					}
				};
				util.execute();
			} finally {
				// Reset in finally, so the count returns to zero even when the release command
				// throws; with a count of zero, release does nothing.
				connected = 0;
			}
		}
	}
}
