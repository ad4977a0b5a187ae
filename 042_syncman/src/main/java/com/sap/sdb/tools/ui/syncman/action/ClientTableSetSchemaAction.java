package com.sap.sdb.tools.ui.syncman.action;

import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.editor.ClientTablesEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;

/**
 * ClientTableSetSchemaAction is an action which will be used as schema set action.
 *
 * 
 */
public class ClientTableSetSchemaAction extends Action
{
	/**
	 * The synchronization editor, which contains the final tables
	 */
	private ClientTablesEditor m_parent;
	
	/**
	 * set the active editor, to which this action belongs 
	 * 
	 * @param targetEditor
	 */
	public void setActiveEditor(IEditorPart targetEditor) 
	{
		// A null editor keeps the previously set one, and the cast assumes a ClientTablesEditor.
		if(targetEditor == null) 
			return;
		m_parent = (ClientTablesEditor)targetEditor;
		
		setText(PluginResources.getString("Units.Set_Unit_Table_Schema"));
		setToolTipText(PluginResources.getString("Units.Set_Unit_Table_Schema"));			
		
		// Schema changes are offered only for participants that are not installed, with a table
		// selected.
		setEnabled(
			( this.m_parent.getParticipant().isInstalled() == false ) &&
			( this.m_parent.getSelectedUnitTable() != null ) );
	}

	/**
	 * run the action
	 */
	public void run() 
	{
		// Checks again, because the participant may have been installed after the enabled state
		// was computed.
		if(!m_parent.getParticipant().isInstalled())
			this.m_parent.displaySetSchema();
	}	
}
