/*
 * Builds the target page of the user transport wizard, where the user either ticks one registered
 * database in a checkbox table or types the server, database, user and password of an unregistered
 * one. createControl first calls init to cache the wizard and its TransportPackageUser, then lays
 * out the widgets and registers this page as listener on the checkbox, the four text fields and
 * the table. handleEvent switches which input set is enabled and records which text fields are
 * filled in a bit mask, and both event handlers refresh the wizard buttons afterwards.
 * saveDataToModel later copies the chosen connection, the fixed transfer options and the derived
 * file names into the transport package.
 */
package com.sap.sdb.tools.ui.loader.wizards.transport;

import com.sap.sdb.tools.loader.transport.TransportPackageUser;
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
 * The page is its own SWT Listener for the checkbox and text fields, and its own selection
 * listener for the database table, so every handler shares the inherited fields m_Viewer,
 * m_bUseRegisteredDB and m_bDBParamsComplete.
 */
public class UserTransportWizardTargetPage extends TransportWizardTargetPage 
										   implements Listener, ISelectionChangedListener {
	
	private UserTransportWizard m_Wizard = null;	
	private Button m_buttonUseRegisteredDB = null;
	private TransportPackageUser  m_TransportPackage = null;
	
	/**
	 * Read once when the page is constructed, and used only in saveDataToModel to supply the
	 * package directory.
	 */
	LoaderPreferences m_Preferences = LoaderUIPlugin.getPreferences();
	
	public  UserTransportWizardTargetPage(String pageName) {
		super(pageName);
		this.setDescription("Select destination server and database");
	}
	
	@Override
	public void createControl(Composite parent) {
		// Must run before any widget is built, because it sets m_Wizard and m_TransportPackage,
		// and the handlers and saveDataToModel dereference both.
		this.init();	
		
		// first layout all controls
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
						
		m_buttonUseRegisteredDB = new Button(container, SWT.CHECK);
		m_buttonUseRegisteredDB.setText(Resources.getString("WIZ_TRANSPORT_USE_REG_DB"));
		m_buttonUseRegisteredDB.setSelection(m_bUseRegisteredDB);
		
		// An empty label used as a spacer row in the single-column layout.
		new Label(container, SWT.NONE);//just for alignment
		
		Group DBGroup = new Group(container, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 1;
		DBGroup.setLayout(layout);
		DBGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		DBGroup.setText("Registered databases");

		// SWT.SINGLE limits row selection to one row; the check marks are a separate state, and
		// saveDataToModel reads them.
		m_Viewer = CheckboxTableViewer.newCheckList(DBGroup, 
								   				    SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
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
		
		// Provide the input to the ContentProvider
		m_Viewer.setContentProvider(new DBListContentProvider());
	    m_Viewer.setLabelProvider(new DBListLabelProvider());
	    m_Viewer.setInput(m_DatabaseList);
	    
		// No database starts out checked.
		m_Viewer.setAllChecked(false);
		
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 50;	
		gd.horizontalSpan = 2;
		// Sizes the table to show ten rows.
		gd.heightHint = m_Viewer.getTable().getItemHeight() * 10;
		m_Viewer.getControl().setLayoutData(gd);
		
		new Label(container, SWT.NONE);//just for alignment
		
		Group NewDBGroup = new Group(container, SWT.NONE);
		NewDBGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 2;
		NewDBGroup.setLayout(layout);
		NewDBGroup.setText("Unregistered database");

		Label labelServerName = new Label(NewDBGroup, SWT.NONE);
		labelServerName.setText("Server name");
		m_textServerName = new Text(NewDBGroup, SWT.BORDER);
		// All four text fields start disabled; they are enabled only when handleEvent sees the
		// checkbox cleared.
		m_textServerName.setEnabled(false);
		m_textServerName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label labelDBName = new Label(NewDBGroup, SWT.NONE);
		labelDBName.setText("Database name");
		m_textDBName = new Text(NewDBGroup, SWT.BORDER);
		m_textDBName.setEnabled(false);
		m_textDBName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label labelUserName = new Label(NewDBGroup, SWT.NONE);
		labelUserName.setText("User name");
		m_textUserName = new Text(NewDBGroup, SWT.BORDER);
		m_textUserName.setEnabled(false);
		m_textUserName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label labelPw = new Label(NewDBGroup, SWT.NONE);
		labelPw.setText("Password");
		m_textPw = new Text(NewDBGroup, SWT.BORDER);
		// The echo character masks the password as it is typed.
		m_textPw.setEchoChar('*');
		m_textPw.setEnabled(false);
		m_textPw.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Listeners are attached only after every widget exists, since addListener dereferences
		// each of the fields.
		this.addListener();

		// control construction is done so set the control of the wizard page
		setControl(container);		
	}

	/*****************************************************
	 * 
	 * Implemetation of Listener Interface
	 * 
	 *****************************************************/	
	@Override
	public void handleEvent(Event e) {
		
		// Any earlier error is cleared on each event, so it does not stay on screen after the user
		// changes the input.
		if (null != this.getErrorMessage())
			this.setErrorMessage(null);
		
		// Ticking the checkbox enables the table and disables the text fields; clearing it does
		// the reverse and moves focus to the server field.
		if (m_buttonUseRegisteredDB == e.widget) {
			m_bUseRegisteredDB = m_buttonUseRegisteredDB.getSelection();
			if (true == m_bUseRegisteredDB) {
				m_Viewer.getControl().setEnabled(true);					
				m_textServerName.setEnabled(false);
				m_textDBName.setEnabled(false);
				m_textUserName.setEnabled(false);
				m_textPw.setEnabled(false);
			}
			else {
				m_Viewer.getControl().setEnabled(false);						
				m_textServerName.setEnabled(true);
				m_textServerName.setFocus();				
				m_textDBName.setEnabled(true);
				m_textUserName.setEnabled(true);
				m_textPw.setEnabled(true);
			}
		}
		else {	
			// m_bDBParamsComplete uses one bit per field: 1 server, 2 database, 4 user, 8
			// password. Each clear mask keeps the other three bits, e.g. 0x0f with the server
			// emptied gives 0x0f & 0x0e = 0x0e. The server field only gets Modify events, so its
			// text is never passed through makeUpperCase.
			if (m_textServerName == e.widget) {				
			    String text  = m_textServerName.getText();

				if (0 != text.length())
					m_bDBParamsComplete |= 1;
				else
					m_bDBParamsComplete &= 0x0e;
			}
			else if (m_textDBName == e.widget) {
				// On Verify the pending insertion is replaced, before it reaches the field, by
				// LoaderIdentifier.makeUpperCase called with the current text and the inserted
				// text; Modify then updates the completion bit.
				if (e.type == SWT.Verify)
					e.text = LoaderIdentifier.makeUpperCase(m_textDBName.getText(), e.text);			    
				else if (e.type == SWT.Modify) {
					if (0 != m_textDBName.getText().length())
						m_bDBParamsComplete |= 2;
					else
						m_bDBParamsComplete &= 0x0d;
				}
			}
			else if (m_textUserName == e.widget) {
				if (e.type == SWT.Verify)
					e.text = LoaderIdentifier.makeUpperCase(m_textUserName.getText(), e.text);			    
				else if (e.type == SWT.Modify) {
					if (0 != m_textUserName.getText().length())
						m_bDBParamsComplete |= 4;
					else
						m_bDBParamsComplete &= 0x0b;
				}
			}
			else if (m_textPw == e.widget) {
				// The password field gets the same Verify treatment as the database and user name
				// fields.
				if (e.type == SWT.Verify)
					e.text = LoaderIdentifier.makeUpperCase(m_textPw.getText(), e.text);
				else if (e.type == SWT.Modify) {
					if (0 != m_textPw.getText().length())
						m_bDBParamsComplete |= 8;
					else
						m_bDBParamsComplete &= 0x07;
				}
			}
		}
		// Runs after every event so the wizard container refreshes its buttons from the updated
		// state.
		m_Wizard.getContainer().updateButtons();		
	}
	
	/**
	 * The cast throws ClassCastException if this page is added to any wizard other than a
	 * UserTransportWizard.
	 */
	private void init() {		
		m_Wizard = (UserTransportWizard) this.getWizard();
		m_TransportPackage = m_Wizard.getTransportPackage();		
		super.init(m_Wizard);			
	}
	
	private void addListener() {
		m_Viewer.addSelectionChangedListener(this);
		m_buttonUseRegisteredDB.addListener(SWT.Selection, this);
		m_textServerName.addListener(SWT.Modify, this);
		m_textDBName.addListener(SWT.Modify, this);
		m_textDBName.addListener(SWT.Verify, this);
		m_textUserName.addListener(SWT.Modify, this);
		m_textUserName.addListener(SWT.Verify, this);
		m_textPw.addListener(SWT.Modify, this);
		m_textPw.addListener(SWT.Verify, this);
	}	
	
	/**
	 * With the checkbox ticked, at least one table row must be checked; otherwise reading
	 * checkedElements[0] throws ArrayIndexOutOfBoundsException. Only the first checked row is
	 * used.
	 */
	public void saveDataToModel() {		
		// set some default values here
		if (true == m_buttonUseRegisteredDB.getSelection()) {
			Object[] checkedElements = this.m_Viewer.getCheckedElements();
			m_TransportPackage.setTargetHostName(((LoaderDBParameters) checkedElements[0]).ServerName);
			m_TransportPackage.setTargetDB(((LoaderDBParameters) checkedElements[0]).DatabaseName);
			m_TransportPackage.setTargetUserName(((LoaderDBParameters) checkedElements[0]).UserName);
			m_TransportPackage.setTargetUserPw(((LoaderDBParameters) checkedElements[0]).Pw);
		}
		else {
			m_TransportPackage.setTargetHostName(m_textServerName.getText());
			m_TransportPackage.setTargetDB(m_textDBName.getText());
			m_TransportPackage.setTargetUserName(m_textUserName.getText());
			m_TransportPackage.setTargetUserPw(m_textPw.getText());
		}
		// These options are set to the same values whichever database source was chosen.
		m_TransportPackage.setTransformCatalog(true);
		m_TransportPackage.setTransformData(true);
		m_TransportPackage.setProcessAllTables(true);
		
		m_TransportPackage.setPackagePath(m_Preferences.getPackageDirectory(), true);
		
		// The prefix comes from the source user name, e.g. a source user APPUSER gives
		// APPUSER.DATA and APPUSER.CATALOG.
		String fileNamePrefix = this.m_Wizard.getTransportPackage().getSourceUserName() + ".";
		
		m_TransportPackage.setDataFileName(fileNamePrefix + "DATA");
		m_TransportPackage.setCatalogFileName(fileNamePrefix + "CATALOG");
	}
	
	@Override
	public void selectionChanged(SelectionChangedEvent e) {
		
		if (null != this.getErrorMessage())
			this.setErrorMessage(null);
		
		// The inherited handler runs first, and the buttons are refreshed after it, as in
		// handleEvent.
		super.selectionChanged(e);
		m_Wizard.getContainer().updateButtons();
	}

}
