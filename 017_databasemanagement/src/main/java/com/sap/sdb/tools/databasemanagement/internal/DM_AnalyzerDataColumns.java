/*
 * Builds a name-keyed catalogue of the analyzer data columns found in the newest analyzer data
 * set. refresh() reloads the data set list, takes its last set and walks every data file of that
 * set, adding each column it reports. getDataColumns and getDataColumn only read what the last
 * refresh left, so before any refresh they give an empty array and null.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerDataColumn;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerDataColumns;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerDataFile;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerDataSet;
import com.sap.sdb.tools.databasemanagement.IDM_Database;

import java.util.TreeMap;

/**
 * DM_AnalyzerDataColumns
 *
 */
public class DM_AnalyzerDataColumns extends DM_DatabaseObject implements IDM_AnalyzerDataColumns
{
   /**
    * TreeMap keeps one column per name and makes getDataColumns return them sorted by name.
    */
   private TreeMap<String, IDM_AnalyzerDataColumn> dataColumns;

   /**
    * Create new instance.
    * @param database Database.
    */
   public DM_AnalyzerDataColumns(IDM_Database database)
   {
      super(database);
      dataColumns = new TreeMap<String, IDM_AnalyzerDataColumn>();
   }

   /**
    * Refresh.
    * @throws DM_Exception
    */
   public void refresh() throws DM_Exception
   {
      // Cleared first, so when no data set exists the catalogue stays empty.
      dataColumns.clear();
      database.getAnalyzer().getDataSets().refresh(false);
      IDM_AnalyzerDataSet dataSet = database.getAnalyzer().getDataSets().getLastDataSet();
      if (dataSet != null)
      {
         IDM_AnalyzerDataFile[]   dataFiles = dataSet.getDataFiles();
         IDM_AnalyzerDataColumn[] columns;
         IDM_AnalyzerDataColumn   dataColumn;
         for (int i = 0; i < dataFiles.length; i++)
         {
            columns = dataFiles[i].getDataColumns();
            for (int j = 0; j < columns.length; j++)
            {
               // When several files report the same name, the column from the earliest file wins
               // and later ones are skipped.
               dataColumn = dataColumns.get(columns[j].getName());
               if (dataColumn == null)
               {
                  dataColumns.put(columns[j].getName(), columns[j]);
               }
            }
         }
      }
   }

   /**
    * Get data columns.
    * @return Data columns.
    */
   public IDM_AnalyzerDataColumn[] getDataColumns()
   {
      return dataColumns.values().toArray(new IDM_AnalyzerDataColumn[dataColumns.size()]);
   }

   /**
    * Get data column.
    * @param name Name.
    * @return Data column.
    */
   public IDM_AnalyzerDataColumn getDataColumn(String name)
   {
      return dataColumns.get(name);
   }
}
