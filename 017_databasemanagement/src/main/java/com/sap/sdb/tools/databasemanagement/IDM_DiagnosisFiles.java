package com.sap.sdb.tools.databasemanagement;

/**
 * the enumeration for diagnosis files
 */
public interface IDM_DiagnosisFiles extends IDM_DatabaseObjectMap, IDM_Refreshable{

	/**
	 * key of the database trace file
	 */
	public static final String DM_DATABASE_TRACE_FILE_KEY = "KNLTRCPRT";

}
