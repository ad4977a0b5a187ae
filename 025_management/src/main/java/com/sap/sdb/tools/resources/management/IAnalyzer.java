/*
 * Editable management extension that exposes a database analyzer together with the analyzer's log
 * items.
 */
package com.sap.sdb.tools.resources.management;

import com.sap.sdb.tools.databasemanagement.IDM_Analyzer;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerLogItems;

public interface IAnalyzer extends IManagementExtension, IEditable {
	public IDM_Analyzer getDMAnalyzer ();
	public IDM_AnalyzerLogItems getDMAnalyzerLogItems ();
}
