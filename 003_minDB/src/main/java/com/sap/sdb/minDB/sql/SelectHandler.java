/*
 * Parses the select list, the FROM list, the WHERE, ORDER BY and GROUP BY clauses and the lock
 * option of a SELECT, then runs it as a nested-loop join that fills a result set and computes
 * aggregate functions. parseColumnList must come first: it fills four parallel lists.
 * parseStartingBehindFirstTabname then collects the tables, parses the clauses and resolves the
 * lists into parallel result arrays indexed from 1. executeSelect picks the result set and lock
 * type and runs subJoin level by level through handleJoinRow, with m_paramRowList holding the
 * current row of each table. Each complete join row reaches addResultRow, which copies columns or
 * accumulates aggregates. Grouped or DISTINCT aggregates are computed afterwards from the
 * temporary result into a second, final result set.
 */
package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.BlobImpl;
import com.sap.sdb.minDB.common.ClobImpl;
import com.sap.sdb.minDB.common.ColumnDesc;
import com.sap.sdb.minDB.common.ColumnType;
import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.common.Row;
import com.sap.sdb.minDB.dataAccess.ResultSetImpl;
import com.sap.sdb.minDB.dataAccess.ResultSetOrderBy;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseIndex;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseIterator;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseKey;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseResultSet;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTable;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableRow;
import com.sap.sdb.minDB.util.Console;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.LinkedList;

/**
 *  This class is responsible for collecting join result rows and
 *  creating the result object.
 *  Select handlers are used for normal and subqueries.
 */
class SelectHandler {

    /**
     * Set by LOCK (IGNORE); handleJoinRow then skips rows locked by another transaction instead of
     * treating them as a collision.
     */
    private boolean m_isLockIgnore = false;
    /**
     * Set by LOCK (NOWAIT); each matching row is then passed to checkLockCollision before it is
     * joined further.
     */
    private boolean m_isLockNowait = false;
    /**
     * Set for isolation level 3 or a serializable connection; executeSelect then locks every
     * table, or takes an insert lock for key access, before the join starts.
     */
    private boolean m_lockTable = false;
    /**
     * True only when the select list is exactly one aggregate, with no DISTINCT and no ORDER BY or
     * GROUP BY; addResultRow then accumulates column 1 and never builds a row.
     */
    private boolean m_isOneFunctionOnly = false;
    private boolean m_isSelectDistinct;
    /**
     * Set when a row reached through an index is locked by another transaction; the join loops in
     * executeSelect and synchronizedJoin repeat the whole pass while it is set.
     */
    private boolean m_indexCollisionOccurred;
    /**
     * One of the lock constants below; stays LOCK_UNDEF until parseLockOption sets it or the first
     * executeSelect derives it from the isolation level, and keeps that value for later
     * executions.
     */
    private int m_lockType = LOCK_UNDEF;
    /**
     * Highest result column numbers with an object type and with a numeric type; passed to the
     * result set constructors. Columns are assigned in ascending order, so the last assignment
     * leaves the highest number.
     */
    private int m_resultMaxObjectColNo = 0;
    private int m_resultMaxNumericColNo = 0;
    /**
     * Row limit for one execution: the join stops once addRow reports a row count that is not
     * below it.
     */
    private int m_maxRows;

    /**
     * Parallel arrays indexed by result column number starting at 1, with slot 0 unused: source
     * column, join level, schema, table name and column description. A null column list means
     * whole rows of a single table are copied.
     */
    private int[]    m_resultColNoList     = null;
    private int[]    m_resultTabNoList     = null;
    private String[] m_resultSchemaList    = null;
    private String[] m_resultTabNameList   = null;
    private ColumnDesc[] m_resultColDescList = null;

    /**
     * Function code per result column, parallel to the arrays above; null when the select list has
     * no aggregate.
     */
    private byte[] m_functionTypeList = null;
    /**
     * Per-column accumulators: count of non-null inputs (of all rows for COUNT(*)), a long value
     * for numeric columns, and an Object value for char, decimal and double columns.
     */
    private int[]  m_functionRowCount = null;
    private long[] m_functionNumValue = null;
    private Object[] m_functionObjValue = null;

    /**
     * Current row of each join level, plus one extra slot at index tabLength for the parameter row
     * of the enclosing statement; where clauses are evaluated against the whole array.
     */
    private DatabaseRow[] m_paramRowList = null;

    /**
     * Raw select-list items from parseColumnList, kept in step with one another; findColumnNumbers
     * consumes them and sets them to null.
     */
    private LinkedList  m_colNames = null;
    private LinkedList  m_colAliasNames = null;
    private LinkedList  m_colTables = null;
    private LinkedList  m_functions = null;

    /**
     * Result being filled by the join; initFinalResult replaces it with the final result set when
     * aggregates are computed from a temporary result.
     */
    private DatabaseResultSet m_result = null;
    /**
     * Monitor objects that synchronizedJoinStep holds, in list order, during a join of several
     * tables.
     */
    private Object[] m_tableSyncList = null;

    /**
     * After parsing, m_groupBy holds the GROUP BY handler and m_orderBy the ORDER BY handler;
     * either may be null.
     */
    private OrderByHandler m_groupBy = null;
    private OrderByHandler m_orderBy = null;

    /**
     * Per-join-level arrays in FROM order: table, reference name (alias or table identifier) and
     * where clause handler, which is null at every level when there is no WHERE.
     */
    private DatabaseTable[] m_table = null;
    private String[] m_tabRefName = null;
    private WhereClauseHandler[] m_whereClause = null;

    private PrepStmtHandler m_stmtHandler;

    /**
     * Start key of the range scan at each level; kept when a scan stops early so that a later pass
     * within the same execution resumes there, and cleared at the start of each execution.
     */
    private DatabaseKey[] m_seqJoinStartKey;
    /**
     * Set for a level after a collision on an index row, so that retries scan that table without
     * the index.
     */
    private boolean[] m_reSelectWithoutIndex;

    private Console m_trace;

    /**
     * Lock modes in m_lockType: LOCK_UNDEF means not yet decided. handleJoinRow compares against
     * CONSISTENT_READ and LOCK_EXCLUSIVE, and parseLockOption also sets DIRTY_READ,
     * CHECK_COLLISION and IGNORE_COLLISION.
     */
    private static final int LOCK_UNDEF = 0;
    private static final int DIRTY_READ = 1;
    private static final int CONSISTENT_READ = 2;
    private static final int CHECK_COLLISION = 3;
    private static final int IGNORE_COLLISION = 4;
    private static final int LOCK_EXCLUSIVE = 5;


    /**
     * Function codes; codes from FIRST_VALUE_COMPARE_FUNCTION upwards need the column value, lower
     * codes are only counted or, for NEWBLOB and NEWCLOB, produce a new large object.
     */
    static final byte FUNCTION_NONE  = 0;
    private static final byte FUNCTION_COUNT    = 1;
    private static final byte FUNCTION_COUNT_ALL = 2;
    private static final byte FUNCTION_NEWBLOB  = 3;
    private static final byte FUNCTION_NEWCLOB  = 4;
    private static final byte FIRST_VALUE_COMPARE_FUNCTION = 5;
    private static final byte FUNCTION_MIN      = 5;
    private static final byte FUNCTION_MAX      = 6;
    private static final byte FUNCTION_AVG      = 7;
    private static final byte FUNCTION_SUM      = 8;
    /**
     * Boxed FUNCTION_NONE added to m_functions for each plain column.
     */
    private static final Byte BYTE_FUNCTION_NONE = new Byte(FUNCTION_NONE);

    /**
     * Prefix of default aliases for functions without an explicit alias, numbered by their order
     * among such functions, e.g. EXPRESSION1, EXPRESSION2.
     */
    private static final String FUNCTION_DEFAULT_NAME = "EXPRESSION";


    /**
     *  Constructor
     */
    SelectHandler(PrepStmtHandler ownerStmt, boolean isDistinct) {
        m_stmtHandler = ownerStmt;
        m_isSelectDistinct = isDistinct;
        // The trace may be null; every trace write below checks for that first.
        m_trace = ownerStmt.getCatalog().getSelectTrace();
    }


    /**
     *  Add a result row and return the result row count.
     */
    private int addResultRow(DatabaseRow row) throws SQLException {
        // Single aggregate: only the accumulator of column 1 is updated, and 0 is returned so the
        // row limit never stops the scan.
        if (m_isOneFunctionOnly) {
            calculateFunction(1);
            return 0;
        }
        DatabaseRow resultRow = null;
        // No column list: a single table selected with "*", so the whole current row is copied.
        if (m_resultColNoList == null) {
            resultRow = row.getNewRowCopy(); //table scan:  *
        }
        else {
            for (int c = 1; c < m_resultColNoList.length; c++) {
                // A column is copied as-is when there are no aggregates, or when GROUP BY or
                // DISTINCT is present, because those aggregates are computed later from the
                // temporary result. Otherwise the aggregate is accumulated here and nothing is
                // stored.
                if (m_functionTypeList == null
                || m_groupBy != null || m_isSelectDistinct
                || m_functionTypeList[c] == FUNCTION_NONE) {
                    // The result row is created lazily, so a select list made only of aggregates
                    // creates no row at all.
                    if (resultRow == null) {
                        resultRow = m_result.getNewResultRow();
                    }
                    resultRow.copyCol(c, m_paramRowList[m_resultTabNoList[c]],
                                      m_resultColNoList[c]);
                }
                else
                    calculateFunction(c);
            }
        }
        // No row means only aggregates were updated; the single aggregate row is appended later by
        // executeSelect.
        if (resultRow == null)
            return 0;
        else
            return m_result.addRow(resultRow);
    }


