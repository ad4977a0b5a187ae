/*
 * Reads named database parameters and their values from a system table that depends on the server
 * version. The constructor resolves schema, table and column list from the database version before
 * the base class is built, so the three static helpers must work from the argument alone. open
 * then builds an OR filter over the requested names, and each getParameter call turns the next
 * result row into a DM_Parameter until rows run out.
 */
package com.sap.sdb.tools.databasemanagement.internal.tables;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Parameter;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.databasemanagement.internal.DM_Parameter;

import java.util.ArrayList;

public class DM_ParameterTable extends DM_Table
{
    /**
     * Set as a side effect of getColumns during construction and shared by every instance. open
     * picks its filter column from the version of its own database instead.
     */
    private static String nameColumn;
    private static String valueColumn;
    
    public DM_ParameterTable(IDM_Database database)
    {
        super(database, getSchema(database), 
              getTable(database), 
              getColumns(database));
    }
    
    public void open(String[] parameters) throws DM_Exception
    {
        String where = "";
        // Same version split as getColumns, so the filter column always matches the selected name
        // column.
        String column = database.getVersion().getNumber() >= IDM_Version.DM_VERSION_76 ? "PARAMETERNAME" : "DESCRIPTION";
        
        // An empty array leaves where empty, and the base class then omits the WHERE clause, so
        // every parameter row is read; for {"A","B"} on a 7.6-or-later server the filter is
        // "PARAMETERNAME='A' OR PARAMETERNAME='B' ".
        for(int i = 0; i < parameters.length; i++) {
            if (i > 0) {
                where += "OR ";
            }
            
            // quotes are doubled so the name stays inside the SQL literal
            where += column+"='"+String.valueOf(parameters[i]).replace("'", "''")+"' "; 
            
        }
        openWhere(where);
    }

    /**
     * Call after open; returns null once the result is exhausted, with the name in column 0 and
     * the value in column 1 as ordered by getColumns.
     */
    public IDM_Parameter getParameter() throws DM_Exception
    {
        ArrayList row = getRow();
        if (row != null) {
            return new DM_Parameter(database, (String)row.get(0), (String)row.get(1), "UNKNOWN");
        }
        return null;
    }
    
    /**
     * Three version bands: at or above DM_VERSION_76 SYSINFO, below DM_VERSION_7403 SYSDD,
     * otherwise SYSDBA; getTable uses the same bands so schema and table always pair up.
     */
    private static String getSchema(IDM_Database database) {
        if (database.getVersion().getNumber() >= IDM_Version.DM_VERSION_76) {
            return "SYSINFO";
        } else if (database.getVersion().getNumber() < IDM_Version.DM_VERSION_7403) {
            return "SYSDD";
        } else {
            return "SYSDBA";
        }
    }

    private static String getTable(IDM_Database database) {
        if (database.getVersion().getNumber() >= IDM_Version.DM_VERSION_76) {
            return "ACTIVECONFIGURATION";
        } else if (database.getVersion().getNumber() < IDM_Version.DM_VERSION_7403) {
            return "XPARAMETERS";
        } else {
            return "DBPARAMETERS";
        }
    }

    /**
     * Assigns nameColumn and valueColumn.
     */
    private static String getColumns(IDM_Database database) {
        if (database.getVersion().getNumber() >= IDM_Version.DM_VERSION_76) {
            nameColumn = "PARAMETERNAME";
            valueColumn = "VALUE";
        } else {
            nameColumn = "DESCRIPTION";
            valueColumn = "VALUE";
        }

        return nameColumn+","+valueColumn;
    }
}
