/*
 * Reads one analyzer CSV file from the server in blocks and turns it into column definitions and
 * data rows. The constructor derives the data class from the path. open() fetches the first block
 * and parses three header lines (names, descriptions, type codes) into columns, and getDataRow()
 * then returns one row per following line until null. open and getNextLine share result, hasMore
 * and fileHandle, which are used to request later blocks and to rejoin a line cut at a block
 * boundary. close() drops the current block, so getDataRow returns null afterwards.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerDataColumn;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerDataFile;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerDataRow;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerDataSet;
import com.sap.sdb.tools.databasemanagement.IDM_Result;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_FileGetFirstCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_FileGetNextCommand;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * DM_AnalyzerDataFile
 *
 */
public class DM_AnalyzerDataFile extends DM_DatabaseObject implements IDM_AnalyzerDataFile
{
   private static final String PREFIX = "DBAN_";

   static final String EXTENSION = ".CSV";

   private String                 pathID;
   private String                 dataClass;
   ArrayList<IDM_AnalyzerDataColumn> dataColumns;
   private IDM_Result             result;
   private boolean                hasMore;
   /**
    * Handle returned with the first block; every follow-up block request passes it back.
    */
   private String                 fileHandle;
   private String                 nextLine;

   /**
    * Create new instance.
    * @param dataSet Data set.
    * @param pathID  Path ID.
    */
   public DM_AnalyzerDataFile(IDM_AnalyzerDataSet dataSet, String pathID)
   {
      super(dataSet.getDatabase());
      dataColumns = new ArrayList<IDM_AnalyzerDataColumn>();
      this.pathID = pathID;
      analyzePathID();
   }

   /**
    * Get data class.
    * @return  Data class.
    */
   public String getDataClass()
   {
      return dataClass;
   }

   /**
    * Get data columns.
    * @return Data columns.
    */
   public IDM_AnalyzerDataColumn[] getDataColumns()
   {
      return dataColumns.toArray(new IDM_AnalyzerDataColumn[dataColumns.size()]);
   }

   /**
    * Open data file.
    * @throws DM_Exception
    */
   public void open() throws DM_Exception
   {
      // Three values from the first-block command are kept: the block itself, whether more blocks
      // follow, and the handle to ask for them.
      DM_FileGetFirstCommand command = new DM_FileGetFirstCommand(database, pathID);
      result = command.execute();
      hasMore = command.hasMore();
      fileHandle = command.getFileHandle();

      String headerLine = result.readLine();
      String descriptionLine = result.readLine();
      String typeLine = result.readLine();

      // A missing header line counts as empty and gives no columns. StringTokenizer drops empty
      // fields between consecutive separators, so an empty description or type makes later values
      // line up with earlier names.
      StringTokenizer names = new StringTokenizer(headerLine==null?"":headerLine, ";");
      StringTokenizer descriptions = new StringTokenizer(descriptionLine==null?"":descriptionLine, ";");
      StringTokenizer types = new StringTokenizer(typeLine==null?"":typeLine, ";");

      while (names.hasMoreTokens() )
      {
         String name = names.nextToken();
         // Shorter description or type lines are padded with empty strings, and an empty type
         // becomes DECIMAL in the column.
         String description = descriptions.hasMoreTokens()?descriptions.nextToken():"";
         String type = types.hasMoreTokens()?types.nextToken():"";
         dataColumns.add(new DM_AnalyzerDataColumn(dataClass,
        		                                   name,
        		                                   description,
        		                                   type));
      }
   }

   /**
    * Get data row.
    * @return Data Row, null at EOF.
    * @throws DM_Exception
    */
   public IDM_AnalyzerDataRow getDataRow() throws DM_Exception
   {
      if (result == null)
      {
         return null;
      }
      IDM_AnalyzerDataRow dataRow = null;

      String line = getNextLine();
      if (line != null)
      {
         dataRow = new DM_AnalyzerDataRow(line);
      }
      return dataRow;
   }

   /**
    * Close data file.
    */
   public void close()
   {
      result = null;
   }

   /**
    * Get next line.
    * Assembles a line, if it is split over result blocks.
    * @return Next line, null at EOF.
    * @throws DM_Exception
    */
   private String getNextLine() throws DM_Exception
   {
      if (result == null)
      {
         return null;
      }

      String line = null;

      if (nextLine != null)
      {
         line = nextLine;
         nextLine = null;

         return line;
      }

      line = result.readLine();

      String left = null;
      // While more blocks follow, the last line of a block may be only the first part of a line
      // cut at the boundary, so it is held back. For example, a block ending in "12;3" followed by
      // one starting "4;5" yields "12;34;5".
      if (line != null && result.isEndOfData() && hasMore)
      {
         left = line;
         line = null;
      }

      if (line == null && hasMore)
      {
         DM_FileGetNextCommand command = new DM_FileGetNextCommand(database, pathID, fileHandle);
         result = command.execute();
         hasMore = command.hasMore();
         if (left != null)
         {
            line = left + result.readLine();
         }
         else
         {
            line = result.readLine();
         }
      }

      return line;
   }

   /**
    * Analyze path ID.
    */
   private void analyzePathID()
   {
      // For example, "x\dban_cache.csv" upper-cases to "X\DBAN_CACHE.CSV", ends in .CSV and has
      // DBAN_ at index 2, so the data class is "CACHE"; a class derived this way is always upper
      // case.
      String p = pathID.toUpperCase();
      boolean ok = p.endsWith(EXTENSION);
      if (ok)
      {
         int n = pathID.toUpperCase().lastIndexOf(PREFIX);

         if (n >= 0)
         {
            dataClass = p.substring(n + PREFIX.length(), p.length() - EXTENSION.length());
            return;
         }
      }
      // Paths without the extension or the prefix use the whole path ID, with its case unchanged.
      dataClass = pathID;
   }
}
