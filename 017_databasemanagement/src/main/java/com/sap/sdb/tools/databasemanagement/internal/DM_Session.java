/*
 * Wraps a user-management DBM session and turns its results and errors into this package's types.
 * A session is opened either from a server, optionally with an installation path, or from a
 * database plus a connection key. In both cases the version is queried once if a DBM session was
 * obtained. Sub-sessions open a second DBM session on the same database and key, but reuse the
 * stored version instead of asking again. dispose only clears references, so disconnect must be
 * called first to close the connection.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Result;
import com.sap.sdb.tools.databasemanagement.IDM_Session;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_VersionCommand;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Server;
import com.sap.sdb.tools.usermanagement.UM_SessionAttributesDBM;
import com.sap.sdb.tools.usermanagement.UM_SessionDBM;

public class DM_Session extends DM_Object implements IDM_Session {

	private UM_Server umServer;
	private UM_DatabaseMaxDB umDatabase;
	private UM_ConnectionKey umConnectionKey;
	private UM_SessionDBM umSessionDBM = null;
    private IDM_Version version = null;
    
	public DM_Session(UM_Server umServer) throws UM_Exception, DM_Exception {
		this(umServer, null);
	}
	
    /**
     * Without an installation path the attributes stay null and are passed on as null. If no DBM
     * session comes back, the version is not queried and stays null.
     */
    public DM_Session(UM_Server umServer, String installationPath) throws UM_Exception, DM_Exception {
		this.umServer = umServer;
		UM_SessionAttributesDBM umSessionAttributesDBM = null;
		if (installationPath != null) {
		    umSessionAttributesDBM = new UM_SessionAttributesDBM();
		    umSessionAttributesDBM.setInstallationPath(installationPath);
		}
		umSessionDBM = umServer.getSessionDBM(umSessionAttributesDBM);
		if (umSessionDBM != null) {
		    initalize();
		}
	}

    /**
     * This form leaves umServer null, so getUMServer returns null for such a session.
     */
    public DM_Session(UM_DatabaseMaxDB umDatabase, UM_ConnectionKey umConnectionKey) throws UM_Exception, DM_Exception {
        this.umDatabase = umDatabase;
        this.umConnectionKey = umConnectionKey;
        this.umSessionDBM = umDatabase.getSessionDBM(umConnectionKey);
        if (umSessionDBM != null) {
            initalize();
        }
    }
    
	/**
	 * Skips the version query and uses the version passed in. The database and the key are read
	 * from the DBM session itself.
	 */
	private DM_Session(UM_SessionDBM umSessionDBM, IDM_Version version) {
	    this.umDatabase = umSessionDBM.getDatabaseMaxDB();
	    this.umConnectionKey = umSessionDBM.getConnectionKey();
		this.umSessionDBM = umSessionDBM;
		this.version = version;
	}
	
	// IDM_Session
	
	public UM_Server getUMServer() {
	    return this.umServer;
	}
	
	public UM_DatabaseMaxDB getUMDatabase() {
	    return this.umDatabase;
	}
	
	public UM_ConnectionKey getUMConnectionKey() {
	    return this.umConnectionKey;
	}
	
    public String getServerName() {
        return umSessionDBM.getServerName();
    }

    public String getDatabaseName() {
        return umSessionDBM.getDatabaseName();
    }

    /**
     * Returns the empty string when there is no connection key or when reading its user name
     * fails.
     */
    public String getUserName() {
        if (umSessionDBM.getConnectionKey() == null) {
            return "";
        }
        try {
            return umSessionDBM.getConnectionKey().getUserName();
        }
        catch (UM_Exception e) {
            return "";
        }
    }
	
	public IDM_Version getVersion() {
	    return this.version;
	}

	public IDM_Result execute(String command) throws DM_Exception {
		try {
			// The result keeps the command text together with the raw reply.
			return new DM_Result(umSessionDBM.execute(command), command);
		}
		catch (UM_Exception e) {
			throw new DM_Exception(e.errorCode(), e.getMessage(), e.getErrorDBM());
		}
	}
	
	/**
	 * Needs a session that holds a database, such as one opened with a database and connection
	 * key. The server-based constructors leave umDatabase null, so for them this call throws a
	 * NullPointerException.
	 */
	public IDM_Session getSubSession() throws DM_Exception {
	    try {
		    return new DM_Session(umDatabase.getSessionDBM(umConnectionKey), this.version);
	    }
	    catch (UM_Exception e) {
            throw new DM_Exception(e.errorCode(), e.getMessage(), e.getErrorDBM());
	    }
	}

	public void disconnect() {
		umSessionDBM.disconnect();
	}
	
	public void dispose() {
		umDatabase = null;
		umConnectionKey = null;
		umSessionDBM = null;
		version = null;
	}
	
    /**
     * Two sessions are equal when the other one's connection key equals this one's. A session
     * whose key is null is never equal, not even to itself. Objects that are not sessions fall
     * back to the inherited comparison.
     */
    public boolean equals(Object object) {
        if (object instanceof IDM_Session) {
            IDM_Session session = (IDM_Session)object;
            if (session.getUMConnectionKey() != null) {
                return session.getUMConnectionKey().equals(umConnectionKey);
            }
            else {
                return false;
            }
        }
        else {
            return super.equals(object);
        }
    }

    // DM_Session
	
    private void initalize() throws DM_Exception {
        final IDM_Session session = this;

        // The anonymous subclass lets the version command run over this session while its
        // constructor is still executing.
        DM_VersionCommand versionCmd = new DM_VersionCommand() {
            @Override
            public IDM_Session getSession() {
                return session;
            }
        };
        try {
            versionCmd.execute();
            version = versionCmd.getVersion();
        }
        catch (DM_Exception e) {
            // Neither constructor finishes, so nothing else would release the DBM session.
            umSessionDBM.disconnect();
            throw e;
        }
    }

}
