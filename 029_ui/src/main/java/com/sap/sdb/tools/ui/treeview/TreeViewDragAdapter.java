/*
 * Drag source listener that allows a drag only when the viewer's selection is non-empty and holds
 * IResource elements alone, and supplies them as ResourceTransfer data. It tracks whether a drag
 * is running between dragStart and dragFinished.
 */
package com.sap.sdb.tools.ui.treeview;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.resources.ResourceTransfer;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * Drags the selected resources of a viewer as a ResourceTransfer.
 */
public class TreeViewDragAdapter extends DragSourceAdapter {

	private StructuredViewer viewer;
	private boolean inDragOperation = false;

	public TreeViewDragAdapter(StructuredViewer viewer) {
		this.viewer = viewer;
	}

	public boolean inDragOperation() {
		return inDragOperation;
	}

	public void dragStart(DragSourceEvent event) {
		event.doit = getResources() != null;
		// The flag mirrors doit, so it stays false when the drag is refused.
		inDragOperation = event.doit;
	}

	public void dragSetData(DragSourceEvent event) {
		// Data is set only for the ResourceTransfer type; other types get none.
		if (ResourceTransfer.getInstance().isSupportedType(event.dataType))
			event.data = getResources();
	}

	public void dragFinished(DragSourceEvent event) {
		inDragOperation = false;
	}

	/**
	 * Null unless the selection holds resources only.
	 */
	private IResource[] getResources() {
		// The cast relies on the viewer giving a structured selection.
		List list = ((IStructuredSelection) viewer.getSelection()).toList();
		if (list.isEmpty())
			return null;
		for (int i = 0; i < list.size(); i++) {
			if (!(list.get(i) instanceof IResource))
				return null;
		}
		return (IResource[]) list.toArray(new IResource[list.size()]);
	}
}