    /**
     * Copy the result column meta data.
     * Column types: 2 char, 3 decimal, 4 double, 5 numeric, 7 clob, 8 blob.
     */
    private void assignResultColMetaData(int col, int tabNo, String tabRef,
                                        int colNo, String colName,
                                        String colAlias) throws SQLException {
        // Fills slot col of every parallel result array from the given table column and checks
        // that the column's function fits its type.
        DatabaseTable table = m_table[tabNo];
        byte function = (m_functionTypeList == null ? FUNCTION_NONE : m_functionTypeList[col]);
        m_resultTabNoList[col]    = tabNo;
        m_resultColNoList[col]    = colNo;
        m_resultSchemaList[col]   = table.getSchemaName();
        // A reference name, when given, becomes the reported table name; otherwise the table
        // identifier is used.
        m_resultTabNameList[col]  = (tabRef != null) ? tabRef :
                                                     table.getTableIdentifier();

        // Explicit alias first, then the given name; with neither, the column name comes from the
        // table description.
        if (colAlias != null)
            colName = colAlias;
        else if (colName == null)
            colName = table.getColumnDesc(colNo).getColumnName();

        // COUNT(*) is given column number 0, so it gets a fresh numeric description instead of one
        // taken from the table.
        if (function == FUNCTION_COUNT_ALL)
            m_resultColDescList[col] = new ColumnDesc(ColumnType.IS_NUMERIC, colName);
        else
            m_resultColDescList[col] = table.getColumnDesc(colNo).
                                             getRenamedColDesc(colName);

        // MIN and MAX accept char and number types, AVG and SUM only number types, NEWBLOB and
        // NEWCLOB only their large object type; COUNT accepts any type.
        if (function != FUNCTION_NONE) {

            boolean validFunction = false;
            byte colType = m_resultColDescList[col].getColumnType();

            switch (function) {
                case FUNCTION_COUNT :       validFunction  = true;
                                            break;
                case FUNCTION_COUNT_ALL :   validFunction  = true;
                                            break;
                case FUNCTION_MIN :         validFunction = ((colType == ColumnType.IS_CHAR) ||
                                                             (colType == ColumnType.IS_DECIMAL) ||
                                                             (colType == ColumnType.IS_DOUBLE) ||
                                                             (colType == ColumnType.IS_NUMERIC));
                                            break;
                case FUNCTION_MAX :         validFunction = ((colType == ColumnType.IS_CHAR) ||
                                                             (colType == ColumnType.IS_DECIMAL) ||
                                                             (colType == ColumnType.IS_DOUBLE) ||
                                                             (colType == ColumnType.IS_NUMERIC));
                                            break;
                case FUNCTION_AVG :         validFunction = ((colType == ColumnType.IS_DECIMAL) ||
                                                             (colType == ColumnType.IS_DOUBLE) ||
                                                             (colType == ColumnType.IS_NUMERIC));
                                            break;
                case FUNCTION_SUM :         validFunction = ((colType == ColumnType.IS_DECIMAL) ||
                                                             (colType == ColumnType.IS_DOUBLE) ||
                                                             (colType == ColumnType.IS_NUMERIC));
                                            break;
                case FUNCTION_NEWBLOB :     validFunction = (colType == ColumnType.IS_BLOB);
                                            break;
                case FUNCTION_NEWCLOB :     validFunction = (colType == ColumnType.IS_CLOB);
                                            break;
            }

            // A mismatch, such as SUM over a char column, stops parsing with a conversion error
            // that names the function.
            if (! validFunction)
                throw ErrorMsg.conversionError(
                    "Invalid column type: " + colType +
                    " for function " + getFunctionName(m_functionTypeList[col]));

            // Without grouping or DISTINCT, the aggregate type is final now; otherwise the
            // temporary result must keep the source type, and initFinalResult converts it later.
            if (m_groupBy == null && ! m_isSelectDistinct) {

                // Numeric type for COUNT, decimal type for AVG (single function result row)
                
                boolean convertNumeric = (function == FUNCTION_COUNT);
                // AVG over a double stays a double; over decimal or numeric it becomes a decimal
                // so the quotient can carry a fractional part.
                boolean convertDecimal = (function == FUNCTION_AVG) &&
                                          (colType != ColumnType.IS_DOUBLE);
                                     
                if (convertNumeric) 
                    m_resultColDescList[col] = m_resultColDescList[col].getNumericColDesc();
                else if (convertDecimal)
                    m_resultColDescList[col] = m_resultColDescList[col].getDecimalAvgColDesc();
            }
        }
        // Numeric columns and object columns are counted separately; the last assigned column of
        // each kind sets its maximum.
        if (m_resultColDescList[col].isNumeric())
            m_resultMaxNumericColNo = col;
        else
            m_resultMaxObjectColNo = col;
    }


    /**
     * Calculate the function value for a character column.
     */
    private void calculateCharFunction(int col, DatabaseRow row, int srcCol) throws SQLException {
        // Null inputs are filtered out by calculateFunction, so c is a value here; the first value
        // seeds the accumulator.
        String c = row.getCharCol(srcCol);
        String objectValue = (String) m_functionObjValue[col];
        if (objectValue == null) {
            m_functionObjValue[col] = c;
            return;
        }
        byte type = m_functionTypeList[col];
        // String.compareTo orders by UTF-16 code units: with "B" stored and "A" read, r is
        // positive for MAX (kept "B") and negative for MIN (replaced by "A").
        int r = c.compareTo(objectValue);
        if ( (type == FUNCTION_MIN && r < 0) ||
             (type == FUNCTION_MAX && r > 0)  ) {
            m_functionObjValue[col] = c;
            return;
        }
    }


    /**
     * Calculate the function value from a decimal column.
     */
    private void calculateDecimalFunction(int col, DatabaseRow row,
                                          int srcCol) throws SQLException {
        // The first non-null decimal becomes the accumulator directly, which is the right start
        // for MIN, MAX, SUM and AVG alike.
        BigDecimal d = row.getDecimalCol(srcCol);
        BigDecimal objectValue = (BigDecimal) m_functionObjValue[col];
        if (objectValue == null) {
            m_functionObjValue[col] = d;
            return;
        }
        byte type = m_functionTypeList[col];
        switch (type) {
            case FUNCTION_MIN :
            // BigDecimal.compareTo ignores scale, so with 1.0 stored and 1.00 read, r is 0 and the
            // stored value is kept.
            case FUNCTION_MAX :     int r = d.compareTo(objectValue);
                                    if ( (type == FUNCTION_MIN && r < 0) ||
                                            (type == FUNCTION_MAX && r > 0)  ) {
                                        m_functionObjValue[col] = d;
                                    }
                                    break;
            case FUNCTION_SUM :
            // AVG keeps the running sum here; completeResultRowWithFunctionValues divides it by
            // the non-null count.
            case FUNCTION_AVG :     m_functionObjValue[col] = objectValue.add(d);
                                    break;
        }
    }


    /**
     * Calculate the function value from a double column.
     */
    private void calculateDoubleFunction(int col, DatabaseRow row, int srcCol) throws SQLException {
        // Double columns are read through the object accessor and must hold a Double.
        Double value = (Double) row.getObjectCol(srcCol);
        if (m_functionObjValue[col] == null) {
            m_functionObjValue[col] = value;
            return;
        }
        double d = value.doubleValue();
        double objectValue = ((Double) m_functionObjValue[col]).doubleValue();
        switch (m_functionTypeList[col]) {
            case FUNCTION_MIN : if (d < objectValue)
                                    m_functionObjValue[col] = value;
                                break;

            case FUNCTION_MAX : if (d > objectValue)
                                    m_functionObjValue[col] = value;
                                break;

            case FUNCTION_SUM :
            // && binds tighter than ||, so there are two cases: two non-negative operands whose
            // sum exceeds Double.MAX_VALUE, or two negative operands whose sum lies below its
            // negative. For example, 1e308 + 1e308 makes MAX_VALUE - 1e308 - 1e308 negative and
            // raises the error. Operands of mixed sign are never checked.
            case FUNCTION_AVG : if ( (objectValue >= 0) && (d >= 0) &&
                                    ((Double.MAX_VALUE - objectValue - d) < 0)
                                    ||
                                    (objectValue < 0) && (d < 0) &&
                                    ((Double.MAX_VALUE + objectValue + d) < 0) )
                                    throw ErrorMsg.conversionError("Function value overflow");
                                m_functionObjValue[col] = new Double(objectValue + d);
                                break;
        }
    }


    /**
     * Calculate the function value of a result column from the current join rows.
     */
    private void calculateFunction(int col) throws SQLException {
        // COUNT(*) counts every join row, whether or not any column is null; other functions read
        // their source column from the row of their join level.
        if (m_functionTypeList[col] == FUNCTION_COUNT_ALL) {
            m_functionRowCount[col]++;
        }
        else
            calculateFunction(col, m_paramRowList[m_resultTabNoList[col]],
                                   m_resultColNoList[col]);
    }


