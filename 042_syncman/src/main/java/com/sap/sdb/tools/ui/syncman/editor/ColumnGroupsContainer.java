/*
 * Builds and drives an editable table of column groups for one replication design table. The
 * widgets come first, from createContainerArea, and showRepTable then binds the design table,
 * which every later step reads and changes. refresh rebuilds all rows from that table. Each button
 * sends its index to changeColumnGroups, which changes the design table, writes the change to the
 * database when persistent, and then calls refresh. On a failed change in persistent mode, it
 * rolls back and reloads the groups and columns.
 */
package com.sap.sdb.tools.ui.syncman.editor;

import com.sap.sdb.syncMan.design.Column;
import com.sap.sdb.syncMan.design.ColumnGroup;
import com.sap.sdb.syncMan.design.DesignSQLLayer;
import com.sap.sdb.syncMan.design.ReplicationDesignTable;
import com.sap.sdb.syncMan.tool.ConDataBase;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManLog;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Composite that lists the column groups of one replication design table: the key columns, the
 * single columns and the named groups. Unless read-only, named groups can be added, removed,
 * made versioned and given columns. When persistent, every change is written with alterRepTable
 * and committed on the shared connection; otherwise only the table object changes.
 */
public class ColumnGroupsContainer extends Composite
{
	private Table					m_table;
	/**
	 * The index of each button is the action code it passes to changeColumnGroups. The field is
	 * null until createContainerArea runs.
	 */
	private Button[]				m_buttons;
	private ReplicationDesignTable	m_repTable;
	private FormToolkit				m_toolkit;
	private ConDataBase				m_conDataBase;
	private boolean					m_persistent;
	/**
	 * May be set before the buttons exist; createContainerArea applies it again once they do.
	 */
	private boolean					m_readOnly;

	public ColumnGroupsContainer(Composite parent, FormToolkit toolkit, ConDataBase conDataBase, boolean persistent)
	{
		super(parent, SWT.NONE);
		m_toolkit = toolkit;
		m_conDataBase = conDataBase;
		m_persistent = persistent;
	}

