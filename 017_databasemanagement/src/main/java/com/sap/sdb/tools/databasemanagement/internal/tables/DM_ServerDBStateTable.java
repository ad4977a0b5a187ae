/*
 * Loads the SYSDD.SERVER_DB_STATE name/value rows into an in-memory map and answers monitor and
 * diagnose settings from it. refresh must run before any typed getter, since those read the map
 * without a null check, while getValue alone tolerates the unloaded state. Each refresh replaces
 * the whole map, so the getters reflect the last snapshot, not live server state.
 */
package com.sap.sdb.tools.databasemanagement.internal.tables;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;

import java.util.ArrayList;
import java.util.Hashtable;

public class DM_ServerDBStateTable extends DM_Table
{
    /**
     * Keys are the DESCRIPTION texts the server stores; a getter finds its setting only if this
     * text matches exactly, because Hashtable lookups are case-sensitive.
     */
    public static final String DM_TABLE_SERVERDBSTATE_DIAG_MON_READ = "Diagnose monitor read";
    public static final String DM_TABLE_SERVERDBSTATE_DIAG_MON_SELE = "Diagnose monitor selectivity";
    public static final String DM_TABLE_SERVERDBSTATE_DIAG_MON_TIME = "Diagnose monitor time";
    public static final String DM_TABLE_SERVERDBSTATE_MON_ROWS = "Monitor rows";
    public static final String DM_TABLE_SERVERDBSTATE_MON_DATA_COL = "Monitor data collection";
    public static final String DM_TABLE_SERVERDBSTATE_DIAG_ANALYZE = "Diagnose Analyze";

    /**
     * Null until the first refresh; afterwards holds one entry per row, a later row with the same
     * description overwriting an earlier one.
     */
    private Hashtable<String, String> table;
    
    public DM_ServerDBStateTable(IDM_Database database)
    {
        super(database, "SYSDD", "SERVER_DB_STATE");
    }

    public void refresh() throws DM_Exception
    {
        // DECODE falls back to CHR(NUMERIC_VALUE) when VALUE is null, so column 1 holds text for
        // every row either way.
        openColumns("DESCRIPTION, DECODE(VALUE, NULL, CHR(NUMERIC_VALUE), VALUE)");
        try {

        table = new Hashtable<>();
        ArrayList row = null;
        while((row = getRow()) != null) {

            String name = (String)row.get(0);
            String value = (String)row.get(1);

            table.put(name, value);
        }
        } finally {
            // Runs even when reading fails, so the cursor is released; the map may then hold only
            // the rows read so far.
            close();
        }
    }
    
    /**
     * Returns "" before any refresh but null for an unknown name afterwards, so callers must
     * handle both.
     */
    public String getValue(String name)
    {
        if (table != null) {
            return table.get(name);
        }
        return "";
    }

    /**
     * Returns -1 when the setting is absent; a present but non-numeric value throws
     * NumberFormatException.
     */
    public int getDiagnoseMonitorRead()
    {
        String value = table.get(DM_TABLE_SERVERDBSTATE_DIAG_MON_READ);
        if (value != null) {
            return Integer.parseInt(value);
        }
        return -1;
    }
    
    public int getDiagnoseMonitorSelectivity()
    {
        String value = table.get(DM_TABLE_SERVERDBSTATE_DIAG_MON_SELE);
        if (value != null) {
            return Integer.parseInt(value);
        }
        return -1;
    }

    public int getDiagnoseMonitorTime()
    {
        String value = table.get(DM_TABLE_SERVERDBSTATE_DIAG_MON_TIME);
        if (value != null) {
            return Integer.parseInt(value);
        }
        return -1;
    }

    /**
     * Unlike the diagnose getters, a missing entry yields 0 rather than -1.
     */
    public int getMonitorRows()
    {
        String value = table.get(DM_TABLE_SERVERDBSTATE_MON_ROWS);
        if (value != null) {
            return Integer.parseInt(value);
        }
        return 0;
    }
    
    public boolean isMonitorDataCollection()
    {
        String value = table.get(DM_TABLE_SERVERDBSTATE_MON_DATA_COL);
        if ((value != null) && (value.equalsIgnoreCase("ON")))
            return true;
        return false;
    }
    
    /**
     * Treats both "ON" and "COUNTING" as active; isDiagnoseAnalyzeCounting separates the
     * counting-only mode.
     */
    public boolean isDiagnoseAnalyze()
    {
        String value = table.get(DM_TABLE_SERVERDBSTATE_DIAG_ANALYZE);
        if (value != null) {
            if (value.equalsIgnoreCase("ON")) {
                return true;
            }
            else if (value.equalsIgnoreCase("COUNTING")) {
                return true;
            }
        }
        return false;
    }

    public boolean isDiagnoseAnalyzeCounting()
    {
        String value = table.get(DM_TABLE_SERVERDBSTATE_DIAG_ANALYZE);
        if ((value != null) && (value.equalsIgnoreCase("COUNTING"))) {
            return true;
        }
        return false;
    }
}
