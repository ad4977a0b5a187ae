package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_DiagnosisFile;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_SizeValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Diagnosis file information container.
 * This class contains all information of a diagnosis file in a common structure.
 * To initialize the container, use the constructor {@link #DM_DiagnosisFileInfo(String, String, 
 * boolean)}.
 * 
 * <p>
 * For handling the diagnosis file, use the diagnosis file object
 * {@link com.sap.sdb.tools.databasemanagement.IDM_DiagnosisFile}.
 * </p>
 */
public class DM_DiagnosisFileInfo
{
   
    ///////////////////////////////////////////////////////////////////////////////////
    
    /** key of type ASCII */
    private static String KEY_ASC = "ASCII";    //$NON-NLS-1$
    
    /** key of type XML */
    private static String KEY_XML = "XML";      //$NON-NLS-1$
    
    /** key of type BINARY */
    private static String KEY_BIN = "BINARY";   //$NON-NLS-1$
    
    /** key of type DIRECTORY */
    private static String KEY_FLD = "DIRECTORY"; //$NON-NLS-1$
    
    
    
    
    
    ///////////////////////////////////////////////////////////////////////////////////
    
    /** folder identifier */
    private String folderID;
    
    /** file identifier */
    private String fileID;
    
    /** name */
    private String name;
    
    /** type */
    private int type;
    
    /** size */
    private IDM_SizeValue size;

    /** date */
    private Date date;
    
    /** flag if description is name */
    private boolean descriptionIsName;

    
    
    
    ///////////////////////////////////////////////////////////////////////////////////
    
    /**
     * Create a new diagnosis file info object
     * 
     * @param   data diagnosis file data
     * @param   folderID folder identifier
     * @param   descriptionIsName flag if description should be used as the name
     */
     public DM_DiagnosisFileInfo(String data, String folderID, boolean descriptionIsName)
     {
        this.folderID = folderID;
        this.descriptionIsName = descriptionIsName;
        
        // analyzeData reads descriptionIsName, so the flag must be set first.
        analyzeData(data);
     }
     
     
     
     
     
     ///////////////////////////////////////////////////////////////////////////////////
     
     /**
      * Get the diagnosis folder identifier
      * 
      * @return diagnosis folder identifier
      */
     public String getFolderID()
     {
         return folderID;
     }
     
     
     
     /**
      * Get the diagnosis file identifier
      * 
      * @return diagnosis file identifier
      */
     public String getFileID()
     {
         return fileID;
     }
     
     
     
     /**
      * Get the diagnosis file path identifier (punched folder id and file id)
      *
      * @return  diagnosis file path identifier
      */
      public String getPathID()
      {
          // Plain concatenation with no separator added. The folder id must already end with one,
          // e.g. "A/" and "b" give "A/b".
          return folderID + fileID;
      }
     

     
     /**
      * Get the diagnosis file name
      *
      * @return diagnosis file name
      */
     public String getName()
     {
         return name;
     }
     
     
     
     /**
      * Get the diagnosis file type (0 ASCII, 1 XML, 2 binary, 3 directory)
      * 
      * @return type
      * @see     com.sap.sdb.tools.databasemanagement.IDM_DiagnosisFiles
      */
     public int getType()
     {
         return type;
     }
     
     
     
     /**
      * Get the diagnosis file size
      *
      * @return  diagnosis file size
      */
     public IDM_SizeValue getSize()
     {
         return size;
     }
     
     
     
     /**
      * Get the diagnosis file date
      * 
      * @return diagnosis file date
      */
     public Date getDate()
     {
         return date;
     }
     
     
     
     
     ///////////////////////////////////////////////////////////////////////////////////
     
     /**
      * Extract diagnosis file info from the specified tab separated result row
      * 
      * @param   data result row
      */
     private void analyzeData(String data)
     {
         // Columns: file id, type, size, date, time, description. split drops trailing empty
         // columns, and missing columns leave their fields at default values.
         String[] s = data.split("\t");     //$NON-NLS-1$
         
         if ( s.length > 0)
         {
             fileID = s[0].trim();
             // With descriptionIsName set, name comes only from column six and stays null if that
             // column is absent.
             if ( !descriptionIsName ) 
                 name = fileID;
         }
         
         if ( s.length > 1 )
         {
             String strtype = s[1].trim();
             
             // The match ignores case. An unknown type string leaves type at 0, the same as ASCII.
             if ( strtype.compareToIgnoreCase(KEY_ASC) == 0 )
                 type = IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_ASC;
             
             else if ( strtype.compareToIgnoreCase(KEY_XML) == 0 )
                 type = IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_XML;
             
             else if ( strtype.compareToIgnoreCase(KEY_BIN) == 0 )
                 type = IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_BIN;
             
             else if ( strtype.compareToIgnoreCase(KEY_FLD) == 0 )
                 type = IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_FLD;
         }

         if ( s.length > 2 )
         {
             long n = 0;
             try
             {
                 // A size that cannot be parsed becomes 0. With fewer than three columns, size
                 // stays null.
                 n = Long.parseLong(s[2].trim());
             }
             catch ( NumberFormatException e ) {}
             
             size = new DM_SizeValue(n, IDM_SizeValue.DM_SIZE_UNIT_BYTE);
         }
         
         // Date and time are used only when both columns are present.
         if ( s.length > 4 )
         {
             String strdate = s[3].trim();
             String strtime = s[4].trim();
             
             // The calendar starts at the current local time. If parsing fails it is not changed,
             // so the date falls back to now.
             Calendar c = new GregorianCalendar();
             
             // date is YYYYMMDD, time is HHMMSS
             try
             {
                 int year = new Integer(strdate.substring(0, 4));
                 // Calendar months count from 0, hence the -1.
                 int month = new Integer(strdate.substring(4, 6)) - 1;
                 int day = new Integer(strdate.substring(6, 8));
                 int hour = new Integer(strtime.substring(0, 2));
                 int minute = new Integer(strtime.substring(2, 4));
                 int second = new Integer(strtime.substring(4, 6));
                 
                 // Milliseconds are not set and keep the value from the creation time.
                 c.set(year, month, day, hour, minute, second);
             }
             catch ( NumberFormatException e ) {}
             catch ( IndexOutOfBoundsException e ) {}
             
             date = c.getTime();
         }
         
         if  ( s.length > 5 && descriptionIsName )
         {
             name = s[5].trim();
         }
     }
     
     
}
