package com.sap.sdb.tools.util.database;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Interface for all kinds of connection pools to access a database.
 *
 */
public interface IDBConnectionPool
{
    
    /**
     * The name of the user that controls access through
     * this pool.
     * @return The name of the global user.
     */
        public String getUsername ();

        /**
         * Check the global password.
         * @return <code>true</code> if and only if the password matches.
         */
        public boolean checkPassword (String password);

        /**
     * Close all connections.
     */
        public void cleanUp();

        /**
         *  Used a connection from the pool.
         *  Creates a new Connection, if there is no unused connection in the pool.
         *  Returns a Connection which is already opened.
         */
        public Connection useConnection() throws SQLException;

        /**
         * Returns a fresh connection.
         * The new connection is not taken from the unused connections.
         */
        public Connection useFreshConnection() throws SQLException;

        /**
         * Makes the connection available to the pool again.
         */
        public void returnConnection(Connection c) throws SQLException;

        /**
         * Close the connection.
         */
        public void closeConnection(Connection c) throws SQLException;

}
