package com.sap.sdb.tools.ui.syncman.editor;

import com.sap.sdb.syncMan.design.DesignSQLLayer;
import com.sap.sdb.syncMan.design.Participant;
import com.sap.sdb.syncMan.design.UnitDesignTable;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.forms.BorderPainter;
import com.sap.sdb.tools.ui.syncman.IUnit;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManLog;
import com.sap.sdb.tools.ui.syncman.action.ClientTableEditAction;
import com.sap.sdb.tools.ui.syncman.action.ClientTableSetSchemaAction;
import com.sap.sdb.tools.ui.syncman.dialogs.ReplicationTablePropertiesDialog;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.ManagedForm;

/**
 * This editor lists all tables in client.
 * 
 *
 */
public class ClientTablesEditor extends SyncManEditor
{
	/** This editors's id */
	public static final String EDITOR_ID = "com.sap.sdb.tools.ui.syncman.editor.ClientTablesEditor"; //$NON-NLS-1$

	/**
	 * Names of the table columns
	 */
	private String[] clientTablesColumnNames = new String[] {
			PluginResources.getString("Units.Master_Table_Schema"), //$NON-NLS-1$
			PluginResources.getString("Units.Master_Table_Name"), //$NON-NLS-1$
	        PluginResources.getString("Units.Table_Schema"), //$NON-NLS-1$
	        PluginResources.getString("Units.Table_Name") //$NON-NLS-1$
	};

	/**
	 * Control widget showing the tables of the unit
	 */
	private Table m_clientTables;

	/**
	 * Viewer for m_clientTables widget
	 */
	private TableViewer m_clientTablesViewer;

	/**
	 * The participant data
	 */
	private Participant m_participant = null;

	/**
	 * Initializes the client tables editor with the participant of the input.
	 * 
	 * @see IEditorPart
	 * @param	site - The site of its editor
	 * @param	input - The inputs to the editor
	 * @exception	PartInitException - When the site or the input is null
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);

		// Set instance variables to the right ones
		IUnit unit = (IUnit)((SyncManEditorInput) input).getResource();
		m_participant = unit.getData();
		setMyPartName(PluginResources.getString("ClientTablesEditor.Part_Name") + ": " + m_participant.getParticipantName());
	}

	/**
	 * Creates the contents for the tab 'Tables', parent is m_container.
	 * @param parent the parent composite
	 */
	public void createContent(ManagedForm parent) {
		super.createContent(parent);

		// Create the section for the editor
		Composite section = toolkit.createComposite(m_container, SWT.FLAT);
		section.setBackground(toolkit.getColors().getBackground());
		section.setLayout(new GridLayout());
		section.setLayoutData(new GridData(GridData.FILL_BOTH));
		toolkit.createLabel(section, PluginResources.getString("Units.Unit_Tables"));

		createClientTablesViewer(section);

		// The borders of the sections are set through the toolkit.
		toolkit.paintBordersFor(m_container);
		new BorderPainter(m_clientTables, toolkit);
		
		// Created last because the menu is attached to m_clientTables, which must already exist.
		createContextMenu();
	}

	/**
	 * Disposes the editor.
	 */
	public void dispose() {
		super.dispose();
	}

	/**
	 * Empty because there is nothing to save.
	 * 
	 * @param monitor - The progress monitor
	 */
	public void doSave(IProgressMonitor monitor) {
	}

	/**
	 * Empty because there is nothing to save.
	 */
	public void doSaveAs() {
	}

	/**
	 * The dirty flag is false.
	 * @return - true if changed
	 */
	public boolean isDirty() {
		return false;
	}

	/**
	 * Save as is not allowed!
	 * @return - Save as is not allowed!
	 */
	public boolean isSaveAsAllowed() {
		return false;
	}
	
	/**
	 * Shows client tables
	 */
	public void showClientTables()
	{
		// Setting the input makes the content provider read the tables from the database again, so
		// this also reloads after changes.
		m_clientTablesViewer.setInput(m_participant);
	}

	/**
	 * Creates viewer for client tables
	 * @param parent - The parent composite
	 */
	private void createClientTablesViewer(Composite parent) {
		createClientTablesTable(parent);

		// Create the viewer and set up its details
		m_clientTablesViewer = new TableViewer(m_clientTables);
		// Hash lookup needs stable equals/hashCode on UnitDesignTable while a row is shown.
		m_clientTablesViewer.setUseHashlookup(true);
		m_clientTablesViewer.setColumnProperties(this.clientTablesColumnNames);

		// No cell is directly editable
		CellEditor[] editors = new CellEditor[] {null, null, null, null};
		m_clientTablesViewer.setCellEditors(editors);

		m_clientTablesViewer.setCellModifier(new ClientTablesCellModifier(this));
		m_clientTablesViewer.setContentProvider(new ClientTablesContentProvider(this));
		m_clientTablesViewer.setLabelProvider(new ClientTablesLabelProvider());
	}

