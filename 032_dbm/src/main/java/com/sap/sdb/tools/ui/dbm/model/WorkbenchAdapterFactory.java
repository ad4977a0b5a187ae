/*
 * Maps database-management model objects, the task manager page input, diagnosis files and
 * structured view list elements to the workbench adapters that viewers use to label elements and
 * fetch their children. The platform calls getAdapterList to learn which adapter types this
 * factory supplies, then calls getAdapter for each element. getAdapter tests the element's type
 * and returns one of the adapter instances held in the fields, so every element of the same kind
 * shares one adapter object.
 */
package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement;
import com.sap.sdb.tools.databasemanagement.IDM_Action;
import com.sap.sdb.tools.databasemanagement.IDM_ActionManager;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerLogItem;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerLogItems;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerLogMessage;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistory;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryItem;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryItems;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedia;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseTrace;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseTraceItem;
import com.sap.sdb.tools.databasemanagement.IDM_Parameter;
import com.sap.sdb.tools.databasemanagement.IDM_ParameterGroup;
import com.sap.sdb.tools.databasemanagement.IDM_ParameterHistoryItem;
import com.sap.sdb.tools.databasemanagement.IDM_Task;
import com.sap.sdb.tools.databasemanagement.IDM_TaskManager;
import com.sap.sdb.tools.databasemanagement.IDM_Thread;
import com.sap.sdb.tools.databasemanagement.IDM_Volume;
import com.sap.sdb.tools.databasemanagement.IDM_VolumeMirror;
import com.sap.sdb.tools.databasemanagement.IDM_Volumes;
import com.sap.sdb.tools.resources.management.IDiagnosisFile;
import com.sap.sdb.tools.ui.dbm.editors.pages.TaskManagerPageInput;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;

public class WorkbenchAdapterFactory implements IAdapterFactory {

	/**
	 * One adapter instance per model area, created together with the factory and returned for
	 * every matching element; getAdapter only hands out these references and never creates new
	 * adapters.
	 */
	private DeferredAdapter deferredAdapter = new DeferredAdapter();
	private ParametersAdapter parametersAdapter = new ParametersAdapter();
	private VolumesAdapter volumesAdapter = new VolumesAdapter();
	private BackupHistoryAdapter backupHistoryAdapter = new BackupHistoryAdapter();
	private BackupTemplatesAdapter backupTemplatesAdapter = new BackupTemplatesAdapter();
	private DatabaseTraceAdapter databaseTraceAdapter = new DatabaseTraceAdapter();
	private AnalyzerLogAdapter analyzerLogAdapter = new AnalyzerLogAdapter();
	private TaskManagerAdapter taskManagerAdapter = new TaskManagerAdapter();
	private AnalysisTraceAdapter analysisTraceAdapter = new AnalysisTraceAdapter();
	private ActionsAdapter actionsAdapter = new ActionsAdapter();
	
	@Override
	public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType) {
		// This test runs before the adapter type is checked, so a DeferredItem gets the deferred
		// adapter whatever type was requested, even a type outside getAdapterList.
		if (adaptableObject instanceof DeferredItem)
			return deferredAdapter;
			
		// Both adapter types receive the same object, so each adapter returned below must serve as
		// both a plain and a deferred workbench adapter; any other requested type falls through to
		// null.
		if (adapterType == IWorkbenchAdapter.class || adapterType == IDeferredWorkbenchAdapter.class)
		{
			// The tests run top to bottom and the first match wins, so an object implementing
			// several of these interfaces gets the adapter of the earliest test, and reordering
			// lines can change its adapter. Parameter groups, parameters and parameter history
			// items share one adapter, and the other model areas are grouped the same way.
			if (adaptableObject instanceof IDM_ParameterGroup)			return parametersAdapter;
			if (adaptableObject instanceof IDM_Parameter)				return parametersAdapter;	
			if (adaptableObject instanceof IDM_ParameterHistoryItem)	return parametersAdapter;	
			if (adaptableObject instanceof IDM_Volumes)					return volumesAdapter;		 
			if (adaptableObject instanceof IDM_Volume)					return volumesAdapter;		
			if (adaptableObject instanceof IDM_VolumeMirror)			return volumesAdapter;	
			if (adaptableObject instanceof IDM_BackupHistory)			return backupHistoryAdapter;
			if (adaptableObject instanceof IDM_BackupHistoryItems)		return backupHistoryAdapter;
			if (adaptableObject instanceof IDM_BackupHistoryItem)		return backupHistoryAdapter;
			if (adaptableObject instanceof IDM_AnalyzerLogItems)		return analyzerLogAdapter;
			if (adaptableObject instanceof IDM_AnalyzerLogItem)			return analyzerLogAdapter;
			if (adaptableObject instanceof IDM_AnalyzerLogMessage)		return analyzerLogAdapter;
			if (adaptableObject instanceof TaskManagerPageInput)		return taskManagerAdapter;
			if (adaptableObject instanceof IDM_TaskManager)				return taskManagerAdapter;
			if (adaptableObject instanceof IDM_Task)					return taskManagerAdapter;	
			if (adaptableObject instanceof IDM_Thread)					return taskManagerAdapter;	
			if (adaptableObject instanceof IDM_BackupMedia)				return backupTemplatesAdapter;
			if (adaptableObject instanceof IDM_BackupMedium)			return backupTemplatesAdapter;
			if (adaptableObject instanceof IDM_DatabaseTrace)			return databaseTraceAdapter;
			if (adaptableObject instanceof IDM_DatabaseTraceItem)		return databaseTraceAdapter;
			
			// Diagnosis files and structured view list elements both go to the analysis trace
			// adapter, while the action manager and its actions go to the actions adapter.
			if (adaptableObject instanceof IDiagnosisFile)				return analysisTraceAdapter;
			if (adaptableObject instanceof IDM_ActionManager)			return actionsAdapter;
			if (adaptableObject instanceof IDM_Action)					return actionsAdapter;	
			if (adaptableObject instanceof IStructuredViewListElement) 	return analysisTraceAdapter;
		}

		// Null tells the caller that this factory has no adapter for the object, for example an
		// unlisted model type or a request for any other adapter type.
		return null;
	}	

	@Override
	public Class[] getAdapterList() {
		// Declares the two adapter types this factory answers, matching the check in getAdapter; a
		// new array is built on each call.
		return new Class[] { IWorkbenchAdapter.class, IDeferredWorkbenchAdapter.class };
	}

}