    /**
     * Calculate the function value from a column.
     */
    private void calculateFunction(int col, DatabaseRow row, int srcCol) throws SQLException {
        // Null values are ignored entirely: they are neither counted nor aggregated, so MIN, MAX,
        // SUM and AVG of only nulls end up with count 0.
        if (row.isNull(srcCol))
            return;
        // The count serves COUNT, the AVG divisor and the null test when the row is completed.
        m_functionRowCount[col]++;

        // COUNT, COUNT(*), NEWBLOB and NEWCLOB need nothing beyond the count.
        if (m_functionTypeList[col] < FIRST_VALUE_COMPARE_FUNCTION)
            return;

        // The dispatch uses the state of the stored value rather than the declared column type;
        // any other state leaves the accumulator unchanged.
        switch (row.getColumnState(srcCol)) {
            case ColumnType.IS_CHAR  : calculateCharFunction(col, row, srcCol);
                      break;
            case ColumnType.IS_DECIMAL  : calculateDecimalFunction(col, row, srcCol);
                      break;
            case ColumnType.IS_DOUBLE  : calculateDoubleFunction(col, row, srcCol);
                      break;
            case ColumnType.IS_NUMERIC  : calculateNumericFunction(col, row, srcCol);
                      break;
            default : break;
        }
    }


    /**
     * Calculate the function value from a numeric column.
     */
    private void calculateNumericFunction(int col, DatabaseRow row, int srcCol) throws SQLException {
        // MIN and MAX start at Long.MAX_VALUE and Long.MIN_VALUE from initFunctionValues, so the
        // first value always replaces them; SUM and AVG start at 0.
        long n = row.getNumericCol(srcCol);
        long num = m_functionNumValue[col];
        switch (m_functionTypeList[col]) {
            case FUNCTION_MIN : if (n < num)
                                    m_functionNumValue[col] = n;
                                break;
            case FUNCTION_MAX : if (n > num)
                                    m_functionNumValue[col] = n;
                                break;

            case FUNCTION_SUM :
            // For two non-negative operands, Long.MAX_VALUE - num - n is negative exactly when the
            // sum exceeds Long.MAX_VALUE; for example, num = Long.MAX_VALUE - 1 and n = 2 give -1
            // and raise the error. Two negative operands are tested against -Long.MAX_VALUE the
            // same way.
            case FUNCTION_AVG : if ( (num >= 0) && (n >= 0) &&
                                    ((Long.MAX_VALUE - num - n) < 0)
                                    ||
                                    (num < 0) && (n < 0) &&
                                    ((Long.MAX_VALUE + num + n) < 0) )
                                    throw ErrorMsg.conversionError("Function value overflow");
                                m_functionNumValue[col] += n;
                                break;
        }
    }


    /**
     * Add the function values to the result row.
     */
    private void completeResultRowWithFunctionValues(DatabaseRow row) {
        // Called once per finished row: for each group, or for the single aggregate row. Plain
        // columns keep the values already copied into the row.
        for (int col = 1; col < m_functionTypeList.length; col++) {
            byte type = m_functionTypeList[col];
            int count = m_functionRowCount[col];

            if (type == FUNCTION_NONE)
                continue;
            else if (type == FUNCTION_COUNT || type == FUNCTION_COUNT_ALL)
                row.setNumericCol(col, count);
            else if (count == 0)
                row.setNull(col);
            else {
                Object o = m_functionObjValue[col];
                if (type == FUNCTION_AVG) {
                    // A double average is a plain division, e.g. 7.0 over 2 rows gives 3.5.
                    if (o instanceof Double) {
                        double d = ((Double) o).doubleValue() / count;
                        row.setDoubleCol(col, d);
                    }
                    else {
                        // A null object accumulator means the column was numeric and summed as a
                        // long, so that sum is converted to a BigDecimal.
                        BigDecimal d = (o != null ? (BigDecimal) o :
                                        new BigDecimal((double) m_functionNumValue[col]));
                        // The scale is at least 1: a numeric sum of 7 over 3 rows gives 2.3 with
                        // HALF_UP, and a decimal sum of 1.25 over 2 rows keeps scale 2 and gives
                        // 0.63.
                        int scale = d.scale();
                        if (scale < 1) scale = 1;
                        d = d.divide(BigDecimal.valueOf((long) count), scale,
                                     BigDecimal.ROUND_HALF_UP);
                        row.setDecimalCol(col, d);
                    }
                }
                else {
                    // MIN, MAX and SUM are written in the declared result type; numeric results
                    // come from the long accumulator, all others from the object accumulator.
                    switch (m_resultColDescList[col].getColumnType()) {
                        case ColumnType.IS_NUMERIC : row.setNumericCol(col, m_functionNumValue[col]);
                                 break;
                        case ColumnType.IS_CHAR : row.setCharCol(col, (String) o);
                                 break;
                        case ColumnType.IS_DECIMAL : row.setDecimalCol(col, (BigDecimal) o);
                                 break;
                        case ColumnType.IS_DOUBLE : row.setDoubleCol(col, ((Double) o).doubleValue());
                                 break;
                    }
                }
            }
        }
    }


    /**
     * Create a distinct function result.
     */
    private void createDistinctFunctionResult() throws SQLException {
        // The join filled a ResultSetOrderBy that keeps the distinct rows, with raw values in the
        // aggregate columns; aggregates are computed over those rows only.
        if (m_trace != null)
            m_trace.writeLine("   --- temporary result (distinct)");
        // The temporary result is marked complete before it is read back with next().
        m_result.resultCreated();

        // Keeps a reference to the temporary result, because initFinalResult replaces m_result.
        ResultSetImpl result = (ResultSetImpl) m_result;

        initFinalResult();
        
        // Temporary rows have the layout of the result row, so column col is both source and
        // target. The accumulators were reset by executeSelect, and the single result row is
        // appended there afterwards.
        while (result.next()) {
            Row row = result.getCurrentRow();
            for (int col = 1; col < m_functionTypeList.length; col++) {
                if (m_functionTypeList[col] != FUNCTION_NONE)
                    calculateFunction(col, row, col);
            }
        }
    }


    /**
     * Create a group by result set.
     */
    private void createGroupByResult() throws SQLException {
        // The join filled a result set sorted by the GROUP BY columns, so each group arrives as a
        // run of adjacent rows.
        if (m_trace != null)
            m_trace.writeLine("   --- temporary result (group by)");
        m_result.resultCreated();

        // Keeps the sorted temporary result; initFinalResult below replaces m_result with the
        // final result, which is sorted by ORDER BY when one is present.
        ResultSetImpl result = (ResultSetImpl) m_result;
        Row row;
        DatabaseRow currentRow = null;

        initFinalResult();

        while (result.next()) {
            row = result.getCurrentRow();
            if (currentRow != null) {
                // A row outside the current group closes it: its aggregates are written and the
                // row is added to the final result.
                if (! m_groupBy.matchesGroupByColumns(currentRow, row)) {
                    completeResultRowWithFunctionValues(currentRow);
                    m_result.addRow(currentRow);
                    currentRow = null;
                }
            }
            // A new group resets the accumulators; its plain columns are copied only from its
            // first row. For example, rows (A,1), (A,3), (B,5) with GROUP BY on column 1 and SUM
            // on column 2 give (A,4) and (B,5).
            boolean groupRowAdded = false;
            if (currentRow == null) {
                initFunctionValues();
                currentRow = m_result.getNewResultRow();
                groupRowAdded = true;
            }
            // COUNT(*) counts every row of the group; other aggregates read column col of the
            // temporary row.
            for (int col = 1; col < m_functionTypeList.length; col++) {
                if (m_functionTypeList[col] == FUNCTION_COUNT_ALL)
                    m_functionRowCount[col]++;
                else if (m_functionTypeList[col] != FUNCTION_NONE)
                    calculateFunction(col, row, col);
                else if (groupRowAdded)
                    currentRow.copyCol(col, row, col);

            }
        }
        // The last open group is flushed; an empty temporary result produces no rows.
        if (currentRow != null) {
            completeResultRowWithFunctionValues(currentRow);
            m_result.addRow(currentRow);
        }
    }


    /**
     * Create a new result row with a new large object.
     */
    private void createResultRowWithNewLargeObj() {
        // One row with a new empty BlobImpl or ClobImpl in each NEWBLOB or NEWCLOB column; no
        // table is read, and other columns are left unset.
        DatabaseRow row = m_result.getNewResultRow();
        for (int col = 1; col < m_functionTypeList.length; col++) {
            if (m_functionTypeList[col] == FUNCTION_NEWBLOB)
                row.setObjectCol(col, new BlobImpl());
            else if (m_functionTypeList[col] == FUNCTION_NEWCLOB)
                row.setObjectCol(col, new ClobImpl());
        }
        m_result.addRow(row);
        m_result.resultCreated();
    }


