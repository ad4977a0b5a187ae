/*
 * Stand-in for the database server's JDBC driver: an error reported by the server, with the
 * server's error code; the text reads "[code]: message" as the callers cut it.
 */
package com.sap.dbtech.jdbc.exceptions;

import java.sql.SQLException;

public class DatabaseException extends SQLException
{
    public DatabaseException(int errorCode, String message, String sqlState) {
        super("[" + errorCode + "]: " + message, sqlState, errorCode);
    }
}
