/*
 * Resource inside a management extension that is itself a folder of diagnosis files, with a
 * category, detail headers and values, and the database-management file list.
 */
package com.sap.sdb.tools.resources.management;

import com.sap.sdb.tools.databasemanagement.IDM_DiagnosisFiles;
import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.IResourceDetailsHeaders;
import com.sap.sdb.tools.resources.base.IResourceDetailsValues;

public interface IDiagnosisFolder extends IManagementResource, IManagementFolder, IResourceCategory, IResourceDetailsHeaders, IResourceDetailsValues {
	public IDM_DiagnosisFiles getDMDiagnosisFiles();
}
