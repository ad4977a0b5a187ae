/*
 * Base for the system table wrappers: it keeps schema, table, column list and filter, turns them
 * into a SELECT and hands it to a version-specific select object that owns the cursor. Callers
 * open (optionally replacing columns or filter), pull rows with getRow until it returns null, then
 * close. The openX variants overwrite the stored columns or filter, so a later plain open reuses
 * the last values.
 */
package com.sap.sdb.tools.databasemanagement.internal.tables;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Table;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.databasemanagement.internal.DM_DatabaseObject;
import com.sap.sdb.tools.databasemanagement.internal.sql.DM_AbstractSelect;
import com.sap.sdb.tools.databasemanagement.internal.sql.DM_SelectDB;
import com.sap.sdb.tools.databasemanagement.internal.sql.DM_SelectSQL;

import java.util.ArrayList;

/**
 * Subclasses fix schema and table in their constructors and rely on open, getRow and close here
 * for all reading.
 */
public class DM_Table extends DM_DatabaseObject
                      implements IDM_Table
{
    protected DM_AbstractSelect select;
    protected String            schema;
    protected String            table;
    protected String            columns;
    protected String            where;
    
    public DM_Table(IDM_Database database, String schema, String table)
    {
        this(database, schema, table, null);
    }

    public DM_Table(IDM_Database database, String schema, String table, String columns)
    {
        this(database, schema, table, columns, null);
    }

    public DM_Table(IDM_Database database, String schema, String table, String columns, String where)
    {
        super(database);

        this.schema  = schema;
        this.table   = table;
        this.columns = columns;
        this.where   = where;

        // Servers below DM_VERSION_75 are read through DM_SelectSQL, later ones through
        // DM_SelectDB; the choice is made once per table object.
        if (database.getVersion().getNumber() < IDM_Version.DM_VERSION_75) {
            this.select = new DM_SelectSQL(database);
        } else {
            this.select = new DM_SelectDB(database);
        }
    }

    /**
     * The table name alone, without schema, serves as the object name.
     */
    public String getName()
    {
        return table;
    }
    
    public String getSchema()
    {
        return schema;
    }

    public String getTable()
    {
        return table;
    }

    public void open() throws DM_Exception
    {
        select.open(getSQL(schema, table, columns, where));
    }
    
    public void openColumns(String columns) throws DM_Exception
    {
        this.columns = columns;
        open();
    }

    public void openColumnsWhere(String columns, String where) throws DM_Exception
    {
        this.columns = columns;
        this.where = where;
        open();
    }
    
    public void openWhere(String where) throws DM_Exception
    {
        this.where = where;
        open();
    }
    
    public ArrayList getColumns()
    {
        return select.getColumns();
    }
    
    public ArrayList getRow() throws DM_Exception
    {
        return select.getRow();
    }

    public void close() throws DM_Exception
    {
        select.close();
    }
    
    /**
     * Null or empty columns become "*", a null table reads DUAL, and an empty filter adds no
     * WHERE; for schema "SYSDD", table "X" and no columns or filter the result is "SELECT * FROM
     * SYSDD.X ".
     */
    private String getSQL(String schema, String table, String columns, String where)
    {
        String sql = "SELECT ";
        if (columns != null) {
            if (columns.length() > 0) {
                sql += columns; 
            } else {
                sql += "*"; 
            }
        } else {
            sql += "*";
        }
        sql += " FROM ";
        if (table != null) {
            if (schema != null) {
                sql += schema+".";
            }
            sql += table+" ";
        } else {
            sql += "DUAL ";
        }
        if ((where != null) && (where.length() > 0)) {
            sql += "WHERE "+where;
        }
        
        return sql;
    }
}
