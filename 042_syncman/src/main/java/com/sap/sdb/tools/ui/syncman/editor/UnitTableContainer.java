/*
 * Builds a composite holding a three-column table viewer that lists the column groups of a unit
 * design table and writes edits back through a shared database connection. createContainerArea
 * must run before showUnitDesignTable, setMenu or any selection call, because it creates the table
 * and viewer those methods use. Double-clicking a row opens a column-group dialog through
 * displaySelectedColumnGroup; on OK the group's columns are written and committed when persistent.
 * updateTableViewer first runs applyTableChanges, which either rolls back and reloads when the
 * unit has installed participants or writes every group and commits, and then refreshes the one
 * row.
 */
package com.sap.sdb.tools.ui.syncman.editor;

import com.sap.sdb.syncMan.design.Column;
import com.sap.sdb.syncMan.design.ColumnGroup;
import com.sap.sdb.syncMan.design.DesignSQLLayer;
import com.sap.sdb.syncMan.design.UnitDesignTable;
import com.sap.sdb.syncMan.tool.ConDataBase;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.forms.BorderPainter;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManLog;
import com.sap.sdb.tools.ui.syncman.dialogs.UnitTableColGroupDialog;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class UnitTableContainer extends Composite
{
	/**
	 * The order of these names must match the cell editor slots and the label provider's column
	 * indices 0 to 2; index 0 serves only as a column property, since its header is set to an
	 * empty string in createUnitTable.
	 */
	private String[]			tableColumnNames = {                                                               //$NON-NLS-1$
				PluginResources.getString("Units.Selected"),          //$NON-NLS-1$
				PluginResources.getString("Units.Column_Groups"),     //$NON-NLS-1$
				PluginResources.getString("Units.Columns")};          //$NON-NLS-1$
	private Table				m_unitTableTable;
	private TableViewer m_unitTableViewer;
	private UnitDesignTable	 m_unitDesignTable;
	/**
	 * When false, dialog edits and applyTableChanges write no column or group rows, though
	 * applyTableChanges still commits.
	 */
	private boolean				m_persistent;
	/**
	 * ORed with a group ID of -2 to form the fourth argument of the column-group dialog.
	 */
	private boolean				m_parentIsInstalled;
	/**
	 * May be null; every widget step then falls back to plain SWT widgets and skips border
	 * painting.
	 */
	private FormToolkit 		m_toolkit;
	/**
	 * Shared connection that applyTableChanges and displaySelectedColumnGroup commit or roll back,
	 * and through which the content provider loads groups.
	 */
	private ConDataBase  		m_conDataBase;

	/**
	 * Only stores its arguments; no child widgets exist until createContainerArea is called.
	 */
	public UnitTableContainer(Composite parent, FormToolkit toolkit, ConDataBase conDataBase, UnitDesignTable unitDesignTable, boolean persistent, 
		boolean parentIsInstalled)
	{
		super(parent, SWT.NONE);
		m_unitDesignTable = unitDesignTable;
		m_toolkit = toolkit;
		m_conDataBase = conDataBase;
		m_persistent = persistent;
		m_parentIsInstalled = parentIsInstalled;
	}

	public void createContainerArea()
	{
		Composite section = null;  
		if(m_toolkit != null)
		{
			section = m_toolkit.createComposite(this);
			m_toolkit.createLabel(section, PluginResources.getString("Units.RepColFilter"));
			this.setBackground(m_toolkit.getColors().getBackground());
		}
		else
		{
			section = new Composite(this, SWT.NONE);
			Label label = new Label(section, SWT.NONE);
			label.setText(PluginResources.getString("Units.RepColFilter"));
		}
		section.setLayout(new GridLayout());
		section.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Must come before the toolkit pass below, because m_unitTableTable is only assigned here
		// and BorderPainter needs it.
		createUnitTableViewer(section);
		if(m_toolkit != null)
		{ 
			m_toolkit.paintBordersFor(this);
			m_toolkit.paintBordersFor(section);
			m_toolkit.adapt(section, false, false);
			section.setBackground(m_toolkit.getColors().getBackground());
		    new BorderPainter(m_unitTableTable, m_toolkit);
		}
	}
	
	/**
	 * Setting the input makes the content provider load the groups when the design table holds
	 * none yet.
	 */
	public void showUnitDesignTable()
	{
		m_unitTableViewer.setInput(m_unitDesignTable);
	}

	/**
	 * The editor array slots follow the column indices: a checkbox for the selection flag, none
	 * for the group name and text for the columns cell.
	 */
	private void createUnitTableViewer(Composite groupFilter){
		createUnitTable(groupFilter);
		m_unitTableViewer = new TableViewer(m_unitTableTable);

		// Hash lookup lets update(cg, null) find the row of a given ColumnGroup without a linear
		// search.
		m_unitTableViewer.setUseHashlookup(true);

		m_unitTableViewer.setColumnProperties(tableColumnNames);

		// Create the cell editors
		CellEditor[] editors = 
			new CellEditor[3];
		editors[0] = new CheckboxCellEditor(m_unitTableTable);
		editors[1] = null;
		editors[2] = new TextCellEditor(m_unitTableTable);
		m_unitTableViewer.setCellEditors(editors);

		m_unitTableViewer.setCellModifier(new UnitTableCellModifier(this));
		m_unitTableViewer.setContentProvider(
			new UnitTableContentProvider(this));
		m_unitTableViewer.setLabelProvider(
			new UnitTableLabelProvider());
	}


	private void createUnitTable(Composite parent)
	{
		// SWT.SINGLE keeps at most one row selected, so getSelectionIndex identifies the only
		// selection.
		int style = SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.HIDE_SELECTION;
		if(m_toolkit != null) 
			m_unitTableTable = m_toolkit.createTable(parent, style);
		else
			m_unitTableTable = new Table(parent, style);
		m_unitTableTable.addMouseListener(new MouseListener()
		{
			public void mouseDoubleClick(MouseEvent e)
			{
				displaySelectedColumnGroup();
				
			}
			public void mouseDown(MouseEvent e){}
			public void mouseUp(MouseEvent e){}
		});	
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 2;
		// Sizes the table to seven rows; with an item height of 18 pixels the hint is 126.
		gridData.heightHint = m_unitTableTable.getItemHeight() * 7;
		m_unitTableTable.setLayoutData(gridData);

		m_unitTableTable.setLinesVisible(true);
		m_unitTableTable.setHeaderVisible(true);
		TableColumn column;
		// Column 0 is kept narrow because it shows only the "X" replication marker.
		column = new TableColumn(m_unitTableTable , SWT.CENTER, 0);
		column.setText("");
		column.setWidth(20);
		column = new TableColumn(m_unitTableTable , SWT.LEFT, 1);
		column.setText( tableColumnNames[1]);
		column.setWidth(400);
		column = new TableColumn(m_unitTableTable , SWT.LEFT, 2);
		column.setText( tableColumnNames[2]);
		column.setWidth(400);
	}

	/**
	 * Persists or reverts all groups first, then repaints only the given group's row; passing null
	 * properties refreshes every cell of that row.
	 */
	public void updateTableViewer(ColumnGroup cg)
	{
		applyTableChanges();
		m_unitTableViewer.update(cg, null);
	}

	/**
	 * Returns a fixed-size list view backed by the names array.
	 */
	List getTableColumnNames()
	{
		return Arrays.asList(tableColumnNames);
	}

	public void setMenu(Menu menu)
	{
		super.setMenu(menu);
		// SWT controls do not inherit a parent's menu, so the table needs its own to show it on
		// right-click.
		m_unitTableTable.setMenu(menu);
	}

	public ColumnGroup getSelectedColumnGroup()
	{
		// Returns -1 when nothing is selected, which yields null below.
		int i = m_unitTableViewer.getTable().getSelectionIndex();
		if(i >= 0)
		{
			return (ColumnGroup) m_unitTableViewer.getElementAt(i);
		}
		return null;
	}

	/**
	 * Does nothing without a design table. If the unit has any installed participants, the
	 * connection is rolled back, the column groups are read again from the database and the input
	 * is set again instead of saving. When not persistent,
	 * the connection is still committed, but no groups are written.
	 */
	private void applyTableChanges()
	{
		if(m_unitDesignTable == null)
			return;
		try
		{
			// With, for example, 2 installed participants the console reports 2 and every pending
			// change on the connection is discarded.
			long count = DesignSQLLayer.selectNumberOfInstalledParticipants(m_conDataBase, m_unitDesignTable.getDesignID());
			if(count > 0)
			{
				CorePlugin.logConsoleError(PluginResources.getString("Units.Unit_Has") + count + PluginResources.getString("Units.Active_Participants"));
				m_conDataBase.getConnection().rollback();
				// Rollback happens first, so the reload reads the committed state rather than the
				// edited objects.
				m_unitDesignTable.loadColumnGroups(m_conDataBase);
				showUnitDesignTable();
				return;
			}
			if (m_persistent)
			{
				for(int i = 0; i < m_unitDesignTable.getColumnGroups().size(); i++)
				{
					ColumnGroup cg = (ColumnGroup)m_unitDesignTable.getColumnGroups().get(i);
					DesignSQLLayer.alterColumnGroup(m_conDataBase, -1, m_unitDesignTable.getTableID(), cg);
				 }
			}
			m_conDataBase.getConnection().commit();
		}
		catch (Exception ex)
		{
			// Any failure, including one while counting participants, ends in a rollback; a
			// failing rollback is only logged, so this method never throws.
			CorePlugin.logConsoleError(PluginResources.getString("ErrorText_Metadata_Operation")); //$NON-NLS-1$
			SyncManLog.getLogger().error(PluginResources.getString("ErrorText_Metadata_Operation"), ex); //$NON-NLS-1$
			try
			{
				m_conDataBase.getConnection().rollback();
			}
			catch (SQLException ex2)
			{
				CorePlugin.logConsoleError(PluginResources.getString("ErrorText_Rollback")); //$NON-NLS-1$
				SyncManLog.getLogger().error(PluginResources.getString("ErrorText_Rollback"), ex2); //$NON-NLS-1$
			}
		}
	}


	public ConDataBase getConDataBase()
	{
		return m_conDataBase;
	}

	/**
	 * Reached by double-click and from the editor; returns at once when no row is selected.
	 */
	public void displaySelectedColumnGroup()
	{
		ColumnGroup cg = getSelectedColumnGroup();
		if(cg == null)
			return;
		UnitTableColGroupDialog dlg = new UnitTableColGroupDialog(getShell(),
				m_conDataBase, m_unitDesignTable, cg, 
				m_parentIsInstalled || cg.getColumnGroupID() == -2L, 
				m_persistent);
		// Changes are written only when the dialog closes with OK.
		if(dlg.open() == Window.OK)
		{
			if(m_persistent)
			{
				// Every column of the group is written, not only changed ones, and one commit
				// covers all; any failure rolls back all of them.
				Enumeration cols = cg.getColumns();
				try
				{
					while (cols.hasMoreElements())
					{
						Column col = (Column)cols.nextElement();
						DesignSQLLayer.alterColumn(m_conDataBase, -1, m_unitDesignTable.getTableID(), col);
					}
					m_conDataBase.getConnection().commit();
				}
				catch (Exception ex)
				{
					CorePlugin.logConsoleError(PluginResources.getString("ErrorText_Metadata_Operation")); //$NON-NLS-1$
					SyncManLog.getLogger().error(PluginResources.getString("ErrorText_Metadata_Operation"), ex); //$NON-NLS-1$
					try
					{
						m_conDataBase.getConnection().rollback();
					}
					catch (SQLException ex2)
					{
						CorePlugin.logConsoleError(PluginResources.getString("ErrorText_Rollback")); //$NON-NLS-1$
						SyncManLog.getLogger().error(PluginResources.getString("ErrorText_Rollback"), ex2); //$NON-NLS-1$
					}
				}
			}
			// The row is refreshed even after a failed write, so it shows the in-memory values the
			// dialog left.
			m_unitTableViewer.update(cg, null);
		}	
	}
}
