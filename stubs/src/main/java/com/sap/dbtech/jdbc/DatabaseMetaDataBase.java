/*
 * Stand-in for the database server's JDBC driver: its own metadata, with the schemas of a user.
 */
package com.sap.dbtech.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DatabaseMetaDataBase
{
    private final Connection connection;

    DatabaseMetaDataBase(Connection connection) {
        this.connection = connection;
    }

    public ResultSet getSchemas(String userName) throws SQLException {
        PreparedStatement stmt = connection.prepareStatement(
            "SELECT SCHEMANAME TABLE_SCHEM, CAST(NULL AS VARCHAR) TABLE_CATALOG FROM DOMAIN.SCHEMAS WHERE OWNER = ? ORDER BY 1");
        stmt.setString(1, userName);
        return stmt.executeQuery();
    }
}
