/*
 * Base for the SQL authorization folders below a ConnectionKey resource. validate accepts a parent
 * only when it is a ConnectionKey whose database has TYPE_MAXDB and whose connection key names an
 * SQL session; a UM_Exception there is logged and counted as a refusal. getSQLConnection follows
 * the same path from the parent to a JDBC Connection, and returns null when the parent does not
 * fit or the lookup fails. closeResult releases a page cursor together with its statement. refresh
 * is final, so it always clears the children before the inherited refresh.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.ResourceExtension;
import com.sap.sdb.tools.resources.usermanagement.ISQLAuthorization;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SQLAuthorization extends ResourceExtension implements ISQLAuthorization {

        public SQLAuthorization() {
            Log.getLogger().trace();

            setDeferredChildren(true);
        }

        public void open() {
            Log.getLogger().trace();
        }

        public void close() {
            Log.getLogger().trace();
        }

        /**
         * Returns null both for a parent that is not a ConnectionKey and for any exception in the
         * session lookup, so callers must check for null.
         */
        public Connection getSQLConnection() {
            Log.getLogger().trace();

            IResource resource = getParent();
            if ( !(resource instanceof ConnectionKey)) {
                return null;
            }

            ConnectionKey resConKey = (ConnectionKey) resource;

            try {
                UM_DatabaseCommon umDb = resConKey.getDatabaseSession().getDatabase();
                UM_SessionSQL session = umDb.getSessionSQL(resConKey.getConnectionKey());
                return session.getConnection();
            }
            catch (Exception e) {
                Log.getLogger().error(e.getMessage(), e);
            }
            return null;
        }

        /**
         * Closes a page cursor of the user, usergroup or role list and its statement; an error
         * is logged.
         */
        protected static void closeResult(ResultSet result) {
            if (result == null) {
                return;
            }
            try {
                // The statement is fetched before the close, because JDBC does not allow
                // getStatement on a closed result set; it can be null, hence the check.
                Statement stmt = result.getStatement();
                result.close();
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (SQLException e) {
                Log.getLogger().error(e.getMessage(), e);
            }
        }

        public boolean canRefresh() {
            Log.getLogger().trace();

            return true;
        }

        @Override
        public final void refresh() {
            Log.getLogger().trace();

            // Children are dropped first, so nodes from the previous listing do not remain next to
            // whatever the inherited refresh produces.
            removeAllChildren();

            super.refresh();
        }

        public boolean validate(IResource parent) {
            // enabled only for SQL sessions on databases of type 1
            if ( !(parent instanceof ConnectionKey)) {
                return false;
            }

            ConnectionKey resConKey = (ConnectionKey) parent;

            UM_DatabaseCommon umDb;
            try {
                umDb = resConKey.getDatabaseSession().getDatabase();

                // The database type is checked before the session type; if either check fails,
                // false is returned without logging.
                if (umDb.getType() != UM_DatabaseCommon.TYPE_MAXDB) {
                    return false;
                }

                if ( !resConKey.getDatabaseSession().getDatabase().isSessionTypeSQL(resConKey.getConnectionKey())) {
                    return false;
                }

                return true;
            }
            catch (UM_Exception e) {
                Log.getLogger().error("Validation of authorization plugin failed", e);
                return false;
            }
        }

        private final int CATEGORY_SQL_USERS      = 1;
        private final int CATEGORY_SQL_USERGROUPS = 2;
        private final int CATEGORY_SQL_ROLES      = 3;

        private SQLUsers        users;
        private SQLUsergroups   usergroups;
        private SQLRoles        roles;
    }
