/*
 * Static helpers for the database management package: packing a four-part version into one int,
 * converting between backup type IDs and their names, and adding or removing one pair of quote
 * characters around a string. getBackupTypeID accepts both the short and long names that
 * getBackupTypeName can return, so names map back to the same ID.
 */
package com.sap.sdb.tools.databasemanagement;

public class DM_Utility
{
	/**
	 * Private so the class is never instantiated; every member is static.
	 */
	private DM_Utility()
	{
	}
	
    public static int getVersionNumber(int major, int minor, int revision, int patch)
    {
        // Each part takes one byte, major highest: 7, 6, 0, 12 gives 117440512 + 393216 + 0 + 12 =
        // 117833740. Minor, revision and patch must stay within 0..255, or they spill into the
        // next higher part.
        return (major * 0x1000000) + (minor * 0x10000) + (revision * 0x100) + patch;
    }
	
    /**
     * A true oldShortName picks DATA, PAGES or AUTO instead of the long names; LOG is the same
     * either way, and any other ID falls through to UNKNOWN.
     */
    public static String getBackupTypeName(int backupTypeID, boolean oldShortName)
    {
        switch (backupTypeID)
        {
            // Data
        case IDM_Backup.DM_BACKUP_TYPE_COMPLETE:
        {
            if (oldShortName)
                return "DATA";
            else
                return "COMPLETE DATA";
        }

        // Incremental data
        case IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL:
        {
            if (oldShortName)
                return "PAGES";
            else
                return "INCREMENTAL DATA";
        }
        //  Log
        case IDM_Backup.DM_BACKUP_TYPE_LOG:
            if (oldShortName)
                return "LOG";
            else
                return "LOG";

        //  Auto
        case IDM_Backup.DM_BACKUP_TYPE_AUTOLOG:
            if (oldShortName)
                return "AUTO";
            else
                return "AUTOLOG";

        }

        return "UNKNOWN";
    }
    
    public static int getBackupTypeID(String backupTypeName)
    {
        // Comparison ignores case, so "complete data" also maps to DM_BACKUP_TYPE_COMPLETE; a null
        // name throws NullPointerException here.
        if (backupTypeName.compareToIgnoreCase("DATA") == 0)
            return IDM_Backup.DM_BACKUP_TYPE_COMPLETE;

        if (backupTypeName.compareToIgnoreCase("COMPLETE DATA") == 0)
            return IDM_Backup.DM_BACKUP_TYPE_COMPLETE;
        
        if (backupTypeName.compareToIgnoreCase("INCREMENTAL DATA") == 0)
            return IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL;

        if (backupTypeName.compareToIgnoreCase("PAGES") == 0)
            return IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL;

        if (backupTypeName.compareToIgnoreCase("LOG") == 0)
            return IDM_Backup.DM_BACKUP_TYPE_LOG;

        if (backupTypeName.compareToIgnoreCase("AUTO") == 0)
            return IDM_Backup.DM_BACKUP_TYPE_AUTOLOG;

        if (backupTypeName.compareToIgnoreCase("AUTOLOG") == 0)
            return IDM_Backup.DM_BACKUP_TYPE_AUTOLOG;

        // unknown backup type
        return IDM_Backup.DM_BACKUP_TYPE_UNKNOWN;
    }
    
    public static String unquoteString(String s, char quoteChar)
    {
    	if (s == null)
    		return null;
    	
    	// Strings under two characters come back unchanged, so a lone quote character is never
    	// stripped to an empty string.
    	if (s.length() < 2)
    		return s;
    	
    	char cFirst = s.charAt(0);
    	char cLast = s.charAt(s.length()-1);
    	if ((cFirst == cLast) && (cFirst == quoteChar))
    		return s.substring(1, s.length()-1);
    	else
    		return s;
    }
    
    public static String quoteString(String s, char quoteChar)
    {
    	if (s == null)
    		return null;
    	
    	if (s.length() > 0)
    	{
    		char cFirst = s.charAt(0);
    		char cLast = s.charAt(s.length()-1);
    		// An already quoted string is returned as is; a one-character string equal to
    		// quoteChar also passes this test and stays unquoted, while an empty string becomes
    		// two quote characters.
    		if ((cFirst == cLast) && (cFirst == quoteChar))
    			return s;
    	}
    	
    	StringBuffer sb = new StringBuffer(s.length() + 2);
    	sb.append(quoteChar);
    	sb.append(s);
    	sb.append(quoteChar);
    	
    	return sb.toString();
    }
}
