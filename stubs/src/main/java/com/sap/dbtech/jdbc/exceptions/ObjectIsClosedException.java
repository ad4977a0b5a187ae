/*
 * Stand-in for the database server's JDBC driver: use of a closed connection, statement or result.
 */
package com.sap.dbtech.jdbc.exceptions;

import java.sql.SQLException;

public class ObjectIsClosedException extends SQLException
{
    public ObjectIsClosedException(String message, String sqlState) {
        super(message, sqlState);
    }
}
