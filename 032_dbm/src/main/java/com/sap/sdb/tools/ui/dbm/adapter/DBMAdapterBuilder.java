/*
 * Registers one shared adapter factory with the Eclipse platform adapter manager for twenty
 * database-management and resource types, and removes it again on request. register creates the
 * factory, stores it in a static field and binds it to each type in turn. unregister hands that
 * same stored instance back to the manager, which drops it from every type it was bound to.
 * register must run before unregister, because unregister reads the field that register fills.
 */
package com.sap.sdb.tools.ui.dbm.adapter;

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
import com.sap.sdb.tools.databasemanagement.IDM_Volume;
import com.sap.sdb.tools.databasemanagement.IDM_VolumeMirror;
import com.sap.sdb.tools.databasemanagement.IDM_Volumes;
import com.sap.sdb.tools.resources.management.IDiagnosisFile;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;

public class DBMAdapterBuilder {
    /**
     * Set by register and read by unregister; it is null until register has run.
     */
    private static IAdapterFactory factory;

    /**
     * Each registerAdapters call makes the manager consult this factory when an object of that
     * type, or a subtype, is asked for an adapter. What the factory returns depends on its own
     * checks, not on this list.
     */
    public static void register() {
        IAdapterManager manager = Platform.getAdapterManager();
        factory = new DBMAdapterFactory();
        manager.registerAdapters(factory, IDM_ParameterGroup.class);
        manager.registerAdapters(factory, IDM_Parameter.class);
        manager.registerAdapters(factory, IDM_ParameterHistoryItem.class);
        manager.registerAdapters(factory, IDM_Volumes.class);
        manager.registerAdapters(factory, IDM_Volume.class);
        manager.registerAdapters(factory, IDM_VolumeMirror.class);
        manager.registerAdapters(factory, IDM_BackupHistory.class);
        manager.registerAdapters(factory, IDM_BackupHistoryItems.class);
        manager.registerAdapters(factory, IDM_BackupHistoryItem.class);
        manager.registerAdapters(factory, IDM_AnalyzerLogItems.class);
        manager.registerAdapters(factory, IDM_AnalyzerLogItem.class);
        manager.registerAdapters(factory, IDM_AnalyzerLogMessage.class);
        manager.registerAdapters(factory, IDM_BackupMedia.class);
        manager.registerAdapters(factory, IDM_BackupMedium.class);
        manager.registerAdapters(factory, IDM_DatabaseTrace.class);
        manager.registerAdapters(factory, IDM_DatabaseTraceItem.class);
        manager.registerAdapters(factory, IDM_ActionManager.class);
        manager.registerAdapters(factory, IDM_Action.class);
        manager.registerAdapters(factory, IDiagnosisFile.class);
        manager.registerAdapters(factory, IStructuredViewListElement.class);
    }

    /**
     * One call removes the stored factory from all types at once, so this method does not repeat
     * the list above.
     */
    public static void unregister() {
        IAdapterManager manager = Platform.getAdapterManager();
        manager.unregisterAdapters(factory);
    }
}
