/*
 * Registers one WorkbenchAdapterFactory with the platform adapter manager for each model type
 * shown in the DBM views, so adapter lookups on those objects reach that factory. register keeps
 * the factory in a static field, and unregister uses that field to remove the same factory from
 * all its types at once, so it relies on register having run first.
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
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;

public class WorkbenchAdapterBuilder {

	/**
	 * Holds the registered factory so unregister can remove exactly that instance; null until
	 * register runs.
	 */
	private static IAdapterFactory factory;

	public static void register() {
		IAdapterManager adapterManager = Platform.getAdapterManager();
		// Each call creates a new factory and overwrites the field, so unregister removes only the
		// instance from the latest register call.
		factory = new WorkbenchAdapterFactory();
		// Registration is per listed type; the adapter manager also consults a class's
		// superinterfaces, so implementations of these interfaces are covered.
		adapterManager.registerAdapters(factory, DeferredItem.class);
		adapterManager.registerAdapters(factory, IDM_ParameterGroup.class);
		adapterManager.registerAdapters(factory, IDM_Parameter.class);
		adapterManager.registerAdapters(factory, IDM_ParameterHistoryItem.class);
		adapterManager.registerAdapters(factory, IDM_Volumes.class);
		adapterManager.registerAdapters(factory, IDM_Volume.class);
		adapterManager.registerAdapters(factory, IDM_VolumeMirror.class);
		adapterManager.registerAdapters(factory, IDM_BackupHistory.class);
		adapterManager.registerAdapters(factory, IDM_BackupHistoryItems.class);
		adapterManager.registerAdapters(factory, IDM_BackupHistoryItem.class);
		adapterManager.registerAdapters(factory, IDM_AnalyzerLogItems.class);
		adapterManager.registerAdapters(factory, IDM_AnalyzerLogItem.class);
		adapterManager.registerAdapters(factory, IDM_AnalyzerLogMessage.class);
		adapterManager.registerAdapters(factory, TaskManagerPageInput.class);
		adapterManager.registerAdapters(factory, IDM_TaskManager.class);
		adapterManager.registerAdapters(factory, IDM_Task.class);
		adapterManager.registerAdapters(factory, IDM_Thread.class);
		adapterManager.registerAdapters(factory, IDM_BackupMedia.class);
		adapterManager.registerAdapters(factory, IDM_BackupMedium.class);
		adapterManager.registerAdapters(factory, IDM_DatabaseTrace.class);
		adapterManager.registerAdapters(factory, IDM_DatabaseTraceItem.class);
		adapterManager.registerAdapters(factory, IDM_ActionManager.class);
		adapterManager.registerAdapters(factory, IDM_Action.class);
		adapterManager.registerAdapters(factory, IDiagnosisFile.class);
		adapterManager.registerAdapters(factory, IStructuredViewListElement.class);
	}

	public static void unregister() {
		IAdapterManager adapterManager = Platform.getAdapterManager();
		// Removes the stored factory from all the types it was registered for in one call.
		adapterManager.unregisterAdapters(factory);
	}

}
