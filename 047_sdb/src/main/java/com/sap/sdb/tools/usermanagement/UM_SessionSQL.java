/*
 * Pairs a JDBC Connection with the SQL attributes that describe it, and flags the inherited
 * session type as SQL. Metadata is read straight from the connection, and duplicate opens a
 * sibling session through the owning database.
 */
package com.sap.sdb.tools.usermanagement;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Class encapsulates a session for JDBC.
 */

public class UM_SessionSQL extends UM_Session {
    private UM_SessionAttributesSQL m_SessionAttributesSQL;
    private Connection m_Connection;

    UM_SessionSQL(UM_Storage storage, UM_Database database, UM_ConnectionKey connectionKey,
            UM_SessionAttributesSQL sessionAttributesSQL, Connection connection) {
        super(storage, database, connectionKey);
        UM_Log.getLogger().trace();
        m_SessionAttributesSQL = sessionAttributesSQL;
        m_Connection = connection;
        // setIsSQL also sets the repository flag and clears the DBM flag.
        m_SessionType.setIsSQL();
    }

    public UM_SessionAttributesSQL getSessionAttributes() {
        UM_Log.getLogger().trace();
        return m_SessionAttributesSQL;
    }

    public Connection getConnection() {
        UM_Log.getLogger().trace();
        return m_Connection;
    }

    public DatabaseMetaData getDatabaseMetaData() throws SQLException {
        // Delegates to the JDBC connection, so any SQLException reaches the caller unchanged.
        return getConnection().getMetaData();
    }

    // Opens a new session with the same connection key and attributes
    public UM_SessionSQL duplicate() throws UM_Exception {
        // Passes this session's own attributes instance to the database call, together with its
        // connection key.
        return getDatabase().getSessionSQL(getConnectionKey(), getSessionAttributes());
    }
}
