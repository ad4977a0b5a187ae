/*
 * Splits one semicolon-separated data line into five leading fields (count, date, time, duration,
 * delta) and a list of the remaining values, all kept as text.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerDataRow;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * DM_AnalyzerDataRow
 *
 */
public class DM_AnalyzerDataRow implements IDM_AnalyzerDataRow
{
   private String         count;
   private String         date;
   private String         time;
   private String         duration;
   private String         delta;
   private ArrayList<String> data;

   /**
    * Create new instance.
    * @param data Data.
    */
   public DM_AnalyzerDataRow(String data)
   {
      super();
      this.data = new ArrayList<String>();
      // Separators are returned as tokens too, so an empty field shows up as two ';' tokens in a
      // row.
      StringTokenizer t = new StringTokenizer(data, ";", true);

      // Each leading field is read and the separator after it skipped. Once the line runs out, the
      // remaining fields default to "0": for example, "7;d" gives count 7, date d, and "0" for
      // time, duration and delta.
      count = (t.hasMoreTokens()) ? t.nextToken() : "0";
      if (t.hasMoreTokens()) t.nextToken();
         date = (t.hasMoreTokens()) ? t.nextToken() : "0";
      if (t.hasMoreTokens()) t.nextToken();
         time = (t.hasMoreTokens()) ? t.nextToken() : "0";
      if (t.hasMoreTokens()) t.nextToken();
         duration = (t.hasMoreTokens()) ? t.nextToken() : "0";
      if (t.hasMoreTokens()) t.nextToken();
         delta = (t.hasMoreTokens()) ? t.nextToken() : "0";

      if (t.hasMoreTokens()) t.nextToken();

      String s1;

      // A ';' token here means an empty field and adds "". A value is added and its own separator
      // consumed, so "a;;b" gives a, "" and b, and a single trailing ';' adds nothing.
      while (t.hasMoreTokens())
      {
         s1 = t.nextToken();
         if (s1.equals(";"))
         {
            this.data.add("");
         }
         else
         {
            this.data.add(s1);
            if (t.hasMoreTokens()) t.nextToken();
         }
      }
   }

   /**
    * Get count.
    * @return Count.
    */
   public String getCount()
   {
      return count;
   }

   /**
    * Get date.
    * @return Date.
    */
   public String getDate()
   {
      return date;
   }

   /**
    * Get time.
    * @return Time.
    */
   public String getTime()
   {
      return time;
   }

   /**
    * Get duration.
    * @return Duration.
    */
   public String getDuration()
   {
      return duration;
   }

   /**
    * Get delta.
    * @return Delta.
    */
   public String getDelta()
   {
      return delta;
   }

   /**
    * Get data.
    * @return Data.
    */
   public String[] getData()
   {
      return data.toArray(new String[data.size()]);
   }

}