    /**
     * Convert wild card result column to normal column numbers
     */
    private void createWildCardColumnNumbers() throws SQLException {
        // Used for "*" over a join: the result has one column per table column, in FROM order.
        // Tables with 3 and 2 columns give arrays of length 6, result columns 1-3 from table 0 and
        // 4-5 from table 1.
        int length = 0;
        int tabLength = m_table.length;
        for (int i = 0; i < tabLength; i++)
            length += m_table[i].getMaxColNo();
        m_resultColNoList   = new int[length + 1];
        m_resultTabNoList   = new int[m_resultColNoList.length];
        m_resultSchemaList  = new String[m_resultColNoList.length];
        m_resultTabNameList = new String[m_resultColNoList.length];
        m_resultColDescList = new ColumnDesc[m_resultColNoList.length];

        int i = 0;
        for (int t = 0; t < tabLength; t++) {
            DatabaseTable table = m_table[t];
            int maxColNo = table.getMaxColNo();
            // Table column numbers start at 1; m_functionTypeList is still null here, so each
            // column is treated as FUNCTION_NONE.
            for (int c = 1; c <= maxColNo; c++)
                assignResultColMetaData(++i, t, null, c, null, null);
        }
    }


    /**
     * Fill the explain result set with the access strategy of each table.
     */
    void executeExplain(DatabaseResultSet resultSet) throws SQLException {
        // Each table gets one row: column 1 schema, 2 table identifier, 3 index name if used, 4
        // access strategy, 5 row count, which is 1 for key access.
        String strategy = null;
        DatabaseRow row = null;
        for (int i = 0; i < m_table.length; i++) {
            if (m_table[i].isRemote())
                m_stmtHandler.addRemoteTable(m_table[i]);
            row = resultSet.getNewResultRow();
            row.setCharCol(1, m_table[i].getSchemaName());
            row.setCharCol(2, m_table[i].getTableIdentifier());
            row.setNumericCol(5, m_table[i].getRowCount());
            DatabaseIndex index = null;
            // The strategy follows the same choice as the join: no where clause or no usable key
            // means a scan, key access means a direct lookup, range access means a primary key or
            // index range. Tables after the first are prefixed with JOIN VIA.
            if (m_whereClause[i] == null)
                strategy = "TABLE SCAN";
            else if (m_whereClause[i].hasKeyAccess()) {
                strategy = (i == 0 ? "PRIMARY KEY ACCESS" : "JOIN VIA PRIMARY KEY");
                row.setNumericCol(5, 1);
            }
            else if (m_whereClause[i].hasRangeAccess()) {
                index = m_whereClause[i].getIndexTable();
                if (index == null)
                    strategy = (i == 0 ? "PRIMARY KEY RANGE" : "JOIN VIA PRIMARY KEY RANGE");
                else {
                    strategy = (i == 0 ? "INDEX RANGE" : "JOIN VIA INDEX RANGE");
                    row.setCharCol(3, index.getIndexName());
                }
            }
            else
                strategy = "TABLE SCAN";

            row.setCharCol(4, strategy);
            resultSet.addRow(row);
        }
        // Extra rows report sorts that are needed because the requested order is not primary key
        // order, and the temporary result used for GROUP BY aggregates.
        if (m_groupBy != null && ! m_groupBy.isPrimaryKeyOrder()) {
            row = resultSet.getNewResultRow();
            row.setCharCol(4, "SORTED RESULT (GROUP BY)");
            resultSet.addRow(row);
        }
        if (m_orderBy != null && ! m_orderBy.isPrimaryKeyOrder()) {
            row = resultSet.getNewResultRow();
            row.setCharCol(4, "SORTED RESULT (ORDER BY)");
            resultSet.addRow(row);
        }
        if (m_functionTypeList != null && m_groupBy != null) {
            row = resultSet.getNewResultRow();
            row.setCharCol(4, "TEMPORARY RESULT (GROUP BY)");
            resultSet.addRow(row);
        }
    }


    /**
     * Execute a SELECT statement and return the result set.
     */
    public DatabaseResultSet executeSelect(ConnectionHandle transactionHandle,
                                             DatabaseRow paramRow, int maxRows)
                                             throws IOException, SQLException {
        m_maxRows = maxRows;
        m_result = null;
        // GROUP BY takes precedence as the sort of the join result, because groups must be
        // adjacent; ORDER BY is then applied to the final result in initFinalResult.
        OrderByHandler sort = (m_groupBy != null ? m_groupBy : m_orderBy);

        // Primary key order needs no sort, since a scan already returns rows in key order.
        if (sort != null && ! sort.isPrimaryKeyOrder()) {
            if (m_trace != null)
                m_trace.writeLine("   --- sort result (order by / group by)");
            // Without a column list, the result has the layout of the single table.
            m_result = (m_resultColNoList == null ?
                        sort.getNewResultSet(m_table[0], m_isSelectDistinct):
                        sort.getNewResultSet(m_isSelectDistinct,
                                             m_resultMaxNumericColNo,
                                             m_resultMaxObjectColNo,
                                             m_resultSchemaList,
                                             m_resultTabNameList,
                                             m_resultColDescList));
        }
        else if (m_isSelectDistinct) {
            if (m_trace != null)
                m_trace.writeLine("   --- sort result (distinct)");
            m_result = (m_resultColNoList == null ? new ResultSetOrderBy(m_table[0]):
                        new ResultSetOrderBy(m_resultMaxNumericColNo,
                                             m_resultMaxObjectColNo,
                                             m_resultSchemaList,
                                             m_resultTabNameList,
                                             m_resultColDescList));
        }
        else {
            m_result = (m_resultColNoList == null ? new ResultSetImpl(m_table[0]) :
                        new ResultSetImpl(m_resultMaxNumericColNo,
                                          m_resultMaxObjectColNo,
                                          m_resultSchemaList,
                                          m_resultTabNameList,
                                          m_resultColDescList));
        }

        // Aggregates without GROUP BY: NEWBLOB or NEWCLOB in column 1 returns a single new-object
        // row without touching any table; otherwise the accumulators are reset so repeated
        // executions start from zero.
        if (m_functionTypeList != null && m_groupBy == null) {
            if (m_functionTypeList[1] == FUNCTION_NEWBLOB ||
                m_functionTypeList[1] == FUNCTION_NEWCLOB) {
                createResultRowWithNewLargeObj();
                return m_result;
            }
            initFunctionValues();
        }

        // With no explicit lock option, the isolation level decides. READ UNCOMMITTED gives
        // DIRTY_READ, SERIALIZABLE gives LOCK_EXCLUSIVE plus table locks, REPEATABLE READ gives
        // LOCK_EXCLUSIVE, and any other level gives CONSISTENT_READ. The first two and the last
        // keep IGNORE_COLLISION when IGNORE is set.
        if (m_lockType == LOCK_UNDEF) {
            switch (transactionHandle.getTransactionIsolation()) {

                case Connection.TRANSACTION_READ_UNCOMMITTED:
                    if (m_isLockIgnore)
                        m_lockType = IGNORE_COLLISION;
                    else {
                        m_lockType = DIRTY_READ;
                        m_isLockNowait = false;
                    }
                    break;

                default:
                    if (m_isLockIgnore)
                        m_lockType = IGNORE_COLLISION;
                    else {
                        m_lockType = CONSISTENT_READ;
                        m_isLockNowait = false;
                    }
                    break;

                case Connection.TRANSACTION_SERIALIZABLE:
                    m_lockType = LOCK_EXCLUSIVE;
                    m_lockTable = true;
                    m_isLockIgnore = false;
                    break;

                case Connection.TRANSACTION_REPEATABLE_READ:
                    m_lockType = LOCK_EXCLUSIVE;
                    break;
            }
        }
        // Collision state is cleared before the first pass, so the retry loops react only to
        // collisions of this execution.
        transactionHandle.resetCollision();
        int tabLength = m_table.length;
        // The extra slot holds the parameter row of the enclosing statement, so where clauses of a
        // subquery can reach it alongside the join rows.
        m_paramRowList[tabLength] = paramRow;
        // Resume keys and index-bypass flags from earlier executions are cleared.
        Arrays.fill(m_seqJoinStartKey, null);
        Arrays.fill(m_reSelectWithoutIndex, false);
        // Table locks are taken before the join; a level with primary key access only takes an
        // insert lock.
        if (m_lockTable) {
            for (int i = 0; i < tabLength; i++)
                if ((m_whereClause[i] != null) && m_whereClause[i].hasKeyAccess())
                    m_table[i].lockInsert(transactionHandle, m_isLockNowait);
                else
                    m_table[i].lockTable(transactionHandle, m_isLockNowait);
        }
        // A join holds every table monitor through synchronizedJoin; a single table holds only its
        // own. Either way the whole pass is repeated, after waitIfCollided, while an index
        // collision or a transaction collision is flagged.
        if (tabLength > 1)
            synchronizedJoin(transactionHandle);
        else do {
            transactionHandle.waitIfCollided();
            m_indexCollisionOccurred = false;
            synchronized (m_table[0].getSyncObj()) {
                subJoin(transactionHandle, 0);
            }
        } while (m_indexCollisionOccurred || transactionHandle.isCollided());

        // After the join, grouped aggregates go through createGroupByResult; otherwise DISTINCT
        // aggregates are first recomputed from the temporary result, and one aggregate row is
        // appended in both non-grouped cases.
        if (m_functionTypeList != null) {
            if (m_groupBy != null)
                createGroupByResult();
            else {
                if (m_isSelectDistinct)
                    createDistinctFunctionResult();
                DatabaseRow row = m_result.getNewResultRow();
                completeResultRowWithFunctionValues(row);
                m_result.addRow(row);
            }
        }
        m_result.resultCreated();
        return m_result;
    }
    

