/*
 * Stand-in for the database server's JDBC driver: a value too large for its column or type.
 */
package com.sap.dbtech.jdbc.exceptions;

public class ValueOverflow extends DatabaseException
{
    public ValueOverflow(int errorCode, String message, String sqlState) {
        super(errorCode, message, sqlState);
    }
}
