/*
 * Lets resources be dragged onto a catalog object editor. dragOver asks checkResource which
 * operation to offer. drop pastes MaxDB tables into the editor or switches the editor to a dropped
 * connection key. Only an editor whose catalog object is in MODE_NEW accepts a drop. checkResource
 * dereferences the input's catalog object, so the input must be a CatalogEditorInput with a
 * non-null descriptor.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.ITableMaxDB;
import com.sap.sdb.tools.resources.catalog.ITableSDB;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.ui.resources.ResourceTransfer;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;

import org.eclipse.jface.util.TransferDropTargetListener;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;

public class CatalogObjectDropTargetListener implements TransferDropTargetListener {

	private CatalogObjectEditor m_editor;
	public CatalogObjectDropTargetListener(CatalogObjectEditor editor) 
	{
		m_editor = editor;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.util.TransferDropTargetListener#isEnabled(org.eclipse.swt.dnd.DropTargetEvent)
	 */
	public boolean isEnabled(DropTargetEvent event) 
	{
		return true;
	}

	public Transfer getTransfer() {
		return ResourceTransfer.getInstance();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.util.TransferDropTargetListener#dragEnter(org.eclipse.swt.dnd.DropTargetEvent)
	 */
	public void dragEnter(DropTargetEvent event) {
		//Do nothing
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.util.TransferDropTargetListener#dragLeave(org.eclipse.swt.dnd.DropTargetEvent)
	 */
	public void dragLeave(DropTargetEvent event) {
		//Do nothing
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.util.TransferDropTargetListener#dragOperationChanged(org.eclipse.swt.dnd.DropTargetEvent)
	 */
	public void dragOperationChanged(DropTargetEvent event) {
		//Do nothing
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.util.TransferDropTargetListener#dragOver(org.eclipse.swt.dnd.DropTargetEvent)
	 */
	public void dragOver(DropTargetEvent event) 
	{
		// SWT fills event.data only on drop, so while dragging the resources are read from the
		// transfer for the current data type instead.
		if (event.data != null) 
		{
			if (event.data instanceof IResource[]) 
			{
				IResource resources[] = (IResource[]) event.data;
				// detail selects the operation shown to the user: copy or none.
				event.detail = checkResource(resources);
			}
		} 
		else 
		{
			IResource[] resources = ResourceTransfer.getInstance().getResources(event.currentDataType);
			if (resources != null) 
			{
				event.detail = checkResource(resources);
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.util.TransferDropTargetListener#drop(org.eclipse.swt.dnd.DropTargetEvent)
	 */
	public void drop(DropTargetEvent event) 
	{
		if (event.data != null) 
		{
			if (event.data instanceof IResource[]) 
			{
				IResource resources[] = (IResource[]) event.data;
				// Tables are pasted in array order. The first table failing the session check ends
				// the drop, and earlier pastes stay in place. The first connection key switches
				// the connection and ends the loop.
				for (int i = 0; i < resources.length; i++)
				{
					if (resources[i] instanceof ITableMaxDB)
					{
						ITableMaxDB table = (ITableMaxDB) resources[i];
						if ( ! m_editor.checkSession(table, true) )
							return;
						m_editor.pasteTable(table);
					}
					else
						if ( resources[i] instanceof IConnectionKey )
						{
							m_editor.useConnection(SQLStudioUIPlugin.createChoosedConnection((IConnectionKey) resources[i]));
							break;
						}
				}
			}
		} 
	}

	/**
	 * Checks whether the target accepts the dragged resources.
	 * 
	 * @param resources the dragged resources
	 * @return <code>DND.DROP_COPY</code> or <code>DND.DROP_NONE</code>
	 */
	private int checkResource(IResource[] resources) 
	{
		if (((CatalogEditorInput)m_editor.getEditorInput()).getMaxDBCatalogObject().getMode() == MaxDBCatalogObject.MODE_NEW)
		{
			// Every branch returns on the first element, so only resources[0] decides. For
			// example, [table, folder] is judged by the table. An empty array skips the loop and
			// gives DROP_NONE.
			for (int i = 0; i < resources.length; i++)
			{
				if (resources[i] instanceof ITableMaxDB || resources[i] instanceof IConnectionKey)
				{
				    if ( resources[i] instanceof IConnectionKey )
				        return DND.DROP_COPY;
				    ITableMaxDB tmp = (ITableMaxDB)resources[i];
					// Result tables are always refused, before their session is checked.
					if ( tmp.getTableType() == ITableSDB.TABLE_TYPE_RESULT )
						return DND.DROP_NONE;
					if ( m_editor.checkSession(tmp, false) )
						return DND.DROP_COPY;
					else
						return DND.DROP_NONE;
				}
				else
					return DND.DROP_NONE;
			}
		}
		return DND.DROP_NONE;
	}

	/**
	 * Accepts the drop as a copy operation.
	 * 
	 * @param event drop event
	 */
	public void dropAccept(DropTargetEvent event) {
		// Forces copy at accept time, whatever dragOver last set.
		event.detail = DND.DROP_COPY;
	}
}
