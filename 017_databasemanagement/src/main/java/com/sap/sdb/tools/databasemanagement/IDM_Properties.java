/*
 * Properties read by DM_PROPERTY key. Each constant carries a default string, such as "1000" for
 * FILE_GET_LIST_LEVEL.
 */
package com.sap.sdb.tools.databasemanagement;

public interface IDM_Properties {

	public static enum DM_PROPERTY {
		
		FILE_GET_LIST_LEVEL ("1000"),
		
		CREATE_DB_WITH_PROC_UTIL ("Yes"),
		
		DISABLE_MONITOR ("No");
		
		private String defaultValue;
		
		/**
		 * Enum constructors are implicitly private; each constant passes its default text here for
		 * getDefault to return.
		 */
		private DM_PROPERTY (String defaultValue)
		{
			this.defaultValue = defaultValue;
		}
		
		public String getDefault()
		{
			return defaultValue;
		}
		
	}


    public String getValue(DM_PROPERTY property);

    public boolean isValue(DM_PROPERTY property);
    
}
