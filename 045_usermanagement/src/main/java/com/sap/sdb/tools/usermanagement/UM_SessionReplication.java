/*
 * SQL session that accepts only a UM_DatabaseMaxDB database and otherwise behaves exactly like
 * UM_SessionSQL.
 */
package com.sap.sdb.tools.usermanagement;

import java.sql.Connection;

public class UM_SessionReplication extends UM_SessionSQL {

    /**
     * Passes every argument unchanged to UM_SessionSQL; the database parameter is narrowed to
     * UM_DatabaseMaxDB.
     */
    protected UM_SessionReplication(
            IUM_Storage                 storage, 
            UM_DatabaseMaxDB            database, 
            UM_ConnectionKey            connectionKey, 
            UM_SessionAttributesSQL     sessionAttributesSQL, 
            Connection                  connection)
    {
        super(storage, database, connectionKey, sessionAttributesSQL, connection);

        m_Logger.trace();

    }
}
