/*
 * Shows every schema and table pair of the source user in a checkbox table and turns the user's
 * choice into the transport package's exclusion list and its catalog and data switches.
 * createControl builds the widgets and must run first; setTableViewerContent then fills
 * m_SchemaTableVector with String[2] pairs and marks them all checked, and saveDataToModel copies
 * the result into the package. m_bChecked mirrors the check state by vector index, whatever rows
 * the name filters currently hide, and m_CntChecked counts its true entries. Every check or widget
 * event updates these two fields and then asks the wizard container to re-evaluate its buttons.
 */
package com.sap.sdb.tools.ui.loader.wizards.transport;

import com.sap.sdb.tools.loader.util.LoaderSchemaTablesList;
import com.sap.sdb.tools.loader.util.LoaderUserSchemasList;
import com.sap.sdb.tools.ui.loader.Resources;
import com.sap.sdb.tools.ui.loader.util.LoaderIdentifier;
import com.sap.sdb.tools.ui.loader.util.LoaderWizardNameFilter;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * This class provides the table selection page for the user transport wizard.
 */

public class UserTransportWizardSchemasPage extends WizardPage 
                                            implements ICheckStateListener,Listener 
{
	
    
  	/**
  	 * Filled by init from getWizard(); used to reach the transport package and the wizard
  	 * container.
  	 */
  	private UserTransportWizard m_Wizard = null;

  	/**
  	 * Viewer input holding one String[2] {schema, table} per row in load order; position i here
  	 * matches m_bChecked[i].
  	 */
  	private Vector m_SchemaTableVector = null;
  	/**
  	 * Despite its name, this counts schema and table pairs, so after setTableViewerContent it
  	 * equals the vector size and the length of m_bChecked.
  	 */
  	private int m_SchemaNameCount = 0;
      
  	private LoaderUserSchemasList m_UserSchemasList = null;
  	  	
  	private String m_SchemaFilterText = null;
  	private String m_TableFilterText = null;
  	
  	// CONTROLS
  	
    private Button m_buttonSchemaFilter = null;
    private Button m_buttonTableFilter = null;
  	private Button m_buttonSelectAll = null;
  	private Button m_buttonDeselectAll = null;
 
 	/**
 	 * Both checkboxes start selected and are copied into the package only when saveDataToModel
 	 * runs without defaults.
 	 */
 	private Button m_buttonTransportCatalog = null;
 	private Button m_buttonTransportData = null;
 	
  	private Text m_textSchemaFilter = null;
  	private Text m_textTableFilter = null;

  	private CheckboxTableViewer m_Viewer = null;

  	/**
  	 * Each filter is created the first time its checkbox is turned on and kept afterwards, so
  	 * turning the checkbox on again reuses the same object.
  	 */
  	private LoaderWizardNameFilter m_SchemaNameFilter = null;
  	private LoaderWizardNameFilter m_TableNameFilter = null;

    /**
     * Check state per vector index, kept apart from the viewer because rows hidden by a filter are
     * not shown; after each filter change the viewer's checks are rewritten from this array.
     */
    private boolean[] m_bChecked = null;
    /**
     * Number of true entries in m_bChecked; a value of zero makes the page incomplete once content
     * is set.
     */
    private int m_CntChecked = 0;
    
    /**
     * Stays false until setTableViewerContent runs, and until then isPageComplete reports true.
     */
    private boolean m_bViewerContentSet = false;

    
  	/**
  	 * Constructor
  	 * @param pageName
  	 */
  	public UserTransportWizardSchemasPage(String pageName) {
  		  super(pageName);
  		  setDescription("Select the tables you want to transport");
  	}
  	
	/**
	 * creates the control for the UserTransportWizard
	 */
	public void createControl(Composite parent) {
			
        // init must run before the title line, which reads the source user name through m_Wizard.
        init();
  	 	setTitle("Tables of user " + m_Wizard.getTransportPackage().getSourceUserName());
	   	
	   	//-------- SUPER COMPOSITE -----------------
	   	
		Composite compSuper = new Composite(parent, SWT.NONE);
  	 	GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		compSuper.setLayout(layout);
		compSuper.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));		
	
        //-------- DEFINE CATALOG OR DATA GROUP ----------------
        
		Group groupCatalogOrData = new Group(compSuper, SWT.NONE);
		layout = new GridLayout();
        layout.numColumns = 3;
        groupCatalogOrData.setLayout(layout);
        groupCatalogOrData.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        groupCatalogOrData.setText("Table definitions and data");
        
		//-------- TABLE DEFINITIONS ------------
		
        m_buttonTransportCatalog = new Button(groupCatalogOrData, SWT.CHECK);
        m_buttonTransportCatalog.setText(Resources.getString("WIZ_TRANSPORT_TRANSPORT_TAB_DEF"));
        m_buttonTransportCatalog.setSelection(true);
        
    	//-------- DATA ------------
		
        m_buttonTransportData = new Button(groupCatalogOrData, SWT.CHECK);
        m_buttonTransportData.setText(Resources.getString("WIZ_TRANSPORT_TRANSPORT_TAB_DATA"));
        m_buttonTransportData.setSelection(true);
        m_buttonTransportData.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));

        //-------- DEFINE NAME FILTERS -------------

		Group groupFilter = new Group(compSuper, SWT.NONE);
		layout = new GridLayout();
        layout.numColumns = 2;
        groupFilter.setLayout(layout);
        groupFilter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        groupFilter.setText("Define filter for schema and table names");
        
        //-------- SCHEMA NAME FILTER --------------

        m_buttonSchemaFilter = new Button(groupFilter, SWT.CHECK);
        m_buttonSchemaFilter.setText("Schema names starting with:");
        // The filters start off with their text fields disabled; handleEvent enables a field only
        // while its checkbox is selected.
        m_buttonSchemaFilter.setSelection(false);
        
        m_textSchemaFilter = new Text (groupFilter, SWT.BORDER);			   						   		
		m_textSchemaFilter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	    m_textSchemaFilter.setEnabled(false);

        //-------- TABLE NAME FILTER --------------

        m_buttonTableFilter = new Button(groupFilter, SWT.CHECK);
        m_buttonTableFilter.setText("Table names starting with:");
        m_buttonTableFilter.setSelection(false);
        
        m_textTableFilter = new Text (groupFilter, SWT.BORDER);			   						   		
		m_textTableFilter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	    m_textTableFilter.setEnabled(false);

	    //------------ LEFT TABLE COMPOSITE ----------------
		
		Composite compTable = new Composite(compSuper, SWT.NONE);
	   	layout = new GridLayout();
	   	layout.numColumns = 2;
	   	compTable.setLayout(layout);
	   	compTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
	    // Multi selection matters: checkStateChanged applies one click to all selected rows.
	    m_Viewer = CheckboxTableViewer.newCheckList(compTable,
												    SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
	    
	    // add the columns

	    TableColumn tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
	    // Column order must match the SCHEMA_NAME and TABLE_NAME indices in ViewLabelProvider,
	    // which pick the matching array slot.
	    tc.setText("Schema name");
	    tc.setWidth(200);

	    tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
	    tc.setText("Table name");
	    tc.setWidth(200);
        	    	    
	    m_Viewer.getTable().setHeaderVisible(true);
	    	    
	    m_Viewer.getTable().setHeaderVisible(true);
	    
	    m_Viewer.setContentProvider(new ViewContentProvider());
	    m_Viewer.setLabelProvider(new ViewLabelProvider());  
	    
	    GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
  	 	gd.widthHint = 300;
		gd.horizontalSpan = 1;
	    // Sizes the table to show about ten rows before it scrolls.
	    gd.heightHint = m_Viewer.getTable().getItemHeight() * 10;
	    m_Viewer.getControl().setLayoutData(gd);	    
      	    
		//------------ RIGHT COMPOSITE ----------------
	    
	    Composite compSelect = new Composite(compTable, SWT.NONE);
	   	layout = new GridLayout();
	   	layout.numColumns = 1;
	   	compSelect.setLayout(layout);
	   	compSelect.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, true, true));
      
	    //------------------ SELECTION AND CHECK BUTTONS --------------------
	   	
		m_buttonSelectAll = new Button (compSelect, SWT.PUSH);
		m_buttonSelectAll.setText("Select All");
		m_buttonSelectAll.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		m_buttonDeselectAll = new Button (compSelect, SWT.PUSH);
		m_buttonDeselectAll.setText("Deselect All");
		m_buttonDeselectAll.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		   		
		// The listeners are attached only after every control exists, because addListener touches
		// each of them.
		setControl(compSuper);
		
		// add listeners
		addListener();
		
	}
	
    /**
     * is called to check if finish is enabled.
     * 
     * @return true if finish shall be enabled, false otherwise.
     */
     public boolean canFinish() {
        // Finish follows page completeness, so it is disabled exactly when isPageComplete returns
        // false.
        if (true == isPageComplete())
        	return true;
        else
        	return false;
    }

    /**
     * is called to check if page is complete.
     * 
     * @return true if page is complete, false otherwise.
     */
    public boolean isPageComplete() {
     	
     	// After content is set at least one pair must be checked; for example, pressing Deselect
     	// All on five pairs makes m_CntChecked 0 and returns false.
     	if (true == m_bViewerContentSet)
     		if (0 == m_CntChecked)
     			return false;

     	return true;

     }
    
    /**
     * There is never a next page after this one.
     */
    public boolean canFlipToNextPage() {
    	return false;
    }
    
   
    private void init() {

        m_Wizard = (UserTransportWizard)getWizard();
        
    }
	
  	/**
  	 * This method is called when a check state changes.
  	 */
  	public void checkStateChanged(CheckStateChangedEvent e) {
   	 	
	    // The selection is read before this method changes it, so the branches below see the state
	    // the user left.
	    int _selectionCnt = m_Viewer.getTable().getSelectionCount();
	    int[] _selectionIndices = m_Viewer.getTable().getSelectionIndices();
	    
	    Object _elem = e.getElement();
	    // _idx is the position in the vector and the index into m_bChecked; _row is the position
	    // among the visible rows. These differ under a filter: with pairs A.T1, A.T2 and B.T1 and
	    // only B shown, B.T1 has _idx 2 but _row 0.
	    int _idx = m_SchemaTableVector.indexOf(_elem);
	    int _row = LoaderWizardNameFilter.rowOf(m_Viewer, _elem);
	    boolean _check = m_Viewer.getChecked(_elem);
	    
	    // With no row or one row selected, only the clicked pair changes; its row is then selected
	    // and any other previously selected row is deselected, leaving a single selection.
	    if (_selectionCnt <= 1) {
	    	m_bChecked[_idx] = _check;
    	    if (false == _check)
    	    	m_CntChecked--;
    	    else
    	    	m_CntChecked++;
    	    m_Viewer.getTable().select(_row);
    	    if (1 == _selectionCnt) {
            	if (_row != _selectionIndices[0])
    	    		m_Viewer.getTable().deselect(_selectionIndices[0]);
    	    }// end if
	    }
	    else {
	    	// The clicked row is part of a multi selection, so its new state is copied to every
	    	// other selected row.
	    	if (Arrays.binarySearch(_selectionIndices, _row) >= 0) {
	    		if (false == _check) {
	    			m_bChecked[_idx] = false;
        	   		m_CntChecked--;
        	   	}// end if
	    		else {
	    			m_bChecked[_idx] = true;
        	   		m_CntChecked++;
        	   	}// end else
	    		for (int i = 0; i < _selectionCnt; i++) {
	    			// Each selected row is mapped back to its vector index; the counter moves only
	    			// when a row's state really changes. Example: three rows selected, one already
	    			// checked, checking an unchecked one adds 1 for it and 1 for the other
	    			// unchecked row, 2 in total.
	    			int _j = m_SchemaTableVector.indexOf(m_Viewer.getElementAt(_selectionIndices[i]));
	    			if (_idx != _j)
	    				if (_check != m_bChecked[_j]) {
	    					m_bChecked[_j] = _check;
	    					m_Viewer.setChecked(m_SchemaTableVector.get(_j),_check);
	    					if (false == _check)
	    						m_CntChecked--;
	    					else
	    	    				m_CntChecked++;
	    				}// end if
	    		}// end for all
        	}// end if a multi selection but only on checkbox has changed
	    	else {
	    		// The clicked row lies outside the multi selection, so only it changes, and the
	    		// selection collapses to that row.
	    		if (false == _check) {
	    			m_bChecked[_idx] = false;
        	   		m_CntChecked--;
        	   	}// end if
	    		else {
	    			m_bChecked[_idx] = true;
        	   		m_CntChecked++;
        	   	}// end else
	    		for (int i = 0; i < _selectionCnt; i++) {
	    			m_Viewer.getTable().deselect(_selectionIndices[i]);
	    		}// end for all
	    		m_Viewer.getTable().select(_row);
	    	}// end else a multi selection changed via mouse or key, not via checkbox
	    }// end else        
	    
	    // Makes the container re-query isPageComplete and canFinish with the new count.
	    m_Wizard.getContainer().updateButtons();
   }
   
	/**
     * This method is called when a selection or text input occurs.
     * 
     */
    public void handleEvent(Event e) {
     	
    	// select all button pressed
	   	if (m_buttonSelectAll == e.widget) {
	        	// The array and counter cover every pair, including rows a filter hides, so those
	        	// rows show the new state once the checks are rewritten after the filter is
	        	// removed.
	        	m_Viewer.setAllChecked(true);
	        	for (int i = 0; i < m_bChecked.length; i++)
	        		m_bChecked[i] = true;
	        	m_CntChecked = m_SchemaNameCount;        	 	 
	        }
	        // deselect all button pressed
	        else if (m_buttonDeselectAll == e.widget) {
	        	m_Viewer.setAllChecked(false);
	        	for (int i = 0; i < m_bChecked.length; i++)
	        		m_bChecked[i] = false;
	       	   	m_CntChecked = 0;
	        }
	        // if schema filter button was pressed change enabled of text field
	        else if (m_buttonSchemaFilter == e.widget) {
	        	// The text field's enabled state follows the checkbox, and focus moves there for
	        	// typing.
	        	m_textSchemaFilter.setEnabled(m_buttonSchemaFilter.getSelection());
	        	m_textSchemaFilter.setFocus();
	        	if (true == m_buttonSchemaFilter.getSelection()) {
		            if (null == m_SchemaNameFilter)
		    			m_SchemaNameFilter = new LoaderWizardNameFilter (0);	        		
		        	m_Viewer.addFilter(m_SchemaNameFilter);
	        	}// end if
	        	else {
		        	// The rows hidden by the filter come back, so all checks are rewritten from
		        	// m_bChecked to show the stored state.
		        	m_Viewer.removeFilter(m_SchemaNameFilter);
		        	for (int i = 0; i < m_SchemaNameCount; i++)
		        		m_Viewer.setChecked(m_SchemaTableVector.get(i),m_bChecked[i]);	
	        	}// end if
	   	} 
	        // if table filter button was pressed change enabled of text field
	        else if (m_buttonTableFilter == e.widget) {
	        	m_textTableFilter.setEnabled(m_buttonTableFilter.getSelection());
	        	m_textTableFilter.setFocus();
	        	if (true == m_buttonTableFilter.getSelection()) {
		            if (null == m_TableNameFilter)
		    			m_TableNameFilter = new LoaderWizardNameFilter (1);	        		
		        	m_Viewer.addFilter(m_TableNameFilter);
	        	}// end if
	        	else {
		        	m_Viewer.removeFilter(m_TableNameFilter);
		        	for (int i = 0; i < m_SchemaNameCount; i++)
		        		m_Viewer.setChecked(m_SchemaTableVector.get(i),m_bChecked[i]);	
	        	}// end if
	        }
	        // table name filter text field was changed
	        else if (m_textTableFilter == e.widget) {
	            	
	            // first time to notify, check for capital letters also if entered via clipboard for example.
	            // second time means: changed text will be notified.

	            e.text = LoaderIdentifier.makeUpperCase(m_textTableFilter.getText(), e.text);
	    	    // On Verify, e.text holds the text about to be inserted, and SWT inserts whatever
	    	    // e.text holds when the listener returns, so the text passed through makeUpperCase
	    	    // with the current contents is what lands in the field.
	    	    if (SWT.Verify == e.type) {            			
	    	        e.text = LoaderIdentifier.makeUpperCase(m_textTableFilter.getText(), e.text);
	    	    } else if (SWT.Modify == e.type) {
	                // On Modify the new text becomes the filter pattern. This relies on
	                // m_TableNameFilter already existing, since the field is enabled only by the
	                // checkbox handler that creates it. After the refresh the checks are restored
	                // from m_bChecked.
	                m_TableFilterText = m_textTableFilter.getText();
	        		m_TableNameFilter.setPattern(m_TableFilterText);
		        	m_Viewer.refresh();
		        	for (int i = 0; i < m_SchemaNameCount; i++)
		        		m_Viewer.setChecked(m_SchemaTableVector.get(i),m_bChecked[i]);	
	            }
	    	}
	        // schema name text field was changed
	        else if (m_textSchemaFilter == e.widget) {
            	
	    	    // first time to notify, check for capital letters also if entered via clipboard for example.
	    	    // second time means: changed text will be notified.

	            e.text = LoaderIdentifier.makeUpperCase(m_textSchemaFilter.getText(), e.text);
	    	    if (SWT.Verify == e.type) {            			
	    	        e.text = LoaderIdentifier.makeUpperCase(m_textSchemaFilter.getText(), e.text);
	    	    } else if (SWT.Modify == e.type) {
	                // Same steps as the table filter field, relying on m_SchemaNameFilter having
	                // been created when its checkbox enabled this field.
	                m_SchemaFilterText = m_textSchemaFilter.getText();
	        		m_SchemaNameFilter.setPattern(m_SchemaFilterText);
		        	m_Viewer.refresh();
		        	for (int i = 0; i < m_SchemaNameCount; i++)
		        		m_Viewer.setChecked(m_SchemaTableVector.get(i),m_bChecked[i]);	
	            }
	    	}

	   	 // Runs for every handled event, so Select All, Deselect All and filter changes all
	   	 // refresh the Finish state.
	   	 m_Wizard.getContainer().updateButtons();
     }
        
   
  	/**
  	 * Turns the Vector input into the element array; any other input gives null.
  	 */
  	class ViewContentProvider implements IStructuredContentProvider {
  		public Object[] getElements(Object tableNames) {
  			if (tableNames instanceof Vector)
  				return ((Vector)tableNames).toArray();
  			return null;
  		}
  		public void dispose() {
  		}
  		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
  		}
  	}

  	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
  		private static final int SCHEMA_NAME = 0;
  		private static final int TABLE_NAME = 1;
  		
  		public Image getColumnImage(Object element, int columnIndex) {
  			return null;	
  		}
  		
  		public String getColumnText(Object element, int columnIndex) {
  			// Each element is a String[2] {schema, table}; any other element type or column index
  			// yields null text.
  			if (element instanceof String[]) {
  				String[] _data = new String[2];
  				_data = (String[])element;
  				switch (columnIndex) {
  					case SCHEMA_NAME:
  							return _data[SCHEMA_NAME];
  					case TABLE_NAME:
		  					return _data[TABLE_NAME];
  				}// end switch
  			}
  			return null;
  		}
  	}
  	
  	
	/**
	 * This method creates the content of the table viewer.
	 */
	public void setTableViewerContent() {
		
        // Rebuilds the list from scratch, taking tables schema by schema in the package's
        // iteration order.
        m_UserSchemasList = m_Wizard.getTransportPackage().getSchemaList();
		m_SchemaNameCount = 0;
		m_SchemaTableVector = new Vector();
        
        LoaderSchemaTablesList _tableList = null;
        Iterator schemaListIterator = m_UserSchemasList.iterator();  
        Iterator tableListIterator = null;
        String _schemaName;

        while (true == schemaListIterator.hasNext()) {
            _tableList = (LoaderSchemaTablesList)schemaListIterator.next();
            _schemaName = _tableList.getSchemaName();
		    tableListIterator = _tableList.iterator();
		    
		    while ( true == tableListIterator.hasNext()) {
		    	String[] _data = new String[2];
		    	_data[0] = _schemaName;
		    	_data[1] = (String)tableListIterator.next();
		    	// Every pair is a new array, and Vector.indexOf compares arrays by identity, so
		    	// indexOf finds each element at its own position even when two pairs have equal
		    	// names.
		    	m_SchemaTableVector.add(_data);
		    	m_SchemaNameCount++;
		    }// end while all tables in table list
        }// end while all table lists

        // set content
        m_Viewer.setInput(m_SchemaTableVector);	
        
        // Every pair starts checked with the counter at the total; this needs m_Viewer, so
        // createControl must have run, and calling the method again resets all choices.
        m_bChecked = new boolean[m_SchemaNameCount];
        m_CntChecked = m_SchemaNameCount;
        m_Viewer.setAllChecked(true);
    	for (int i = 0; i < m_SchemaNameCount; i++)
      		m_bChecked[i] = true;
    	
    	// From here on isPageComplete requires at least one checked pair.
    	m_bViewerContentSet = true;
    	
	}
	
	/**
	 * Routes button selections, text Modify and Verify events and viewer check changes all to this
	 * page.
	 */
	private void addListener() {
		
   		m_buttonSelectAll.addListener(SWT.Selection,this);
        m_buttonDeselectAll.addListener(SWT.Selection,this);
        m_buttonSchemaFilter.addListener(SWT.Selection,this);
        m_buttonTableFilter.addListener(SWT.Selection,this);        
	    m_textSchemaFilter.addListener(SWT.Modify,this);
	    m_textSchemaFilter.addListener(SWT.Verify, this);	 
	    m_textTableFilter.addListener(SWT.Modify,this);
	    m_textTableFilter.addListener(SWT.Verify, this);	 
	    m_Viewer.addCheckStateListener(this);
	    
	}
	
	/**
	 * This method saves the data from the UI to the package.
	 */
	public void saveDataToModel(boolean bUseDefaultValues) {

		// override values and set defaults
		if (true == bUseDefaultValues) {
			// Default mode ignores the widgets and requests all tables with both catalog and data.
			m_Wizard.getTransportPackage().setProcessAllTables(true);
        	m_Wizard.getTransportPackage().setTransformCatalog(true);
        	m_Wizard.getTransportPackage().setTransformData(true);
		}// end if use default values
		else {
        	// When every pair is checked the package just processes all tables, and the exclusion
        	// list is not touched.
        	if (m_SchemaNameCount == m_CntChecked)
        		m_Wizard.getTransportPackage().setProcessAllTables(true);
    		else {
    			String[] _schemaAndtabName;
    			Enumeration _el = m_SchemaTableVector.elements();
    			// Walks the vector in step with m_bChecked, excluding unchecked pairs and removing
    			// checked ones from the exclusions. Example: with three pairs where only the
    			// second is unchecked, that pair is added, the other two are removed, and
    			// process-all becomes false.
    			for (int i = 0; i < m_SchemaNameCount; i++) {
    				_schemaAndtabName = (String[])_el.nextElement();
    				if (false == m_bChecked[i])
    					m_Wizard.getTransportPackage().addTableToExclude(_schemaAndtabName[0], _schemaAndtabName[1]);    			
    				else
    					m_Wizard.getTransportPackage().removeTableToExclude(_schemaAndtabName[0], _schemaAndtabName[1]);    					
    			}// end for all schema and table name pairs
    			m_Wizard.getTransportPackage().setProcessAllTables(false);
    		}// end else
        	// The catalog and data choices are copied from their checkboxes only outside default
        	// mode.
        	m_Wizard.getTransportPackage().setTransformCatalog(m_buttonTransportCatalog.getSelection());
        	m_Wizard.getTransportPackage().setTransformData(m_buttonTransportData.getSelection());
	   	}// end else not default values
 	   	
	}

}
