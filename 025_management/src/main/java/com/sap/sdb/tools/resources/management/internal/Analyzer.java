/*
 * Reaches the analyzer, and then its log items, through the management database of this extension.
 * Each step returns null when the step before yields null, so callers get null instead of an
 * exception while getDMDatabase has nothing.
 */
package com.sap.sdb.tools.resources.management.internal;

import com.sap.sdb.tools.databasemanagement.IDM_Analyzer;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerLogItems;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.resources.management.IAnalyzer;

/**
 * Database analyzer of a connection; opened in the analyzer editor.
 */
public class Analyzer extends ManagementExtension implements IAnalyzer {

	public IDM_Analyzer getDMAnalyzer() {
		IDM_Database dmDatabase = getDMDatabase();
		if (dmDatabase != null)
			return dmDatabase.getAnalyzer();
		return null;
	}

	public IDM_AnalyzerLogItems getDMAnalyzerLogItems() {
		IDM_Analyzer dmAnalyzer = getDMAnalyzer();
		if (dmAnalyzer != null)
			return dmAnalyzer.getLogItems();
		return null;
	}
}
