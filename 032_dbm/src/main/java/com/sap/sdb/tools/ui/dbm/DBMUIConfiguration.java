/*
 * Holds process-wide display settings for the UI: a size unit fixed to megabytes and one shared
 * default-locale number format and date-time format, reached only through static getters.
 */
package com.sap.sdb.tools.ui.dbm;

import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;

import java.text.DateFormat;
import java.text.NumberFormat;

public class DBMUIConfiguration {
	private static NumberFormat numberFormat = NumberFormat.getInstance();
	private static DateFormat dateFormat = DateFormat.getDateTimeInstance();
	
	private DBMUIConfiguration(){
	}
	
	public static int getPreferredUnit(){
		return IDM_SizeValue.DM_SIZE_UNIT_MB;
	}
	
	public static NumberFormat getNumberFormat(){
		return numberFormat;
	}
	
	public static DateFormat getDateFormat(){
		return dateFormat;
	}
}
