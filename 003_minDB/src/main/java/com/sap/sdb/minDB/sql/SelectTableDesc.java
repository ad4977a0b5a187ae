/*
 * Describes which columns to fetch and which condition to apply when a table is read through
 * DatabaseSelectDesc, and turns both into SQL text. m_resultColNoList maps 1-based result
 * positions to table column numbers; slot 0 holds -1, and null means all columns. getColumnList
 * and getTabColNo use this mapping. getQualification and setQualificationParameters pass the work
 * to the root condition; without one they return an empty text or the unchanged parameter number.
 */
package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseSelectDesc;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableMetaData;
import com.sap.sdb.minDB.util.Console;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SelectTableDesc implements DatabaseSelectDesc
{
    private int[]        m_resultColNoList = null;
    private AnyCondition m_rootCondition = null;
    private static final String SELECT_ALL = "*";

    SelectTableDesc(AnyCondition rootCondition)
    {
      m_rootCondition = rootCondition;
    }

    /**
     * usedCols is indexed by table column number, and slot 0 is ignored. For example, {x, false,
     * true, false, true} gives 2 result columns and the list {-1, 2, 4}. If no column is used, the
     * list stays null and every column is selected.
     */
    SelectTableDesc(AnyCondition rootCondition, boolean[] usedCols)
    {
      int     noOfResultCols = 0;

      m_rootCondition = rootCondition;
      // create resultColNoList
      int[] resultColNoList = new int[usedCols.length];
      resultColNoList[0] = -1;
      for (int colNo = 1; colNo < usedCols.length; colNo++)
      {
        if (usedCols[colNo])
        {
          noOfResultCols++;
          resultColNoList[noOfResultCols] = colNo;
        }
      }
      if (noOfResultCols > 0)
      {
        m_resultColNoList = new int[noOfResultCols+1];
        System.arraycopy(resultColNoList, 0, m_resultColNoList, 0, noOfResultCols+1);
      }
    }
    
    public String getColumnList(DatabaseTableMetaData metaData)throws SQLException
    {
      String columnList = null;
      
      if (m_resultColNoList == null) 
      {
        columnList = SelectTableDesc.SELECT_ALL;
      } else
      {
        for (int i = 1; i < m_resultColNoList.length; i++)
        {
          // Each name is wrapped in double quotes and joined with ", ", so the mapping {-1, 2, 4}
          // yields "\"B\", \"D\"" when columns 2 and 4 are named B and D.
          String column = "\"" + metaData.getColumnDesc(m_resultColNoList[i]).getColumnName() + "\"";
          if (columnList == null) columnList = column;
          else columnList = columnList + ", " + column;
        }
      }
      return columnList;
    }

    public String getQualification(DatabaseTableMetaData  metaData) throws SQLException
    {
      if (m_rootCondition == null) return "";
      String qualification = m_rootCondition.getQualification(metaData, true);
      // The leading space lets the caller append the qualification directly after the column list
      // and table name.
      return qualification == null ? "" : " " + qualification;
    }
    
    public int getTabColNo(int colNo)
    {
      // Without a mapping, result column numbers equal table column numbers.
      return m_resultColNoList == null ? colNo : m_resultColNoList[colNo];
    }
    
    public int setQualificationParameters(PreparedStatement prepStmt, 
                                          DatabaseRow[] rows, int nextParNo,
                                          Console trace)
         throws SQLException
    {
      if (m_rootCondition == null) return nextParNo;
      
      return m_rootCondition.setQualificationParameters(prepStmt, rows, nextParNo, trace);
    }
}
