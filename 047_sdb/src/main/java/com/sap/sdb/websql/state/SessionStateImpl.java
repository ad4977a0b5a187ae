package com.sap.sdb.websql.state;

import com.sap.sdb.websql.WebSqlConstants;
import com.sap.sdb.websql.tags.getter.ReadOnlySessionState;
import com.sap.sdb.websql.tags.getter.SessionStateGetter;
import com.sap.sdb.websql.tags.setter.SessionStateProcessor;
import com.sap.sdb.websql.tags.setter.SessionStateSetter;
import com.sap.sdb.websql.tags.setter.WriteOnlySessionState;
import com.sap.sdb.websql.util.DbUserConnectionHandler;

import java.sql.Connection;
import java.util.Vector;

/**
 * The SessionState defines the public accessors
 * of the session object.
 */
public class SessionStateImpl implements WebSqlConstants,
			ReadOnlySessionState,
			WriteOnlySessionState {

    // logon screen related:
    public String loginServerName = null;
    /**
     * Logon input, held as given.
     */
    public String loginDatabase   = null;
    public String loginUser       = null;
    public String loginPassword   = null;

    // sql-mode selection:
    public boolean autoCommit;
    public int transactionIsolation;
    public int sqlMode;
    public String dbType;

    // webdav repository related:
    public int repoSqlMode;
    /**
     * Defaults differ from the main connection, where autocommit starts true.
     */
    public boolean repoAutocomit;
    public int repoTransactionIsolation;

    // miscellaneous:
    public boolean haveExtendedLogon;
    public DbUserConnectionHandler uConnHandler;
    public QueryScriptExecution scriptExecution;
    public DsqlState dsqlState;
    public RepositoryState repoState;

    // error handling:
    public Throwable webSqlException;
    public Throwable loginException;
    public boolean showWebSqlExceptionDetails;
    public boolean showLoginExceptionDetails;

    public boolean refreshWebdavsession;

    // captions for the transaction isolation select box:
    public Vector isolevelCaptions;
    // values for the transaction isolation select box:
    public Vector isolevelValues;

    // captions for the sqlmode select box:
    public Vector sqlModeCaptions;
    // values for the sqlmode select box:
    public Vector sqlModeValues;

    // captions for the autocommit select box:
    public Vector autocommitCaptions;
    // values for the autocommit select box:
    public Vector autocommitValues;

    // --------------------------------------------------
    // interface implementations for Setter and Getter:
    // --------------------------------------------------
    private SessionStateSetter m_setter;
    private SessionStateGetter m_getter;
    private SessionStateProcessor m_proc;

    /**
     * Basic constructor. Initializes data elements.
     */
    public SessionStateImpl() {
        // initialize sqlmode/autocommit valuesets:
        setDbType("MaxDB");

        // initialize connection and execution state:
        haveExtendedLogon = false;
        uConnHandler = null;
        scriptExecution = null;
        // Only the DSQL state is created up front; connection handler, script execution and
        // repository state start null.
        dsqlState = new DsqlState();
        repoState = null;
        // initialize errorstate:
        webSqlException = null;
        loginException = null;
        showWebSqlExceptionDetails = false;
        showLoginExceptionDetails = false;

        refreshWebdavsession = false;

        // initialize JSP Java API Getter/Setter objects:
        m_setter = new SessionStateSetter(this);
        m_getter = new SessionStateGetter(this);
        m_proc = new SessionStateProcessor(this);
    }

    /**
     * MinDB support.
     * This method sets the sqlmode/autocommit/isolevel valuesets
     * depending on the selected database type.
     */
    public void setDbType(String p_dbType) {
        dbType = p_dbType;
        // Case-insensitive; any other name, including "MaxDB", selects the MaxDB value sets.
        // p_dbType must not be null.
        if (dbType.equalsIgnoreCase("MinDB")) {
            // Both branches reset mode, autocommit and isolation to the same defaults, so
            // switching the database type discards earlier selections; only the select-box vectors
            // differ.
            sqlMode = 0;
            repoSqlMode = 0;
            autoCommit = true;
            transactionIsolation = Connection.TRANSACTION_READ_COMMITTED;
            repoAutocomit = false;
            repoTransactionIsolation = Connection.TRANSACTION_READ_COMMITTED;
            // These vectors are the shared constants from WebSqlConstants, not copies, so changing
            // their contents would affect every session.
            isolevelCaptions = ISOLEVEL_CAPTIONS_MINDB;
            isolevelValues = ISOLEVEL_VALUES_MINDB;
            sqlModeCaptions = SQLMODE_CAPTIONS_MINDB;
            sqlModeValues = SQLMODE_VALUES_MINDB;
            autocommitCaptions = AUTOCOMMIT_CAPTIONS_MINDB;
            autocommitValues = AUTOCOMMIT_VALUES_MINDB;
        }
        else {
            sqlMode = 0;
            repoSqlMode = 0;
            autoCommit = true;
            transactionIsolation = Connection.TRANSACTION_READ_COMMITTED;
            repoAutocomit = false;
            repoTransactionIsolation = Connection.TRANSACTION_READ_COMMITTED;
            isolevelCaptions = ISOLEVEL_CAPTIONS_MAXDB;
            isolevelValues = ISOLEVEL_VALUES_MAXDB;
            sqlModeCaptions = SQLMODE_CAPTIONS_MAXDB;
            sqlModeValues = SQLMODE_VALUES_MAXDB;
            autocommitCaptions = AUTOCOMMIT_CAPTIONS_MAXDB;
            autocommitValues = AUTOCOMMIT_VALUES_MAXDB;
        }
    }

    /**
     * Retrieves the SessionStateSetter object instance which
     * is used to write data to the session data model in
     * the JSP tag handlers.
     */
    public SessionStateSetter getSetter() { return m_setter; }
    /**
     * Retrieves the SessionStateGetter object instance which
     * is used to read data from the session data model in
     * the JSP tag handlers
     */
    public SessionStateGetter getGetter() { return m_getter; }
    /**
     * Retrieves the SessionStateProcessor object instance which
     * can be used to execute process command in the BL requested by the JSP tag handlers
     */
    public SessionStateProcessor getProcessor() { return m_proc; }
}
