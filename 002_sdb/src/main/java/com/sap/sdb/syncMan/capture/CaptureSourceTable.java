package com.sap.sdb.syncMan.capture;

import com.sap.sdb.syncMan.util.TableName;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

// table capture taking source table result
class CaptureSourceTable extends CaptureTable {
    /**
     * The constructor cast requires the handler to be a CaptureCopyHandler.
     */
    private boolean m_initRowVersOnly;

    // constructor
    CaptureSourceTable(CaptureHandler captureHandler, Connection con,
        TableName tabname) throws SQLException {
        // initialize capture table
        super(captureHandler, con, tabname);
        // retrieve init row versions only flag from copy handler
        m_initRowVersOnly = ((CaptureCopyHandler) captureHandler).isInitRowVersOnly();
    }
    
    // build where clause for join select of version table and source table
    private String buildVersionJoinWhereClause(Connection con)
        throws SQLException {
        // build where clause for version join
        StringBuffer joinWhereClause = new StringBuffer(100);
        // get database meta data 
        DatabaseMetaData dbMetaData = con.getMetaData();
        // get primary key columns
        ResultSet keyList = dbMetaData.getPrimaryKeys(null, super.getBaseTableName().getOwner(),
                                                        super.getBaseTableName().getIdentifier());
        // Builds '"K1" = "_K1" AND "K2" = "_K2"' from the primary key columns of the base table.
        // It relies on version table key columns carrying a '_' prefix and base columns not.
        boolean isFirst = true;
        // for each key column build comparison
        while (keyList.next()) {
            // test first occurence
            if (isFirst) {
                isFirst = false;
            } else {
                joinWhereClause.append(" AND ");
            }
            // get column name
            String columnName = keyList.getString("COLUMN_NAME");
            // build comparison
            joinWhereClause.append("\"");
            joinWhereClause.append(columnName);
            joinWhereClause.append("\" = \"");
            joinWhereClause.append("_");
            joinWhereClause.append(columnName);
            joinWhereClause.append("\"");
        }
        // close database meta data result set
        keyList.close();
        return joinWhereClause.toString();
    }

    // capture entries of table
    // NOTE override
    void captureEntries(Connection con, CapturePrepStmtCache prepStmtCache)
        throws Exception {
        // test for init row versions only mode
        if (!m_initRowVersOnly) {
            // process table like in standard capture
            super.captureEntries(con, prepStmtCache);
            // In standard mode the base class handles the table and the code below is skipped.
            return;
        }
        // Init-only mode just walks the result, because each next() inserts any missing version
        // entry.
        CaptureResult result = null;
        try {
            // select copy entries
            result = selectEntries(con);
            // Null means the row counts already agree, so there is nothing to initialize.
            if (result != null) {
                // walk through all entries, inserting missing version entries
                while(result.next(con)) ;
                // retrieve created version entries count
                super.addCreatedVersionCount(result.getCreatedVersionCount());
            }
        } finally {
            // close result resources
            if (result != null) {
                // Closed in finally, so the result and its statements are released even if next()
                // throws.
                result.close();
            }
        }
    }

    // get source table column name given the replication column name
    String getColName(String replicationColumnName) {
        // source table column names are identical with replication column names
        return replicationColumnName;
    }
    
    // get source requested column names and associated column indices from
    // meta data of copied source entries
    HashMap getColNameIndex(ResultSetMetaData metaDataSelectedEntries)
        throws SQLException {
        // create result HashMap
        HashMap colNameIndex = new HashMap();
        // retrieve column count
        int colCount = metaDataSelectedEntries.getColumnCount();
        // loop thru all column names
        for (int i = 1; i <= colCount; ++i) {
            // get column name
            String colName = metaDataSelectedEntries.getColumnName(i);
            // add column name and column index
            colNameIndex.put(colName, new Integer(i));
        }
        // Unlike the shadow table, every column is mapped, including the "__V_" version aliases.
        return colNameIndex;
    }
    
