package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerDataColumn;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerDataColumns;

/**
 * DM_AnalyzerDataColumn
 *
 */
public class DM_AnalyzerDataColumn implements IDM_AnalyzerDataColumn
{
   private String                              dataClass;
   private String                              name;
   private String                              description;
   private IDM_AnalyzerDataColumns.DM_ANALYZER_DATA_TYPE type;
   private boolean                             duplicate;

   /**
    * Create new instance.
    * @param dataClass         Data class.
    * @param name              Name.
    * @param description       Description.
    * @param type              Type.
    */
   public DM_AnalyzerDataColumn(String dataClass,
                                String name,
                                String description,
                                String type)
   {
      super();
      this.dataClass = dataClass;
      this.name = name;
      this.description = description;

      // an empty type falls back to the default
      switch (type.isEmpty() ? ' ' : type.charAt(0))
      {
         // 'D' gives DATE, 'P' DECIMAL and 'T' TIME. Every other character, including the space
         // used for an empty type, also gives DECIMAL.
         case 'D' :
            this.type = IDM_AnalyzerDataColumns.DM_ANALYZER_DATA_TYPE.DATE;
            break;
         case 'P' :
            this.type = IDM_AnalyzerDataColumns.DM_ANALYZER_DATA_TYPE.DECIMAL;
            break;
         case 'T' :
            this.type = IDM_AnalyzerDataColumns.DM_ANALYZER_DATA_TYPE.TIME;
            break;
         default  :
            this.type = IDM_AnalyzerDataColumns.DM_ANALYZER_DATA_TYPE.DECIMAL;
      }

      // Starts false. Only setDuplicate changes it; this class never sets it itself.
      duplicate = false;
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
    * Get name.
    * @return Name.
    */
   public String getName()
   {
      return name;
   }

   /**
    * Get description.
    * @return Description.
    */
   public String getDescription()
   {
      return description;
   }

   /**
    * Get type.
    * @return Type.
    */
   public IDM_AnalyzerDataColumns.DM_ANALYZER_DATA_TYPE getType()
   {
      return type;
   }

   /**
    * Is duplicate.
    * This analyzer data column is defined multiple times.
    * @return true if duplicte, otherwise false.
    */
   public boolean isDuplicate()
   {
      return duplicate;
   }

   /**
    * Set is duplicate.
    * @param duplicate true if duplicte, otherwise false.
    */
   public void setDuplicate(boolean duplicate)
   {
      this.duplicate = duplicate;
   }
}
