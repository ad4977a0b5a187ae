/*
 * Management extension that acts as the folder of diagnosis files, with detail headers, access to
 * the database-management file list, and a synchronous refresh that can fail with DM_Exception.
 */
package com.sap.sdb.tools.resources.management;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_DiagnosisFiles;
import com.sap.sdb.tools.resources.base.IResourceDetailsHeaders;

public interface IDiagnosisFiles extends IManagementExtension, IManagementFolder, IResourceDetailsHeaders {
	public static final String FOLDER_NAME_DIAGNOSIS_FILES    = "Diagnosis Files";
	public IDM_DiagnosisFiles getDMDiagnosisFiles ();
	public void refreshSync() throws DM_Exception;
}