    // select joined entries of source and version table
    private CaptureResult joinSelect(Connection con, String sourceTab,
        String versionTab) throws SQLException {
        // build where clause for version join
        String joinWhereClause = buildVersionJoinWhereClause(con);
        // create statement for version join
        Statement stmt = con.createStatement();
        // build select statement for join
        String joinSelectStmt = new StringBuffer()
            .append("SELECT ")
            .append(super.getBaseTableName().getSQLIdentifier())
            .append(".*, ")
            .append(CaptureSourceResult.getSelectListVersionPart(super.getVersionTableName()))
            .append(" FROM ")
            .append(sourceTab)
            .append(", ")
            .append(versionTab)
            .append(" WHERE ")
            .append(joinWhereClause)
            .toString();
        // execute select statement for joined entries
        ResultSet result = stmt.executeQuery(joinSelectStmt);
        // Each row holds all base table columns followed by the four aliased version columns.
        return new CaptureSourceResult(result);    	
    }
    
    // select entries of source and version table
    CaptureResult selectEntries(Connection con) throws SQLException {
        // create statement for table locks and record counts
        Statement stmt = con.createStatement();
        try {
        // retrieve source and version table identifiers
        String sourceTab = super.getBaseTableName().getSQLTableName();
        // Both tables are locked in share mode before counting, so the counts stay valid for the
        // select that follows.
        String versionTab = super.getVersionTableName().getSQLTableName();
        // lock source and version table in shared mode for version initialization
        stmt.execute(
            new StringBuffer().append("LOCK TABLE ").append(sourceTab).append(" IN SHARE MODE").toString()
        );
        stmt.execute(
            new StringBuffer().append("LOCK TABLE ").append(versionTab).append(" IN SHARE MODE").toString()
        );
        // retrieve record count from source table
        ResultSet resultSourceCount =
        stmt.executeQuery(
            new StringBuffer().append("SELECT COUNT(*) FROM ").append(sourceTab).toString()
        );
        // An empty count result counts as 0.
        int sourceCount = (resultSourceCount.next()) ? resultSourceCount.getInt(1) : 0;
        resultSourceCount.close();
        // retrieve record count from version table
        ResultSet resultVersionCount =
        stmt.executeQuery(
            new StringBuffer().append("SELECT COUNT(*) FROM ").append(versionTab).toString()
        );
        // Only the counts are compared; equal counts are taken to mean that every source row has
        // its version entry.
        int versionCount = (resultVersionCount.next()) ? resultVersionCount.getInt(1) : 0;
        resultVersionCount.close();
        // check for accurate initialization of version table
        if (sourceCount == versionCount) {
            // check for init row versions only mode
            return (m_initRowVersOnly) ? null : joinSelect(con, sourceTab, versionTab);
        }
        // source and version table are not in accordance, select all records of source table
        return selectInitVersions(con, sourceTab);
        } finally {
            stmt.close();
        }
    }
    
    // select initial copy actions mainly for initializing the version table
    private CaptureResult selectInitVersions(Connection con, String sourceTab)
        throws SQLException {
        // build select list
        StringBuffer sql = new StringBuffer(200);
        sql.append("SELECT ");
        // Init-only mode needs only the keys. Example with keys A and B: SELECT "A", "B" FROM tab.
        // Otherwise all columns are selected for copying.
        if (m_initRowVersOnly) {
            // retrieve key column names
            String[] keyColNames = super.getKeyColNames(con);
            // append key column names
            for (int i = 0; i < keyColNames.length; ++i) {
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append('"').append(keyColNames[i]).append('"');
            }
        } else {
            sql.append("*");
        }
        // append source table name
        sql.append(" FROM ").append(sourceTab);
        // create statement for query and execute
        ResultSet result = con.createStatement().executeQuery(sql.toString());
        // Walking this result inserts version entries, or reads them when they already exist.
        return new CaptureSourceInitVersResult(this, result);
    }
}
