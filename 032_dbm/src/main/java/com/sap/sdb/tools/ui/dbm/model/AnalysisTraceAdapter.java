/*
 * Adapts diagnosis files and structured trace list elements for a workbench tree, giving them
 * icons and labels, and loads a diagnosis file's top-level entries in the background.
 * fetchDeferredChildren opens the file's structured trace, takes the first view the trace defines
 * and passes that view's list elements to the collector. The deferred tree manager then uses the
 * collected elements to fill the tree. Failures while opening the trace or reading its elements
 * are logged, and the node ends up with only what was added before the failure.
 */
package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredView;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.management.IDiagnosisFile;
import com.sap.sdb.tools.ui.dbm.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.WorkbenchAdapter;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

public class AnalysisTraceAdapter extends WorkbenchAdapter implements IDeferredWorkbenchAdapter
{
	public AnalysisTraceAdapter()
	{
	}

	public ImageDescriptor getImageDescriptor(Object object)
	{
		if (object instanceof IDiagnosisFile)
		{
			// A diagnosis file supplies its own icon key, while all list elements share the file
			// icon.
			return ResourceImages.getImageDescriptor(((IDiagnosisFile)object).getIcon());
		}

		if (object instanceof IStructuredViewListElement)
		{
			return ResourceImages.getImageDescriptor("obj16/file");
		}

		return super.getImageDescriptor(object);
	}

	public String getLabel(Object object)
	{
		if (object instanceof IStructuredViewListElement)
		{
			return ((IStructuredViewListElement)object).getDisplayName();
		}

		return super.getLabel(object);
	}

	public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor)
	{
		if (object instanceof IDiagnosisFile)
		{
			IDiagnosisFile diagFile = (IDiagnosisFile)object;

			IStructuredTrace trace = null;

			// A trace that fails to load is logged and left null, so the view lookup below is
			// skipped.
			try
			{
				trace = diagFile.getTMStructuredTrace(monitor);
			}
			catch(Exception ex)
			{
				Logger.log(ex);
			}

			IStructuredView view = null;

			// Only the first defined view is used. For example, with views A and B defined only
			// A's list elements appear, and with no defined views the file gets no children.
			if ((trace != null) && (trace.getMetaData().getDefinedViews().length > 0))
			{
				view = trace.getStructuredView(trace.getMetaData().getDefinedViews()[0].getId());
			}

			if (view != null)
			{
				try
				{
					IStructuredViewListElement[] listElements = view.getListElements();
				
					// Each element is handed to the collector separately, together with the
					// progress monitor.
					for (int i = 0; i < listElements.length; i++)
					{
						collector.add(listElements[i], monitor);
					}
				}
				catch(TMInternalException ex)
				{
					Logger.log(ex);
				}
				finally
				{
					collector.done();
				}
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
