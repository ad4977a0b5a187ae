/*
 * Collects the database's tasks and threads into maps that callers read after a refresh. It also
 * keeps a one-row thread statistics snapshot and two sets of column descriptions. A task refresh
 * picks its source from the database state. When the database is online and not full, it runs one
 * joined SQL query. When the database is running but not in that state, it parses the fixed-column
 * text of a console show command. When the database is not running, it does nothing. Both active
 * paths clear the task map first, record the refreshed task type only after the rows are loaded,
 * and end by calling the inherited refresh with the event flag. Threads are refreshed separately
 * by refreshThreads, over SQL only, and each column description map is loaded once and then kept.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_ColumnDescription;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_ServerInfo;
import com.sap.sdb.tools.databasemanagement.IDM_Task;
import com.sap.sdb.tools.databasemanagement.IDM_TaskManager;
import com.sap.sdb.tools.databasemanagement.IDM_Thread;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_DatabaseConsoleCommand;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;
import com.sap.sdb.tools.databasemanagement.internal.sql.DM_SQLHelper;
import com.sap.sdb.tools.databasemanagement.internal.sql.DM_Select;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

public class DM_TaskManager
        extends DM_DatabaseMonitorObject
        implements IDM_TaskManager {
    /**
     * Console show words. TASKS is used for every task type except RUNNABLE and ACTIVE, so ALL,
     * SYSTEM and USER fetch the full list and are filtered after parsing.
     */
    private static final String CONSOLE_SHOW_TASKS = "TASKS";
    private static final String CONSOLE_SHOW_ACTIVE = "ACTIVE";
    private static final String CONSOLE_SHOW_RUNNABLE = "RUNNABLE";
    /**
     * TIME followed by ENABLE or DISABLE forms the console command sent by setTimeMeasurement.
     */
    private static final String CONSOLE_CMD_TIME = "TIME";
    private static final String CONSOLE_CMD_TIME_VAL_ENABLE = "ENABLE";
    private static final String CONSOLE_CMD_TIME_VAL_DISABLE = "DISABLE";
    /**
     * Compared case-insensitively with a task's type to separate user tasks from system tasks, in
     * both the SQL filter and the console filter.
     */
    private static final String TASK_TYPE_USER = "USER";
    /**
     * Keyed by the task id string (DBPID), so a duplicate id replaces the earlier entry. It is
     * cleared at the start of every task refresh and holds only the last refresh's rows.
     */
    private HashMap<String, IDM_Task> tasks = new HashMap<String, IDM_Task>();
    /**
     * Ordinal of the task type whose rows were last loaded. It is -1 while a refresh is under way
     * or after one failed before loading, so isRefreshed answers false then.
     */
    private int lastRefreshedTaskType = -1;
    // ----------------------------------------------------------------------------
    private static final String SQL_TASK_DETAIL_COLUMN_DESC = "SELECT COLUMNNAME,C_COMMENT FROM SYSDD.COLUMNS " +
            "WHERE %SCHEMA%='DOMAIN' " +
            "AND TABLENAME='SYSMON_TASK_DETAIL'";
    /**
     * Loaded by the first online task refresh that finds it empty, then kept across refreshes;
     * keyed by column name.
     */
    private HashMap<String, IDM_ColumnDescription> taskDetaiColumns = new HashMap<String, IDM_ColumnDescription>();
    // ----------------------------------------------------------------------------
    private boolean threadsRefreshed = false;
    /**
     * Keyed by the OSPID string. A UKT row with the same OSPID as a special thread replaces it,
     * because the UKT query runs second.
     */
    private HashMap<String, IDM_Thread> threads = new HashMap<String, IDM_Thread>();
    /**
     * One row of counters, in the order of the DM_THREAD_STATISTICS_VALUE constants.
     */
    private ArrayList<String> threadStatistics = new ArrayList<String>();
    /**
     * Special threads have no counters, so constant '0' and ' ' columns pad their rows to the
     * seven columns of the UKT query. This lets DM_Thread read both kinds of row by the same
     * indexes.
     */
    private static final String SQL_SPECIAL_THREADS = "SELECT OSPID,THREADNAME,'0','0','0','0',' ' FROM DOMAIN.SYSMON_SPECIAL_THREAD";
    private static final String SQL_UKT_THREADS = "SELECT OSPID,THREADNAME,DISPATCHCNT,COMMANDCNT,TASKS_ACTIVE,TASKS_TOTAL,TASKCLUSTER FROM DOMAIN.SYSMON_UKTHREAD";
    private static final String SQL_THREAD_STATISTICS_COLUMN_DESC = "SELECT COLUMNNAME,C_COMMENT FROM SYSDD.COLUMNS " +
            "WHERE %SCHEMA%='DOMAIN' " +
            "AND TABLENAME='SYSMON_TOTALCOUNT'";
    private HashMap<String, IDM_ColumnDescription> threadStatisticsColumns = new HashMap<String, IDM_ColumnDescription>();

    // ============================================================================

    public DM_TaskManager(IDM_Database database) {
        super(database);
    }

    // ----------------------------------------------------------------------------

    public int getEventType() {
        return IDM_Event.DM_EVENT_TASK_MANAGER_REFRESHED;
    }

    // ----------------------------------------------------------------------------

    public boolean isRefreshed(IDM_Task.DM_TASK_TYPE dmTaskType) {
        // Compares ordinals, so the result is true only for the exact type last loaded. For
        // example, after refresh(RUNNABLE), isRefreshed(ACTIVE) is false.
        return dmTaskType.ordinal() == lastRefreshedTaskType;
    }

    // ----------------------------------------------------------------------------

    @Override
    public synchronized void refresh(boolean event)
            throws DM_Exception {
        // The one-argument refresh inherited from the monitor base always loads active tasks.
        refresh(IDM_Task.DM_TASK_TYPE.ACTIVE, event);
    }

    // ----------------------------------------------------------------------------

    public synchronized void refresh(IDM_Task.DM_TASK_TYPE taskType,
                                     boolean event)
            throws DM_Exception {
        DM_Logging.logAction("TaskManager.refresh() " + taskType);
        // When the database is not running, the task map keeps its old contents and no event is
        // fired, because neither private refresh runs.
        if (database.getState().isRunning()) {
            if (database.getState().isOnlineAndNotFull()) {
                refreshOnline(taskType, event);
            } else {
                // A running database that is not online-and-not-full is read over the console,
                // which fills only a few task columns.
                refreshOverConsole(taskType, event);
            }
        }
    }

    // ----------------------------------------------------------------------------

    public void setTimeMeasurement(boolean enable)
            throws DM_Exception {
        DM_Logging.logAction("TaskManager.setTimeMeasurement()");

        // For example, enable true sends "TIME ENABLE". No output of the command is read here.
        DM_DatabaseConsoleCommand command = new DM_DatabaseConsoleCommand(database,
                CONSOLE_CMD_TIME + " " + (enable ? CONSOLE_CMD_TIME_VAL_ENABLE : CONSOLE_CMD_TIME_VAL_DISABLE));
        command.execute();
    }

    // ----------------------------------------------------------------------------

    public IDM_Task[] getTasks() {
        // Builds a new array from the map's values. Its order follows HashMap iteration, not the
        // DBPID order of the SQL query.
        return tasks.values().toArray(new IDM_Task[tasks.size()]);
    }

    // ----------------------------------------------------------------------------

    public HashMap<String, IDM_ColumnDescription> getTaskDetailColumnDecriptions() {
        // Returns the live map, which stays empty until an online task refresh has loaded it.
        return taskDetaiColumns;
    }

    // ----------------------------------------------------------------------------

    public boolean isThreadsRefreshed() {
        return threadsRefreshed;
    }

    // ----------------------------------------------------------------------------

    public synchronized void refreshThreads()
            throws DM_Exception {
        DM_Logging.logAction("TaskManager.refreshThreads()");
        // Set only after connectDB succeeds, so the finally block releases only a connection this
        // call obtained.
        boolean releaseDB = false;

        try {
            // Cleared before the state check, so a database that is not online-and-not-full yields
            // an empty thread list with threadsRefreshed false.
            threads.clear();
            threadsRefreshed = false;

            if (database.getState().isOnlineAndNotFull()) {
                database.connectDB();
                releaseDB = true;

                DM_Select selectSpecialThreads = new DM_Select(database, SQL_SPECIAL_THREADS);
                selectSpecialThreads.open();
                ArrayList<String> row = null;
                try {
                while ((row = selectSpecialThreads.getRow()) != null) {
                    String threadID = row.get(IDM_Thread.DM_THREAD_VALUE.OSPID.ordinal());

                    // Integer.parseInt throws NumberFormatException on a non-numeric OSPID. That
                    // exception leaves the method after the finally blocks close the select and
                    // release the connection.
                    IDM_Thread thread = new DM_Thread(database, Integer.parseInt(threadID), row);
                    threads.put(threadID, thread);
                }
                } finally {
                    selectSpecialThreads.close();
                }

                DM_Select selectUKTThreads = new DM_Select(database, SQL_UKT_THREADS);
                selectUKTThreads.open();
                try {
                row = null;
                while ((row = selectUKTThreads.getRow()) != null) {
                    String threadID = row.get(IDM_Thread.DM_THREAD_VALUE.OSPID.ordinal());

                    IDM_Thread thread = new DM_Thread(database, Integer.parseInt(threadID), row);
                    threads.put(threadID, thread);
                }
                } finally {
                    selectUKTThreads.close();
                }

                // thread statistics

                // older versions name the IO count column with a DEV prefix
                String prefix = null;
                // Only the IO count column gets the DEV prefix below DM_VERSION_75. For example,
                // IOCNT is selected as DEVIOCNT, and every other column keeps its constant's name.
                if (database.getVersion().getNumber() < IDM_Version.DM_VERSION_75) {
                    prefix = "DEV";
                }

                StringBuffer s = new StringBuffer();

                s.append("SELECT");
                s.append(" ");
                // Builds the column list in enum order, so index i of the returned row belongs to
                // the constant with ordinal i. getThreadStatisticsValue relies on this when it
                // looks up a value by ordinal.
                for (int i = 0; i < DM_THREAD_STATISTICS_VALUE.values().length; i++) {
                    if (i > 0) {
                        s.append(",");
                    }
                    switch (DM_THREAD_STATISTICS_VALUE.values()[i]) {
                        case IOCNT:
                            if (prefix != null) {
                                s.append(prefix);
                            }
                            break;
                    }
                    s.append(DM_THREAD_STATISTICS_VALUE.values()[i].name());
                }
                s.append(" ");
                s.append("FROM DOMAIN.SYSMON_TOTALCOUNT");

                DM_Select selectStatistics = new DM_Select(database, s.toString());
                selectStatistics.open();
                try {
                // Only the first row of the result is read.
                threadStatistics = selectStatistics.getRow();
                // An empty result becomes an empty list, so every statistics lookup returns ""
                // instead of failing on null.
                if (threadStatistics == null) {
                    threadStatistics = new ArrayList<String>();
                }
                } finally {
                    selectStatistics.close();
                }

                // Loaded only while the map is empty, so later refreshes skip this query.
                if (threadStatisticsColumns.size() == 0) {
                    DM_Select selectThreadStatisticsColumnDescription = new DM_Select(database,
                            DM_SQLHelper.replaceSchema(database, SQL_THREAD_STATISTICS_COLUMN_DESC));
                    selectThreadStatisticsColumnDescription.open();
                    try {
                    row = null;
                    while ((row = selectThreadStatisticsColumnDescription.getRow()) != null) {
                        IDM_ColumnDescription columnDescription = new DM_ColumnDescription(row.get(0), row.get(1));
                        threadStatisticsColumns.put(columnDescription.getName(), columnDescription);
                    }
                    } finally {
                        selectThreadStatisticsColumnDescription.close();
                    }
                }

                // Set only after every query has succeeded. An exception leaves it false, with the
                // threads map possibly partly filled.
                threadsRefreshed = true;
            }

        } finally {
            if (releaseDB) {
                database.releaseDB();
            }
        }
    }

    // ----------------------------------------------------------------------------

    public IDM_Thread[] getThreads() {
        return threads.values().toArray(new IDM_Thread[threads.size()]);
    }

    // ----------------------------------------------------------------------------

    public String getThreadStatisticsValue(DM_THREAD_STATISTICS_VALUE value) {
        return getThreadStatisticsValue(value.ordinal());
    }

    // ----------------------------------------------------------------------------

    public String getThreadStatisticsValue(int index) {
        // An index at or past the end returns "". For example, after a refresh that found no
        // statistics row, every index gives "".
        if (index >= threadStatistics.size()) {
            return "";
        }
        return threadStatistics.get(index);
    }

    // ----------------------------------------------------------------------------

    public HashMap<String, IDM_ColumnDescription> getThreadStatisticsColumnDecriptions() {
        return threadStatisticsColumns;
    }

    // ============================================================================

    private synchronized void refreshOnline(IDM_Task.DM_TASK_TYPE taskType,
                                            boolean event)
            throws DM_Exception {
        boolean releaseDB = false;
        try {
            // Cleared and reset before the query is built, so a failure leaves no stale tasks and
            // isRefreshed reports false.
            tasks.clear();
            lastRefreshedTaskType = -1;

            String sql = null;

            DM_Select select = null;

            StringBuffer s = new StringBuffer();
            s.append("SELECT ");
            s.append("T1.DBPID,");
            s.append("T1.OSPID,");
            s.append("T1.TASKTYPE,");
            s.append("T1.APPID,");
            s.append("T1.STATEDESC,");
            s.append("T1.CANCEL_FLAG,");
            s.append("T1.TIMEOUT,");
            s.append("T1.WAITING4TASK,");
            s.append("T1.WAITING4ROOT,");
            s.append("T1.EXTENDEDTASKSTATE,");
            s.append("T2.SESSION,");
            s.append("T2.TRANSCOUNT,");
            s.append("T2.PROCESS,");
            s.append("T2.USERNAME,");
            s.append("T2.CONNECTDATE,");
            s.append("T2.CONNECTTIME,");
            s.append("T2.REQTIMEOUT,");
            s.append("T2.LOCKMODE,");
            s.append("T2.LOCKSTATE,");
            s.append("T2.REQMODE,");
            s.append("T2.REQSTATE,");
            s.append("T2.APPLPROCESS,");
            s.append("T2.APPLNODEID,");
            // The T3 detail column is selected only from DM_VERSION_74 on and for an LVC instance.
            // Otherwise the constant ' ' keeps the column count the same, so DM_Task reads every
            // row by the same indexes. The same condition adds the T3 table and its join below.
            if (database.getVersion().getNumber() >= IDM_Version.DM_VERSION_74 && database.isInstanceTypeLVC()) {
                s.append("T3.OMSCOMROUTINENAME");
            } else {
                s.append("' '");
            }
            s.append(" ");
            s.append("FROM ");
            // ALL and SYSTEM both read SYSMON_TASK. SYSTEM is narrowed later by the task-type
            // condition.
            switch (taskType) {
                case ALL:
                case SYSTEM:
                    s.append("DOMAIN.SYSMON_TASK T1");
                    break;
                case RUNNABLE:
                    s.append("DOMAIN.SYSMON_RUNNABLE T1");
                    break;
                case USER:
                    s.append("DOMAIN.SYSMON_US T1");
                    break;
                case ACTIVE:
                    s.append("DOMAIN.SYSMON_ACTIVE_TASK T1");
                    break;
                default:
                    break;
            }
            s.append(",SYSDBA.TRANSACTIONS T2");
            if (database.getVersion().getNumber() >= IDM_Version.DM_VERSION_74 && database.isInstanceTypeLVC())
                s.append(",DOMAIN.SYSMON_TASK_DETAIL T3");
            s.append(" ");
            // The (+) marks an outer join, so tasks without a matching transaction row are still
            // returned with their T2 columns empty.
            s.append("WHERE T1.DBPID = T2.PROCESS(+) ");
            if (database.getVersion().getNumber() >= IDM_Version.DM_VERSION_74 && database.isInstanceTypeLVC())
                s.append("AND T1.DBPID = T3.DBPID(+) ");
            // For SYSTEM, rows whose upper-cased TASKTYPE equals USER are excluded.
            if (taskType == IDM_Task.DM_TASK_TYPE.SYSTEM)
                s.append("AND UPPER(T1.TASKTYPE) <> '" + TASK_TYPE_USER + "'");
            s.append("ORDER BY T1.DBPID ");

            sql = s.toString();

            select = new DM_Select(database, sql);
            // The connection is opened only after the SQL is built. releaseDB is set right after,
            // so the finally block releases it.
            database.connectDB();
            releaseDB = true;
            select.open();
            ArrayList<String> row = null;
            try {
            while ((row = select.getRow()) != null) {
                // The DBPID column is the map key and is parsed into the task's numeric id.
                String taskID = row.get(IDM_Task.DM_TASK_VALUE.DBPID.ordinal());

                IDM_Task task = new DM_Task(database, Integer.parseInt(taskID), row);
                tasks.put(taskID, task);
            }
            } finally {
                select.close();
            }
            // Recorded once the task rows are loaded. If a later query throws, the exception still
            // propagates, but isRefreshed already reports this type.
            lastRefreshedTaskType = taskType.ordinal();

            // Marks the task that belongs to this connection's own session. Only the first row is
            // read, and nothing is marked when that task id is not among the loaded tasks.
            DM_Select selectOwnTaskID = new DM_Select(database, "SELECT TASKID FROM SYSDD.SESSIONS WHERE UPPER(OWN) = 'YES'");
            selectOwnTaskID.open();
            try {
            row = selectOwnTaskID.getRow();
            if (row != null) {
                String taskID = row.get(0);
                IDM_Task task = tasks.get(taskID);
                if (task != null) {
                    ((DM_Task) task).setOwn(true);
                }
            }
            } finally {
                selectOwnTaskID.close();
            }

            // Get task detail column descriptions only once
            if (taskDetaiColumns.size() == 0) {
                DM_Select selectTaskDetailColumnDescription = new DM_Select(database,
                        DM_SQLHelper.replaceSchema(database, SQL_TASK_DETAIL_COLUMN_DESC));
                selectTaskDetailColumnDescription.open();
                try {
                row = null;
                while ((row = selectTaskDetailColumnDescription.getRow()) != null) {
                    IDM_ColumnDescription columnDescription = new DM_ColumnDescription(row.get(0), row.get(1));
                    taskDetaiColumns.put(columnDescription.getName(), columnDescription);
                }
                } finally {
                    selectTaskDetailColumnDescription.close();
                }
            }

        } finally {
            if (releaseDB) {
                database.releaseDB();
            }
            // Runs in the finally block, so the inherited refresh receives the event flag even
            // when a query fails. It runs after the connection is released.
            super.refresh(event);
        }
    }

    // ----------------------------------------------------------------------------

    private synchronized void refreshOverConsole(IDM_Task.DM_TASK_TYPE taskType,
                                                 boolean event)
            throws DM_Exception {
        try {
            tasks.clear();
            lastRefreshedTaskType = -1;

            // TASKS is the default command for ALL, SYSTEM and USER.
            String showCommand = CONSOLE_SHOW_TASKS;
            switch (taskType) {
                case RUNNABLE:
                    showCommand = CONSOLE_SHOW_RUNNABLE;
                    break;
                case ACTIVE:
                    showCommand = CONSOLE_SHOW_ACTIVE;
                    break;
            }

            // The console text is fetched through DM_ServerInfo, whose own refresh gets false for
            // its event flag.
            IDM_ServerInfo serverInfo = new DM_ServerInfo(database, showCommand);
            serverInfo.refresh(false);
            String s = serverInfo.getText();

            try {
                BufferedReader r = new BufferedReader(new StringReader(s));

                // The first two lines are skipped unconditionally, before any line is checked.
                r.readLine(); // taskstack info, ignore
                r.readLine(); // header, ignore
                String line = null;
                while ((line = r.readLine()) != null) {
                    // Only lines beginning with T and a digit are parsed as tasks.
                    if (isValidTaskLine(line) == false) continue;

                    String taskID = null;
                    String threadID = null; // OSPID
                    String type = null;
                    String appID = null;
                    String status = null;
                    String cancel = null;

                    String v = null;

                    // values are read from fixed column positions; the thread id is given in hex
                    taskID = getValueFromTaskLine(line, 1, 3);
                    // Each field is read only if the previous one was found. A line of 20
                    // characters yields the task id and the thread id but no type, because the
                    // type needs at least 23 characters.
                    if (taskID != null) {
                        v = getValueFromTaskLine(line, 9, 6);
                        // The thread id must be hex with a 0x or 0X prefix. For example, "0x1A2B"
                        // becomes "6699". A value that fails to parse leaves threadID null, so
                        // every later field stays empty.
                        if (v != null &&
                                v.length() > 2 && v.charAt(0) == '0' && (v.charAt(1) == 'x' || v.charAt(1) == 'X')) {
                            try {
                                threadID = Integer.toString(Integer.parseInt(v.substring(2), 16));
                            } catch (NumberFormatException ex) {
                            }
                        }
                    }
                    if (threadID != null) {
                        type = getValueFromTaskLine(line, 16, 7);
                    }
                    if (type != null) {
                        v = getValueFromTaskLine(line, 24, 7);
                        if (v != null) {
                            // A trailing asterisk is stripped from the application id. For
                            // example, "1234*" becomes "1234".
                            if (v.endsWith("*")) {
                                appID = v.substring(0, v.length() - 1);
                            } else {
                                appID = v;
                            }
                        }
                    }
                    if (appID != null) {
                        status = getValueFromTaskLine(line, 32, 14);
                    }
                    if (status != null) {
                        cancel = getValueFromTaskLine(line, 48, 1);
                    }

                    // Every DM_TASK_VALUE slot starts as "", so fields the console does not
                    // provide read as empty, in the same layout as an SQL row.
                    if (taskID != null) {
                        ArrayList<String> row = new ArrayList<String>();
                        for (int i = 0; i < IDM_Task.DM_TASK_VALUE.values().length; i++) {
                            row.add("");
                        }
                        row.set(IDM_Task.DM_TASK_VALUE.DBPID.ordinal(), taskID);
                        if (threadID != null) {
                            row.set(IDM_Task.DM_TASK_VALUE.OSPID.ordinal(), threadID);
                        }
                        if (type != null) {
                            row.set(IDM_Task.DM_TASK_VALUE.TASKTYPE.ordinal(), type);
                        }
                        if (appID != null) {
                            row.set(IDM_Task.DM_TASK_VALUE.APPID.ordinal(), appID);
                        }
                        if (status != null) {
                            row.set(IDM_Task.DM_TASK_VALUE.STATEDESC.ordinal(), status);
                        }
                        if (cancel != null) {
                            row.set(IDM_Task.DM_TASK_VALUE.CANCEL_FLAG.ordinal(), cancel);
                        }

                        // The task id is the trimmed text of positions 1 to 3. For example, "T12 "
                        // gives 12. A non-numeric id throws NumberFormatException, and the finally
                        // block still calls the inherited refresh.
                        IDM_Task task = new DM_Task(database, Integer.parseInt(taskID), row);

                        // SYSTEM keeps tasks whose type was read and is not USER, and USER keeps
                        // only USER tasks. Every other type keeps each parsed line, so a line
                        // without a type is dropped only from SYSTEM and USER.
                        switch (taskType) {
                            case SYSTEM:
                                if (type != null && type.equalsIgnoreCase(TASK_TYPE_USER) == false) {
                                    tasks.put(taskID, task);
                                }
                                break;
                            case USER:
                                if (type != null && type.equalsIgnoreCase(TASK_TYPE_USER) == true) {
                                    tasks.put(taskID, task);
                                }
                                break;
                            default:
                                tasks.put(taskID, task);
                        }
                    }
                }
            } catch (IOException e) {
            }

            // Also reached after an IOException from the reader, which is caught and ignored.
            lastRefreshedTaskType = taskType.ordinal();
        } finally {
            super.refresh(event);
        }
    }

    // ----------------------------------------------------------------------------

    private boolean isValidTaskLine(String line) {
        // For example, "T12 ..." is accepted, while "Tx..." and a lone "T" are rejected.
        if (line.length() > 1 &&
                line.charAt(0) == 'T' && (line.charAt(1) >= '0' && line.charAt(1) <= '9')) {
            return true;
        }
        return false;
    }

    // ----------------------------------------------------------------------------

    private String getValueFromTaskLine(String line, int pos, int len) {
        // Returns null when the line cannot hold the whole field. For example, position 48 with
        // length 1 needs at least 49 characters.
        if (line.length() >= pos + len) {
            return line.substring(pos, pos + len).trim();
        }
        return null;
    }

    // ----------------------------------------------------------------------------
}