    /**
     * Find column numbers using the table description
     */
    private void findColumnNumbers() throws SQLException {
        // The arrays are sized by the item count plus 1, for slot 0, and may grow when a "*" item
        // expands.
        m_resultColNoList   = new int[m_colNames.size() + 1];
        m_resultTabNoList   = new int[m_resultColNoList.length];
        m_resultSchemaList  = new String[m_resultColNoList.length];
        m_resultTabNameList = new String[m_resultColNoList.length];
        m_resultColDescList = new ColumnDesc[m_resultColNoList.length];
        m_functionTypeList  = new byte[m_resultColNoList.length];
        
        int count = 0;
        // col is advanced inside the loop, because a "*" item fills several result columns.
        for (int col = 1; col < m_resultColNoList.length; ) {
            String colName  = (String) m_colNames.removeFirst();
            boolean isWildCard = colName.equals("*");
            String colAlias = (String) m_colAliasNames.removeFirst();
            String tabRef   = (String) m_colTables.removeFirst();
            m_functionTypeList[col] = ((Byte) m_functions.removeFirst()).byteValue();
            // An explicit reference finds the level by reference name, a bare "*" uses table 0,
            // and a plain column uses the first table that contains it.
            int tabNo = (tabRef != null ? getTableNoUsingRefName(tabRef) :
                        (isWildCard ? 0 : getTableNoUsingColName(colName)));
            // A plain "*" or "t.*" expands to every column of its table. The arrays grow by
            // maxColNo - 1, since the item's slot is reused; e.g. SELECT a, *, b over a 4-column
            // table grows length 4 to 7, giving a=1, *=2..5, b=6.
            if (isWildCard && m_functionTypeList[col] == FUNCTION_NONE) {
                int maxColNo = m_table[tabNo].getMaxColNo();
                if (maxColNo > 1) {
                    int[] aIntBuf = new int[m_resultColNoList.length + maxColNo - 1];
                    int[] aTabBuf = new int[aIntBuf.length];
                    String[] aStrBuf = new String[aIntBuf.length];
                    String[] aTblBuf = new String[aIntBuf.length];
                    byte[] aFncBuf    = new byte[aIntBuf.length];
                    ColumnDesc[] aCdBuf = new ColumnDesc[aIntBuf.length];
                    // Entries 0 to col-1 are carried over; when col is 1 only the unused slot 0
                    // exists, so nothing needs copying.
                    if (col > 1) {
                        System.arraycopy(m_resultColNoList, 0, aIntBuf, 0, col);
                        System.arraycopy(m_resultTabNoList, 0, aTabBuf, 0, col);
                        System.arraycopy(m_resultSchemaList, 0, aStrBuf, 0, col);
                        System.arraycopy(m_resultTabNameList, 0, aTblBuf, 0, col);
                        System.arraycopy(m_resultColDescList, 0, aCdBuf, 0, col);
                        System.arraycopy(m_functionTypeList, 0, aFncBuf, 0, col);
                    }
                    m_resultColNoList = aIntBuf;
                    m_resultTabNoList = aTabBuf;
                    m_resultSchemaList = aStrBuf;
                    m_resultTabNameList = aTblBuf;
                    m_resultColDescList = aCdBuf;
                    m_functionTypeList = aFncBuf;
                }
                // Expanded columns take their names from the table; the item's alias is not
                // applied to them.
                for (int c = 1; c <= maxColNo; c++) {
                    m_functionTypeList[col] = FUNCTION_NONE;
                    assignResultColMetaData(col++, tabNo, tabRef, c, null, null);
                }
            }
            else {
                // Aggregates are counted; COUNT(*) has no real column and is passed column number
                // 0.
                if (m_functionTypeList[col] != FUNCTION_NONE)
                    count++;
                assignResultColMetaData(col, tabNo, tabRef,
                          (isWildCard ? 0 : m_table[tabNo].getColumnNo(colName)),
                          colName, colAlias);
                col++;
            }
        }
        // The parse lists are released once consumed.
        m_colNames = null;
        m_colAliasNames = null;
        m_colTables = null;
        m_functions = null;
        // No aggregates leaves the function list null, so later code treats the select as plain.
        // Without GROUP BY, every item must be an aggregate: SELECT a, COUNT(*) gives count 1
        // against 2 items and is rejected.
        if (count == 0)
            m_functionTypeList = null;
        else if (m_groupBy == null && count != m_functionTypeList.length - 1)
            throw ErrorMsg.invalidStmt("Invalid column in select list (GROUP BY missing)");
    }


    /**
     *  Get the single involved table (no join).
     */
    DatabaseTable getInvolvedTable() {
        // Returns the table only when every join level refers to the same table object, for
        // example a join of one table with itself; returns null for different tables or before
        // parsing.
        if (m_table == null)
            return null;
        DatabaseTable table = m_table[0];
        for (int t = 1; t < m_table.length; t++)
            if (m_table[t] != table)
                return null;
        return table;
    }


    /**
     * Returns the function name.
     */
    private String getFunctionName(byte b) {
        // COUNT and COUNT(*) report the same name; an unknown code is reported as FUNCTION_
        // followed by its number.
        switch (b) {
            case FUNCTION_COUNT     : return "COUNT";
            case FUNCTION_MIN       : return "MIN";
            case FUNCTION_MAX       : return "MAX";
            case FUNCTION_AVG       : return "AVG";
            case FUNCTION_SUM       : return "SUM";
            case FUNCTION_COUNT_ALL : return "COUNT";
            case FUNCTION_NEWBLOB   : return "NEWBLOB";
            case FUNCTION_NEWCLOB   : return "NEWCLOB";
            default                 : return "FUNCTION_" + Byte.toString(b);
        }
    }


    /**
     * Returns the root condition of the first table.
     */
    AnyCondition getRootConditionFirstTab() {
        if ( m_whereClause == null || m_whereClause[0] == null)
            return null;
        return  m_whereClause[0].getRootCondition();
    }


    /**
     * Get table number using column name.
     */
    private int getTableNoUsingColName(String colName) throws SQLException {
        // Tables are searched in FROM order, so a column name present in several tables resolves
        // to the earliest one without error.
        int tabLength = m_table.length;
        for (int i = 0; i < tabLength; i++) {
            if (m_table[i].containsColumn(colName))
                return i;
        }
        throw ErrorMsg.unknownColumn("Unknown column name: " + colName);
    }


    /**
     * Get table number using reference name.
     */
    private int getTableNoUsingRefName(String refName) throws SQLException {
        // Reference names are unique; parseStartingBehindFirstTabname rejects duplicates.
        int tabLength = m_table.length;
        for (int i = 0; i < tabLength; i++) {
            if (m_tabRefName[i].equals(refName))
                return i;
        }
        throw ErrorMsg.newSQLException("Unknown table reference name: " + refName, 
                                      ErrorMsg.RC_UNKNOWN_TABLE_NAME);
    }
    

