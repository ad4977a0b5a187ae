/*
 * Supplies tree children for a diagnosis file view. A diagnosis file's children are fetched in the
 * background through a deferred content manager, while trace list elements answer for their own
 * children directly.
 */
package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.resources.management.IDiagnosisFile;
import com.sap.sdb.tools.ui.dbm.Logger;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.progress.DeferredTreeContentManager;

public class AnalysisTraceContentProvider extends BaseWorkbenchContentProvider
{
	/**
	 * Recreated on every input change so that it is bound to the current viewer; getChildren needs
	 * inputChanged to have run first.
	 */
	private DeferredTreeContentManager manager;
	private TreeViewer treeViewer;

	public boolean hasChildren(Object element)
	{
		// A diagnosis file always shows an expand marker, since its entries are known only after
		// the deferred fetch.
		if (element instanceof IDiagnosisFile)
		{
			return true;
		}

		if (element instanceof IStructuredViewListElement)
		{
			return ((IStructuredViewListElement)element).hasChildren();
		}

		return false;
	}

	public Object[] getChildren(Object element)
	{
		if (element instanceof IDiagnosisFile)
		{
			// The manager returns a pending placeholder at once and adds the real children when
			// the background fetch through the element's deferred adapter finishes.
			return manager.getChildren(element);
		}

		if (element instanceof IStructuredViewListElement)
		{
			// A failed read is logged, and the method falls through to the base provider's
			// children.
			try
			{
				return ((IStructuredViewListElement)element).getChildren();
			}
			catch(TMInternalException ex)
			{
				Logger.log(ex);
			}
		}

		return super.getChildren(element);
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
		treeViewer = (TreeViewer)viewer;

		manager = new DeferredTreeContentManager(this, treeViewer);

		if (oldInput instanceof IDiagnosisFile)
		{
		}

		if (newInput instanceof IDiagnosisFile)
		{
		}
	}

}
