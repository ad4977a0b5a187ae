/*
 * Gives backup history entries labels and type-dependent icons in a workbench tree, and loads the
 * history in the background. fetchDeferredChildren opens the history, reads it batch by batch
 * until read returns null, hands each batch to the collector and then closes the history, logging
 * any DM_Exception. The collector is told it is done once on every path: when the input is not a
 * history, when reading succeeds and when it fails.
 */
package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryItem;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryItems;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.ui.dbm.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.WorkbenchAdapter;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

public class BackupHistoryAdapter extends WorkbenchAdapter implements IDeferredWorkbenchAdapter
{
	public BackupHistoryAdapter()
	{
	}

	public String getLabel(Object object)
	{
		if (object instanceof IDM_BackupHistoryItem)
		{
			return ((IDM_BackupHistoryItem)object).getLabel();
		}

		return super.getLabel(object);
	}

	public ImageDescriptor getImageDescriptor(Object object)
	{
		if (object instanceof IDM_BackupHistoryItem)
		{
			IDM_BackupHistoryItem dmItem = (IDM_BackupHistoryItem)object;

			// backup type: complete, incremental, log
			switch(dmItem.getBackupType())
			{
				case IDM_Backup.DM_BACKUP_TYPE_COMPLETE:
					return ResourceImages.getImageDescriptor("obj16/backup_complete");
				case IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL:
					return ResourceImages.getImageDescriptor("obj16/backup_incremental");
				case IDM_Backup.DM_BACKUP_TYPE_LOG:
					return ResourceImages.getImageDescriptor("obj16/backup_log");
			}
		}

		// A backup type other than complete, incremental or log gets the base adapter's default
		// image.
		return super.getImageDescriptor(object);
	}

	public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor)
	{
		if (object instanceof IDM_BackupHistoryItems)
		{
			IDM_BackupHistoryItems dmHistoryItems = (IDM_BackupHistoryItems)object;

			try
			{
				// The history is opened before reading and closed after the last batch or a failed
				// read.
				dmHistoryItems.open(null, null, false, false);

				try
				{
					IDM_BackupHistoryItem[] dmItems = null;

					// Each read call returns one batch, and null once the history is exhausted,
					// and each whole batch goes to the collector in one call. For example, three
					// batches followed by null give three add calls before close.
					while((dmItems = dmHistoryItems.read()) != null)
					{
						collector.add(dmItems, monitor);
					}
				}
				finally
				{
					// Close sits in a finally block, so it runs even when read throws.
					dmHistoryItems.close();
				}
			}
			catch(DM_Exception ex)
			{
				// A DM_Exception from open, read or close is logged here. If open itself fails,
				// close is not called, because the inner try was never entered.
				Logger.log(ex);
			}
			finally
			{
				collector.done();
			}
		}
		else
		{
			// A non-history input gets no children, but the collector still has to be told the
			// fetch is finished.
			collector.done();
		}
	}

	public boolean isContainer()
	{
		return false;
	}

	/**
	 * A null rule puts no scheduling rule on the background fetch job.
	 */
	public ISchedulingRule getRule(Object object)
	{
		return null;
	}
}
