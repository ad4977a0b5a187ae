/*
 * Supplies tree children for the analyzer log view. The item collection yields its items directly
 * once it has been refreshed and otherwise through a background fetch, and each item yields its
 * messages.
 */
package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerLogItem;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerLogItems;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.progress.DeferredTreeContentManager;

public class AnalyzerLogContentProvider extends BaseWorkbenchContentProvider
{
	/**
	 * Bound to the viewer in inputChanged and used only while the collection is not yet refreshed.
	 */
	private DeferredTreeContentManager manager = null;
	private TreeViewer treeViewer = null;

	public boolean hasChildren(Object element)
	{
		// Every log item shows an expand marker, because its messages are its children; any other
		// element is shown as a leaf.
		if (element instanceof IDM_AnalyzerLogItem)
		{
			return true;
		}

		return false;
	}

	public Object[] getChildren(Object element)
	{
		if (element instanceof IDM_AnalyzerLogItems)
		{
			IDM_AnalyzerLogItems dmLogItems = (IDM_AnalyzerLogItems)element;
			
			// A refreshed collection is read synchronously. Otherwise the deferred manager returns
			// a placeholder and starts the background load through the collection's deferred
			// adapter.
			if (dmLogItems.isRefreshed())
			{
				return dmLogItems.getItems();
			}
			else
			{
				return manager.getChildren(element);
			}
		}

		if (element instanceof IDM_AnalyzerLogItem)
		{
			return ((IDM_AnalyzerLogItem)element).getMessages();
		}

		return super.getChildren(element);
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
		treeViewer = (TreeViewer)viewer;

		manager = new DeferredTreeContentManager(this, treeViewer);
	}
}
