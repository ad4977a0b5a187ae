package com.sap.sdb.tools.ui.syncman.action;

import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.editor.ClientTablesEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;

/**
 * ClientTableEditAction is an action which will be used as table edit action.
 *
 */
public class ClientTableEditAction extends Action
{
	/**
	 * The synchronization editor, which contains the tables 
	 */
	private ClientTablesEditor m_parent;
	
	/**
	 * set the active editor, to which this action belongs 
	 * 
	 * @param targetEditor
	 */
	public void setActiveEditor(IEditorPart targetEditor) 
	{
		// A null editor keeps the previously set one. Until an editor is set, run would fail on
		// the null parent.
		if(targetEditor == null) 
			return;
		// The cast assumes this action is only bound to ClientTablesEditor.
		m_parent = (ClientTablesEditor)targetEditor;
		
		// Installed participants get a read-only "show" label, and the others get "edit".
		if ( m_parent.getParticipant().isInstalled() )
		{
			setText(PluginResources.getString("Units.Show_Unit_Table"));
			setToolTipText(PluginResources.getString("Units.Show_Unit_Table"));			
		} 
		else
		{
			setText(PluginResources.getString("Units.Edit_Unit_Table"));
			setToolTipText(PluginResources.getString("Units.Edit_Unit_Table"));			
		}
		// Enabled only while a unit table is selected.
		setEnabled(
			(this.m_parent.getSelectedUnitTable() != null ));
	}

	/**
	 * run the table edit action
	 */
	public void run() 
	{
		this.m_parent.displayUnitTable();
	}	
}
