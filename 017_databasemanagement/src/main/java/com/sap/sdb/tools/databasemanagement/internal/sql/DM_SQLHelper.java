/*
 * Replaces the first %SCHEMA% placeholder in SQL with OWNER for databases whose version number is
 * below DM_VERSION_76, and with SCHEMANAME otherwise.
 */
package com.sap.sdb.tools.databasemanagement.internal.sql;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Version;

public class DM_SQLHelper
{
	public final static String SQL_SCHEMA = "%SCHEMA%";
	private static final String KEY_OWNER = "OWNER";
	private static final String KEY_SCHEMANAME = "SCHEMANAME";
	
	public static String replaceSchema(IDM_Database database, String sql)
	{
		if(database.getVersion().getNumber() < IDM_Version.DM_VERSION_76) 
			return sql.replaceFirst(SQL_SCHEMA, KEY_OWNER);
		else
			return sql.replaceFirst(SQL_SCHEMA, KEY_SCHEMANAME);
	}	
}
