/*
 * Adapts backup media and single media to the workbench, so that a deferred viewer can label them,
 * give each medium an icon by device type, and load a media object's members in a background job.
 * fetchDeferredChildren refreshes the media, passes each medium to the collector and then signals
 * completion. A DM_Exception is logged and not rethrown.
 */
package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedia;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.ui.dbm.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.WorkbenchAdapter;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

public class BackupTemplatesAdapter extends WorkbenchAdapter implements
		IDeferredWorkbenchAdapter {

	@Override
	public String getLabel(Object object) {
		if (object instanceof IDM_BackupMedium) {
			IDM_BackupMedium dmMedium = ((IDM_BackupMedium) object);
			return dmMedium.getName();
		}
			
        return super.getLabel(object);
    }
	
	@Override
	public ImageDescriptor getImageDescriptor(Object object) {
        
		if (object instanceof IDM_BackupMedium) {
			IDM_BackupMedium dmMedium = ((IDM_BackupMedium) object);
			// device types: 1 file, 2 tape, 4 pipe
			switch (dmMedium.getDeviceTypeID()) {
			// Device types other than file, pipe or tape fall back to the WorkbenchAdapter default
			// descriptor.
			case IDM_Backup.DM_BACKUP_DEVICE_TYPE_FILE:
				return ResourceImages.getImageDescriptor("obj16/device_file"); //$NON-NLS-1$
			case IDM_Backup.DM_BACKUP_DEVICE_TYPE_PIPE:
				return ResourceImages.getImageDescriptor("obj16/device_pipe"); //$NON-NLS-1$
			case IDM_Backup.DM_BACKUP_DEVICE_TYPE_TAPE:
				return ResourceImages.getImageDescriptor("obj16/device_tape"); //$NON-NLS-1$
			default:
				break;
			}
		}
			
		return super.getImageDescriptor(object);
    }

	public boolean isContainer() {
		return false;
	}

	/**
	 * A null rule means the fetch job runs with no scheduling rule.
	 */
	public ISchedulingRule getRule(Object object) {
		return null;
	}

	@Override
	public void fetchDeferredChildren(Object object,
			IElementCollector collector, IProgressMonitor monitor) {

		if (object instanceof IDM_BackupMedia) {
			IDM_BackupMedia dmMedia = (IDM_BackupMedia) object;
			
			try {
				// The media are refreshed on every fetch, whereas BackupTemplatesContentProvider
				// refreshes only when isRefreshed() is false.
				dmMedia.refresh(false);
				IDM_BackupMedium[] dmItems = dmMedia.getItems();
				
				for (int i = 0; i < dmItems.length; i++) {
					collector.add(dmItems[i], monitor);
				}
			} catch (DM_Exception e) {
				Logger.log(e);
			} finally {
				collector.done();
			}
		}

		collector.done();

	}

}