    /**
     * Handle each row of the join (recursive method).
     * This method returns true if previous steps should be called or false if
     * the loop through all rows should be stopped.
     */
    private boolean handleJoinRow(ConnectionHandle transactionHandle, int tabNo,
                                  DatabaseTableRow row, boolean isConsistentIndex) throws IOException, SQLException {
        // Returns true to continue the scan at this level, or false to stop every level above it.
        DatabaseTable table = m_table[tabNo];
        DatabaseTableRow currentRow = row;

        // If there is deferred collision handling for a consistent index rows,
        // must check if the row matches the where clause under transaction view
        
        if ((m_lockType == CONSISTENT_READ) && ! isConsistentIndex) {
            currentRow = currentRow.getConsistentRow(transactionHandle, table);
            if (currentRow == null)
                return true;
        }

        // Check if row matches where clause - Add result row

        m_paramRowList[tabNo] = currentRow;
        if (m_whereClause[tabNo] == null || m_whereClause[tabNo].matchesWhereClause(m_paramRowList)) {

            // Lock row or check if row is locked

            if ((m_lockType != CONSISTENT_READ) || isConsistentIndex) {

                // NOWAIT hands each matching row to checkLockCollision; IGNORE and consistent
                // index access instead test whether another transaction holds the lock.
                if (m_isLockNowait)
                    currentRow.checkLockCollision(transactionHandle, table);
                else if ((m_isLockIgnore) || isConsistentIndex) {
                    // IGNORE skips the locked row. For consistent index access, the collected
                    // result and accumulators are discarded, the collision is flagged and the
                    // level is marked for a scan without index, and false ends the pass so the
                    // retry loop rescans.
                    if (currentRow.isLockedByOtherTrans(transactionHandle, table)) {
                        if (m_isLockIgnore)
                            return true;
                        m_result.reset();
                        if (m_functionTypeList != null && m_groupBy == null)
                            initFunctionValues();
                        m_indexCollisionOccurred = true;
                        m_reSelectWithoutIndex[tabNo] = true;
                        return false;
                    }
                }
                // Exclusive mode locks the row first; if the lock is not obtained, the pass ends.
                if (m_lockType == LOCK_EXCLUSIVE) {
                    if (! currentRow.lock(transactionHandle, table))
                        return false;
                }

                // A row found deleted after locking is skipped.
                if (currentRow.isDeleted())
                    return true;
            }

            // Complete join

            boolean addMoreRows = true;
            int tabLength = m_table.length;
            // Earlier levels recurse into the next table; the last level has a complete join
            // combination.
            if (tabNo + 1 < tabLength)
                addMoreRows = subJoin(transactionHandle, tabNo + 1);
            else {
                // Exclusive mode locks the current row of every level before the combination is
                // added.
                if (m_lockType == LOCK_EXCLUSIVE)

                    // Lock all affected rows

                    for (int c = 0; c < tabLength; c++) {
                        DatabaseTableRow dtr = (DatabaseTableRow) m_paramRowList[c];
                        dtr.lock(transactionHandle, m_table[c]);
                    }
                // Scanning continues while the result count stays below the row limit.
                addMoreRows = (addResultRow(currentRow) < m_maxRows);
            }
            return addMoreRows;
        }
        return true;
    }

    
    /**
     *  Initialize the final result.
     *  This method is called after the result columns have been collected
     */
    private void initFinalResult() throws SQLException {
        // Called after the join, once the temporary result is filled: aggregate columns get their
        // final types and the type maxima are recomputed for the final layout.
        m_resultMaxNumericColNo = 0;
        m_resultMaxObjectColNo = 0;

        // Set numeric column types

        for (int col = 1; col < m_functionTypeList.length; col++) {
            // COUNT becomes numeric, and AVG over a non-double becomes decimal, matching the
            // values that completeResultRowWithFunctionValues writes.
            if (m_functionTypeList[col] == FUNCTION_COUNT)
                m_resultColDescList[col] = m_resultColDescList[col].getNumericColDesc();
            else if (m_functionTypeList[col] == FUNCTION_AVG &&
                m_resultColDescList[col].getColumnType() != ColumnType.IS_DOUBLE)
                m_resultColDescList[col] = m_resultColDescList[col].getDecimalAvgColDesc();
                
            if (m_resultColDescList[col].isNumeric())
                m_resultMaxNumericColNo = col;
            else
                m_resultMaxObjectColNo = col;
        }
        // The final result is sorted by ORDER BY if present, deduplicated for DISTINCT otherwise,
        // or plain.
        if (m_orderBy != null)
            m_result = m_orderBy.getNewResultSet(m_isSelectDistinct,
                                                 m_resultMaxNumericColNo,
                                                 m_resultMaxObjectColNo,
                                                 m_resultSchemaList,
                                                 m_resultTabNameList,
                                                 m_resultColDescList);
        else if (m_isSelectDistinct)
            m_result = new ResultSetOrderBy(m_resultMaxNumericColNo,
                                                  m_resultMaxObjectColNo,
                                                  m_resultSchemaList,
                                                  m_resultTabNameList,
                                                  m_resultColDescList);
        else
            m_result = new ResultSetImpl(m_resultMaxNumericColNo,
                                               m_resultMaxObjectColNo,
                                               m_resultSchemaList,
                                               m_resultTabNameList,
                                               m_resultColDescList);
    }


    /**
     * Initialize the function values.
     */
    private void initFunctionValues() {
        // Fresh arrays on each call, so no value carries over between groups or executions.
        m_functionRowCount = new int[m_functionTypeList.length];
        m_functionNumValue = new long[m_functionTypeList.length];
        m_functionObjValue = new Object[m_functionTypeList.length];
        for (int col = 1; col < m_functionTypeList.length; col++) {
            m_functionRowCount[col] = 0;
            m_functionNumValue[col] = 0;
            m_functionObjValue[col] = null;
            // MIN starts at the largest long and MAX at the smallest, so any numeric value
            // replaces them.
            if (m_functionTypeList[col] == FUNCTION_MIN)
                m_functionNumValue[col] = Long.MAX_VALUE;
            else if (m_functionTypeList[col] == FUNCTION_MAX)
                m_functionNumValue[col] = Long.MIN_VALUE;
        }
    }



    /**
     * Build the trace prefix for a join level.
     */
    private static String joinLevelToString(int level) {
        // Level 0 gives "   --- 1 --- "; level 2 gives four spaces then "   ---3--- ". The padding
        // is two spaces per level, taken from a 20-space string.
        if (level == 0)
            return "   --- 1 --- ";
        return "                    ".substring(0, 2 * level) + "   ---" +
                (level + 1) + "--- ";
    }


    /**
     * Parse the column list.
     */
    void parseColumnList(CommandTokenizer toks) throws SQLException {
        String colName, colAlias;
        byte functionType;
        int funcCount = 0;

        m_colNames = new LinkedList();
        m_colAliasNames = new LinkedList();
        m_colTables = new LinkedList();
        m_functions = new LinkedList();

        // Each item is an optional function name with "(", an optional table prefix with ".", a
        // column name or "*", and then ",", an alias, or FROM.
        while (toks.hasMore()) {

            // Is function follows 

            functionType = FUNCTION_NONE;
            colName = toks.getColumnIdentifier();
            // An unquoted identifier followed by "(" must be a known function; the identifier
            // inside the parenthesis is its argument.
            if (! toks.wasSpecialIdentifier() && toks.isOpenParenthesis()) {
                if (colName.equals("COUNT"))
                    functionType = FUNCTION_COUNT;
                else if (colName.equals("AVG"))
                    functionType = FUNCTION_AVG;
                else if (colName.equals("MIN"))
                    functionType = FUNCTION_MIN;
                else if (colName.equals("MAX"))
                    functionType = FUNCTION_MAX;
                else if (colName.equals("SUM"))
                    functionType = FUNCTION_SUM;
                else if (colName.equals("NEWBLOB"))
                    functionType = FUNCTION_NEWBLOB;
                else if (colName.equals("NEWCLOB"))
                    functionType = FUNCTION_NEWCLOB;
                else
                    throw ErrorMsg.invalidStmt("Unknown function: " + colName);
                colName = toks.getColumnIdentifier();
            }
            // "t.col" records t as the table reference and reads the column name after the dot,
            // inside a function too.
            if (toks.isDotSymbol()) {
                m_colTables.addLast(colName);
                colName = toks.getColumnIdentifier();
            }
            else
                m_colTables.addLast(null);
            m_colNames.addLast(colName);
            
            // Each item reassigns m_isOneFunctionOnly, so it stays true only when the list ends
            // with one function as its only item and without DISTINCT.
            if (functionType == FUNCTION_NONE) {
                m_functions.add(BYTE_FUNCTION_NONE);
                m_isOneFunctionOnly = false;
            }
            else {
                // COUNT(*) gets its own code, so every row is counted rather than only non-null
                // values.
                if (functionType == FUNCTION_COUNT && colName.equals("*"))
                    functionType = FUNCTION_COUNT_ALL;
                    
                m_functions.add(new Byte(functionType));
                toks.checkCloseParenthesis();
                m_isOneFunctionOnly = (m_colNames.size() == 1 && ! m_isSelectDistinct);
            }
            // FROM ends the list. A function without an alias is named EXPRESSIONn and a plain
            // column keeps its name, so SELECT a, MAX(b), COUNT(*) gives a, EXPRESSION1,
            // EXPRESSION2.
            if (toks.tokenEquals("FROM")) {
                if (functionType != FUNCTION_NONE) {
                    funcCount++;
                    colAlias = FUNCTION_DEFAULT_NAME + Integer.toString(funcCount);
                }
                else
                    colAlias = colName;
                m_colAliasNames.addLast(colAlias);
                break;
            }
            if (toks.isCommaSymbol()) {
                if (functionType != FUNCTION_NONE) {
                    funcCount++;
                    colAlias = FUNCTION_DEFAULT_NAME + Integer.toString(funcCount);
                }
                else
                    colAlias = colName;
                m_colAliasNames.addLast(colAlias);
            }
            else {
                colAlias = toks.getColumnIdentifier();
                m_colAliasNames.addLast(colAlias);
                if (toks.tokenEquals("FROM"))
                    break;
                toks.checkCommaSymbol();
            }
        }
        // Running out of tokens before any item is an empty list and is rejected.
        if (m_colNames.size() > 0)
            return;
        throw ErrorMsg.invalidStmt("Empty column list");
    }


    /**
     * Parse a join where clause.
     */
    private int parseJoinWhereClause(CommandTokenizer toks, int cursor,
                                     SelectUsedColumns usedColumns) throws SQLException {
        // One ConditionHandler parses the WHERE for all tables at once; its conditions are then
        // split into one WhereClauseHandler per join level, so every level gets a non-null
        // handler.
        ConditionHandler cond = new ConditionHandler(m_stmtHandler, m_table,
                                                        m_tabRefName, usedColumns);
        cursor = cond.parseWhereClause(toks, cursor);
        int tabLength = m_table.length;
        
        for (int t = 0; t < tabLength; t++)
            m_whereClause[t] = new WhereClauseHandler(m_table[t], t, tabLength,
                                                      cond.getFirstCondition(t));
        return cursor;
    }


