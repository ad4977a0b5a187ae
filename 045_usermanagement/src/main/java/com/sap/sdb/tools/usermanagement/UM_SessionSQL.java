/*
 * Session over a JDBC connection: it keeps the SQL session attributes and the connection on top of
 * the base session, and marks the session type as SQL. It can open a further session with the same
 * key through its database, and it offers a static version check on any connection.
 */
package com.sap.sdb.tools.usermanagement;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class UM_SessionSQL extends UM_Session {

    private UM_SessionAttributesSQL m_SessionAttributesSQL;
    private Connection m_Connection;
    
    UM_SessionSQL(
            IUM_Storage                 storage, 
            UM_DatabaseCommon         database, 
            UM_ConnectionKey            connectionKey, 
            UM_SessionAttributesSQL     sessionAttributesSQL, 
            Connection                  connection)
    {
        super(storage, database, connectionKey);

        m_Logger.trace();

        m_SessionAttributesSQL = sessionAttributesSQL;
        m_Connection = connection;
        m_SessionType.setIsSQL();
    }

    public UM_SessionAttributesSQL getSessionAttributes() {
        m_Logger.trace();
        return m_SessionAttributesSQL;
    }

    public Connection getConnection() {
        m_Logger.trace();
        return m_Connection;
    }

    public DatabaseMetaData getDatabaseMetaData() throws SQLException {
        return getConnection().getMetaData();
    }

    /**
     * Returns true for versions above 7.5: 7.6 and 8.0 give true, while 7.5 and 6.9 give false. An
     * SQLException from the metadata calls also yields false.
     */
    public static boolean isDatabaseNewerThan75(Connection connection) {

        boolean ret=false;

        try {
            DatabaseMetaData meta = connection.getMetaData();
            int major = meta.getDatabaseMajorVersion();
            int minor = meta.getDatabaseMinorVersion();
            if (major > 7 || (major == 7 && minor > 5))
                ret =  true;
        }
        catch (SQLException ex){

        }
        return ret;
    }

    /**
     * Asks the owning database for a session with the same connection key; UM_DatabaseMaxDB also
     * receives these attributes. For any other database class the result is null.
     */
    public UM_SessionSQL duplicate() throws UM_Exception {

        if (m_Database instanceof UM_DatabaseMaxDB) {
            return ((UM_DatabaseMaxDB)m_Database).getSessionSQL(
                    getConnectionKey(),
                    getSessionAttributes()); }
        else if (m_Database instanceof UM_DatabaseMinDB) {
            return ((UM_DatabaseMinDB)m_Database).getSessionSQL(
                    getConnectionKey()); }
        else
            return null;
    }
}
