/*
 * Lets the user choose the master units the table is added to, create new ones, and set column
 * groups per unit. init loads units once in a busy-cursor runnable, keeping only units whose
 * design has no installed participants, and then fills a checkbox table. Table rows hold the
 * loaded units first and the newly created units after them, and m_bChecked keeps one flag per row
 * in that same order, which getCheckedMasterUnits relies on. The page can advance only while at
 * least one row is checked. Unit tables edited in the column-group dialog are cached per unit once
 * the dialog ends with OK.
 */
package com.sap.sdb.tools.ui.syncman.wizards;

import com.sap.sdb.syncMan.design.DesignSQLLayer;
import com.sap.sdb.syncMan.design.Participant;
import com.sap.sdb.syncMan.design.UnitDesignTable;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManLog;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;
import com.sap.sdb.tools.ui.syncman.design.SQLLayer;
import com.sap.sdb.tools.ui.syncman.dialogs.MasterTableColumnGroupsDialog;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class SyncTableWizardMasterUnitsPage extends SyncTableWizardPage implements Listener, ICheckStateListener, ISelectionChangedListener {

	private Vector<Participant> m_masterUnits;
	private Vector<Participant> m_newMasterUnits;
	private Button m_buttonSelectAll;
	private Button m_buttonDeselectAll;
	private CheckboxTableViewer m_tableViewer;
	/**
	 * Set after the first fill, so later init calls keep the loaded units, their check flags and
	 * any units created on this page.
	 */
	private boolean m_tableViewerContentSet;
	private Button m_buttonNewMasterUnit;
	private Button m_buttonChooseColumnGroupsForMasterTable;
	/**
	 * One flag per table row: indices below m_masterUnits.size() are loaded units, the rest are
	 * new units in the order they were created.
	 */
	private boolean[] m_bChecked;
	private int m_cntChecked;
	/**
	 * Holds a unit table only after its column-group dialog closed with OK; the cached table is
	 * reused when the dialog is opened again.
	 */
	private Hashtable<Participant, UnitDesignTable> m_masterUnitDesignTables;

	public SyncTableWizardMasterUnitsPage(String pageName) {

		//	constructor
		super(pageName);
		setDescription("Choose master units to which the table is added.");

		m_cntChecked = 0;
		m_tableViewerContentSet = false;
		m_masterUnits = new Vector<Participant>();
		m_newMasterUnits = new Vector<Participant>();
		m_masterUnitDesignTables = new Hashtable<Participant, UnitDesignTable>();
		return;
	}

	public void createControl(Composite parent) {

		//	create controls
		super.createControl(parent);

		m_tableViewer = CheckboxTableViewer.newCheckList(m_composite, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);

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

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 50;
		gd.heightHint = m_tableViewer.getTable().getItemHeight() * 10;
		m_tableViewer.getControl().setLayoutData(gd);

		Composite compositeSelect = new Composite(m_composite, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		compositeSelect.setLayout(layout);
		compositeSelect.setLayoutData(new GridData(GridData.FILL_BOTH));

		m_buttonSelectAll = new Button(compositeSelect, SWT.PUSH);
		m_buttonSelectAll.setText("&Select All");

		m_buttonDeselectAll = new Button(compositeSelect, SWT.PUSH);
		m_buttonDeselectAll.setText("&Deselect All");

		m_buttonChooseColumnGroupsForMasterTable = new Button(compositeSelect, SWT.PUSH);
		m_buttonChooseColumnGroupsForMasterTable.setText("&Choose Column Groups");

		m_buttonNewMasterUnit = new Button(compositeSelect, SWT.PUSH);
		m_buttonNewMasterUnit.setText("&New Master Unit");

		setControl(m_composite);

		addListener();

		return;
	}

	@Override
	public void checkStateChanged(CheckStateChangedEvent e) {

		// handler for checkbox selection event

		int selectionCnt = m_tableViewer.getTable().getSelectionCount();
		int selectionIndices[] = m_tableViewer.getTable().getSelectionIndices();

		Object elem = e.getElement();
		// Maps the element to its row index: loaded units by their own index, new units after
		// them; with 3 loaded units the second new unit gives 1 + 3 = 4.
		int idx = m_masterUnits.indexOf(elem);
		if (idx < 0)
			idx = m_newMasterUnits.indexOf(elem) + m_masterUnits.size();

		boolean bCheck = m_tableViewer.getChecked(elem);

		// With zero or one row selected, only the clicked row changes and it becomes the sole
		// selection; a different previously selected row is deselected.
		if (selectionCnt <= 1) {

			m_bChecked[idx] = bCheck;
			if (bCheck == false)
				m_cntChecked--;
			else
				m_cntChecked++;

			m_tableViewer.getTable().select(idx);

			if (1 == selectionCnt && idx != selectionIndices[0])
				m_tableViewer.getTable().deselect(selectionIndices[0]);

		} else
			//	check if item is located in the selected range
			if (Arrays.binarySearch(selectionIndices, idx) >= 0) {

				if (bCheck == false) {
					m_bChecked[idx] = false;
					m_cntChecked--;
				} else {
					m_bChecked[idx] = true;
					m_cntChecked++;
				}

				for (int i = 0; i < selectionCnt; i++) {
					if (idx != selectionIndices[i]) {
						if (bCheck != m_bChecked[selectionIndices[i]]) {
							m_bChecked[selectionIndices[i]] = bCheck;
							m_tableViewer.setChecked(m_tableViewer.getTable().getItem(selectionIndices[i]).getData(), bCheck);

							if (bCheck == false)
								m_cntChecked--;
							else
								m_cntChecked++;
						}
					}
				}

			} else {

				// A click outside the selection changes only that row and moves the selection to
				// it.
				if (bCheck == false) {
					m_bChecked[idx] = false;
					m_cntChecked--;
				} else {
					m_bChecked[idx] = true;
					m_cntChecked++;
				}

				for (int i = 0; i < selectionCnt; i++) {
					m_tableViewer.getTable().deselect(selectionIndices[i]);
				}

				m_tableViewer.getTable().select(idx);
			}

		// Makes the wizard ask canFlipToNextPage again, since the checked set just changed.
		m_wizard.getContainer().updateButtons();

		// Choosing column groups needs exactly one selected row, because the dialog works on a
		// single unit.
		m_buttonChooseColumnGroupsForMasterTable.setEnabled(m_tableViewer.getTable().getSelectionCount() == 1);

		return;
	}

	@Override
	public void handleEvent(Event e) {

		if (m_buttonSelectAll == e.widget) {

			m_tableViewer.setAllChecked(true);

			for (int i = 0; i < m_bChecked.length; i++)
				m_bChecked[i] = true;

			m_cntChecked = m_masterUnits.size();

			m_wizard.getContainer().updateButtons();

			m_buttonChooseColumnGroupsForMasterTable.setEnabled(m_tableViewer.getTable().getSelectionCount() == 1);

		} else if (m_buttonDeselectAll == e.widget) {

			m_tableViewer.setAllChecked(false);
			for (int i = 0; i < m_bChecked.length; i++)
				m_bChecked[i] = false;

			m_cntChecked = 0;

			getContainer().updateButtons();

			m_buttonChooseColumnGroupsForMasterTable.setEnabled(m_tableViewer.getTable().getSelectionCount() == 1);

		} else if (m_buttonNewMasterUnit == e.widget) {

			// A null result ends the handling without any change.
			Participant unit = SyncManUIPlugin.displayNewMasterUnitDialog(m_wizard.getConDataBase(), false);

			if (unit == null) {
				return;
			}

			// New names must differ from every loaded and every new unit; the comparison is case
			// sensitive.
			if (checkUnitName(unit.getParticipantName()) == false) {
				MessageDialog.openError(getShell(), PluginResources.getString("Error"), PluginResources.getString("Unit_Name_In_Use"));
				return;
			}

			m_newMasterUnits.add(unit);
			// The flag array grows by one and the old flags are copied; the new last slot is set
			// true, matching the row appended checked and selected below.
			boolean[] newChecked = new boolean[m_masterUnits.size() + m_newMasterUnits.size()];
			System.arraycopy(m_bChecked, 0, newChecked, 0, m_bChecked.length);
			m_bChecked = newChecked;
			m_bChecked[m_bChecked.length - 1] = true;

			setMasterUnitTableContent(unit, true);

			getContainer().updateButtons();

		} else if (m_buttonChooseColumnGroupsForMasterTable == e.widget) {

			// Works on the first selected row; nothing happens if no row is selected.
			Participant unit = getSelectedMasterUnit();
			if (unit == null)
				return;
			try {
				displayUnitTable(unit);
			} catch (Exception ex) {
				CorePlugin.logConsoleError(PluginResources.getString("ErrorText_16"));
				SyncManLog.getLogger().error(PluginResources.getString("ErrorText_16"), ex);
			}

		}

		return;
	}

	private void addListener() {

		//	add listener to conrols
		m_buttonSelectAll.addListener(SWT.Selection, this);
		m_buttonDeselectAll.addListener(SWT.Selection, this);
		m_buttonNewMasterUnit.addListener(SWT.Selection, this);
		m_buttonChooseColumnGroupsForMasterTable.addListener(SWT.Selection, this);

		m_tableViewer.addCheckStateListener(this);
		m_tableViewer.addSelectionChangedListener(this);
		return;
	}

	private void loadMasterUnits(IProgressMonitor monitor) throws Exception {

		//	load master units

		if (m_tableViewerContentSet == true)
			return;

		Vector tmp = SQLLayer.getUnits(monitor, m_wizard.getConDataBase(), -1L, true, false, false, true);
		for (int i = 0; i < tmp.size(); i++) {
			Participant masterUnit = (Participant) tmp.get(i);
			// Keeps only units whose design has zero installed participants.
			if (DesignSQLLayer.selectNumberOfInstalledParticipants(m_wizard.getConDataBase(), masterUnit.getDesignID()) < 1L)
				m_masterUnits.add(masterUnit);
		}

		return;
	}

	private void setMasterUnitsTableContent() {

		//	set master units to the table viewer

		if (m_tableViewerContentSet == true)
			return;

		// Sizes the flags to the loaded units and rebuilds the rows unchecked in vector order, so
		// row index equals vector index.
		m_bChecked = new boolean[m_masterUnits.size()];
		m_tableViewer.getTable().removeAll();
		for (int i = 0; i < m_masterUnits.size(); i++) {
			Participant unit = m_masterUnits.get(i);
			setMasterUnitTableContent(unit, false);
		}

		m_tableViewerContentSet = true;

		m_buttonChooseColumnGroupsForMasterTable.setEnabled(m_tableViewer.getTable().getSelectionCount() == 1);

		return;
	}

	private void setMasterUnitTableContent(Participant unit, boolean setChecked) {

		// Appends a row with name, host:database and a type text; type codes 0, 1 and 2 map to
		// resource strings, any other code shows "unknown unit type".
		TableItem item = new TableItem(m_tableViewer.getTable(), SWT.NONE);
		item.setText(0, unit.getParticipantName());
		item.setText(1, unit.getHost() + ":" + unit.getDataBase());
		String type = "unknown unit type";

		if (unit.getParticipantType() == 0)
			type = PluginResources.getString("Unit.Out");
		else if (unit.getParticipantType() == 1)
			type = PluginResources.getString("Unit.In");
		else if (unit.getParticipantType() == 2)
			type = PluginResources.getString("Unit.In/Out");
		item.setText(2, type);

		// The row keeps the unit as its data, which getCheckedMasterUnits and
		// getSelectedMasterUnit read back; a checked row also becomes the sole selection.
		item.setData(unit);
		item.setChecked(setChecked);
		if (setChecked == true) {
			m_tableViewer.getTable().setSelection(new TableItem[] { item });
			m_buttonChooseColumnGroupsForMasterTable.setEnabled(true);
		}

		return;
	}

	public void init() {

		//	init master units dialog data
		if (m_tableViewerContentSet == true)
			return;

		// Loading failures are logged, and the table is still filled, possibly empty.
		IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
		try {
			progressService.busyCursorWhile(new IRunnableWithProgress() {

				public void run(IProgressMonitor monitor) {
					try {
						loadMasterUnits(monitor);
					} catch (Exception ex) {
						CorePlugin.logConsoleError(PluginResources.getString("ErrorText_7"));
						SyncManLog.getLogger().error(PluginResources.getString("ErrorText_7"), ex);
					}
				}
			});
		} catch (Exception ex) {
			CorePlugin.logConsoleError(PluginResources.getString("ErrorText_7"));
			SyncManLog.getLogger().error(PluginResources.getString("ErrorText_7"), ex);
		}

		setMasterUnitsTableContent();
		return;
	}

	Vector getCheckedMasterUnits() {
		Vector<Object> selectedMasterUnits = new Vector<Object>();

		// Collects the data of each flagged row in row order; before init fills the table the
		// flags are null and the result is empty.
		if (m_bChecked != null) {
			for (int i = 0; i < m_bChecked.length; i++) {
				if (m_bChecked[i] == true)
					selectedMasterUnits.add(m_tableViewer.getTable().getItem(i).getData());
			}
		}
		return selectedMasterUnits;
	}

	public boolean canFlipToNextPage() {

		return ((getCheckedMasterUnits().size() > 0) ? true : false);
	}

	public Vector getNewMasterUnits() {
		return m_newMasterUnits;
	}

	private boolean checkUnitName(String name) {

		// check if master unit with name exists

		for (int i = 0; i < m_masterUnits.size(); i++) {
			Participant unit = m_masterUnits.get(i);

			if (unit.getParticipantName().equals(name) == true)
				return false;
		}

		for (int i = 0; i < m_newMasterUnits.size(); i++) {
			Participant unit = m_newMasterUnits.get(i);

			if (unit.getParticipantName().equals(name) == true)
				return false;
		}

		return true;
	}

	private void displayUnitTable(Participant unit) throws Exception {

		//	get design unit table for unit
		UnitDesignTable table = m_masterUnitDesignTables.get(unit);

		if (table == null) {

			if (isNewMasterUnit(unit.getParticipantName()) == true) 
			{
				table = m_wizard.getReplicationDesignTable().createUnitTable(unit.getDesignID(), unit.getParticipantID());
			} 
			else 
			{
				table = DesignSQLLayer.selectUnitTable(m_wizard.getConDataBase(), unit.getDesignID(), unit.getParticipantID(), m_wizard.getReplicationDesignTable().getSchema(), m_wizard.getReplicationDesignTable().getName());
				if (table != null)
					table.loadColumnGroups(m_wizard.getConDataBase());
				else
					table = m_wizard.getReplicationDesignTable().createUnitTable(unit.getDesignID(), unit.getParticipantID());
			}
		}

		MasterTableColumnGroupsDialog dlg = new MasterTableColumnGroupsDialog(getShell(), m_wizard.getConDataBase(), table, unit.isInstalled());

		// A cancelled dialog stores nothing, so the next open fetches or builds the table again.
		if (dlg.open() == Window.OK)
			m_masterUnitDesignTables.put(unit, table);
	}

	private Participant getSelectedMasterUnit() {

		// get currently selected master unit

		TableItem[] selection = m_tableViewer.getTable().getSelection();

		if (selection.length > 0)
			return (Participant) selection[0].getData();

		return null;
	}

	private boolean isNewMasterUnit(String name) {

		// check if master unit is new

		for (int i = 0; i < m_newMasterUnits.size(); i++) {
			Participant unit = m_newMasterUnits.get(i);

			if (unit.getParticipantName().equals(name) == true)
				return true;
		}

		return false;
	}

	Hashtable getMasterUnitDesignTable() {
		return m_masterUnitDesignTables;
	}

	public void selectionChanged(SelectionChangedEvent event) {

		// Enabled only while exactly one row is selected, matching the check in checkStateChanged.
		m_buttonChooseColumnGroupsForMasterTable.setEnabled(m_tableViewer.getTable().getSelectionCount() == 1);

	}
}
