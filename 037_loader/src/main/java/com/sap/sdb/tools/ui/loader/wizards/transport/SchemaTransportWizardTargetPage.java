package com.sap.sdb.tools.ui.loader.wizards.transport;

import com.sap.sdb.tools.loader.transport.TransportPackageSchema;
import com.sap.sdb.tools.ui.loader.LoaderUIPlugin;
import com.sap.sdb.tools.ui.loader.Resources;
import com.sap.sdb.tools.ui.loader.preference.LoaderPreferences;
import com.sap.sdb.tools.ui.loader.util.DBListContentProvider;
import com.sap.sdb.tools.ui.loader.util.DBListLabelProvider;
import com.sap.sdb.tools.ui.loader.util.LoaderDBParameters;
import com.sap.sdb.tools.ui.loader.util.LoaderIdentifier;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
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
import org.eclipse.swt.widgets.Text;

/**
 * A {@link org.eclipse.jface.wizard.WizardPage WizardPage} inserted to the {@link SchemaTransportWizard} 
 * which is responsible for specifying the target database for the 
 * "schema transport" wizard.
 * 
 */
public class SchemaTransportWizardTargetPage extends TransportWizardTargetPage implements Listener, ISelectionChangedListener {

	/**
	 * Reference to the parent {@link org.eclipse.jface.wizard.IWizard Wizard}.
	 */
	private SchemaTransportWizard m_Wizard = null;

	/**
	 * Used to choose between a registered database and a new one.
	 */
	private Button m_buttonUseRegisteredDB = null;

	private Text m_textSchemaName = null;

	/**
	 * Model object for this wizard.
	 */
	private TransportPackageSchema m_TransportPackage = null;

	/**
	 * Reference to the {@link com.sap.sdb.tools.ui.loader.preference.LoaderPreferences LoaderPreferences}
	 */
	private LoaderPreferences m_Preferences = LoaderUIPlugin.getPreferences();

	/**
	 * Creates the page with the specified page name.
	 * 
	 * @param pageName    the name of the page
	 */
	public SchemaTransportWizardTargetPage(String pageName) {
		super(pageName);
		setDescription(Resources.getString("WIZ_TRANSPORT_SELECT_DESTINATION_1"));
	}

	/**
	 * Adds the listeners needed on the controls of this wizard page.
	 */
	private void addListener() {

		m_Viewer.addSelectionChangedListener(this);

		m_buttonUseRegisteredDB.addListener(SWT.Selection, this);

		// The server name has no Verify listener, so unlike the other fields it is not
		// upper-cased.
		m_textServerName.addListener(SWT.Modify, this);

		m_textDBName.addListener(SWT.Modify, this);
		m_textDBName.addListener(SWT.Verify, this);

		m_textUserName.addListener(SWT.Modify, this);
		m_textUserName.addListener(SWT.Verify, this);

		m_textPw.addListener(SWT.Modify, this);
		m_textPw.addListener(SWT.Verify, this);

		m_textSchemaName.addListener(SWT.Modify, this);
		m_textSchemaName.addListener(SWT.Verify, this);
	}

