/*
 * Represents one analyzer data set, a server folder whose name is read as a YYYYMMDD date. The
 * date, not the name, rebuilds the folder path, under which getDataFiles lists the CSV files and
 * getLog finds the log file. Data files are built fresh on every getDataFiles call, while the log
 * object is made once and cached.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerDataFile;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerDataSet;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerLog;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DiagnosisFile;
import com.sap.sdb.tools.databasemanagement.IDM_DiagnosisFiles;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_DateValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * DM_AnalyzerDataSet
 *
 */
public class DM_AnalyzerDataSet extends DM_DatabaseObject implements IDM_AnalyzerDataSet
{
   private static final String ID_LOG_FILE = "dban.prt";

   private String             name;
   private IDM_DateValue      date;
   private IDM_AnalyzerLog    log;

   /**
    * Create new instance.
    * @param database Database.
    * @param name     Name.
    */
   public DM_AnalyzerDataSet(IDM_Database database,
                             String       name)
   {
      super(database);
      this.name = name;
      date = new DM_DateValue(name, IDM_DateValue.DM_DATE_FORMAT_YYYYMMDD);
   }

   /**
    * Get name.
    * @return Name.
    */
   public String getName()
   {
      return name;
   }

   /**
    * Get date.
    * @return Date.
    */
   public  IDM_DateValue getDate()
   {
      return date;
   }

   /**
    * Get log.
    * @return Log.
    */
   public IDM_AnalyzerLog getLog()
   {
      // Created on first request and reused afterwards, so all callers share one reader and its
      // position.
      if (log == null)
      {
         log = new DM_AnalyzerLog(database, getLogPathID());
      }
      return log;
   }

   /**
    * Get data files.
    * @return Data files.
    */
   public IDM_AnalyzerDataFile[] getDataFiles() throws DM_Exception
   {
      ArrayList<IDM_AnalyzerDataFile> result = new ArrayList<IDM_AnalyzerDataFile>();
      // The folder listing is fetched again on each call; nothing is cached here.
      IDM_DiagnosisFiles files = new DM_DiagnosisFiles(database, getPathID());
      files.refresh(false);
      IDM_DiagnosisFile file;
      Iterator i = files.values().iterator();
      while (i.hasNext())
      {
         file = (IDM_DiagnosisFile)i.next();
         // Only ASC entries whose file ID ends in .CSV, in any case, become data files, which
         // leaves out the log file.
         if (file.getType() == IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_ASC)
         {
            if (file.getFileID().toUpperCase().endsWith(DM_AnalyzerDataFile.EXTENSION))
            {
               result.add(new DM_AnalyzerDataFile(this, file.getPathID()));
            }
         }
      }
      return result.toArray(new IDM_AnalyzerDataFile[result.size()]);
   }

   /**
    * Get path ID.
    * @return Path ID.
    */
   private String getPathID()
   {
      // Built from the date rather than the name: ANALYZER#\ followed by the eight-digit date
      // text. The log path appends \dban.prt to it.
      return "ANALYZER#\\" + date.getText(IDM_DateValue.DM_DATE_FORMAT_YYYYMMDD);
   }

   /**
    * Get log path ID.
    * @return Log path ID.
    */
   private String getLogPathID()
   {
      return getPathID() + "\\" + ID_LOG_FILE;
   }

}
