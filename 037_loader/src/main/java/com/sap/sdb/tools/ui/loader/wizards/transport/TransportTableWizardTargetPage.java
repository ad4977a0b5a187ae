/*
 * Lets the user pick the target of a single-table transport in one of two ways: from a checkbox
 * list of registered databases, or by typing server, database, user, password and schema into text
 * fields. A checkbox switches which of the two groups is enabled. createControl first calls init,
 * which takes the wizard's transport package and fills the inherited database list, then builds
 * the widgets and registers this object as their listener. handleEvent and selectionChanged update
 * the inherited state (the registered-or-manual flag, the completeness bit mask, the single
 * checked row) and then ask the container to re-evaluate its buttons through the inherited
 * isPageComplete. saveDataToModel copies the chosen connection, fixed transform flags and derived
 * file names into the transport package.
 */
package com.sap.sdb.tools.ui.loader.wizards.transport;

import com.sap.sdb.tools.loader.transport.TransportPackageTable;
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
 * This class is the wizard page for choosing target database, user and
 * target schema for the transport table wizard.
 * 
 * It builds on <code>{@link TransportWizardTargetPage}</code>, displays a proper
 * layout of input elements and uses the <code>handleEvent</code>-method to check
 * whether input is permitted or not.
 * 
 *
 */
public class TransportTableWizardTargetPage extends TransportWizardTargetPage implements Listener, ISelectionChangedListener
{

    /**
     * Reference to the wizard container 
     */
	private TransportTableWizard m_Wizard                   = null;
    private Button      m_buttonUseRegisteredDB             = null;
    private Text        m_textSchemaName                    = null;
	private TransportPackageTable     m_TransportPackage    = null;
    /**
     * Read once when the page is constructed; it is used only in saveDataToModel to supply the
     * package directory.
     */
    private LoaderPreferences       m_Preferences           = LoaderUIPlugin.getPreferences(); 


