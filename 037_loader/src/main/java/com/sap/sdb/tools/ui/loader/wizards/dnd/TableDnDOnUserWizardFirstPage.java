/*
 * Lets the user choose, for a table dropped onto a database user, whether to transport its
 * definition, its data or both, and which of that user's schemas receives it. The schema list
 * comes from the owning TableDnDWizard. Whether the target table already exists in a schema is
 * asked of the wizard lazily and cached per combo index. On every checkbox or combo change,
 * handleEvent updates that cache and the warning message, then makes the wizard re-check Finish,
 * which calls isPageComplete. saveDataToModel writes the final choices into the wizard's
 * TransportPackageTable.
 */
package com.sap.sdb.tools.ui.loader.wizards.dnd;

import com.sap.sdb.tools.loader.transport.TransportPackageTable;
import com.sap.sdb.tools.ui.loader.ILoaderProperties;
import com.sap.sdb.tools.ui.loader.Resources;

import java.util.Vector;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class TableDnDOnUserWizardFirstPage extends WizardPage implements Listener {

	private TableDnDWizard m_Wizard = null;
	private TransportPackageTable m_TransportPackage = null;

	private Button m_buttonCatalog = null;
	private Button m_buttonData = null;
	private Combo m_comboSchemas = null;

	private String 	m_SelectedSchemaName = null;
	/**
	 * Indexed like the combo entries, so each schema is queried at most once.
	 */
	private int [] 	m_bExistsTableArray 	= null; //-1 = not called; 0 = not exists; 1 = exists

	public TableDnDOnUserWizardFirstPage(String pageName) {
		super(pageName, Resources.getString("WIZ_TRANSPORT_TRANSPORT_OPTIONS"), null);
		setDescription(Resources.getString("WIZ_TRANSPORT_SELECT_TRANSPORT_OPTIONS"));
	}

	public void createControl(Composite parent) {

		init();

		// create the composite to hold the widgets
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Group for the options
		Group groupOptions = new Group(container, SWT.NONE);
		groupOptions.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = true;
		groupOptions.setLayout(layout);
		groupOptions.setText("Options");

		// Catalog option
		m_buttonCatalog = new Button(groupOptions, SWT.CHECK);
		m_buttonCatalog.setText("Transport table definition");
		// Both options start checked, so the default is a full transport of definition and data.
		m_buttonCatalog.setSelection(true);

		// Data-transport option
		m_buttonData = new Button(groupOptions, SWT.CHECK);
		m_buttonData.setText(Resources.getString("WIZ_TRANSPORT_TRANSPORT_TAB_DATA"));
		m_buttonData.setSelection(true);

		// Create space
		new Label(container, SWT.NONE);

		// Group for schema selection
		Group groupSchemas = new Group(container, SWT.NONE);
		groupSchemas.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		layout = new GridLayout();
		layout.numColumns = 2;
		groupSchemas.setLayout(layout);
		groupSchemas.setText("Target schema");

		Label labelSchemas = new Label(groupSchemas, SWT.NONE);
		labelSchemas.setText("Select the target schema");

		m_comboSchemas = new Combo(groupSchemas, SWT.READ_ONLY);
		m_comboSchemas.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		Vector _schemas = m_Wizard.getSchemas();
		// Every schema starts at -1 (not yet checked); only the preselected first entry is checked
		// right away below.
		m_bExistsTableArray = new int[_schemas.size()];
		for (int i = 0; i < _schemas.size(); i++) {
			m_comboSchemas.add((String)_schemas.get(i));
			m_bExistsTableArray[i] = -1;
		}
		m_comboSchemas.select(0);
		m_comboSchemas.setFocus();

		m_SelectedSchemaName = (String)_schemas.get(0);
		// Checking the first schema immediately means the selected entry has a known state, 0 or
		// 1, before any event arrives.
		boolean _exists = m_Wizard.existsTargetTable((String)_schemas.get(0));
		if(true == _exists) {
			m_bExistsTableArray[0] = 1;
			setMessage("Table " + m_TransportPackage.getSourceTableName() + " exists in schema " + m_SelectedSchemaName + "; table will be recreated", IMessageProvider.WARNING);
		} else {
			m_bExistsTableArray[0] = 0;
		}

		addListener();

		setControl(container);
	}

	private void addListener() {
		m_buttonCatalog.addListener(SWT.Selection, this);
		m_buttonData.addListener(SWT.Selection, this);
		m_comboSchemas.addListener(SWT.Selection, this);
	}

	public boolean canFinish() {
		return isPageComplete();
	}

	@Override
	public boolean isPageComplete() {
		// At least one option must be checked. With data only, a selected schema where the table
		// is known not to exist blocks Finish. For example, catalog off, data on and status 0 give
		// false, while status 1 gives true.
		if(false == (m_buttonCatalog.getSelection()) && false == (m_buttonData.getSelection()))
			return false;
		else {
			if (false == (m_buttonCatalog.getSelection()) && true == (m_buttonData.getSelection())) {
				int _idx = m_comboSchemas.getSelectionIndex();
				if (0 == m_bExistsTableArray[_idx] && false == (m_buttonCatalog.getSelection())) {
					return false;
				}
			}
		}
		return true;
	}

	public void handleEvent(Event e) {

		// Read before the branch; on a combo event this is already the newly selected index.
		int _idx = m_comboSchemas.getSelectionIndex();

		if(m_comboSchemas == e.widget) {
			m_SelectedSchemaName = m_comboSchemas.getText();
			// Queries the database only for a schema not seen before; later selections reuse the
			// cached 0 or 1.
			if(-1 == m_bExistsTableArray[_idx]) {
				boolean _exists = m_Wizard.existsTargetTable(m_SelectedSchemaName);
				if(true == _exists) {
					m_bExistsTableArray[_idx] = 1;
				} else {
					m_bExistsTableArray[_idx] = 0;
				}
			}
		}

		// The recreate warning is shown only when the definition is transported and the table
		// exists in the selected schema; otherwise any earlier message is cleared.
		if(false == (m_buttonCatalog.getSelection())) {
			setMessage(null);
		} else {
			if(0 == m_bExistsTableArray[_idx]) {
				setMessage(null);
			} else {
				setMessage("Table " + m_TransportPackage.getSourceTableName() + " exists in schema " + m_SelectedSchemaName + "; table will be recreated", IMessageProvider.WARNING);
			}
		}

		// Makes the container ask canFinish again, so Finish follows the new checkbox and schema
		// state.
		m_Wizard.getContainer().updateButtons();
	}

	private void init() {
		m_Wizard = (TableDnDWizard)(this.getWizard());
		m_TransportPackage = m_Wizard.getTransportPackage();
	}

	public void saveDataToModel() {
		m_TransportPackage.setTargetSchemaName(m_SelectedSchemaName);
		// Schema mapping is switched on when the names differ ignoring case; for example, source
		// SALES and target sales need no mapping.
		if(false == m_TransportPackage.getSourceSchemaName().equalsIgnoreCase(m_SelectedSchemaName))
			m_TransportPackage.setUseSchemaMapping(true);
		else
			m_TransportPackage.setUseSchemaMapping(false);
		boolean _selection = m_buttonData.getSelection();
		m_TransportPackage.setTransformData(_selection);
		m_TransportPackage.setProcessAllColumns(true);
		_selection = m_buttonCatalog.getSelection();
		m_TransportPackage.setTransformCatalog(_selection);
		// Drop-before-import is only ever set to true here, never reset, and only when the
		// definition is transported into a schema where the table exists.
		if(true == _selection && 1 == m_bExistsTableArray[m_comboSchemas.getSelectionIndex()])
			m_TransportPackage.setDropTableBeforeImport(true);
	    m_TransportPackage.setDataFileFormat(ILoaderProperties.FILE_FORMAT_RECORDS);
	}

	/**
	 * Sets data only, all columns and record format; the target schema and drop flags keep
	 * whatever values the package already holds.
	 */
	public void saveDefaultDataToModel() {
		m_TransportPackage.setTransformCatalog(false);
		m_TransportPackage.setTransformData(true);
		m_TransportPackage.setProcessAllColumns(true);
	    m_TransportPackage.setDataFileFormat(ILoaderProperties.FILE_FORMAT_RECORDS);
	}
}