    /**
     * Parse an optional lock option.
     * LOCK [ ( IGNORE | NOWAIT ) ] [ EXCLUSIVE ] [ ISOLATION LEVEL n ]
     */
    private void parseLockOption(CommandTokenizer toks) throws SQLException {
        // The caller has already consumed WITH; a bare LOCK ends as CHECK_COLLISION.
        toks.checkToken("LOCK");
        // IGNORE and NOWAIT are alternatives inside the parenthesis.
        if (toks.isOpenParenthesis()) {
            if (toks.tokenEquals("IGNORE")) {
                m_isLockIgnore = true;
                m_lockType = IGNORE_COLLISION;
            }
            else {
                toks.checkToken("NOWAIT");
                m_lockType = CHECK_COLLISION;
                m_isLockNowait = true;
            }
            toks.checkCloseParenthesis();
        }
        if (toks.tokenEquals("EXCLUSIVE"))
            m_lockType = LOCK_EXCLUSIVE;
        if (toks.tokenEquals("ISOLATION")) {
            toks.checkToken("LEVEL");
            // Level 0 means DIRTY_READ and clears IGNORE and NOWAIT, unless EXCLUSIVE was given.
            if (toks.tokenEquals("0")) {
                if (m_lockType != LOCK_EXCLUSIVE) {
                    m_lockType = DIRTY_READ;
                    m_isLockIgnore = false;
                    m_isLockNowait = false;
                }
            }
            else if (toks.tokenEquals("1")) {
                // Level 1 means CONSISTENT_READ only without IGNORE, NOWAIT or EXCLUSIVE; e.g.
                // LOCK (NOWAIT) ISOLATION LEVEL 1 stays CHECK_COLLISION.
                if (! m_isLockIgnore && ! m_isLockNowait) {
                    if (m_lockType != LOCK_EXCLUSIVE)
                        m_lockType = CONSISTENT_READ;
                }
            }
            else if (toks.tokenEquals("2")) {
                m_lockType = LOCK_EXCLUSIVE;
            }
            else {
                // Only 3 is left; it adds table locks to exclusive row locks and clears IGNORE.
                toks.checkToken("3");
                m_lockType = LOCK_EXCLUSIVE;
                m_lockTable = true;
                m_isLockIgnore = false;
            }
        }
        if (m_lockType == LOCK_UNDEF)
            m_lockType = CHECK_COLLISION;
    }

    
    /**
     * Parse the statement following the first table name.
     */
    int parseStartingBehindFirstTabname(CommandTokenizer toks,
                                        DatabaseTable firstTable,
                                        int cursor) throws SQLException {
        boolean hasWhereClause = false;
        boolean hasGroupByClause = false;
        boolean hasOrderByClause = false;
        boolean hasLockOption = false;
        // The statement is treated as remote when any table in the FROM list is remote.
        boolean overallIsRemote = firstTable.isRemote();

        DatabaseTable lastTable = firstTable;
        LinkedList tableList = new LinkedList();
        LinkedList refNameList = new LinkedList();
        // A table's reference name defaults to its identifier and is replaced by an alias token
        // that follows it.
        String refName = lastTable.getTableIdentifier();

        // Collect table names

        while (toks.hasMore()) {
            if (toks.isCommaSymbol()) {
                refNameList.add(refName);
                tableList.add(lastTable);
                lastTable = m_stmtHandler.getTableOrRemoteTable(toks);
                refName = lastTable.getTableIdentifier();
                if (! overallIsRemote)
                    overallIsRemote = lastTable.isRemote();
            }
            else if (toks.tokenEquals("WHERE")) {
                hasWhereClause = true;
                break;
            }
            else if (toks.tokenEquals("ORDER")) {
                hasOrderByClause = true;
                break;
            }
            else if (toks.tokenEquals("GROUP")) {
                hasGroupByClause = true;
                break;
            }
            else if (toks.tokenEquals("WITH")) {
                hasLockOption = true;
                break;
            }
            else if (toks.testTokenEquals("UPDATE") || toks.testTokenEquals("IGNORE"))
                break;
            else 
                refName = toks.getTableIdentifier();
        }
        // The last table is added after the loop, since only a comma adds the previous one.
        refNameList.add(refName);
        tableList.add(lastTable);
        
        // Copy selected tables and get table references

        int tabLength = tableList.size();
        m_table = new DatabaseTable[tabLength];
        m_table = (DatabaseTable[]) tableList.toArray(m_table);
        m_tabRefName = new String[tabLength];
        m_tabRefName = (String[]) refNameList.toArray(m_tabRefName);

        m_whereClause = new WhereClauseHandler[tabLength];
        // Used-column tracking is built only when a remote table takes part.
        SelectUsedColumns usedColumns = (overallIsRemote ? new SelectUsedColumns(m_table) : null);

        // Reference names must be unique, so "FROM t, t" without aliases is rejected because both
        // default to the same identifier.
        for (int i = 0; i < tabLength - 1; i++)
            for (int k = i + 1; k < tabLength; k++)
                if (m_tabRefName[i].equals(m_tabRefName[k]))
                    throw ErrorMsg.newSQLException("Duplicate reference name: " +
                                                   m_tabRefName[i], ErrorMsg.RC_DUPLICATE_REFERENCE_NAME);

        // Get conditions

        if (hasWhereClause) {
            // A single table parses its own where clause; a join parses one shared clause and
            // splits it per level.
            if (tabLength == 1) {
                m_whereClause[0] = new WhereClauseHandler(m_table[0]);
                cursor = m_whereClause[0].parseWhereClause(m_stmtHandler, toks, cursor,
                                                           m_tabRefName[0], usedColumns);
            }
            else
                cursor = parseJoinWhereClause(toks, cursor, usedColumns);

            // After the WHERE, the next keyword decides which clause follows.
            if (toks.tokenEquals("ORDER"))
                hasOrderByClause = true;
            else if (toks.tokenEquals("GROUP"))
                hasGroupByClause = true;
            else if (toks.tokenEquals("WITH"))
                hasLockOption = true;
        }

        // Get sort criteria

        if (hasOrderByClause || hasGroupByClause) {
            // The first sort clause is parsed into m_orderBy whatever its kind, then an optional
            // clause of the other kind, both relative to table 0; the swap below leaves GROUP BY
            // in m_groupBy and ORDER BY in m_orderBy.
            m_isOneFunctionOnly = false;
            m_orderBy = new OrderByHandler(hasGroupByClause);
            m_orderBy.parseOrderBy(toks,  m_table[0], m_tabRefName[0]);

            OrderByHandler group = null;

            if ((hasOrderByClause && toks.tokenEquals("GROUP")) ||
                (hasGroupByClause && toks.tokenEquals("ORDER"))) {
                group = new OrderByHandler(hasOrderByClause);
                group.parseOrderBy(toks,  m_table[0], m_tabRefName[0]);
            }
            if (hasOrderByClause)
                m_groupBy = group;
            else {
                m_groupBy = m_orderBy;
                m_orderBy = group;
            }
            if (toks.tokenEquals("WITH"))
                hasLockOption = true;
        }

        // Get optional lock option

        if (hasLockOption)
            parseLockOption(toks);

        // Get the column numbers (if column names are used)

        if (m_colNames != null)
            findColumnNumbers();
        else if (tabLength > 1)
            createWildCardColumnNumbers();

        // Make a save place for the current rows of the involved tables.
        // The last row is the next parameter row added to the row list if the
        // handler is used for subselects.

        m_paramRowList = new DatabaseRow[tabLength + 1];
        // Resume keys and index-bypass flags have one entry per join level.
        m_seqJoinStartKey = new DatabaseKey[tabLength];
        m_reSelectWithoutIndex = new boolean[tabLength];

        // Create table synchronization list

        if (tabLength > 1)
            m_tableSyncList = m_stmtHandler.getTableSynchronization(m_table, tabLength);

        // Check sorting columns

        if (m_groupBy != null) {
            // With both clauses, the ORDER BY is marked to sort the final result. GROUP BY
            // requires an aggregate, and its columns are mapped to result columns.
            if (m_orderBy != null)
                m_orderBy.setSortResult();
            if (m_functionTypeList == null)
                throw ErrorMsg.invalidStmt("GROUP BY function missing");

            m_groupBy.findOrderByResultCols(m_resultColNoList, m_resultTabNoList,
                                            m_functionTypeList, m_table, m_tabRefName);
        }
        if (m_orderBy != null) {
            // An ORDER BY that matches primary key order needs no sort and drops its parse data;
            // otherwise its columns are mapped either to table 0 or to the result columns.
            if (m_orderBy.isPrimaryKeyOrder())
                m_orderBy.clearParseInfo();
            else if (m_resultColNoList == null)
                m_orderBy.findOrderByResultCols(m_table[0], m_tabRefName[0]);
            else
                m_orderBy.findOrderByResultCols(m_resultColNoList, m_resultTabNoList,
                                                m_functionTypeList, m_table, m_tabRefName);
        }

        // Complete conditions with sort criteria

        if (hasWhereClause) {
            // Only the first level receives the sort handler, the GROUP BY one when present; later
            // levels finish with null.
            OrderByHandler sort = (hasGroupByClause ? m_groupBy : m_orderBy);
            m_whereClause[0].parsingFinished(sort);
            for (int i = 1; i < tabLength; i++)
                m_whereClause[i].parsingFinished(null);
        }
        // Each remote table is registered and given the root condition of its level and the
        // columns it must deliver: all columns for a whole-row select, or else the result columns
        // taken from that table.
        if (overallIsRemote) {
            for (int i = 0; i < tabLength; i++) {
                if (m_table[i].isRemote()) {
                    m_stmtHandler.addRemoteTable(m_table[i]);
                    AnyCondition wc = (hasWhereClause ? m_whereClause[i].getRootCondition() : null);
                    if (m_resultColNoList == null)
                        usedColumns.setUsedAllColumns(i);
                    else
                        for (int p = 1; p < m_resultColNoList.length; p++) {
                            if (i == m_resultTabNoList[p])
                                usedColumns.setUsedColumn(i, m_resultColNoList[p]);
                        }
                    SelectTableDesc desc = new SelectTableDesc(wc, usedColumns.getUsedTableColumns(i));
                    m_table[i].setSelectDesc(desc);
                }
            }
        }
        return cursor;
    }