	/**
	 * Creates table for the viewer
	 * @param parent - The parent composite
	 */
	private void createClientTablesTable(Composite parent) {
		int style = // Table style
		SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.HIDE_SELECTION;
		m_clientTables = toolkit.createTable(parent, style);
		m_clientTables.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e)
			{
				// Opens the properties dialog for the selected row; with no row selected nothing
				// happens.
				displayUnitTable();
			}
			public void mouseDown(MouseEvent e)
			{
			}
			public void mouseUp(MouseEvent e)
			{
			}
		});
		
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		// Initial height of seven rows.
		gridData.heightHint = m_clientTables.getItemHeight() * 7;
		m_clientTables.setLayoutData(gridData);
		m_clientTables.setLinesVisible(true);
		m_clientTables.setHeaderVisible(true);
		TableColumn column = new TableColumn(m_clientTables, SWT.LEFT, 0);
		column.setText(this.clientTablesColumnNames[0]);
		column.setWidth(150);
		column = new TableColumn(m_clientTables, SWT.LEFT, 1);
		column.setText(this.clientTablesColumnNames[1]);
		column.setWidth(350);
		column = new TableColumn(m_clientTables, SWT.LEFT, 2);
		column.setText(this.clientTablesColumnNames[2]);
		column.setWidth(150);
		column = new TableColumn(m_clientTables, SWT.LEFT, 3);
		column.setText(this.clientTablesColumnNames[3]);
		column.setWidth(350);
	}

	/**
	 * Returns the list of the tablecolumns.
	 * 
	 * @return - The list of the column names
	 */
	public List getClientTablesColumnNames() {
		return Arrays.asList(clientTablesColumnNames);
	}

	/**
	 * Returns the m_participant the set columns belong to.
	 * @return The m_participant which is initialized with the corresponding data.
	 */
	public Participant getParticipant() {
		return m_participant;
	}

	/**
	 * Gets the unit table selected in the viewer of tables.
	 * 
	 * @return	The selected unit table
	 */
	public UnitDesignTable getSelectedUnitTable()
	{
		UnitDesignTable table = null;
		// -1 when no row is selected.
		int i = m_clientTablesViewer.getTable().getSelectionIndex();
		if (i >= 0) {
			table = (UnitDesignTable) m_clientTablesViewer.getElementAt(i);
			return table;
		}
		else
			return null;
	}

	/**
	 * Displays a properties dialog for the selected table
	 * @return Indicates success
	 */
	public boolean displayUnitTable()
	{
		UnitDesignTable table = this.getSelectedUnitTable();
		
		if (table == null)
			return false;
		
		ReplicationTablePropertiesDialog dlg = new ReplicationTablePropertiesDialog(getEditorSite().getShell(),
																		m_conDataBase, table,
																		m_participant.isInstalled() || table.getIsMasterTable(),
																		true);
		if (dlg.open() == Window.OK)
		{
			// Only the edited table's row is relabelled on OK; Cancel returns false.
			m_clientTablesViewer.update(table, null);
		}
		else
			return false;
		
		return true;
	}
	
	/**
	 * Creates context menu of this editor
	 */
	private void createContextMenu()
	{
		MenuManager menuMgr = new MenuManager(getEditorSite().getId(), this.getSite().getId());
		// The menu is emptied before each showing, so fillContextMenu() builds it anew with fresh
		// actions bound to this editor.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				ClientTablesEditor.this.fillContextMenu(manager);
			}
		});
		m_contextMenu = menuMgr.createContextMenu(m_container);
		m_container.setMenu(m_contextMenu);
		// The same menu serves the container and the table, so a right click on either shows it.
		m_clientTables.setMenu(m_contextMenu);
		getSite().registerContextMenu(menuMgr, getSite().getSelectionProvider());
	}
	
	/**
     * Fills the context menu
     * @param	menuMgr - Menu manager
     */
    protected void fillContextMenu(IMenuManager menuMgr)
    {
        ClientTableEditAction clientTableEditAction = new ClientTableEditAction();
        clientTableEditAction.setActiveEditor(this);
        menuMgr.add(clientTableEditAction);
		
        ClientTableSetSchemaAction clientTableSetSchemaAction = new ClientTableSetSchemaAction();
        clientTableSetSchemaAction.setActiveEditor(this);
        menuMgr.add(clientTableSetSchemaAction);
    
        // This editor's actions come before the entries added by the base class.
        super.fillContextMenu(menuMgr);
    }
    
	/**
	 * Displays input dialog to set a new schema for client tables
	 */
	public void displaySetSchema()
	{
		IInputValidator inputValidator = new IInputValidator()
		{
			public String isValid(String newText)
			{
				// Only empty text is rejected; text is not trimmed, so blanks alone pass.
				if (newText.length() < 1)
					return PluginResources.getString("Units.Enter_Valid_Schema");
				return null;
			}
		};
		InputDialog dialog = new InputDialog(getEditorSite().getShell(), 
											 PluginResources.getString("Units.Set_Schema_Of_Tables"),
											 PluginResources.getString("Units.Schema_Of_Tables"),
											 PluginResources.getString("Units.New_Schema"),
											 inputValidator);
		if (dialog.open() == Window.OK)
		{
			try
			{
				// Sets the schema of all unit tables of this participant; the list is reloaded
				// only after the commit succeeds.
				DesignSQLLayer.setUnitTableSchemas(m_conDataBase, m_participant.getParticipantID(), dialog.getValue());
				m_conDataBase.getConnection().commit();
				showClientTables();
			}
			catch (SQLException ex)
			{
		        CorePlugin.logConsoleError(PluginResources.getString("ErrorText_Metadata_Operation"));
		        SyncManLog.getLogger().error(PluginResources.getString("ErrorText_Metadata_Operation"), ex);
				
				try
				{
					// On failure the changes are rolled back and the list is not reloaded.
					m_conDataBase.getConnection().rollback();
				}
				catch (SQLException ex1)
				{
			        CorePlugin.logConsoleError(PluginResources.getString("ErrorText_Rollback"));
			        SyncManLog.getLogger().error(PluginResources.getString("ErrorText_Rollback"), ex1);
				}
			}
		}
	}
}