	/**
	 * Creates the controls contained by this page.
	 * 
	 * @param parent    the parent of the controls created
	 */
	public void createControl(Composite parent) {
		init();
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();

		layout.numColumns = 1;
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		/**
		 * Check button for choice between registered database parameters and new
		 * database parameters
		 */
		m_buttonUseRegisteredDB = new Button(container, SWT.CHECK);
		m_buttonUseRegisteredDB.setText(Resources.getString("WIZ_TRANSPORT_USE_REG_DB"));
		// The check box starts with the current value of m_bUseRegisteredDB.
		m_buttonUseRegisteredDB.setSelection(m_bUseRegisteredDB);

		new Label(container, SWT.NONE);

		/**
		 * Table viewer part. The checks displayed allow the selection 
		 * of the destination database.
		 */
		Group DBGroup = new Group(container, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 1;
		DBGroup.setLayout(layout);
		DBGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		DBGroup.setText("Registered databases");

		/**
		 * Set the table column property names
		 */
		m_Viewer = CheckboxTableViewer.newCheckList(DBGroup, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);

		TableColumn tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
		tc.setText("Server name");
		tc.setWidth(150);

		tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
		tc.setText("Database name");
		tc.setWidth(150);

		tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
		tc.setText("User name");
		tc.setWidth(150);

		m_Viewer.getTable().setHeaderVisible(true);

		/**
		 * Set the content and label providers for the viewer
		 */
		m_Viewer.setContentProvider(new DBListContentProvider());
		m_Viewer.setLabelProvider(new DBListLabelProvider());

		m_Viewer.setInput(m_DatabaseList);
		// No registered database is preselected.
		m_Viewer.setAllChecked(false);

		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		gd.widthHint = 50;
		gd.horizontalSpan = 2;
		gd.heightHint = m_Viewer.getTable().getItemHeight() * 10;
		m_Viewer.getControl().setLayoutData(gd);
		
		new Label(container, SWT.NONE);

		Group NewDBGroup = new Group(container, SWT.NONE);
		NewDBGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 2;
		NewDBGroup.setLayout(layout);
		NewDBGroup.setText("Unregistered database");

		/**
		 * Server name input field.
		 */
		Label labelServerName = new Label(NewDBGroup, SWT.NONE);
		labelServerName.setText("Server name");

		m_textServerName = new Text(NewDBGroup, SWT.BORDER);
		m_textServerName.setEnabled(false);
		m_textServerName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		/**
		 * Database name input field.
		 */
		Label labelDBName = new Label(NewDBGroup, SWT.NONE);
		labelDBName.setText("Database name");

		m_textDBName = new Text(NewDBGroup, SWT.BORDER);
		m_textDBName.setEnabled(false);
		m_textDBName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		/**
		 * User name input field.
		 */
		Label labelUserName = new Label(NewDBGroup, SWT.NONE);
		labelUserName.setText("User name");

		m_textUserName = new Text(NewDBGroup, SWT.BORDER);
		m_textUserName.setEnabled(false);
		m_textUserName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		/**
		 * User password input field.
		 */
		Label labelPw = new Label(NewDBGroup, SWT.NONE);
		labelPw.setText("Password");

		m_textPw = new Text(NewDBGroup, SWT.BORDER);
		m_textPw.setEchoChar('*');
		m_textPw.setEnabled(false);
		m_textPw.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		/**
		 * Schema name input field.
		 */
		Label labelSchemaName = new Label(NewDBGroup, SWT.NONE);
		labelSchemaName.setText("Schema name");

		m_textSchemaName = new Text(NewDBGroup, SWT.BORDER);
		m_textSchemaName.setEnabled(false);
		m_textSchemaName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Listeners are attached after all controls they refer to exist.
		addListener();
		
		// Set object's reference to maintained control.
		setControl(container);
	}

	/**
	 * Method to handle the user actions.
	 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
	 */
	public void handleEvent(Event e) {
		// Any user input clears an error shown before.
		if ( null != getErrorMessage() ) {
			setErrorMessage(null);
		}
		if (m_buttonUseRegisteredDB == e.widget) {
			m_bUseRegisteredDB = m_buttonUseRegisteredDB.getSelection();
			// Exactly one source of target parameters is active: the registered list or the input
			// fields.
			if (true == m_bUseRegisteredDB) {
				m_Viewer.getControl().setEnabled(true);
				m_textServerName.setEnabled(false);
				m_textDBName.setEnabled(false);
				m_textUserName.setEnabled(false);
				m_textPw.setEnabled(false);
				m_textSchemaName.setEnabled(false);
			} else {
				m_Viewer.getControl().setEnabled(false);
				m_textServerName.setEnabled(true);
				// Focus goes to the first input field as soon as the fields become editable.
				m_textServerName.setFocus();
				m_textDBName.setEnabled(true);
				m_textUserName.setEnabled(true);
				m_textPw.setEnabled(true);
				m_textSchemaName.setEnabled(true);
			}
		} else if (m_textServerName == e.widget) {

			String _text = m_textServerName.getText();

			if (0 != _text.length()) {
				// m_bDBParamsComplete holds one bit per field: 0x01 server, 0x02 database, 0x04
				// user, 0x08 password. A non-empty field sets its bit; the clearing masks keep the
				// other three of the low four bits, e.g. 0x0f & 0x0e = 0x0e once the server name
				// is emptied. The schema name has no bit.
				m_bDBParamsComplete = m_bDBParamsComplete | 0x01;
			} else {
				m_bDBParamsComplete = m_bDBParamsComplete & 0x0e;
			}
		} else if (m_textDBName == e.widget) {
			if (e.type == SWT.Verify) {
				e.text = LoaderIdentifier.makeUpperCase(m_textDBName.getText(), e.text);
			} else if (e.type == SWT.Modify) {
				if (0 != m_textDBName.getText().length()) {
					m_bDBParamsComplete = m_bDBParamsComplete | 0x02;
				} else {
					m_bDBParamsComplete = m_bDBParamsComplete & 0x0d;
				}
			}
		} else if (m_textUserName == e.widget) {
			if (e.type == SWT.Verify) {
				e.text = LoaderIdentifier.makeUpperCase(m_textUserName.getText(), e.text);
			} else if (e.type == SWT.Modify) {
				if (0 != m_textUserName.getText().length()) {
					m_bDBParamsComplete = m_bDBParamsComplete | 0x04;
				} else {
					m_bDBParamsComplete = m_bDBParamsComplete & 0x0b;
				}
			}
		} else if (m_textPw == e.widget) {
			if (e.type == SWT.Verify) {
				// The password is upper-cased as it is typed, like the identifier fields.
				e.text = LoaderIdentifier.makeUpperCase(m_textPw.getText(), e.text);
			} else if (e.type == SWT.Modify) {
				if (0 != m_textPw.getText().length()) {
					m_bDBParamsComplete = m_bDBParamsComplete | 0x08;
				} else {
					m_bDBParamsComplete = m_bDBParamsComplete & 0x07;
				}
			}
		} else if (m_textSchemaName == e.widget) {
			if (e.type == SWT.Verify) {
				e.text = LoaderIdentifier.makeUpperCase(m_textSchemaName.getText(), e.text);
			}
		}

		// Update button states in Wizard Container Page (this wizard page)
		// based on the page status
		m_Wizard.getContainer().updateButtons();
	}

	/**
	 * Initializes the references to the parent wizard and its model object.
	 */
	private void init() {
		m_Wizard = (SchemaTransportWizard) getWizard();
		m_TransportPackage = m_Wizard.getTransportPackage();
		// The parent's init runs only after m_Wizard and the model object are set.
		super.init(m_Wizard);
	}

	/**
	 * Save information displayed on this wizard page to the model object.
	 */
	public void saveDataToModel() {

		// With a registered database, at least one element must be checked; the first checked
		// element gives all the parameters. The target schema name is set only when the database
		// is entered by hand.
		if (true == m_buttonUseRegisteredDB.getSelection()) {
			Object[] _ObjectList = m_Viewer.getCheckedElements();
			m_TransportPackage.setTargetHostName(((LoaderDBParameters) _ObjectList[0]).ServerName);
			m_TransportPackage.setTargetDB(((LoaderDBParameters) _ObjectList[0]).DatabaseName);
			m_TransportPackage.setTargetUserName(((LoaderDBParameters) _ObjectList[0]).UserName);
			m_TransportPackage.setTargetUserPw(((LoaderDBParameters) _ObjectList[0]).Pw);
		} else {
			m_TransportPackage.setTargetHostName(m_textServerName.getText());
			m_TransportPackage.setTargetDB(m_textDBName.getText());
			m_TransportPackage.setTargetUserName(m_textUserName.getText());
			m_TransportPackage.setTargetUserPw(m_textPw.getText());
			m_TransportPackage.setTargetSchemaName(m_textSchemaName.getText());
		}

		// These reset the table selection to all tables, definitions and data; the choices of the
		// tables page survive only if that page saves after this call.
		m_TransportPackage.setTransformCatalog(true);
		m_TransportPackage.setTransformData(true);
		m_TransportPackage.setProcessAllTables(true);
		m_TransportPackage.setPackagePath(m_Preferences.getPackageDirectory(), true);
		String _filename;

		// Both file names are built from the source schema name; e.g. "SALES" gives "SALES.DATA"
		// and "SALES.CATALOG".
		_filename = m_TransportPackage.getSourceSchemaName() + ".";

		m_TransportPackage.setDataFileName(_filename + "DATA");
		
		m_TransportPackage.setCatalogFileName(_filename +"CATALOG");
	}

	/**
	 * Notifies that the selection has changed.
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// The old error is cleared before the parent handles the new selection, and the buttons
		// are updated after it so that they reflect its result.
		if ( null != getErrorMessage() ) {
			setErrorMessage(null);
		}
		super.selectionChanged(event);
		m_Wizard.getContainer().updateButtons();
	}
}