    /**
     * Remove the prepared statement from the used table owners.
     */
    void resetTableReferences() {
        // Called to detach the statement; levels that are still null are skipped.
        if (m_table != null)
            for (int t = 0; t < m_table.length; t++)
                if (m_table[t] != null)
                    m_table[t].removeStmtHandler(m_stmtHandler);
    }


    /**
     * Sub join.
     * Join the rows of the given table, using primary key access if possible.
     */
    private boolean subJoin(ConnectionHandle transactionHandle, int tabNo)
                            throws IOException, SQLException {
        // Primary key access uses a direct lookup; everything else, including no where clause,
        // uses a sequential or range scan.
        if (m_whereClause[tabNo] == null || ! m_whereClause[tabNo].hasKeyAccess())
            return subJoinSequential(transactionHandle, tabNo);
        return subJoinDirect(transactionHandle, tabNo);
    }


    /**
     * Direct row by primary key.
     */
    private boolean subJoinDirect(ConnectionHandle transactionHandle, int tabNo)
                                    throws IOException, SQLException {
        // The key is built from the rows of earlier levels held in m_paramRowList, so join
        // conditions feed the lookup.
        DatabaseKey key = m_whereClause[tabNo].getKey(m_paramRowList);
        if (m_trace != null)
            m_trace.writeLine(joinLevelToString(tabNo) + m_tabRefName[tabNo] +
                              " get direct, key: " + key.toString());
        DatabaseTableRow row = m_table[tabNo].selectRow(key, m_paramRowList);
        // No row with that key: nothing to join, so the caller continues.
        if (row == null)
            return true;
        return handleJoinRow(transactionHandle, tabNo, row, false);
    }


    /**
     * Sequential scan using primary key or index.
     */
    private boolean subJoinSequential(ConnectionHandle transactionHandle, int tabNo)
                                    throws IOException, SQLException {
        DatabaseKey startKey = null;
        DatabaseKey stopKey = null;
        int indexNo = DatabaseIndex.NIL_INDEX_NO;
        boolean isConsistentIndexAccess = false;
        boolean stopLoop = false;
        // Under CONSISTENT_READ the scan holds the transaction's end-transaction lock object; in
        // other modes a new Object serves as the mutex, and no other thread can contend for it.
        Object bMutex = (m_lockType == CONSISTENT_READ ?
                         transactionHandle.getEndTransLockObject() :
                         new Object());
        
        // Range access is used unless this level was marked for a scan without index after a
        // collision; a saved resume key replaces the computed start key.
        if (! m_reSelectWithoutIndex[tabNo] && m_whereClause[tabNo] != null &&
            m_whereClause[tabNo].hasRangeAccess()) {
            if (m_seqJoinStartKey[tabNo] == null)
                m_seqJoinStartKey[tabNo] = m_whereClause[tabNo].getStartKey(m_paramRowList);
            startKey = m_seqJoinStartKey[tabNo];
            // A direct index key bounds the range on both sides; a null start key leaves indexNo
            // as NIL_INDEX_NO and scans from the beginning.
            stopKey = (m_whereClause[tabNo].isDirectIndex() ? startKey :
                       m_whereClause[tabNo].getStopKey(m_paramRowList));
            if (startKey != null) {
                indexNo = startKey.getIndexNo();
                // Consistent index access means CONSISTENT_READ through a real index;
                // handleJoinRow then checks locks instead of reading consistent row versions.
                isConsistentIndexAccess = (m_lockType == CONSISTENT_READ &&
                                           indexNo != DatabaseIndex.NIL_INDEX_NO);
            }
        }
        
        if (m_trace != null) {
            boolean isDirectIndex = (m_reSelectWithoutIndex[tabNo] || m_whereClause[tabNo] == null) ? false :
                                   m_whereClause[tabNo].isDirectIndex();
            verboseSelectStrategy(m_trace,
                                  joinLevelToString(tabNo) + m_tabRefName[tabNo] +
                                  " scan", m_table[tabNo], indexNo, isDirectIndex,
                                  startKey, stopKey);
        }
        DatabaseTable table = m_table[tabNo];

        // The transaction mutex is taken before the table monitor, in that order on every scan.
        synchronized (bMutex) {
            synchronized (table.getSyncObj()) {
                LinkedList deleteLockList = null;
                DatabaseIterator iterator = table.getIteratorGreaterEqual(startKey,
                                                                          m_paramRowList);
                try {
                    // The resume key is cleared once used, so only an early stop sets it again.
                    m_seqJoinStartKey[tabNo] = null;
                    while (iterator.hasNext()) {
                        DatabaseTableRow row = iterator.next();
                        // Deleted dummy rows met during an index scan are not joined. If another
                        // transaction holds one, the result and accumulators are discarded and the
                        // pass ends with a retry without the index; otherwise rows not locked by
                        // this transaction are collected for removal.
                        if (indexNo != DatabaseIndex.NIL_INDEX_NO && row.isDeletedDummyRow()) {
                            if (row.isLockedByOtherTrans(transactionHandle, table)) {
                                m_result.reset();
                                if (m_functionTypeList != null && m_groupBy == null)
                                    initFunctionValues();
                                m_indexCollisionOccurred = true;
                                m_reSelectWithoutIndex[tabNo] = true;
                                stopLoop = true;
                                break;
                            }
                            if (! row.isLockedByOwnTrans(transactionHandle)) {
                                if (deleteLockList == null)
                                    deleteLockList = new LinkedList();
                                deleteLockList.add(row.getKey(indexNo));
                            }
                        }
                        else {
                            // The range ends at the first row whose key lies beyond the stop key.
                            if (stopKey != null && row.getKey(indexNo).isGreaterStopKey(stopKey))
                                break;
                            if (! handleJoinRow(transactionHandle, tabNo, row, isConsistentIndexAccess)) {
                                // Remember where this pass stopped so that a repeated pass in the
                                // same execution resumes here, unless the table is to be rescanned
                                // without the index or the collected result was discarded.
                                m_seqJoinStartKey[tabNo] = (m_reSelectWithoutIndex[tabNo] ||
                                                            m_indexCollisionOccurred ? null :
                                                                       row.getKey(indexNo));
                                stopLoop = true;
                                break;
                            }
                        }
                    }
                }
                finally {
                    // The iterator is closed even when joining throws.
                    iterator.close();
                }
                // Collected garbage index rows are removed after the iterator is closed, while the
                // table monitor is still held.
                if (deleteLockList != null)
                    m_table[tabNo].removeGarbageIndexRows(indexNo, deleteLockList);
            }
            // true lets the caller's loop continue; false means this level stopped the pass.
            return ! stopLoop;
        }
    }


    /**
     * Method for synchronization (to avoid dead locks).
     */
    private void synchronizedJoin(ConnectionHandle transactionHandle)
                                  throws IOException, SQLException {
        // Each pass first waits out any collision, then clears the index-collision flag; the pass
        // repeats until neither an index collision nor a transaction collision is flagged.
        try {
            do {
                transactionHandle.waitIfCollided();
                m_indexCollisionOccurred = false;
                synchronizedJoinStep(transactionHandle, 0);
            } while (m_indexCollisionOccurred || transactionHandle.isCollided());
        }
        catch (StackOverflowError e) {
            // The join recurses one level per table, so a StackOverflowError from very many tables
            // is reported as an invalid statement.
            throw ErrorMsg.invalidStmt("Too much tables in join statement");
        }
    }


    /**
     * Recursive method for join.
     * Holds the table synchronization objects in order; during the lowest
     * step, subJoin will be called.
     */
    private void synchronizedJoinStep(ConnectionHandle transactionHandle, int tabNo)
                                      throws IOException, SQLException {
        // Each call holds one monitor and recurses to the next, so the whole join runs with every
        // monitor held, taken in list order.
        synchronized (m_tableSyncList[tabNo]) {
            if (tabNo + 1 == m_tableSyncList.length)
                subJoin(transactionHandle, 0);
            else
                synchronizedJoinStep(transactionHandle, tabNo + 1);
        }
    }


    /**
     * Write the select strategy to the SQL trace.
     */
    static void verboseSelectStrategy(Console trace, String tableRef,
                                     DatabaseTable table,
                                     int indexNo, boolean isDirectIndex, DatabaseKey start,
                                     DatabaseKey stop) {
        // Without any key the trace shows a sequential scan; otherwise it shows a range, the index
        // name when indexNo is not negative, and either the complete index key or the start and
        // stop keys that are present.
        if (start == null && stop == null) {
            trace.writeLine(tableRef + " sequential");
            return;
        }
        tableRef += " range";
        if (indexNo >= 0)
            tableRef += ", index " + table.getIndexName(indexNo);
        if (isDirectIndex)
            tableRef += ", complete index key: " + start.toString();
        else {
            if (start != null)
                tableRef += ", start key: " + start.toString();
            if (stop != null)
                tableRef += ", stop key: " + stop.toString();
        }
        trace.writeLine(tableRef);
    }
}
