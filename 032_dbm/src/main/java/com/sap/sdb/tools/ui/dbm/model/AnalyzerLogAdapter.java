/*
 * Gives analyzer log items and messages their labels and icons in a workbench tree, and loads the
 * list of log items in the background. fetchDeferredChildren refreshes the item collection and
 * then hands each item to the collector. The content provider relies on this deferred fetch until
 * the collection reports itself refreshed. A message's icon follows its level, from ok through
 * three warning grades to error.
 */
package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerLogItem;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerLogItems;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerLogMessage;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.ui.dbm.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.WorkbenchAdapter;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

public class AnalyzerLogAdapter extends WorkbenchAdapter implements IDeferredWorkbenchAdapter
{
	public AnalyzerLogAdapter()
	{
	}

	public ImageDescriptor getImageDescriptor(Object object)
	{
		// All log items share the file icon, whatever their content.
		if (object instanceof IDM_AnalyzerLogItem)
		{
			return ResourceImages.getImageDescriptor("obj16/file");
		}

		if (object instanceof IDM_AnalyzerLogMessage)
		{
			IDM_AnalyzerLogMessage dmLogMessage = (IDM_AnalyzerLogMessage)object;

			// message level, from ok up to error
			switch(dmLogMessage.getLevel())
			{
				case IDM_AnalyzerLogMessage.ANALYZER_LOG_MSG_LEVEL_OK:
					return ResourceImages.getImageDescriptor("obj16/ok");
				case IDM_AnalyzerLogMessage.ANALYZER_LOG_MSG_LEVEL_INFO:
					return ResourceImages.getImageDescriptor("obj16/info");
				case IDM_AnalyzerLogMessage.ANALYZER_LOG_MSG_LEVEL_WARNING1:
					return ResourceImages.getImageDescriptor("obj16/warning1");
				case IDM_AnalyzerLogMessage.ANALYZER_LOG_MSG_LEVEL_WARNING2:
					return ResourceImages.getImageDescriptor("obj16/warning2");
				case IDM_AnalyzerLogMessage.ANALYZER_LOG_MSG_LEVEL_WARNING3:
					return ResourceImages.getImageDescriptor("obj16/warning3");
				case IDM_AnalyzerLogMessage.ANALYZER_LOG_MSG_LEVEL_ERROR:
					return ResourceImages.getImageDescriptor("obj16/error");
				// A level outside the listed constants falls through to the base adapter's image.
				default:
					break;
			}
		}

		return super.getImageDescriptor(object);
	}

	public String getLabel(Object object)
	{
		if (object instanceof IDM_AnalyzerLogItem)
		{
			return ((IDM_AnalyzerLogItem)object).getText();
		}

		if (object instanceof IDM_AnalyzerLogMessage)
		{
			return ((IDM_AnalyzerLogMessage)object).getText();
		}

		return super.getLabel(object);
	}

	public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor)
	{
		if (object instanceof IDM_AnalyzerLogItems)
		{
			IDM_AnalyzerLogItems dmLogItems = (IDM_AnalyzerLogItems)object;

			try
			{
				// The collection is refreshed before its items are read. If either step throws
				// DM_Exception, the exception is logged and the node keeps whatever items were
				// already added.
				dmLogItems.refresh(false);

				IDM_AnalyzerLogItem[] dmItems = dmLogItems.getItems();
	
				// Items are passed to the collector one at a time, each with the progress monitor.
				for (int i = 0; i < dmItems.length; i++)
				{
					collector.add(dmItems[i], monitor);
				}
			}
			catch(DM_Exception ex)
			{
				Logger.log(ex);
			}
			finally
			{
				collector.done();
			}
		}

		collector.done();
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
