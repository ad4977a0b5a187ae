package com.sap.sdb.tools.ui.syncman.editor;

import com.sap.sdb.syncMan.design.ReplicationDesignTable;
import com.sap.sdb.tools.ui.syncman.IRepTable;
import com.sap.sdb.tools.ui.syncman.PluginResources;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.ManagedForm;

/**
 * This class implements editor for all column groups of a replication table.
 *
 */
public class ColumnGroupsEditor extends SyncManEditor
{
	/** Container for the column groups editor */
	ColumnGroupsContainer m_colGroupsContainer;
	/** Replication table whose column groups are shown */
	private ReplicationDesignTable m_repTable;
	
    /** This editors's id */
	public static final String EDITOR_ID = "com.sap.sdb.tools.ui.syncman.editor.ColumnGroupsEditor"; //$NON-NLS-1$

	/**
	 * Initializes the editor with the replication table of the input.
	 * @param	site - The site of its editor
	 * @param	input - The inputs to the editor
	 * @exception	PartInitException - When the site or the input is null 
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException
	{
		super.init(site, input);
		
		// Set the corresponding resource
		IRepTable repTable = (IRepTable) ((SyncManEditorInput)input).getResource();
		m_repTable = repTable.getData();
		setMyPartName(PluginResources.getString("ColumnGroupsEditor.Part_Name") + ": " + m_repTable.getName());
	}

	/**
	 * Creates the contents for the tab 'Column Groups', parent is m_container.
	 * @param parent the parent composite
	 */
	public void createContent(ManagedForm parent)
	{	    
        super.createContent(parent);

		m_colGroupsContainer = new ColumnGroupsContainer(m_container, getToolkit(), m_conDataBase, true);
		m_colGroupsContainer.setLayout(new GridLayout());
        // The container fills the editor area in both directions and takes any extra space.
        m_colGroupsContainer.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        // The container's area is created before the replication table is shown in it.
        m_colGroupsContainer.createContainerArea();
        
        m_colGroupsContainer.showRepTable(m_repTable, true);
        
        createContextMenu();
	}
	
	/**
	 * Creates context menu of this editor
	 */
	private void createContextMenu()
	{
		MenuManager menuMgr = new MenuManager(getEditorSite().getId(), this.getSite().getId());
		// Registering with the site lets extensions contribute entries to this menu under the
		// editor's id; no entries are added here.
		getSite().registerContextMenu(menuMgr, getSite().getSelectionProvider());
		Menu menu = menuMgr.createContextMenu(m_colGroupsContainer);
		m_colGroupsContainer.setMenu(menu);
	}
	
	/**
	 * Disposes the column groups container and the editor.
	 */
	public void dispose()
	{
		if (m_colGroupsContainer != null && !m_colGroupsContainer.isDisposed())
		{
			m_colGroupsContainer.dispose();
		}
		super.dispose();
	}

	/* (non-Javadoc)
     * @see org.eclipse.ui.part.EditorPart#doSave(org.eclipse.core.runtime.IProgressMonitor)
     */
    public void doSave(IProgressMonitor monitor)
    {
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.EditorPart#doSaveAs()
     */
    public void doSaveAs()
    {
    }

    /**
	 * The dirty flag is false.
	 * @return - Always false
	 */
    public boolean isDirty(){
		// Always false, so the workbench never asks to save; doSave and doSaveAs do nothing.
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed()
	{
	    return false;
	}
}
