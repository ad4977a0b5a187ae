/*
 * Turns a select into column-list and qualification strings for a table, maps select columns to
 * table columns, and binds qualification values into a PreparedStatement.
 */
package com.sap.sdb.minDB.dataAccessInterface;

import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.util.Console;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface DatabaseSelectDesc {
  public String getColumnList(DatabaseTableMetaData tableMeta) throws SQLException;
  public String getQualification(DatabaseTableMetaData tableMeta) throws SQLException;

  public int getTabColNo(int colNo);

  public int setQualificationParameters(PreparedStatement ps, DatabaseRow[] sqlParameters,
    int maxSQLParams, Console whereClauseTrace) throws SQLException;
}