	/**
	 * Constructor.
	 */
	public TransportTableWizardTargetPage(String pageName) 
	{
		super(pageName);
		setDescription(Resources.getString("WIZ_TRANSPORT_SELECT_DESTINATION_1")); //$NON-NLS-1$
	}

	
	public void createControl(Composite parent)
	{
		// Must run before any widget is built, because setInput below uses the database list that
		// init fills, and handleEvent relies on m_Wizard being set.
		init();

		// Create main composite controling the page.
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		

		// Checkbox for taking already registered databases from LoaderPreferences
		//
		m_buttonUseRegisteredDB = new Button(container, SWT.CHECK);
		m_buttonUseRegisteredDB.setText(Resources.getString("WIZ_TRANSPORT_USE_REG_DB")); //$NON-NLS-1$
		// Starts from the inherited flag, which defaults to true, so the registered list is active
		// and the manual text fields below are created disabled.
		m_buttonUseRegisteredDB.setSelection(m_bUseRegisteredDB);

		// Horizontal delimiter
		//
		new Label(container, SWT.NONE);
		

		// (1) Group for selecting from registered databases
		//
		Group DBGroup = new Group(container, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 1;
		DBGroup.setLayout(layout);
		DBGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		DBGroup.setText("Registered databases"); //$NON-NLS-1$
		
		

		// create viewer for displaying list of all registered databases
		m_Viewer = CheckboxTableViewer.newCheckList(DBGroup, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);			
	
		// Create the table columns.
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
		m_Viewer.setContentProvider(new DBListContentProvider());
		m_Viewer.setLabelProvider(new DBListLabelProvider());
		// Rows are the elements of the Vector filled in init; saveDataToModel and the base class
		// cast checked rows to LoaderDBParameters.
		m_Viewer.setInput(m_DatabaseList);	
        m_Viewer.setAllChecked(false);

        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.widthHint = 50;
        gd.horizontalSpan = 2;
        // Sizes the list to show ten rows, e.g. an item height of 18 pixels gives a height hint of
        // 180.
        gd.heightHint = m_Viewer.getTable().getItemHeight() * 10;
        m_Viewer.getControl().setLayoutData(gd);
           
		// Horizontal delimiter
		//
		new Label(container, SWT.NONE);
		

		// (2) Group for entering database parameters manually
		//
		Group NewDBGroup = new Group(container, SWT.NONE);
		NewDBGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 2;
		NewDBGroup.setLayout(layout);
		NewDBGroup.setText("Unregistered database"); //$NON-NLS-1$

		Label labelServerName = new Label(NewDBGroup, SWT.NONE);
		labelServerName.setText("Server name"); //$NON-NLS-1$
		
		m_textServerName = new Text(NewDBGroup, SWT.BORDER);
		m_textServerName.setEnabled(false);
		m_textServerName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label labelDBName = new Label(NewDBGroup, SWT.NONE);
		labelDBName.setText("Database name"); //$NON-NLS-1$
		
		m_textDBName = new Text(NewDBGroup, SWT.BORDER);
		m_textDBName.setEnabled(false);
		m_textDBName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label labelUserName = new Label(NewDBGroup, SWT.NONE);
		labelUserName.setText("User name"); //$NON-NLS-1$
		
		m_textUserName = new Text(NewDBGroup, SWT.BORDER);
		m_textUserName.setEnabled(false);
		m_textUserName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label labelPw = new Label(NewDBGroup, SWT.NONE);
		labelPw.setText("Password"); //$NON-NLS-1$
		
		m_textPw = new Text(NewDBGroup, SWT.BORDER);
		m_textPw.setEchoChar('*');
		m_textPw.setEnabled(false);
		m_textPw.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label labelSchemaName = new Label(NewDBGroup, SWT.NONE);
		labelSchemaName.setText("Schema name"); //$NON-NLS-1$
		
		m_textSchemaName = new Text(NewDBGroup, SWT.BORDER);
		m_textSchemaName.setEnabled(false);
		m_textSchemaName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		
		// Listeners are attached only after every widget exists, because addListener dereferences
		// each field.
		addListener();
	 
		// Finally set the page control as the newly created group and display.
		setControl(container);
	}

	
	public void handleEvent(Event e)
	{
	    // Clears a stale error first, since isPageComplete returns false whenever an error message
	    // is set, which would keep Next and Finish disabled.
	    if (null != getErrorMessage())
	        setErrorMessage(null);
	    
	    if (m_buttonUseRegisteredDB == e.widget)
	    {
	        // Enables exactly one input group. Text contents and the completeness bit mask are
	        // kept across toggles, so switching back restores the earlier manual state.
	        m_bUseRegisteredDB = m_buttonUseRegisteredDB.getSelection();
	        if (true == m_bUseRegisteredDB)
	        {
	            m_Viewer.getControl().setEnabled(true);
	            m_textServerName.setEnabled(false);
	            m_textDBName.setEnabled(false);
	            m_textUserName.setEnabled(false);
	            m_textPw.setEnabled(false);
	            m_textSchemaName.setEnabled(false);
	        }
	        else	        	
	        {
	            m_Viewer.getControl().setEnabled(false);
	            m_textServerName.setEnabled(true);
	            m_textServerName.setFocus();
	            m_textDBName.setEnabled(true);
	            m_textUserName.setEnabled(true);
	            m_textPw.setEnabled(true);
	            m_textSchemaName.setEnabled(true);	            	            	
	        }
	    }
	    // Each of the four required fields owns one bit of m_bDBParamsComplete
	    else if (m_textServerName == e.widget)
	    {
	    	String _text = m_textServerName.getText();
	    	// Each required field owns one bit: 1 for server, 2 for database, 4 for user, 8 for
	    	// password. Clearing ANDs with the other three bits, e.g. 0xe (1110) clears only bit
	    	// 1. isPageComplete requires the value 15. Server, database and user alone give 7, so
	    	// the page stays incomplete. The schema field has no bit.
	    	if (0  != _text.length())
	    		m_bDBParamsComplete |= 1;
	    	else
	    		m_bDBParamsComplete &= 0xe;
	    }
	    else if (m_textDBName == e.widget)
	    {
	    	// Verify fires before the text changes; e.text holds the text being inserted and is
	    	// replaced with the result of makeUpperCase, given the current contents. The server
	    	// field registers no Verify listener, so its input passes unchanged.
	    	if (e.type == SWT.Verify)
	    	{
	    		e.text = LoaderIdentifier.makeUpperCase(m_textDBName.getText(), e.text);
	    	}
	    	else if (e.type == SWT.Modify)
	    	{
		    	if (0  != m_textDBName.getText().length())
		    		m_bDBParamsComplete |= 2;
		    	else
		    		m_bDBParamsComplete &= 0xd;
	    	}
	    }
	    else if (m_textUserName == e.widget)
	    {
	    	if (e.type == SWT.Verify)
	    	{
	    		e.text = LoaderIdentifier.makeUpperCase(m_textUserName.getText(), e.text);
	    	}
	    	else if (e.type == SWT.Modify)
	    	{	    	
		    	if (0  != m_textUserName.getText().length())
		    		m_bDBParamsComplete |= 4;
		    	else
		    		m_bDBParamsComplete &= 0xb;
	    	}
	    }
	    else if (m_textPw == e.widget)
	    {
	    	if (e.type == SWT.Verify)
	    	{
	    		// Password input goes through the same makeUpperCase conversion as the identifier
	    		// fields.
	    		e.text = LoaderIdentifier.makeUpperCase(m_textPw.getText(), e.text);
	    	}
	    	else if (e.type == SWT.Modify)
	    	{
		    	if (0  != m_textPw.getText().length())
		    		m_bDBParamsComplete |= 8;
		    	else
		    		m_bDBParamsComplete &= 7;
	    	}
	    }
	    else if (m_textSchemaName == e.widget)
	    {
	    	// The schema field reacts only to Verify; its Modify events fall through to
	    	// updateButtons without touching the bit mask.
	    	if (e.type == SWT.Verify)
	    	{
	    		e.text = LoaderIdentifier.makeUpperCase(m_textSchemaName.getText(), e.text);
	    	}	    	
	    }
	    
        
        // Runs for every event, Verify included; the container then calls canFlipToNextPage and
        // canFinish, which both return isPageComplete.
        m_Wizard.getContainer().updateButtons();
	}
	
	
	private void init()
	{
	    // The cast requires this page to be added to a TransportTableWizard; any other wizard
	    // raises a ClassCastException here.
	    m_Wizard = (TransportTableWizard)getWizard();
		m_TransportPackage = m_Wizard.getTransportPackage();

		// Fills m_DatabaseList under a busy cursor. An exception is only logged, leaving the list
		// as it was before the call.
		super.init(m_Wizard);
	}
	
	
	private void addListener()
	{
	    // Checkbox changes in the list go to selectionChanged, which keeps at most one row
	    // checked.
	    m_Viewer.addSelectionChangedListener(this);	    
	    m_buttonUseRegisteredDB.addListener(SWT.Selection, this);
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

	
	public void saveDataToModel()
	{
		// Reads element 0 of the checked rows. This relies on isPageComplete having required at
		// least one checked row before Finish or Next was enabled. In this branch the schema name
		// is taken from the registered user name.
		if (true == m_bUseRegisteredDB)
		{
		    Object[] _ObjectList = m_Viewer.getCheckedElements();
		    
		    m_TransportPackage.setTargetHostName((((LoaderDBParameters)_ObjectList[0]).ServerName));
			m_TransportPackage.setTargetDB((((LoaderDBParameters)_ObjectList[0]).DatabaseName));
			m_TransportPackage.setTargetUserName((((LoaderDBParameters)_ObjectList[0]).UserName));
			m_TransportPackage.setTargetUserPw((((LoaderDBParameters)_ObjectList[0]).Pw));
			m_TransportPackage.setTargetSchemaName((((LoaderDBParameters)_ObjectList[0]).UserName));
		}
		else
		{
	        m_TransportPackage.setTargetHostName(m_textServerName.getText());
	        m_TransportPackage.setTargetDB(m_textDBName.getText());
	        m_TransportPackage.setTargetUserName(m_textUserName.getText());
	        m_TransportPackage.setTargetUserPw(m_textPw.getText());
	        m_TransportPackage.setTargetSchemaName(m_textSchemaName.getText());	    
		}
		// Catalog and data transformation and processing of all columns are always enabled,
		// whatever the user entered.
		m_TransportPackage.setTransformCatalog(true);
		m_TransportPackage.setTransformData(true);
		m_TransportPackage.setProcessAllColumns(true);
		
		// The package is placed in the directory configured in the loader preferences.
		m_TransportPackage.setPackagePath(m_Preferences.getPackageDirectory(), true);
		
		// File names derive from the source schema and table, e.g. schema S and table T give
		// S.T.DATA and S.T.CATALOG.
		String _filename = m_TransportPackage.getSourceSchemaName() +
			               "." +
			               m_TransportPackage.getSourceTableName() +
			               ".";
		
		m_TransportPackage.setDataFileName(_filename + "DATA");
		m_TransportPackage.setCatalogFileName(_filename + "CATALOG");
	}
	
    @Override
    public void selectionChanged(SelectionChangedEvent e)
    {
        if (null != getErrorMessage())
            setErrorMessage(null);
        
        // The base class adjusts the checked row first, so the button update below sees the final
        // check state.
        super.selectionChanged(e);

        m_Wizard.getContainer().updateButtons();
    }
}
