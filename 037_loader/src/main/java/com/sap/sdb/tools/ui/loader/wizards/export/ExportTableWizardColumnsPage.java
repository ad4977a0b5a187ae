package com.sap.sdb.tools.ui.loader.wizards.export;

import com.sap.sdb.tools.loader.transport.TransportPackageTable;
import com.sap.sdb.tools.loader.util.LoaderColumn;
import com.sap.sdb.tools.ui.loader.LoaderUIPlugin;
import com.sap.sdb.tools.ui.loader.preference.LoaderPreferences;
import com.sap.sdb.tools.ui.loader.util.TableColumnsContentProvider;
import com.sap.sdb.tools.ui.loader.util.TableColumnsContentProviderLazy;
import com.sap.sdb.tools.ui.loader.util.TableColumnsLabelProvider;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Wizard page listing the source table's columns with check boxes. m_bChecked and m_CntChecked
 * mirror the viewer's check state so LOB options can be enabled without querying the viewer. A
 * click on one selected row applies to the whole selection.
 */
public class ExportTableWizardColumnsPage extends WizardPage
	implements Listener,
			   ICheckStateListener
{
	/* Members for wizard instance and model */
	private ExportTableWizard m_Wizard = null;
	private TransportPackageTable m_TransportPackage = null;

	/* Members for collecting information about table columns*/
	private Vector m_Columns = null;
	/**
	 * Number of source columns and length of m_bChecked; 0 until setTableViewerContent.
	 */
	private int m_ColumnNameCount = 0;
	
	/* Members for screen elements */
	private Button m_buttonSelectAll   = null;
	private Button m_buttonDeselectAll = null;
	private Button m_buttonLOBFilePerColumn = null;
	private Button m_buttonLOBFilePerValue  = null;
	private CheckboxTableViewer m_Viewer = null;

	//true if table has LOB columns
	private boolean m_bTableHasLongs = false;

	//Loader preferences
	private LoaderPreferences m_Preferences = LoaderUIPlugin.getPreferences();

	//true in case we have filled the viewer with columns of table
	private boolean m_bViewerContentSet = false;

	//array of boolean (true if column is selected)
	private boolean[] m_bChecked = null;

	//count of selected elements in the viewer
	private int		m_CntChecked = 0;

	public ExportTableWizardColumnsPage(String pageName)
	{
		super(pageName);

		setDescription("Select the columns you want to export");
	}

	public void createControl(Composite parent)
	{
		// init provides m_Wizard, which setTitle needs.
		init();

		setTitle("Columns of table " + m_Wizard.getTableName());
		
		//main composite
		Composite container = new Composite(parent, SWT.NULL);

		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout(layout);

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		container.setLayoutData(gd);

		//TableViewer holds columns of source table
		m_Viewer = CheckboxTableViewer.newCheckList(container, 
					SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.H_SCROLL | SWT.FULL_SELECTION);

		TableColumn tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
		tc.setText("Column name");
		tc.setWidth(300);
		tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
		tc.setText("Data type");
		tc.setWidth(150);
		m_Viewer.getTable().setHeaderVisible(true);

		m_Viewer.setContentProvider(new TableColumnsContentProviderLazy(true));

		gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 50;
		gd.horizontalSpan = 2;
		// Room for ten rows.
		gd.heightHint    = m_Viewer.getTable().getItemHeight() * 10;
		m_Viewer.getControl().setLayoutData(gd);

		//composite for list buttons Select All / Deselect All
		Composite compositeSelect = new Composite(container, SWT.NULL);
		layout = new GridLayout();
		layout.numColumns = 2;
		compositeSelect.setLayout(layout);
		compositeSelect.setLayoutData(new GridData(GridData.FILL_BOTH));

		//button Select All
		m_buttonSelectAll = new Button(compositeSelect, SWT.PUSH);
		m_buttonSelectAll.setText("Select All");

		//button Deselect All
		m_buttonDeselectAll = new Button(compositeSelect, SWT.PUSH);
		m_buttonDeselectAll.setText("Deselect All");

		//we do not need this control but otherwise button Next in wizard is focused
		//we are not able to set focus to this TableViewer
		new Label(container, SWT.NULL);

		//group Handling of LONG VARCHAR / LONG VARBINARY
		//rendered always but enabled / disabled in dependency from columns of table
		Group LongHandlingGroup = new Group(container, SWT.NONE);
		LongHandlingGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = true;
		LongHandlingGroup.setLayout(layout);
		LongHandlingGroup.setText("LOB Files");

		m_buttonLOBFilePerColumn = new Button(LongHandlingGroup, SWT.RADIO);
		m_buttonLOBFilePerColumn.setText("One LOB file per LOB column");
		m_buttonLOBFilePerColumn.setToolTipText("Loader stores all LOB values of a single column in one LOB file");

		m_buttonLOBFilePerValue = new Button(LongHandlingGroup, SWT.RADIO);
		m_buttonLOBFilePerValue.setText("One LOB file per LOB value");
		m_buttonLOBFilePerValue.setToolTipText("Loader stores every LOB value in its own LOB file");

		setControl(container);

		addListener();

   	}

	public boolean canFinish()
	{
		if (true == isPageComplete())
		{
			return true;
		}

		return false;
	}

	/**
	 * Before setTableViewerContent the page counts as complete; afterwards at least one column
	 * must be checked.
	 */
	@Override
	public boolean isPageComplete()
	{
		if (	true  == m_bViewerContentSet
				&&
				0 == m_Viewer.getCheckedElements().length
			)
		{
			return false;
		}

		return true;
	}
	
	private void init()
	{
		m_Wizard = (ExportTableWizard)getWizard();

		m_TransportPackage = m_Wizard.getTransportPackage();
	}

	/**
	 * Keeps m_bChecked and m_CntChecked in step with the viewer. With at most one selected row,
	 * only the clicked row changes and it becomes the selection. With several selected rows that
	 * include the clicked one, its new state is copied to all of them. If the clicked row lies
	 * outside the selection, only that row changes and it replaces the selection.
	 */
	public void checkStateChanged(CheckStateChangedEvent e)
	{

		//something complex because the function setAllChecked does not fire events

		//selections in the viewer
		int _selectionCnt = m_Viewer.getTable().getSelectionCount();
		int[] _selectionIndices = m_Viewer.getTable().getSelectionIndices();

		//clicked element and its index in m_Columns
		Object _elem = e.getElement();
		// The element must be one of m_Columns; an index of -1 would fail on m_bChecked.
		int _idx = m_Columns.indexOf(_elem);

		//state of clicked checkbox (true in case it has been checked)
		boolean _check = m_Viewer.getChecked(_elem);

		if (_selectionCnt <= 1)
		{
			//set status of clicked element
			m_bChecked[_idx] = _check;
			if (false == _check)
				m_CntChecked--;
			else
				m_CntChecked++;

			//clicked element should be selected
			m_Viewer.getTable().select(_idx);
			if (	_selectionCnt == 1
					&&
					_idx != _selectionIndices[0]
				)
			{
				//single selection has been before another column
				//so we have to deselect column which was selected before
				m_Viewer.getTable().deselect(_selectionIndices[0]);
			}
		}
		else
		{
			//we have multiple selections
			//we check if the element clicked has been in the selection
			//for comparison select indices must be sorted
			//binarySearch delivers a value >= 0 if the clicked element is contained in
			//selected elements
			if (Arrays.binarySearch(_selectionIndices, _idx) >= 0)
			{
				if (false == _check)
				{
					//element has been checked before and is unchecked now
					//we uncheck all selected elements
					m_bChecked[_idx] = false;
					m_CntChecked--;
				}
				else
				{
					//all selected elements are checked
					m_bChecked[_idx] = true;
					m_CntChecked++;
				}

				//set state of all selected elements to state of clicked element
				for (int i = 0; i < _selectionCnt; i++)
				{
					// Skip the clicked row, which is already counted, and rows already in the
					// target state, so the count moves only by real changes. Example: rows 1, 3
					// and 5 are selected and only 3 is checked. Checking 1 adds 1 above for row 1
					// and 1 here for row 5, a total of +2.
					if (	_idx != _selectionIndices[i]
							&&
							_check != m_bChecked[_selectionIndices[i]]
						)
					{
						//do not set it for clicked element
						m_bChecked[_selectionIndices[i]] = _check;
						// Programmatic setChecked does not call back into checkStateChanged, so
						// the count is kept here.
						m_Viewer.setChecked(m_Columns.get(_selectionIndices[i]), _check);

						if (false == _check)
							m_CntChecked--;
						else
							m_CntChecked++;
					}
				}
			}
			else
			{
				//we click an element which is not in the
				//actual list of selected elements
				if (false == _check)
				{
					//element has been checked before and is unchecked now
					m_bChecked[_idx] = false;
					m_CntChecked--;
				}
				else
				{
					m_bChecked[_idx] = true;
					m_CntChecked++;
				}

				//deselect all selected elements
				for (int i = 0; i < _selectionCnt; i++)
				{
					m_Viewer.getTable().deselect(_selectionIndices[i]);
				}

				//select clicked element
				m_Viewer.getTable().select(_idx);
			}
		}

		//see if Handling of LONGs can be enabled or disabled
		updateLongButtons();

		//enable finish button
		m_Wizard.getContainer().updateButtons();
	}

	public void handleEvent(Event e)
	{
		// Select All and Deselect All change the viewer without check events, so the mirror state
		// is set directly here.
		if (m_buttonSelectAll == e.widget)
		{
			//select all button
			//check all elements of table viewer
			m_Viewer.setAllChecked(true);

			//we check all checkboxes
			for (int i = 0; i < m_bChecked.length; i++)
				m_bChecked[i] = true;

			//number of selected checkboxes 
			m_CntChecked = m_ColumnNameCount;
		}
		else if (m_buttonDeselectAll == e.widget)
		{
			//we uncheck all elements of table viewer
			m_Viewer.setAllChecked(false);

			//we uncheck all checkboxes
			for (int i = 0; i < m_bChecked.length; i++)
				m_bChecked[i] = false;

			//number of selected checkboxes
			m_CntChecked = 0;
		}

		//see if Handling of LONGs can be enabled or disabled
		updateLongButtons();

		//enable finish button
		m_Wizard.getContainer().updateButtons();
	}

	/**
	 * LOB radio buttons are registered only when the table has LOB columns. Their events reach
	 * handleEvent, where they only refresh LOB state and the wizard buttons.
	 */
	private void addListener()
	{
		//Select all button
		m_buttonSelectAll.addListener(SWT.Selection, this);

		//deselect all button
		m_buttonDeselectAll.addListener(SWT.Selection, this);
		
		//elements in viewer (checkboxes)
		m_Viewer.addCheckStateListener(this);

		//LOB handling of data export is only allowed if table has LOB columns
		if (true == m_TransportPackage.hasSourceLongColumns())
		{
			m_buttonLOBFilePerColumn.addListener(SWT.Selection, this);
			m_buttonLOBFilePerValue.addListener(SWT.Selection, this);
		}
	}

	/*
	 * Call in this function does no validation
	 * */
	public void saveDataToModel()
	{
		//if all columns have been selected
		//we should not run into column selection
		//during export so we call
		//setProcessAllColumns(true) in model
		if (	m_Viewer.getCheckedElements().length
				==
				m_ColumnNameCount
			)
		{
			// With all columns checked, the model processes all columns and the per-column lists
			// are not touched.
			m_TransportPackage.setProcessAllColumns(true);
		}
		else
		{
			//not all columns have been selected
			Enumeration _el = m_Columns.elements();
			// Enumeration order matches m_Columns, and the loop covers every column, adding
			// checked names and removing unchecked ones.
			for (int i = 0; i < m_ColumnNameCount; i++)
			{
				LoaderColumn _col = (LoaderColumn)_el.nextElement();
				if (true == m_Viewer.getChecked(_col))
				{
					//checked columns are processed
					m_TransportPackage.addSourceColumnToProcess(_col.getName());
				}
				else
				{
					//skip this column
					m_TransportPackage.removeSourceColumnToProcess(_col.getName());
				}
			}

			m_TransportPackage.setProcessAllColumns(false);
		}

		//Save LOB Handling
		if (	true == m_TransportPackage.hasSourceLongColumns()
				&&
				true == m_buttonLOBFilePerColumn.getEnabled()	
			)
		{
			// The LOB choice is saved only when the table has LOB columns and the options are
			// enabled, that is, when a LOB column is included; otherwise the model keeps its
			// earlier value.
			if (    true == m_buttonLOBFilePerColumn.getSelection())
				m_TransportPackage.setSaveLOBPerColumn(true);
			else
				m_TransportPackage.setSaveLOBPerColumn(false);
		}

	}

	/**
	 * Rebuilds state from the model and discards earlier choices: every column starts checked, so
	 * m_CntChecked equals the column count. LOB options are disabled for tables without LOB
	 * columns. Otherwise preference 0 selects one file per column and any other value selects one
	 * file per value.
	 */
	public void setTableViewerContent()
	{
		m_Columns = m_TransportPackage.getSourceColumns();
		m_ColumnNameCount = m_Columns.size();

		m_bTableHasLongs = m_TransportPackage.hasSourceLongColumns();
		
		//render checkboxes according to m_bChecked
		m_bChecked = new boolean[m_ColumnNameCount];
		//at the beginning all columns are checked
		m_CntChecked = m_ColumnNameCount;
	
		//table Viewer
		m_Viewer.getTable().setHeaderVisible(true);
		// Replaces the lazy provider set in createControl; the input is the transport package.
		m_Viewer.setContentProvider(new TableColumnsContentProvider(true));
		m_Viewer.setLabelProvider(new TableColumnsLabelProvider());
		m_Viewer.setInput(m_TransportPackage);

		//check all colums in the viewer
		m_Viewer.setAllChecked(true);

		//we check all checkboxes
		for (int i = 0; i < m_ColumnNameCount; i++)
			m_bChecked[i] = true;

		//if table has no LONG columns we disable the LONG handling buttons
		if (false == m_bTableHasLongs)
		{
			//Disable LONG handling because table has no LONG columns
			m_buttonLOBFilePerColumn.setEnabled(false);
			m_buttonLOBFilePerValue.setEnabled(false);
		}
		else
		{
			//all columns are checked, so LONG handling is enabled
			m_buttonLOBFilePerColumn.setEnabled(true);
			m_buttonLOBFilePerValue.setEnabled(true);

			//initialise LONG Handling according to preferences
			if (0 == m_Preferences.getLOBStorage())
			{
				m_buttonLOBFilePerColumn.setSelection(true);
				m_buttonLOBFilePerValue.setSelection(false);
			}
			 else
			 {
				m_buttonLOBFilePerColumn.setSelection(false);
				m_buttonLOBFilePerValue.setSelection(true);
			 }
		}

		m_bViewerContentSet = true;
	}

	/**
	 * LOB options are enabled when every column is checked, or when any checked column has SQL
	 * type -1 or -4, the java.sql.Types codes for LONGVARCHAR and LONGVARBINARY. For a table
	 * without LOB columns nothing changes, and the buttons stay as setTableViewerContent left
	 * them.
	 */
	private void updateLongButtons()
	{
		//function enables or disables LOB buttons in dependency from checkbox table and set of columns
		boolean _enableLongs = false;

		//we only have to do something if table has LOB columns
		if (true == m_bTableHasLongs)
		{
			// This shortcut relies on m_CntChecked being exact.
			if (m_ColumnNameCount == m_CntChecked)
			{
				//all columns selected
				_enableLongs = true;
			}
			else
			{
				//not all columns selected
				//check if a selected column is a LONG column
				int _sqlType = 0;

				for (int i = 0; i < m_bChecked.length; i++)
				{
					if (true == m_bChecked[i])
					{
						//column is selected
						//check if LONG
						_sqlType = ((LoaderColumn)m_Columns.get(i)).getSQLType();
						if (   -1 == _sqlType
						    || -4 == _sqlType)
						{
							//column is LONG and we have selected it
							_enableLongs = true;
							break;
						}
					}
				}
			}

			//enable / disable LONG buttons
			if (true == _enableLongs)
			{
				m_buttonLOBFilePerColumn.setEnabled(true);
				m_buttonLOBFilePerValue.setEnabled(true);
			}
			else
			{
				m_buttonLOBFilePerColumn.setEnabled(false);
				m_buttonLOBFilePerValue.setEnabled(false);
			}
		}
	}
	
}