	/**
	 * Builds the table and the buttons, so it must run before showRepTable.
	 */
	public void createContainerArea()
	{
		int style = SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION;
		// Without a toolkit, plain SWT widgets are created, so the container also works outside a
		// form.
		m_table = (m_toolkit != null) ? m_toolkit.createTable(this, style) : new Table(this, style);
		m_table.setLayoutData(new GridData(GridData.FILL_BOTH));
		m_table.setLinesVisible(true);
		m_table.setHeaderVisible(true);
		// The column order here must match the order of the text array that refresh gives each
		// row.
		String[] titles = {PluginResources.getString("Units.Column_Groups"), "Versioned", PluginResources.getString("Units.Columns")};
		int[] widths = {200, 80, 400};
		for (int i = 0; i < titles.length; i++) {
			TableColumn column = new TableColumn(m_table, SWT.LEFT, i);
			column.setText(titles[i]);
			column.setWidth(widths[i]);
		}
		Composite buttons = (m_toolkit != null) ? m_toolkit.createComposite(this) : new Composite(this, SWT.NONE);
		buttons.setLayout(new GridLayout(4, true));
		String[] labels = {"New Column Group...", "Remove Column Group", "Versioned", "Columns..."};
		m_buttons = new Button[labels.length];
		for (int i = 0; i < labels.length; i++) {
			// A final copy of the loop index is needed so that the listener keeps the action code
			// of its own button.
			final int action = i;
			m_buttons[i] = (m_toolkit != null) ? m_toolkit.createButton(buttons, labels[i], SWT.PUSH) : new Button(buttons, SWT.PUSH);
			m_buttons[i].setText(labels[i]);
			m_buttons[i].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					changeColumnGroups(action);
				}
			});
		}
		// Enables or disables the new buttons to match any read-only state set before they
		// existed.
		setReadOnly(m_readOnly);
	}

	/**
	 * Shows the column groups of the table. A table without columns is read from the database
	 * first, like the replication tables of the tree, which carry only their names.
	 */
	public void showRepTable(ReplicationDesignTable repTable, boolean readOnly)
	{
		m_repTable = repTable;
		setReadOnly(readOnly);
		// An empty column list is treated as not loaded yet.
		if (m_repTable.getColumns().size() < 1) {
			try {
				m_repTable.loadColumnGroups(m_conDataBase);
				m_repTable.loadColumns(m_conDataBase);
			} catch (Exception ex) {
				CorePlugin.logConsoleError(PluginResources.getString("ErrorText_SQL_Operation")); //$NON-NLS-1$
				SyncManLog.getLogger().error(PluginResources.getString("ErrorText_SQL_Operation"), ex); //$NON-NLS-1$
			}
		}
		refresh();
	}

	private void refresh()
	{
		// Rows are rebuilt from scratch. Each row keeps its ColumnGroup as data, which
		// changeColumnGroups reads back from the selection.
		m_table.removeAll();
		Vector<ColumnGroup> groups = new Vector<ColumnGroup>();
		// The key group is always the first row and the single columns group the second; named
		// groups follow.
		groups.add(m_repTable.keyColumnGroup());
		groups.add(m_repTable.singleColumnGroup());
		groups.addAll(m_repTable.getColumnGroups());
		for (ColumnGroup cg : groups) {
			StringBuffer cols = new StringBuffer();
			for (Enumeration e = cg.getColumns(); e.hasMoreElements();)
				cols.append(cols.length() > 0 ? ", " : "").append(((Column) e.nextElement()).getColumnName());
			TableItem item = new TableItem(m_table, SWT.NONE);
			// A versioned group is marked with "X"; otherwise that cell is empty.
			item.setText(new String[] {cg.getColumnGroupName(), cg.getVersioned() ? "X" : "", cols.toString()});
			item.setData(cg);
		}
	}

	/**
	 * 0 adds a named group, 1 removes the selected one, 2 toggles its versioned flag and 3 chooses
	 * its columns among its own and the single columns. The key and single columns groups are
	 * refused by the design table itself.
	 */
	private void changeColumnGroups(int action)
	{
		// Nothing can be changed before showRepTable has bound a table.
		if (m_repTable == null)
			return;
		// The table allows single selection only, so this is the one selected group, or null. Null
		// stops actions 1 to 3 but not action 0.
		ColumnGroup cg = (m_table.getSelectionIndex() >= 0) ? (ColumnGroup) m_table.getSelection()[0].getData() : null;
		try {
			if (action == 0) {
				InputDialog dlg = new InputDialog(getShell(), "New Column Group", PluginResources.getString("Units.Column_Groups"), "", null);
				// A cancelled dialog or a blank name returns before anything changes, so no
				// refresh is needed.
				if (dlg.open() != Window.OK || dlg.getValue().trim().length() < 1)
					return;
				// The new ID is one more than the highest existing ID. For example, IDs 0 and 3
				// give 4, and with no named groups the ID is 0.
				long id = 0;
				for (int i = 0; i < m_repTable.getColumnGroups().size(); i++)
					id = Math.max(id, m_repTable.getColumnGroup(i).getColumnGroupID() + 1);
				m_repTable.addColumnGroup(new ColumnGroup(dlg.getValue().trim(), id));
			} else if (cg == null) {
				return;
			} else if (action == 1) {
				m_repTable.removeColumnGroup(cg);
			} else if (action == 2) {
				m_repTable.setVersionedColumnGroup(cg, !cg.getVersioned());
			} else {
				// The candidates are the group's own columns followed by the single columns.
				// inGroup keeps the group's columns as they were before the dialog.
				Vector<Column> cols = new Vector<Column>();
				for (Enumeration e = cg.getColumns(); e.hasMoreElements();)
					cols.add((Column) e.nextElement());
				List<Column> inGroup = new Vector<Column>(cols);
				for (Enumeration e = m_repTable.singleColumnGroup().getColumns(); e.hasMoreElements();)
					cols.add((Column) e.nextElement());
				ListSelectionDialog dlg = new ListSelectionDialog(getShell(), cols, new ArrayContentProvider(), new LabelProvider() {
					public String getText(Object element) {
						return ((Column) element).getColumnName();
					}
				}, PluginResources.getString("Columns_of_ColGroup") + ": " + cg.getColumnGroupName());
				dlg.setInitialElementSelections(inGroup);
				if (dlg.open() != Window.OK)
					return;
				// Only the differences are applied. For example, if the group holds A, the single
				// columns hold B, and the user keeps just B, then B is assigned and A is
				// withdrawn.
				List selected = Arrays.asList(dlg.getResult());
				for (Column col : cols) {
					if (selected.contains(col) && !inGroup.contains(col))
						m_repTable.assignColumnToColumnGroup(cg, col);
					else if (!selected.contains(col) && inGroup.contains(col))
						m_repTable.withdrawColumnFromColumnGroup(cg, col);
				}
			}
			// The in-memory change comes first. When persistent, the whole table is then altered
			// and committed on the shared connection.
			if (m_persistent) {
				DesignSQLLayer.alterRepTable(m_conDataBase, m_repTable);
				m_conDataBase.getConnection().commit();
			}
		} catch (Exception ex) {
			MessageDialog.openError(getShell(), PluginResources.getString("Error"), ex.getMessage());
			if (m_persistent) {
				try {
					// Rolling back and reloading both groups and columns puts the design table
					// back in line with what the database holds.
					m_conDataBase.getConnection().rollback();
					m_repTable.loadColumnGroups(m_conDataBase);
					m_repTable.loadColumns(m_conDataBase);
				} catch (Exception ex2) {
					CorePlugin.logConsoleError(PluginResources.getString("ErrorText_Rollback")); //$NON-NLS-1$
					SyncManLog.getLogger().error(PluginResources.getString("ErrorText_Rollback"), ex2); //$NON-NLS-1$
				}
			}
		}
		// Runs after both success and failure, so the rows show the table's state after the change
		// or after the reload.
		refresh();
	}

	public boolean getReadOnly()
	{
		return m_readOnly;
	}

	public void setReadOnly(boolean readOnly)
	{
		// The flag is stored even before the buttons exist, so that createContainerArea can apply
		// it later.
		m_readOnly = readOnly;
		if (m_buttons != null)
			for (int i = 0; i < m_buttons.length; i++)
				m_buttons[i].setEnabled(!readOnly);
	}
}
