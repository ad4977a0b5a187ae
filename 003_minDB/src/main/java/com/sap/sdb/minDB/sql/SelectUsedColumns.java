package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.dataAccessInterface.DatabaseTable;

import java.util.Arrays;

/**
 * list of used columns for all tables, index of first level
 * is table index, index of second level is column number
 */
class SelectUsedColumns 
{
  private UsedColumns[]   m_usedTabList;
        
  SelectUsedColumns(DatabaseTable[] tabList) 
  {
    // Entries use the same index as tabList.
    m_usedTabList = new UsedColumns [tabList.length];
    for (int i = 0; i < m_usedTabList.length; i++) 
    {
      m_usedTabList[i] = new UsedColumns(tabList[i].getMaxColNo()); 
    }
  }
     
  boolean[] getUsedTableColumns(int tabNo) 
  {
    // Returns the live array, so callers' changes affect this list.
    return m_usedTabList[tabNo].m_usedCols;
  }
    
  void setUsedAllColumns(int tabNo) 
  {
    Arrays.fill(m_usedTabList[tabNo].m_usedCols, true);
  }
    
  void setUsedColumn(int tabNo, int colNo) 
  {
    m_usedTabList[tabNo].m_usedCols[colNo] = true;
  }
    
  private class UsedColumns 
  {

    boolean[]  m_usedCols;
    
    UsedColumns(int maxColNo) 
        {
            // Size maxColNo + 1 so column numbers index the array directly.
            m_usedCols = new boolean [maxColNo + 1]; 
            Arrays.fill(m_usedCols, false);
        }
    }

}
