/*
 * A schema node that holds functions. selectChildren asks JdbcExtended for the functions in the
 * schema named by this node that match the filter. loadOneItem turns each row's FUNCTIONNAME into
 * a Function under this schema. Its label falls back to PUBLIC when empty.
 */
package com.sap.sdb.tools.resources.catalog.internal;

import com.sap.sdb.tools.core.sql.JdbcExtended;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.ResultSet;
import java.sql.SQLException;

public class FunctionSchema extends SchemaMaxDB {
    public FunctionSchema(String schemaName, String filter) {
        super(schemaName, filter);
    }

    protected ResultSet selectChildren(UM_SessionSQL session, String filter) throws SQLException {
        return JdbcExtended.getFunctions(session, getName(), filter);
    }

    protected CatalogObject loadOneItem(ResultSet result) throws SQLException {
        String FunctionName = result.getString("FUNCTIONNAME");
        return new Function(getName(), FunctionName);
    }

    /** Return label
     * @return the label, or PUBLIC if the label is empty
     */
    public String getLabel() {
        String tmp = super.getLabel();
        // A null label and an empty label both take the fallback.
        if (null == tmp || tmp.length() < 1) {
            tmp = "PUBLIC";
        }
        return tmp;
    }
}
