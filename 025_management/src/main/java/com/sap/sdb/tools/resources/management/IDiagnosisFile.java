/*
 * Describes one diagnosis file as a tree resource backed by a database-management diagnosis file.
 * It adds a category, detail values, editor marking and a property source. The integer ids index
 * the per-file detail values and the name strings label them. It can also build a structured trace
 * model of the file.
 */
package com.sap.sdb.tools.resources.management;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.TMCancelledException;
import com.sap.sdb.tools.analysis.trace.model.api.TMFileNotFoundException;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.analysis.trace.model.api.TMNameInUseException;
import com.sap.sdb.tools.analysis.trace.model.api.TMNotFoundException;
import com.sap.sdb.tools.analysis.trace.model.api.TMWrongTraceException;
import com.sap.sdb.tools.databasemanagement.IDM_DiagnosisFile;
import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.IResourceDetailsValues;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.views.properties.IPropertySource;

public interface IDiagnosisFile extends IManagementResource, IResourceCategory, IResourceDetailsValues, IEditable, IPropertySource {
	public static final int DETAIL_ID_NAME		= 0;
	public static final int DETAIL_ID_SIZE		= 1;
	public static final int DETAIL_ID_TYPE		= 2;
	public static final int DETAIL_ID_DATE		= 3;
	public static final int DETAIL_ID_FILEID	= 4;

	public static final String DETAIL_NAME   	= "Name";
	public static final String DETAIL_SIZE     	= "Size";
	public static final String DETAIL_TYPE     	= "Type";
	public static final String DETAIL_DATE     	= "Modified";
	public static final String DETAIL_FILEID   	= "File ID";

	/**
	 * Holds four captions in id order from DETAIL_ID_SIZE to DETAIL_ID_FILEID, so header index i
	 * matches detail id i + 1, and the name (id 0) is not in it; the leading '>' is part of the
	 * size caption string itself.
	 */
	public static final String[] DETAIL_HEADER	= { ">" + DETAIL_SIZE, DETAIL_TYPE, DETAIL_DATE, DETAIL_FILEID };

	public IDM_DiagnosisFile getDMDiagnosisFile ();
	/**
	 * The declared exceptions include TMCancelledException alongside the other trace model
	 * failures, so callers passing a progress monitor must handle a cancelled run as well as
	 * missing, wrong or in-use traces.
	 */
	public IStructuredTrace getTMStructuredTrace (IProgressMonitor progressMonitor) throws TMInternalException, TMNameInUseException, TMFileNotFoundException, TMWrongTraceException, TMNotFoundException, TMCancelledException;
}
