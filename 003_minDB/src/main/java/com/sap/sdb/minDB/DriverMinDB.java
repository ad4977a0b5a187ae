/*
 * Registers the client driver for the MinDB URL prefix when the class loads. Its connections are
 * ConnectionClient objects, and its prepared statements are built as PreparedStmtClient on such a
 * connection.
 */
package com.sap.sdb.minDB;

import com.sap.sdb.minDB.client.ConnectionClient;
import com.sap.sdb.minDB.client.PreparedStmtClient;
import com.sap.sdb.minDB.common.AnyConnectionImpl;
import com.sap.sdb.minDB.common.AnyDriverImpl;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DriverMinDB extends AnyDriverImpl {
    static {
        DriverMinDB xDriver = new DriverMinDB();
        xDriver.registerAtDriverManager();
    }

    public String getDriverClassName() {
        return "com.sap.sdb.minDB.DriverMinDB";
    }

    public AnyConnectionImpl getNewConnection(String url, String catalogName,
            String passwd) throws SQLException {
        return new ConnectionClient(this, url, catalogName, passwd);
    }

    public String getProductName() {
        return "MinDB";
    }

    public String getURLPrefix() {
        return "jdbc:MinDB://";
    }

    /**
     * Precondition: connection must be a ConnectionClient such as getNewConnection returns, or the
     * cast throws ClassCastException.
     */
    public PreparedStatement newPreparedStatement(AnyConnectionImpl connection,
            String sqlStatement, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        return new PreparedStmtClient((ConnectionClient) connection,
                sqlStatement, resultSetConcurrency, resultSetType);
    }
}
