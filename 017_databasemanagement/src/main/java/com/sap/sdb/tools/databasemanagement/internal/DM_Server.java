/*
 * Represents one database server reached through a session. The constructor asks the server for
 * its independent data path, and later calls derive the OS type and the path separator from the
 * session's version. The installation and database enumerations are built on first request and
 * reused until dispose drops them. createDatabase creates the database either through an external
 * process utility or through a DBM command. It then registers the database with user management,
 * gets the database object from the management singleton and raises a creation event. dispose
 * disconnects and releases the session once, and later calls return at once.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_EnumDatabases;
import com.sap.sdb.tools.databasemanagement.IDM_EnumInstallations;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_Properties;
import com.sap.sdb.tools.databasemanagement.IDM_Server;
import com.sap.sdb.tools.databasemanagement.IDM_Session;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_DatabaseCreateCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_GetIndependedDataPathCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_UserSystemCommand;
import com.sap.sdb.tools.dbmprocess.DbmProcessUtility;
import com.sap.sdb.tools.dbmprocess.LaunchException;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;

public class DM_Server implements IDM_Server {

    private IDM_Session session = null;

    private boolean disposed = false;
    
    private String independetDataPath = "";
    
    private DM_EnumInstallations enumInstallations = null;
    private DM_EnumDatabases enumDatabases = null;
    
    /**
     * The session must already be usable, because initialize runs a server command through this
     * object before the constructor returns. If that command throws, no server object is produced.
     */
    public DM_Server(IDM_Session dmSession) throws DM_Exception {
        this.session = dmSession;
        initialize();
    }
    
    // IDM_Server
    
    public IDM_Session getSession() {
        return this.session;
    }
    
    public String getServerName() {
        return this.session.getServerName();
    }
    
    public String getName() {
        return getServerName();
    }
    
    public IDM_Version getVersion() {
        return this.session.getVersion();
    }

    public IDM_Database.DM_OS_TYPE getOSType() {
        // The cast requires the session's version object to be a DM_Version, and getOSName relies
        // on the same.
        return ((DM_Version)getVersion()).getOSType();
    }

    public String getOSName() {
        return ((DM_Version)getVersion()).getOSName();
    }

    /**
     * Both the 32-bit and the 64-bit Windows types count as Windows. Every other OS type falls
     * through to false.
     */
    public boolean isOSTypeWindows() {
        if (   getOSType() == IDM_Database.DM_OS_TYPE.WIN32 
            || getOSType() == IDM_Database.DM_OS_TYPE.WIN64)
        {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Backslash for Windows servers and forward slash otherwise, so paths built with it follow the
     * server's OS, not the local one.
     */
    public String getPathSeperator() {
        if (this.isOSTypeWindows()) {
            return "\\";
        }
        else {
            return "/";
        }
    }
    
    /**
     * Set once during construction from the data-path command and never refreshed afterwards.
     */
    public String getIndependedDataPath() {
        return independetDataPath;
    }

    /**
     * Created on the first call and cached. dispose drops the cached instance.
     */
    public IDM_EnumInstallations getEnumInstallations() {
        if (enumInstallations == null) {
            enumInstallations = new DM_EnumInstallations(this);
        }
        return enumInstallations;
    }

    public IDM_EnumDatabases getEnumDatabases() {
        if (enumDatabases == null) {
            enumDatabases = new DM_EnumDatabases(this);
        }
        return enumDatabases;
    }
    
    /**
     * Returns nothing on success. Any failure the command's execute reports propagates as a
     * DM_Exception.
     */
    public void checkSystemLogon(String osUser, String osPassword) throws DM_Exception {
        DM_UserSystemCommand command = new DM_UserSystemCommand(this, osUser, osPassword);
        command.execute();
    }
    
    /**
     * The property chooses between the process utility and the DBM command, and both get the same
     * arguments. If creation fails, the registration steps below never run.
     */
    public IDM_Database createDatabase(String databaseName, String dbmUserName, String dbmPassword, String serverLoginName, String serverPassword, String instPath, boolean autostartService, boolean serviceAccount) throws DM_Exception {
        if (DM_Properties.isValueS(IDM_Properties.DM_PROPERTY.CREATE_DB_WITH_PROC_UTIL)) {
            try {
                DbmProcessUtility dbmProcess = new DbmProcessUtility();
                dbmProcess.createDBService(getServerName(), databaseName, dbmUserName, dbmPassword, serverLoginName, serverPassword, instPath, autostartService, serviceAccount);
            }
            catch (LaunchException e) {
                // The launch error code and message are kept, with "ERR_DBM_PROC" as the DBM error
                // tag, so callers can tell a process launch failure apart from a DBM error.
                throw new DM_Exception(e.getErrorCode(), e.getMessage(), "ERR_DBM_PROC");
            }
        }
        else {
            DM_DatabaseCreateCommand command = new DM_DatabaseCreateCommand(this, databaseName, dbmUserName, dbmPassword, serverLoginName, serverPassword, instPath, autostartService, serviceAccount);
            command.execute();
        }
        
        // By this point the database already exists on the server. A user-management failure below
        // is rethrown as DM_Exception without undoing that creation.
        try {
            UM_DatabaseMaxDB umDatabase = session.getUMServer().addDatabase(databaseName);
            // The DBM user becomes the connection key, with the same password used for creation,
            // so the returned database object can log on as that user.
            UM_ConnectionKey umConnectionKey = umDatabase.addConnectionKey(dbmUserName);
            umConnectionKey.setConnectionParameter(dbmUserName, dbmPassword);

            IDM_Database database = DM_DatabaseManagement.getInstance().getDatabase(umDatabase, umConnectionKey);

            // The event source is this server and the payload is the new database object.
            DM_DatabaseManagement.getInstance().getEventManager().raiseEvent(this, IDM_Event.DM_EVENT_DATABASE_CREATED, database); 

            return database;
        }
        catch (UM_Exception e) {
            throw new DM_Exception(e.errorCode(), e.getMessage(), e.getErrorDBM());
        }
    }

    /**
     * The disposed flag makes repeated calls harmless. The session is disconnected before it is
     * disposed.
     */
    public void dispose() {
        if (isDisposed()) {
            return;
        }
        if (this.session != null) {
            this.session.disconnect();
            this.session.dispose();
            this.session = null;
        }
        if (enumInstallations != null) {
            enumInstallations = null;
        }
        if (enumDatabases != null) {
            enumDatabases = null;
        }
        this.session = null;
        this.disposed = true;
    }

    public boolean isDisposed() {
        return this.disposed;
    }

    // internals

    private void initialize() throws DM_Exception {
        // Runs the data-path command against this server and keeps its path for
        // getIndependedDataPath.
        DM_GetIndependedDataPathCommand command = new DM_GetIndependedDataPathCommand(this);
        command.execute();
        
        independetDataPath = command.getPath();
    }

}
