/*
 * A JDBC session with no behaviour of its own. The constructor forwards everything to
 * UM_SessionSQL, which stores the connection and attributes and marks the inherited session type
 * as SQL.
 */
package com.sap.sdb.tools.usermanagement;

import java.sql.Connection;

public class UM_SessionRepository extends UM_SessionSQL {

    /**
     * Constructor
     *
     * @param storage
     * @param database
     * @param connectionKey
     * @param sessionAttributesSQL
     * @param connection
     */
    protected UM_SessionRepository(UM_Storage storage, UM_Database database, UM_ConnectionKey connectionKey,
            UM_SessionAttributesSQL sessionAttributesSQL, Connection connection) {
        super(storage, database, connectionKey, sessionAttributesSQL, connection);
        UM_Log.getLogger().trace();
    }

}
