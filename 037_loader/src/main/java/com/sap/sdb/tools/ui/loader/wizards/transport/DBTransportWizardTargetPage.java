/*
 * Builds and drives the wizard page where the user chooses the target of a database transport:
 * either an entry checked in a table of registered databases or a server, database, user and
 * password typed into text fields. createControl first calls init to load the database list behind
 * a busy cursor, then builds the widgets, and finally registers this page as listener for them.
 * handleEvent and selectionChanged clear any error message, update the inherited page state
 * (including a bit mask of filled-in fields) and ask the wizard container to re-evaluate its
 * buttons. saveDataToModel copies the chosen target, fixed transform flags, the package directory
 * and file names into the wizard's transport package.
 */
package com.sap.sdb.tools.ui.loader.wizards.transport;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.loader.transport.TransportPackageDB;
import com.sap.sdb.tools.ui.loader.LoaderUIPlugin;
import com.sap.sdb.tools.ui.loader.Resources;
import com.sap.sdb.tools.ui.loader.preference.LoaderPreferences;
import com.sap.sdb.tools.ui.loader.util.DBListContentProvider;
import com.sap.sdb.tools.ui.loader.util.DBListLabelProvider;
import com.sap.sdb.tools.ui.loader.util.LoaderDBParameters;
import com.sap.sdb.tools.ui.loader.util.LoaderIdentifier;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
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
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class DBTransportWizardTargetPage
	extends TransportWizardTargetPage
	implements Listener, ISelectionChangedListener {
	
	// reference to wizard
	private DBTransportWizard m_Wizard = null;

	// use registered database 
	private Button m_buttonUseRegisteredDB = null;

	// loader preferences
	private LoaderPreferences m_Preferences = LoaderUIPlugin.getPreferences();
	
	public DBTransportWizardTargetPage(String pageName) {
		super(pageName);
		setDescription("Select destination server and database");
	}

	/**
	 * The server name field gets only Modify events, while the other three fields also get Verify
	 * so their typed text can be rewritten before it is inserted.
	 */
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
	 * init must run first: it sets m_Wizard, which handleEvent and saveDataToModel use, and it
	 * fills m_DatabaseList, which is passed to setInput below.
	 */
	public void createControl(Composite parent) {
		
		init();
		
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// use registered database check box
		m_buttonUseRegisteredDB = new Button(container, SWT.CHECK);
		m_buttonUseRegisteredDB.setText(Resources.getString("WIZ_TRANSPORT_USE_REG_DB"));
		// The checkbox starts from the inherited flag, but all four text fields below are created
		// disabled and only become enabled once handleEvent sees the checkbox cleared.
		m_buttonUseRegisteredDB.setSelection(m_bUseRegisteredDB);
		
		new Label(container, SWT.NONE) /* empty */;
		
		Group DBGroup = new Group(container, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 1;
		DBGroup.setLayout(layout);
		DBGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		DBGroup.setText("Registered databases");

		// SINGLE limits row selection to one row; the check state is separate, and saveDataToModel
		// reads only the first checked element.
		m_Viewer = CheckboxTableViewer.newCheckList(DBGroup, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		TableColumn tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
		tc.setText("Server name");
		tc.setWidth(150);
		tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
		tc.setText("Database name");
		tc.setWidth(150);
		m_Viewer.getTable().setHeaderVisible(true);
		
		m_Viewer.setContentProvider(new DBListContentProvider());
		m_Viewer.setLabelProvider(new DBListLabelProvider());
		m_Viewer.setInput(m_DatabaseList);
		m_Viewer.setAllChecked(false);

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 50;
		gd.horizontalSpan = 2;
		// Sizes the table to show ten rows.
		gd.heightHint = m_Viewer.getTable().getItemHeight() * 10;
		m_Viewer.getControl().setLayoutData(gd);

		new Label(container, SWT.NONE) /* empty */;
		
		Group NewDBGroup = new Group(container, SWT.NONE);
		NewDBGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 2;
		NewDBGroup.setLayout(layout);
		NewDBGroup.setText("Unregistered database");

		Label labelServerName = new Label(NewDBGroup, SWT.NONE);
		labelServerName.setText("Server name");
		m_textServerName = new Text(NewDBGroup, SWT.BORDER);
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
		m_textPw.setEchoChar('*');
		m_textPw.setEnabled(false);
		m_textPw.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Listeners are added only after every widget exists, because addListener dereferences all
		// of them.
		addListener();
		setControl(container);
	}

	/**
	 * Handles checkbox selection and text field Modify/Verify events; whatever the source, it ends
	 * by calling updateButtons so the container reads the page's completion state again.
	 */
	public void handleEvent(Event e) {
		// remove old error message
		if (null != getErrorMessage()) {
			setErrorMessage(null);
		}
		if (m_buttonUseRegisteredDB == e.widget) {
			// use registered database
			m_bUseRegisteredDB = m_buttonUseRegisteredDB.getSelection();
			// Checked means the table is usable and the manual fields are locked; unchecked
			// reverses this and puts focus on the server name field.
			if (true == m_bUseRegisteredDB) {
				m_Viewer.getControl().setEnabled(true);
				m_textServerName.setEnabled(false);
				m_textDBName.setEnabled(false);
				m_textUserName.setEnabled(false);
				m_textPw.setEnabled(false);
			} else {
				m_Viewer.getControl().setEnabled(false);
				m_textServerName.setEnabled(true);
				m_textServerName.setFocus();
				m_textDBName.setEnabled(true);
				m_textUserName.setEnabled(true);
				m_textPw.setEnabled(true);
			}
		} else if (m_textServerName == e.widget) {
			// Each field owns one bit of m_bDBParamsComplete: server 1, database 2, user 4,
			// password 8, so 15 means all four are non-empty.
			String _text = m_textServerName.getText();
			if (0 != _text.length()) {
				m_bDBParamsComplete |= 1;
			}
			else {
				// ANDing with 14 (binary 1110) clears only the server bit and keeps the others;
				// for example, 15 with the server field emptied becomes 14.
				m_bDBParamsComplete &= 14; // 2^4-1 - 1
			}
		} else if (m_textDBName == e.widget) {
			if (e.type == SWT.Verify) {
				// On Verify, the text about to be inserted is replaced by what
				// LoaderIdentifier.makeUpperCase returns for the current field text and the
				// insertion; the same is done for user name and password.
				e.text = LoaderIdentifier.makeUpperCase(m_textDBName.getText(), e.text);
			} else if (e.type == SWT.Modify) {
				if (0 != m_textDBName.getText().length()) {
					m_bDBParamsComplete |= 2;
				}
				else {
					m_bDBParamsComplete &= 13; // 2^4-1 - 2
				}
			}
		} else if (m_textUserName == e.widget) {
			if (e.type == SWT.Verify) {
				e.text = LoaderIdentifier.makeUpperCase(m_textUserName.getText(), e.text);
			} else if (e.type == SWT.Modify) {
				if (0 != m_textUserName.getText().length()) {
					m_bDBParamsComplete |= 4;
				}
				else {
					m_bDBParamsComplete &= 11; // 2^4-1 - 4
				}
			}
		} else if (m_textPw == e.widget) {
			if (e.type == SWT.Verify) {
				e.text = LoaderIdentifier.makeUpperCase(m_textPw.getText(), e.text);
			} else if (e.type == SWT.Modify) {
				if (0 != m_textPw.getText().length()) {
					m_bDBParamsComplete |= 8;
				}
				else {
					m_bDBParamsComplete &= 7; // 2^4-1 - 8
				}
			}
		}
		m_Wizard.getContainer().updateButtons();
	}

	/**
	 * Caches the owning wizard and fetches the registered databases while a busy cursor is shown;
	 * any failure is only logged, so m_DatabaseList keeps whatever value it held before.
	 */
	private void init() {
		m_Wizard = (DBTransportWizard) getWizard();
		
		try {
			IProgressService _progressService = PlatformUI.getWorkbench().getProgressService();
			_progressService.busyCursorWhile(new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) {
						m_DatabaseList = m_Wizard.fillDataBaseList(1, monitor);
						monitor.done();
					}
				});
		}
		catch (Exception e) {
			CorePlugin.logConsoleError("Error in DBTransportWizardTargetPage:init: " + e.toString());
		}
	}
	
	/**
	 * In registered mode this expects at least one checked table entry, because it reads element 0
	 * of the checked list without a length check.
	 */
	public void saveDataToModel() {
		TransportPackageDB _tp = m_Wizard.getTransportPackage();
		String _aux = null;
		
		if (true == m_buttonUseRegisteredDB.getSelection()) {
			// in case of registered db get key values from there
			Object[] _ObjectList = m_Viewer.getCheckedElements();
			_tp.setTargetHostName(((LoaderDBParameters)_ObjectList[0]).ServerName);
			_tp.setTargetDB(((LoaderDBParameters)_ObjectList[0]).DatabaseName);
			// in case of registered db credentials should be there
			_aux = ((LoaderDBParameters)_ObjectList[0]).UserName;
			// A null or empty user name in the registered entry falls back to the source user
			// name; the password below follows the same rule with the source password.
			if (null != _aux && 0 != _aux.length()) {
				// there is username registered in db definition
				m_Wizard.getTransportPackage().setTargetUserName(_aux);
			}
			else {
				// there is no username registered in db definition -> use the source username
				m_Wizard.getTransportPackage().setTargetUserName(_tp.getSourceUserName());
			}
			_aux = ((LoaderDBParameters)_ObjectList[0]).Pw;
			if (null != _aux && 0 != _aux.length()) {
				// there is password registered in db definition
				m_Wizard.getTransportPackage().setTargetUserPw(_aux);
			}
			else {
				// there is no password registered in db definition -> use the source password
				m_Wizard.getTransportPackage().setTargetUserPw(_tp.getSourceUserPw());
			}
		} else {
			// unregistered database: use values of the text fields
			_tp.setTargetHostName(m_textServerName.getText());
			_tp.setTargetDB(m_textDBName.getText());
			_tp.setTargetUserName(m_textUserName.getText());
			_tp.setTargetUserPw(m_textPw.getText());
		}

		// These three flags are set to true on every save in both modes.
		_tp.setTransformCatalog(true);
		_tp.setTransformData(true);
		_tp.setProcessAllTables(true);
		
		// set file path
		_tp.setPackagePath(m_Preferences.getPackageDirectory(), true);

		// set filename
		String _filename = m_Wizard.getTransportPackage().getSourceDB() + ".";
		// With a source database named SRC, the files become SRC.DATA and SRC.CATALOG.
		_tp.setDataFileName(_filename + "DATA");
		_tp.setCatalogFileName(_filename + "CATALOG");
	}
	
	/**
	 * Clears the error message and lets the superclass handle the table selection before the
	 * wizard buttons are refreshed.
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent e) {
		// remove old error message
		if (null != getErrorMessage()) {
			setErrorMessage(null);
		}
		super.selectionChanged(e);
		m_Wizard.getContainer().updateButtons();
	}
}
