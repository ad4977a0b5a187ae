/*
 * Controls the server's diagnose monitor and reports whether it is active. reset, start, stop and
 * the four setters each act only when the database is online and not full: they connect, build a
 * fresh DM_ServerDBStateTable, send diagnose monitor commands, refresh, and release; otherwise
 * they mark the value unknown. refresh rebuilds the table and derives one boolean from its monitor
 * fields. A releaseDB flag matches each connectDB with a single releaseDB, even when a step
 * throws.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Command;
import com.sap.sdb.tools.databasemanagement.IDM_CommandMonitor;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;
import com.sap.sdb.tools.databasemanagement.internal.tables.DM_ServerDBStateTable;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;

public class
DM_CommandMonitor
    extends DM_DatabaseMonitorObject
    implements IDM_CommandMonitor {

    /**
     * This table is replaced, never updated, by refresh and by every action; the getters delegate
     * to whichever instance was stored last.
     */
    private DM_ServerDBStateTable       serverDBStateTable;
    /**
     * Holds true, false, or unknown when the database was not online and not full; start and stop
     * read it before sending commands.
     */
    private IDM_BooleanValue            value;

    public
    DM_CommandMonitor(final IDM_Database database) {
        super(database);

        value = new DM_BooleanValue();
    }

    public int
    getEventType() {
        return IDM_Event.DM_EVENT_COMMANDMONITOR_REFRESHED;
    }

    @Override
    public synchronized void
    refresh(final boolean event)
    throws DM_Exception {

        DM_Logging.logCommand("CommandMonitor.refresh()");

        // The flag is set right after connectDB and cleared just before the explicit releaseDB, so
        // the finally block releases only when a step in between threw.
        boolean releaseDB = false;

        try {
            if (database.getState().isOnlineAndNotFull()) {

                database.connectDB();
                releaseDB = true;

                serverDBStateTable = new DM_ServerDBStateTable(database);
                serverDBStateTable.refresh();

                // The value is false only when read, selectivity and time are all negative, rows
                // is zero or less, and data collection is off. For example, read -1, selectivity
                // -1, time 500 and rows 0 give true.
                value.setValue(getRead() < 0 && getSelectivity() < 0 &&
                                getTime() < 0 && getRows() <= 0 &&
                                isCollectingData() == false ? false : true);
                releaseDB = false;
                database.releaseDB();
            }
            else {
                value.setUnknown();
            }
        }
        finally {
            if (releaseDB) {
                database.releaseDB();
            }
            // This runs on every path, including after an exception, so the inherited refresh
            // always follows with the event flag passed through.
            super.refresh(event);
        }
    }

    public IDM_BooleanValue
    getValue() {
        return value;
    }

    /**
     * The getters read the table stored by the latest refresh or action and do not reload it.
     */
    public int
    getRead() {
        return serverDBStateTable.getDiagnoseMonitorRead();
    }

    public int
    getSelectivity() {
        return serverDBStateTable.getDiagnoseMonitorSelectivity();
    }

    public int
    getTime() {
        return serverDBStateTable.getDiagnoseMonitorTime();
    }

    public int
    getRows() {
        return serverDBStateTable.getMonitorRows();
    }

    public boolean
    isCollectingData() {
        return serverDBStateTable.isMonitorDataCollection();
    }

    public void
    reset()
    throws DM_Exception {

        boolean releaseDB = false;

        try{
            if (database.getState().isOnlineAndNotFull()) {

                database.connectDB();
                releaseDB = true;

                serverDBStateTable = new DM_ServerDBStateTable(database);
                serverDBStateTable.refresh();

                // clear is sent whatever the current value; a null from getNewCommand skips the
                // command.
                IDM_Command cmd = database.getNewCommand("sql_execute diagnose monitor clear");

                if (cmd != null) {
                    cmd.execute();
                }

                serverDBStateTable.refresh();
                // refresh runs here while the connection is still held and again in the finally
                // block, so on success refresh(true) is invoked twice.
                refresh(true);

                releaseDB = false;
                database.releaseDB();
            }
            else {
                value.setUnknown();
            }
        }
        finally {
            if (releaseDB) {
                database.releaseDB();
            }
            // This also runs when the state check failed, so the value is re-evaluated on either
            // path.
            refresh(true);
        }
    }

    public void
    start()
    throws DM_Exception {

        boolean releaseDB = false;

        try{
            if (database.getState().isOnlineAndNotFull()) {

                database.connectDB();
                releaseDB = true;

                serverDBStateTable = new DM_ServerDBStateTable(database);
                serverDBStateTable.refresh();

                // The condition reduces to "value unknown or false". value comes from the previous
                // refresh, not from the table just reloaded, so if that refresh saw the monitor
                // active nothing is sent.
                if ((!value.isUnknown() && value.getValue() == false) || value.isUnknown()) {
                    IDM_Command cmd;

                    // read 0 is sent before data on, and each is skipped if getNewCommand returns
                    // null.
                    cmd = database.getNewCommand("sql_execute diagnose monitor read 0 on");
                    if (cmd != null) {
                        cmd.execute();
                    }

                    cmd = database.getNewCommand("sql_execute diagnose monitor data on");
                    if (cmd != null) {
                        cmd.execute();
                    }
                }
                // This reload is replaced straight after, because refresh builds its own new
                // table.
                serverDBStateTable.refresh();
                refresh(true);

                releaseDB = false;
                database.releaseDB();
            }
            else {
                value.setUnknown();
            }
        }
        finally {
            if (releaseDB) {
                database.releaseDB();
            }
            refresh(true);
        }
    }

    public void
    setRead(final int pages)
    throws DM_Exception {

        boolean releaseDB = false;

        try{
            if (database.getState().isOnlineAndNotFull()) {

                database.connectDB();
                releaseDB = true;

                serverDBStateTable = new DM_ServerDBStateTable(database);
                serverDBStateTable.refresh();

                // As in setRows, setSelectivity and setTime, data collection is switched on before
                // the threshold is set. The argument is appended as a decimal integer, so
                // setRead(100) sends sql_execute diagnose monitor read 100.
                IDM_Command cmd = database.getNewCommand("sql_execute diagnose monitor data on");
                if (cmd != null) {
                    cmd.execute();
                }

                cmd = database.getNewCommand("sql_execute diagnose monitor read " + pages);
                if (cmd != null) {
                    cmd.execute();
                }

                serverDBStateTable.refresh();
                refresh(true);

                releaseDB = false;
                database.releaseDB();
            }
            else {
                value.setUnknown();
            }
        }
        finally {
            if (releaseDB) {
                database.releaseDB();
            }
            refresh(true);
        }
    }

    public void
    setRows(final int rows)
    throws DM_Exception {

        boolean releaseDB = false;

        try{
            if (database.getState().isOnlineAndNotFull()) {

                database.connectDB();
                releaseDB = true;

                serverDBStateTable = new DM_ServerDBStateTable(database);
                serverDBStateTable.refresh();

                IDM_Command cmd = database.getNewCommand("sql_execute diagnose monitor data on");
                if (cmd != null) {
                    cmd.execute();
                }

                // The rows argument goes out under rowno; for example, setRows(20) sends
                // sql_execute diagnose monitor rowno 20.
                cmd = database.getNewCommand("sql_execute diagnose monitor rowno " + rows);
                if (cmd != null) {
                    cmd.execute();
                }

                serverDBStateTable.refresh();
                refresh(true);

                releaseDB = false;
                database.releaseDB();
            }
            else {
                value.setUnknown();
            }
        }
        finally {
            if (releaseDB) {
                database.releaseDB();
            }
            refresh(true);
        }
    }

    public void
    setSelectivity(final int thousandths)
    throws DM_Exception {

        boolean releaseDB = false;

        try{
            if (database.getState().isOnlineAndNotFull()) {

                database.connectDB();
                releaseDB = true;

                serverDBStateTable = new DM_ServerDBStateTable(database);
                serverDBStateTable.refresh();

                IDM_Command cmd = database.getNewCommand("sql_execute diagnose monitor data on");
                if (cmd != null) {
                    cmd.execute();
                }

                // The number is sent as passed, without scaling, so setSelectivity(250) sends
                // sql_execute diagnose monitor selectivity 250.
                cmd = database.getNewCommand("sql_execute diagnose monitor selectivity " + thousandths);
                if (cmd != null) {
                    cmd.execute();
                }

                serverDBStateTable.refresh();
                refresh(true);

                releaseDB = false;
                database.releaseDB();
            }
            else {
                value.setUnknown();
            }
        }
        finally {
            if (releaseDB) {
                database.releaseDB();
            }
            refresh(true);
        }
    }

    public void
    setTime(final int millies)
    throws DM_Exception {

        boolean releaseDB = false;

        try{
            if (database.getState().isOnlineAndNotFull()) {

                database.connectDB();
                releaseDB = true;

                serverDBStateTable = new DM_ServerDBStateTable(database);
                serverDBStateTable.refresh();

                IDM_Command cmd = database.getNewCommand("sql_execute diagnose monitor data on");
                if (cmd != null) {
                    cmd.execute();
                }

                // For example, setTime(500) sends sql_execute diagnose monitor time 500.
                cmd = database.getNewCommand("sql_execute diagnose monitor time " + millies);
                if (cmd != null) {
                    cmd.execute();
                }

                serverDBStateTable.refresh();
                refresh(true);

                releaseDB = false;
                database.releaseDB();
            }
            else {
                value.setUnknown();
            }
        }
        finally {
            if (releaseDB) {
                database.releaseDB();
            }
            refresh(true);
        }
    }

    public void
    stop()
    throws DM_Exception {

        boolean releaseDB = false;

        try{
            if (database.getState().isOnlineAndNotFull()) {

                database.connectDB();
                releaseDB = true;

                serverDBStateTable = new DM_ServerDBStateTable(database);
                serverDBStateTable.refresh();

                // This mirrors start: off is sent when the last refreshed value is unknown or
                // true, and skipped when it is false.
                if ((!value.isUnknown() && value.getValue()) || value.isUnknown()) {
                    IDM_Command cmd = database.getNewCommand("sql_execute diagnose monitor off");
                    if (cmd != null) {
                        cmd.execute();
                    }
                }

                serverDBStateTable.refresh();
                refresh(true);

                releaseDB = false;
                database.releaseDB();
            }
            else {
                // No command is sent in this state; the refresh in the finally block then
                // re-evaluates the database state.
                value.setUnknown();
            }
        }
        finally {
            if (releaseDB) {
                database.releaseDB();
            }
            refresh(true);
        }
    }

}
