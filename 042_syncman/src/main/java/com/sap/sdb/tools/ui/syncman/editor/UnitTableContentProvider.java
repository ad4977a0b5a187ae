/*
 * Supplies the column groups of a UnitDesignTable as viewer rows, loading them through the
 * container's connection on first demand.
 */
package com.sap.sdb.tools.ui.syncman.editor;

import com.sap.sdb.syncMan.design.UnitDesignTable;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManLog;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class UnitTableContentProvider implements IStructuredContentProvider
{
	/**
	 * Used only to reach the connection for loading.
	 */
	UnitTableContainer m_unitTableContainer;

	public UnitTableContentProvider(UnitTableContainer parent)
	{
		m_unitTableContainer = parent;
	}
	
	public void inputChanged(Viewer v, Object oldInput, Object newInput){}

	public void dispose() {}

	/**
	 * Loads when the list is null or empty, so a table with no groups is queried again on every
	 * refresh; on any failure the error is logged and null is returned instead of an array.
	 */
	public Object[] getElements(Object parent)
	{
		UnitDesignTable table = (UnitDesignTable)parent;
		try
		{
			if(table.getColumnGroups() == null || table.getColumnGroups().size() < 1)
				table.loadColumnGroups(m_unitTableContainer.getConDataBase());
			return table.getColumnGroups().toArray();
		}
		catch (Exception ex)
		{
			CorePlugin.logConsoleError(PluginResources.getString("ErrorText_SQL_Operation")); //$NON-NLS-1$
			SyncManLog.getLogger().error(PluginResources.getString("ErrorText_SQL_Operation"), ex); //$NON-NLS-1$
		}
		return null;
	}

}
