/*
 * Shows the client units of one master unit at a time, both those stored in the database and those
 * added in this wizard, and lets the user add a client unit or edit a client unit's table. The
 * wizard calls init with the checked master units and their unit tables. Choosing a master in the
 * combo reloads its client units under a busy cursor and refills the table. New units and
 * confirmed client unit tables stay in this page's vector and hashtable, which the wizard reads in
 * performFinish. Each table row carries its Participant as item data, which is how the buttons
 * find the selected unit.
 */
package com.sap.sdb.tools.ui.syncman.wizards;

import com.sap.sdb.syncMan.design.Column;
import com.sap.sdb.syncMan.design.ColumnGroup;
import com.sap.sdb.syncMan.design.Participant;
import com.sap.sdb.syncMan.design.UnitDesignTable;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManLog;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;
import com.sap.sdb.tools.ui.syncman.design.SQLLayer;
import com.sap.sdb.tools.ui.syncman.dialogs.ReplicationTablePropertiesDialog;

import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class SyncTableWizardClientUnitsPage extends SyncTableWizardPage implements Listener
{
	private CCombo m_comboMaster;
	/**
	 * Client units loaded from the database for the currently selected master; replaced on each
	 * reload.
	 */
	private Vector m_clientUnits = new Vector();
	private Vector m_masterUnits;
	/**
	 * Master unit tables keyed by master participant, handed over by init; displayUnitTable
	 * derives client tables from them.
	 */
	private Hashtable m_masterUnitDesignTables;
	/**
	 * Units created with the New Client Unit button under any master; they persist across master
	 * switches but are listed only under the master with the same design ID.
	 */
	private Vector<Participant> m_newClientUnits;
	/**
	 * Client unit tables confirmed in the properties dialog, keyed by client participant.
	 */
	private Hashtable<Participant, UnitDesignTable> m_clientUnitDesignTables;
	private TableViewer m_tableViewer;
	private Button m_buttonNewClientUnit;
	private Button m_buttonEditClientTable;

	public SyncTableWizardClientUnitsPage(String pageName) 
	{
		super(pageName);
		setDescription("Define client units for the selected master unit.");
		m_newClientUnits = new Vector<Participant>();
		m_clientUnitDesignTables = new Hashtable<Participant, UnitDesignTable>();
	}
    
	/**
	 * Builds the master combo, a three-column client unit table and the two buttons on the base
	 * page's composite; the combo stays empty until init fills it.
	 */
	public void createControl(Composite parent) 
	{
		super.createControl(parent);
		
		// master units
	    Composite compositeMasterUnits = new Composite(m_composite, SWT.NULL);
	    GridLayout layout = new GridLayout();
        layout.numColumns = 2;
	    compositeMasterUnits.setLayout(layout);
	    compositeMasterUnits.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

	    Label label = new Label(compositeMasterUnits, SWT.NULL);
	    label.setText("Master Units");
	    
	    m_comboMaster = new CCombo(compositeMasterUnits, SWT.BORDER | SWT.READ_ONLY);
	    // Both plain and default selection of a master reload its client units.
	    m_comboMaster.addSelectionListener(new SelectionListener() 
	        {
				public void widgetSelected(SelectionEvent e) 
				{
				    showClientUnitsForSelectedMasterUnit();
				}
				
				public void widgetDefaultSelected(SelectionEvent e) 
				{
				    showClientUnitsForSelectedMasterUnit();
				}
	        });
	    m_comboMaster.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	    
	    // client units
	    label = new Label(m_composite, SWT.NULL);
	    label.setText("Client Units:");
	    
	    m_tableViewer = new TableViewer(m_composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
	    TableColumn tc = new TableColumn(m_tableViewer.getTable(), SWT.NONE);
	    tc.setText("Unit Name");
	    tc.setWidth(150);
	    tc = new TableColumn(m_tableViewer.getTable(), SWT.NONE);
	    tc.setText("Server/Database");
	    tc.setWidth(150);
	    tc = new TableColumn(m_tableViewer.getTable(), SWT.NONE);
	    tc.setText("Unit Type");
	    tc.setWidth(100);
		m_tableViewer.getTable().setHeaderVisible(true);
	    GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
	    gd.widthHint = 50;
	    // The height hint makes the table about ten rows tall.
	    gd.heightHint = m_tableViewer.getTable().getItemHeight() * 10;
	    m_tableViewer.getControl().setLayoutData(gd);

	    Composite compositeSelect = new Composite(m_composite, SWT.NULL);
	    layout = new GridLayout();
        layout.numColumns = 2;
	    compositeSelect.setLayout(layout);
	    compositeSelect.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	    
	    m_buttonNewClientUnit = new Button(compositeSelect, SWT.PUSH);
	    m_buttonNewClientUnit.setText("New Client Unit");

	    m_buttonEditClientTable = new Button(compositeSelect, SWT.PUSH);
	    m_buttonEditClientTable.setText("Edit Client Table");

	    setControl(m_composite);
	    
	    addListener();
    }

    /**
     * Both buttons are routed here through addListener, and the widget that fired decides the
     * action.
     */
    public void handleEvent(Event e)
    {
        if (m_buttonNewClientUnit == e.widget)
        {
    	        Participant partMaster = getSelectedMasterUnit();
    	        if (partMaster == null)
    	            return;

            // The unit is created for the catalog table, or for the replicated table when the
            // wizard has no catalog table.
            Object table = m_wizard.getTable();
            if (table == null)
                table = m_wizard.getRepTable();

            Participant unit = SyncManUIPlugin.addClientUnit(m_wizard.getConDataBase(), (IResource)table, partMaster, false);
            if (unit != null)
            {
                // Duplicate names are refused against the loaded units of this master and every
                // unit added in this wizard; the comparison is case-sensitive.
                if (checkUnitName(unit.getParticipantName()) == false)
                {
                    MessageDialog.openError(getShell(), PluginResources.getString("Error"), PluginResources.getString("ParticipantDialog.Unit_name_in_use"));
                    return;
                }
                m_newClientUnits.add(unit);
                setClientUnitContent(unit);
                // The new row was appended last, so selecting the last index selects it.
                m_tableViewer.getTable().select(m_tableViewer.getTable().getItemCount() - 1);
            }
        }

        if (m_buttonEditClientTable == e.widget)
        {
            Participant unit = getSelectedClientUnit();
            if (unit == null)
                return;
            
            try
            {
                // Failures while preparing or showing the table are logged, and the page stays as
                // it was.
                displayUnitTable(unit);
            }
            catch (Exception ex)
            {
                CorePlugin.logConsoleError(PluginResources.getString("ErrorText_16"));
                SyncManLog.getLogger().error(PluginResources.getString("ErrorText_16"), ex);
            }
        }
    }

    /**
     * Combo entries are added in the order of the master vector, so the selection index maps
     * directly onto it.
     */
    private Participant getSelectedMasterUnit()
    {
	    return (Participant)m_masterUnits.get(m_comboMaster.getSelectionIndex());
    }

    private Participant getSelectedClientUnit()
    {
        TableItem[] selection = m_tableViewer.getTable().getSelection();
        if (selection.length > 0)
            return (Participant)selection[0].getData();
        return null;
    }

	private void addListener()
	{
		m_buttonNewClientUnit.addListener(SWT.Selection, this);
		m_buttonEditClientTable.addListener(SWT.Selection, this);
	}

	/**
	 * Called by the wizard each time the master page is left, so the combo is rebuilt from
	 * scratch; the first master is selected and its client units are loaded straight away.
	 */
	public void init(Vector masterUnits, Hashtable masterUnitDesignTables)
	{
	    m_masterUnits = masterUnits;
	    m_masterUnitDesignTables = masterUnitDesignTables;
	    m_comboMaster.removeAll();
	    for (int i = 0; i < masterUnits.size(); i++)
	        m_comboMaster.add(((Participant)m_masterUnits.get(i)).getParticipantName());
	    m_comboMaster.select(0);
	    showClientUnitsForSelectedMasterUnit();
	}

	/**
	 * Returns the participants attached to the selected rows of the client unit table; the table
	 * is single-selection, so the vector holds at most one element.
	 */
	public Vector getSelectedMasterUnits()
	{
	    Vector selectedMasterUnits = new Vector();
        TableItem[] selection = m_tableViewer.getTable().getSelection();
        for (int i = 0; i < selection.length; i++)
            selectedMasterUnits.add(selection[i].getData());
	    return selectedMasterUnits;
	}

	/**
	 * The same hashtable instance is returned, so the wizard sees every table put into it later.
	 */
	public Hashtable getClientUnitDesignTable()
	{
	    return m_clientUnitDesignTables;
	}

	private void showClientUnitsForSelectedMasterUnit()
	{
		// The master is read before the runnable because busyCursorWhile runs it outside the UI
		// thread, where the combo must not be touched.
		final Participant participant = getSelectedMasterUnit();

		IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
		try
		{
			progressService.busyCursorWhile(new IRunnableWithProgress()
					{
						public void run(IProgressMonitor monitor)
						{
							try
							{
								loadClientUnits(monitor, participant);
							}
							catch (Exception ex)
							{
								CorePlugin.logConsoleError(PluginResources.getString("ErrorText_7"));
								SyncManLog.getLogger().error(PluginResources.getString("ErrorText_7"), ex);
							}
						}
					});
		}
		catch(Exception ex)
		{
			CorePlugin.logConsoleError(PluginResources.getString("ErrorText_7"));
			SyncManLog.getLogger().error(PluginResources.getString("ErrorText_7"), ex);
		}

		// The table is refilled even when loading failed, showing whatever m_clientUnits holds
		// plus the matching new units.
		setClientUnitsContent();
	}

	private void loadClientUnits(IProgressMonitor monitor, Participant masterUnit)
		throws Exception
	{
	    // The old vector is cleared before being replaced, so if getUnits throws, the page shows
	    // no loaded units rather than those of the previous master.
	    if (m_clientUnits != null)
	        m_clientUnits.clear();
	    m_clientUnits = SQLLayer.getUnits(monitor, m_wizard.getConDataBase(), masterUnit.getDesignID(), false, true, false, true);
	}
	
	private void setClientUnitContent(Participant unit)
	{
        // Each row keeps its Participant as data, which getSelectedClientUnit and
        // getSelectedMasterUnits read back.
        TableItem item = new TableItem(m_tableViewer.getTable(), SWT.NONE);
        item.setText(0, unit.getParticipantName());
        item.setText(1, unit.getHost() + ":" + unit.getDataBase());
        String type = "unknown unit type";
        // Participant types 0, 1 and 2 map to the Out, In and In/Out labels; any other value is
        // shown as unknown unit type.
        if (unit.getParticipantType() == 0)
            type = PluginResources.getString("Unit.Out");
        else if (unit.getParticipantType() == 1)
            type = PluginResources.getString("Unit.In");
        else if (unit.getParticipantType() == 2)
            type = PluginResources.getString("Unit.In/Out");
        item.setText(2, type);
        item.setData(unit);
	}

	private void setClientUnitsContent()
	{
	    m_tableViewer.getTable().removeAll();
	    
        for (int i = 0; i < m_clientUnits.size(); i++)
        {
            Participant unit = (Participant)m_clientUnits.get(i);
            setClientUnitContent(unit);
        }

        for (int i = 0; i < m_newClientUnits.size(); i++)
        {
            Participant unit = m_newClientUnits.get(i);
            // A new unit is listed only under a master with its design ID; for example, a unit
            // added while a master with design 5 was selected is hidden when a master with design
            // 7 is shown.
            if (unit.getDesignID() == getSelectedMasterUnit().getDesignID())
                setClientUnitContent(unit);
        }

	    // The first row is selected whenever the table has one.
	    if (m_tableViewer.getTable().getItemCount() > 0)
            m_tableViewer.getTable().select(0);
	}

	private void displayUnitTable(Participant unit)
	    throws Exception
	{
	    // A table already confirmed for this unit is reused. Otherwise one is derived from the
	    // selected master's unit table or, when that master has none, from the replication design
	    // table using the unit's design and participant IDs.
	    UnitDesignTable table = m_clientUnitDesignTables.get(unit);
	    UnitDesignTable masterTable = (UnitDesignTable)m_masterUnitDesignTables.get(getSelectedMasterUnit());
	    if (table == null)
	    {
	        if (masterTable != null)
	            table = masterTable.createClientUnitTable(unit.getParticipantID());
                else
	            table = m_wizard.getReplicationDesignTable().createUnitTable(unit.getDesignID(), unit.getParticipantID());
	    }
	    
        if (masterTable != null)
        {
            // rebuild the client columns in table column order from the replicated master column groups
            table.getColumns().clear();
            // One slot per column of the replication table, indexed by the column's 1-based
            // position minus one.
            Column[] sort = new Column[m_wizard.getReplicationDesignTable().getColumns().size()];
            for (int i = 0; i < masterTable.getColumnGroups().size(); i++)
            {
                ColumnGroup masterCG = (ColumnGroup)masterTable.getColumnGroups().get(i);
                ColumnGroup clientCG = table.getColumnGroupByName(masterCG.getColumnGroupName());
                clientCG.setForReplication(masterCG.getForReplication());
                // Only replicated groups contribute. Each column used in the group gives its name
                // to the client column at the same index in the same-named client group. With used
                // columns at positions 3 and 1, sort becomes [col1, null, col3].
                if (masterCG.getForReplication())
                {
                    for (int a = 0; a < masterCG.getColumnCount(); a++)
                    {
                        Column masterCol = masterCG.getColumn(a);
                        if (masterCol.getUsedInColGroup())
                        {
                            Column clientCol = clientCG.getColumn(a);
                            clientCol.setMasterColumnName(masterCol.getColumnName());
                            sort[clientCol.getPos() - 1] = clientCol;
                        }
                    }
                }
            }
            // Empty slots are skipped, so the client column list holds the chosen columns in table
            // position order, [col1, col3] in the example above.
            for (int b = 0; b < m_wizard.getReplicationDesignTable().getColumns().size(); b++)
                if (sort[b] != null)
                    table.getColumns().add(sort[b]);
        }

	    // Only OK stores the table for this unit; a cancelled dialog adds nothing to the map.
	    ReplicationTablePropertiesDialog dlg = new ReplicationTablePropertiesDialog(getShell(), m_wizard.getConDataBase(), table, false, false);
        if (dlg.open() == Window.OK)
        {
            m_clientUnitDesignTables.put(unit, table);
        }
	}

	public Vector getNewClientUnits()
	{
	    return m_newClientUnits;
	}

	/**
	 * Only the loaded units of the selected master are checked here, because m_clientUnits holds
	 * no others.
	 */
	private boolean checkUnitName(String name)
	{
        for (int i = 0; i < m_clientUnits.size(); i++)
        {
            Participant unit = (Participant)m_clientUnits.get(i);
            if (unit.getParticipantName().equals(name))
                return false;
        }
        for (int i = 0; i < m_newClientUnits.size(); i++)
        {
            Participant unit = m_newClientUnits.get(i);
            if (unit.getParticipantName().equals(name))
                return false;
        }
        return true;
	}
}
