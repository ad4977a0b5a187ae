/*
 * Supplies the rows of the client tables viewer. getElements takes the viewer input, which must be
 * a Participant, and loads that participant's unit tables through SQLLayer, using the connection
 * of the owning ClientTablesEditor. Because every lookup reads that editor's database connection,
 * the editor must be given to the constructor. If the query fails, the error goes to the console
 * and to the log, and null is returned.
 */
package com.sap.sdb.tools.ui.syncman.editor;

import com.sap.sdb.syncMan.design.Participant;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManLog;
import com.sap.sdb.tools.ui.syncman.design.SQLLayer;

import java.util.Vector;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * 
 * This class provides the content for the syncman units tables viewer.
 *
 */
public class ClientTablesContentProvider implements IStructuredContentProvider
{
	/** Editor for client tables */
	ClientTablesEditor	m_clientTablesEditor;
	
    /**
     * Constructor.
     * @param parent
     */
    public ClientTablesContentProvider(ClientTablesEditor parent)
    {
        m_clientTablesEditor = parent;
    }
    
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer v, Object oldInput, Object newInput)
	{
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose()
	{
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object parent)
	{
		// ClientTablesEditor.showClientTables sets its participant as the input. Any other input
		// type fails this cast, which sits outside the try and is not caught here.
		Participant participant = (Participant) parent;

		try
		{
			// Selects by design ID and participant ID, so each refresh of the viewer runs a new
			// query.
			Vector unitTables = SQLLayer.selectUnitTables(m_clientTablesEditor.getConDataBase().getConnection(), 
			        participant.getDesignID(), participant.getParticipantID());
			return unitTables.toArray();
		}
		catch (Exception ex)
		{
	        CorePlugin.logConsoleError(PluginResources.getString("ErrorText_Metadata_Operation"));
	        SyncManLog.getLogger().error(PluginResources.getString("ErrorText_Metadata_Operation"), ex);
			// Null marks the failure. The user sees no dialog; the cause is only in the console
			// and the log.
			return null;
		}	
	}

}
