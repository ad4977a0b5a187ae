/*
 * Keeps the analyzer data sets found as folders in the ANALYZER diagnosis directory, keyed by
 * folder name, together with the earliest and latest of their dates. refresh() rebuilds both under
 * the object lock and then runs the base refresh with the caller's event flag; all lookups read
 * what the last refresh left. getFirstDataSet and getLastDataSet map those two dates back to a set
 * through their YYYYMMDD text, which must equal the folder name.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerDataSet;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerDataSets;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DiagnosisFile;
import com.sap.sdb.tools.databasemanagement.IDM_DiagnosisFiles;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_DateValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * DM_AnalyzerDataSets
 *
 */
public class DM_AnalyzerDataSets extends DM_DatabaseMonitorObject implements IDM_AnalyzerDataSets
{
   public static final String ID_ANLYZER_FILES =  "ANALYZER";

   private HashMap<String, DM_AnalyzerDataSet> dataSets;
   private IDM_DateValue                    firstDate;
   private IDM_DateValue                    lastDate;

   /**
    * Create new instance.
    * @param database Database.
    */
   public DM_AnalyzerDataSets(IDM_Database database)
   {
      super(database);
      dataSets = new HashMap<String, DM_AnalyzerDataSet>();
      // These start values are moved by any set date: the first date begins at the current time
      // and can only fall, and the last date begins at time zero and can only rise.
      firstDate = new DM_DateValue(new Date());
      lastDate  = new DM_DateValue(new Date(0L));
   }

   /**
    * Get event type.
    * @return Event type.
    */
   public int getEventType()
   {
      return IDM_Event.DM_EVENT_ANALYZER_DATA_SETS_REFRESHED;
   }

   /**
    * Refresh.
    * @throws DM_Exception
    */
   @Override
   public synchronized void refresh(boolean event) throws DM_Exception
   {
      try
      {
         dataSets.clear();
         // The same date objects are reset rather than replaced, so the objects returned by
         // getFirstDate and getLastDate remain the ones that get updated.
         firstDate.setValue(new DM_DateValue(new Date()));
         lastDate.setValue(new DM_DateValue(new Date(0L)));
         DM_AnalyzerDataSet set;
         IDM_DiagnosisFiles files = new DM_DiagnosisFiles(database, DM_AnalyzerDataSets.ID_ANLYZER_FILES);
         files.refresh(false);
         Iterator i = files.values().iterator();
         IDM_DiagnosisFile file;
         while (i.hasNext())
         {
            file = (IDM_DiagnosisFile)i.next();
            // Only folder entries count as data sets; a folder name that repeats overwrites the
            // earlier entry.
            if (file.getType() == IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_FLD)
            {
               set = new DM_AnalyzerDataSet(database, file.getFileID());
               dataSets.put(set.getName(), set);
               // The comparisons are strict, so among equal dates the first one seen is kept.
               if (set.getDate().getValue().compareTo(lastDate.getValue()) > 0)
               {
                  lastDate.setValue(set.getDate());
               }
               if (set.getDate().getValue().compareTo(firstDate.getValue()) < 0)
               {
                  firstDate.setValue(set.getDate());
               }
            }
         }
      }
      finally
      {
         // Runs in finally, so the base refresh happens even when listing fails; the exception
         // still propagates.
         super.refresh(event);
      }
   }

   /**
    * Get first date.
    * @return First date.
    */
   public IDM_DateValue getFirstDate()
   {
      return firstDate;
   }

   /**
    * Get last date.
    * @return Last date.
    */
   public IDM_DateValue getLastDate()
   {
      return lastDate;
   }

   /**
    * Get data set.
    * @param name Name.
    * @return Data set.
    */
   public IDM_AnalyzerDataSet getDataSet(String name)
   {
      return dataSets.get(name);
   }

   /**
    * Get data set.
    * @param date Date.
    * @return Data set.
    */
   public IDM_AnalyzerDataSet getDataSet(IDM_DateValue date)
   {
      return dataSets.get(date.getText(IDM_DateValue.DM_DATE_FORMAT_YYYYMMDD));
   }

   /**
    * Get data sets.
    * @param fromDate From date.
    * @param toDate   To date.
    * @return Data sets.
    */
   public IDM_AnalyzerDataSet[] getDataSets(Date fromDate, Date toDate)
   {
      Vector<IDM_AnalyzerDataSet>  sets = new Vector<IDM_AnalyzerDataSet>();
      IDM_AnalyzerDataSet          set;
      Iterator                  i = dataSets.values().iterator();
      while (i.hasNext())
      {
         set = (IDM_AnalyzerDataSet)i.next();
         Date date = set.getDate().getValue();
         // Both bounds are inclusive; the result follows HashMap order, not date order.
         if (   (date.compareTo(fromDate) >= 0)
             && (date.compareTo(toDate)   <= 0))
         {
            sets.add(set);
         }
      }
      return sets.toArray(new IDM_AnalyzerDataSet[sets.size()]);
   }

   /**
    * Get first data set.
    * @return First data set.
    */
   public IDM_AnalyzerDataSet getFirstDataSet()
   {
      if (!getFirstDate().isUnknown())
      {
         return getDataSet(getFirstDate());
      }
      return null;
   }

   /**
    * Get last data set.
    * @return Last data set.
    */
   public IDM_AnalyzerDataSet getLastDataSet()
   {
      // Even past this check, the lookup returns null when no set carries that date text, for
      // example after a refresh that found no folders.
      if (!getLastDate().isUnknown())
      {
         return getDataSet(getLastDate());
      }
      return null;
   }
}
