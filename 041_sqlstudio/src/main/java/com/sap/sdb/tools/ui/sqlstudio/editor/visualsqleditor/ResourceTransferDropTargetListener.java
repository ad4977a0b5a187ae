/*
 * Lets resources dragged from elsewhere be dropped onto the visual SQL editor. dragOver and
 * dropAccept set the drop operation through checkResource. They read the resources from the event
 * data or, before the data arrives, from the resource transfer for the current data type. drop
 * places each table near the drop point, and a connection key switches the editor's parent to that
 * connection and ends the drop.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.ITableMaxDB;
import com.sap.sdb.tools.resources.catalog.ITableSDB;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.ui.resources.ResourceTransfer;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.jface.util.TransferDropTargetListener;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;

public class ResourceTransferDropTargetListener implements
		TransferDropTargetListener 
{

	private VisualSQLEditor m_editor; 
	
	public ResourceTransferDropTargetListener(VisualSQLEditor editor) {
		super();
		m_editor = editor;
	}
	
	/**
	 * [ResourceTransferDropTargetListener] Returns whether this transferType is enabled
	 *
	 * @param event the DropTargetEvent
	 * @return boolean whether is is enabled
	 */
	public boolean isEnabled(DropTargetEvent event) {
		// Always true, so this listener takes part in every drop that offers its transfer type.
		return true;
	}
	
	/**
	 * Returns the default Transfer type for this listener.
	 *
	 * @return the Resource Transfer type
	 */
	public Transfer getTransfer() {
		return ResourceTransfer.getInstance();
	}
	
	public void dragEnter(DropTargetEvent event) { }
	
	public void dragLeave(DropTargetEvent event) { /* Do Nothing */ }
	
	public void dragOperationChanged(DropTargetEvent event) { /* Do Nothing */ }

	public void dragOver(DropTargetEvent event) {
		// When data is present but not an IResource array, detail is left as it was.
		if (event.data != null) {
			if (event.data instanceof IResource[]) {
				IResource[] resources = (IResource[]) event.data;
				event.detail = checkResource(resources);
			}
		} else {
			// Data is often not available yet while dragging; the resources are then looked up for
			// the current data type, and null leaves detail unchanged.
			IResource[] resources = ResourceTransfer.getInstance().getResources(event.currentDataType);
			if(resources!= null) {
				event.detail = checkResource(resources);
			}
		}
	}

	public void drop(DropTargetEvent event) {
		if (event.data != null && event.data instanceof IResource[]) {

			IResource[] resources = (IResource[]) event.data;
			for (int i = 0; i < resources.length; i++) {
				if (resources[i] instanceof ITableMaxDB) {
					ITableMaxDB table = (ITableMaxDB) resources[i];
					// The offset uses the index in the whole array, so element i lands at (x +
					// 20i, y + 20i); the third element, for example, lands at (x + 40, y + 40).
					paste(table, new Point(event.x + i * 20, event.y + i * 20));
				}
				else if (resources[i] instanceof IConnectionKey)
				{
					// Returning here ignores any resources after the connection key; tables before
					// it have already been added.
					m_editor.getParent().useConnection(SQLStudioUIPlugin.createChoosedConnection((IConnectionKey)resources[i]));
					
					return;
				}	
			}
		}
	}

	/**
	 * Adds the table only when the editor's session check, called with true, passes; otherwise
	 * nothing happens.
	 */
	void paste(ITableMaxDB table, Point pt) {
		if (!m_editor.checkSession(table, true)) {
			return;
		}
		m_editor.addTable(table, pt, false);
	}

	private int checkResource(IResource[] resources) {
		// Every branch returns, so only the first element decides. A connection key allows copy; a
		// result table, a failed session check or any other resource refuses. An empty array gives
		// DROP_NONE.
		for(int i = 0; i < resources.length; i++)
		{
			if (resources[i] instanceof ITableMaxDB || resources[i] instanceof IConnectionKey) {
				if (resources[i] instanceof IConnectionKey)
				{
					return DND.DROP_COPY;
				}
				ITableMaxDB tmp = (ITableMaxDB) resources[i];
				if(tmp.getTableType() == ITableSDB.TABLE_TYPE_RESULT)
				{
					return DND.DROP_NONE;
				}
				if (!m_editor.checkSession(tmp, false)) {
					return DND.DROP_NONE;
				} else {
					return DND.DROP_COPY;
				}
			}
			else
			{
				return DND.DROP_NONE;
			}
		}
		return DND.DROP_NONE;
	}
	
	/**
	 * Rejects the drop when any element is neither a table nor a connection key. While the data
	 * is still missing, the resources of the current data type decide the result.
	 */
	public void dropAccept(DropTargetEvent event) {
		if (event.data != null) {
			if (event.data instanceof IResource[]) {
				IResource[] resources = (IResource[]) event.data;
				for (int i = 0; i < resources.length; i++) {
					if (!(resources[i] instanceof ITableMaxDB || resources[i] instanceof IConnectionKey)) {
						// Only ever lowers detail to DROP_NONE; if all elements qualify, the
						// operation chosen during dragOver stays.
						event.detail = DND.DROP_NONE;
					}
				}
			}
		} else {
			IResource[] resources = ResourceTransfer.getInstance().getResources(event.currentDataType);
			if (resources != null) {
				event.detail = checkResource(resources);
			}
		}
	}

}
