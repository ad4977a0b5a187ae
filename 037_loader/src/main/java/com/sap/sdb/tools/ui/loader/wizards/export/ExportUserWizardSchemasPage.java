package com.sap.sdb.tools.ui.loader.wizards.export;

import com.sap.sdb.tools.loader.util.LoaderSchemaTablesList;
import com.sap.sdb.tools.loader.util.LoaderUserSchemasList;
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
 * This class contains the wizard page for the Export User wizard where the
 * user can select which schemas (tables) should be exported. This class contains
 * methods that are called if people interact with the UI. This class also contains methods to retrieve
 * the entered values and logic to setup a TransportPackage accordingly.
 */
public class ExportUserWizardSchemasPage
    extends WizardPage
    implements ICheckStateListener, Listener {
	
	//contains the programflow
	private UserExportWizard 		m_Wizard 				= null;
	//contains all schemas and the respective tables
	private Vector   				m_SchemaTableVector		= null;
	//contains the number of schema/table entries
	private int						m_SchemaNameCount		= -1;
	//contains all schemas and their respective tables
	private LoaderUserSchemasList	m_UserSchemasList		= null;
	//contains the filter text for the schema names
	private String					m_SchemaFilterText		= null;
	//contains the filter text for the table names
	private String					m_TableFilterText		= null;
	//reference to UI control to filter schemas
	private Button					m_buttonSchemaFilter	= null;
	//reference to UI control to filter tables
	private Button					m_buttonTableFilter		= null;
	//reference to UI control to select all schemas and tables
	private Button					m_buttonSelectAll		= null;
	//reference to UI control to deselect all schemas and tables
	private Button					m_buttonDeselectAll		= null;
	//reference to UI control for schema name filtering
	private Text					m_textSchemaFilter		= null;
	//reference to UI control for table name filtering
	private Text					m_textTableFilter		= null;
	//reference to tableview that shows schemas and the respective tables
	private CheckboxTableViewer		m_Viewer				= null;
	//filter that is applied to the Schemas, if schema name filtering is used
	private LoaderWizardNameFilter	m_SchemaNameFilter		= null;
	//filter that is applied to the Schemas, if table name filtering is used
	private LoaderWizardNameFilter	m_TableNameFilter		= null;
	//helper array to keep track of the selection state of the different schemas
	private boolean[]				m_bChecked				= null;
	//contains the number of checked entries
	private int						m_CntChecked			= 0;
	//true, if something was set or filled in on this wizards page, else false
	private boolean					m_bViewerContentSet		= false;


	/**
	 * Create the wizard.
	 */
	public ExportUserWizardSchemasPage(String pageName) {
		super(pageName);
		setDescription("Select the schemas you want to export");
	}


	/**
	 * Create contents of the wizard.
	 * @param parent
	 */
	public void createControl(Composite parent) {

		// m_Wizard must be fetched here, before the title line below reads the transport package
		// through it.
		init();
		setTitle("Schemas of user " + m_Wizard.getTransportPackage().getSourceUserName());

	    Composite container = new Composite(parent, SWT.NULL);
	    GridLayout layout = new GridLayout();
	    layout.numColumns = 1;
	    container.setLayout(layout);
	    container.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));


	    Group groupFilter = new Group(container, SWT.NULL);
	    layout = new GridLayout();
	    layout.numColumns = 2;
	    groupFilter.setLayout(layout);
	    groupFilter.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
	    groupFilter.setText("Define filter for schemas and table names");

	    m_buttonSchemaFilter = new Button(groupFilter, SWT.CHECK);
	    m_buttonSchemaFilter.setText("Schema names starting with:");
	    m_buttonSchemaFilter.setSelection(false);

	    m_textSchemaFilter = new Text(groupFilter, SWT.BORDER);
	    m_textSchemaFilter.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
	    m_textSchemaFilter.setEnabled(false);

	    m_buttonTableFilter = new Button(groupFilter, SWT.CHECK);
	    m_buttonTableFilter.setText("Table names starting with:");
	    m_buttonTableFilter.setSelection(false);

	    m_textTableFilter = new Text(groupFilter, SWT.BORDER);
	    m_textTableFilter.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
	    m_textTableFilter.setEnabled(false);

	    Composite compTableViewer = new Composite(container, SWT.NONE);
	    layout = new GridLayout();
	    layout.numColumns = 2;
	    compTableViewer.setLayout(layout);
	    compTableViewer.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

	    // Each row is a String[2] of schema name and table name, taken from m_SchemaTableVector.
	    m_Viewer = CheckboxTableViewer.newCheckList(compTableViewer, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);

	    TableColumn tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
	    tc.setText("Schema name");
	    tc.setWidth(200);

	    tc = new TableColumn(m_Viewer.getTable(), SWT.NONE);
	    tc.setText("Table name");
	    tc.setWidth(200);

	    m_Viewer.getTable().setHeaderVisible(true);

	    m_Viewer.getTable().setHeaderVisible(true);
	    m_Viewer.setContentProvider(new ViewContentProvider());
	    m_Viewer.setLabelProvider(new ViewLabelProvider());

	    GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
	    gd.widthHint = 300;
	    gd.horizontalSpan = 1;
	    // The viewer asks for room for ten rows at the current item height.
	    gd.heightHint = m_Viewer.getTable().getItemHeight() * 10;
	    m_Viewer.getControl().setLayoutData(gd);

	    Composite compSelect = new Composite(compTableViewer, SWT.NONE);
	    layout = new GridLayout();
	    layout.numColumns = 1;
	    compSelect.setLayout(layout);
	    compSelect.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, true, true));

	    m_buttonSelectAll = new Button(compSelect, SWT.PUSH);
	    m_buttonSelectAll.setText("Select All");
	    m_buttonSelectAll.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

	    m_buttonDeselectAll = new Button(compSelect, SWT.PUSH);
	    m_buttonDeselectAll.setText("Deselect All");
	    m_buttonDeselectAll.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));


	    setControl(container);

	    // Listeners are attached last because every control they are added to must already exist.
	    addListener();
	    
	}


	/**
	 * Adds all listeners to the UI components
	 */
	private void addListener(){
		
		m_buttonSelectAll.addListener(SWT.Selection, this);
		m_buttonDeselectAll.addListener(SWT.Selection, this);
		
	    m_buttonSchemaFilter.addListener(SWT.Selection, this);
	    m_buttonTableFilter.addListener(SWT.Selection, this);
	    m_textSchemaFilter.addListener(SWT.Modify, this);
	    m_textSchemaFilter.addListener(SWT.Verify, this);
	    m_textTableFilter.addListener(SWT.Modify, this);
	    m_textTableFilter.addListener(SWT.Verify, this);
	    m_Viewer.addCheckStateListener(this);	
	    
	}
	
	public boolean canFinish() {

		//if all mandatory fields are filled in, the button can finish for the page will be enabled
		if(true == this.isPageComplete())
			return true;
		else
			return false;
		
	}
	
	@Override
	public boolean isPageComplete() {
		
		// Until setTableViewerContent has run, the page counts as complete even with nothing
		// checked, so Finish can be enabled from the first page; once rows are loaded, at least
		// one row must be checked.
		if(true == m_bViewerContentSet && 0 == m_CntChecked){
			return false;
		}
		return true;
		
	}
	
	/**
	 * This is the last page, so Next always stays disabled.
	 */
	@Override
	public boolean canFlipToNextPage() {

        //the page cannot be flipped	
		return false;
		
	}
	

	/**
	 * initiating
	 */
	private void init(){
		
		m_Wizard = (UserExportWizard)getWizard();
		
	}

	/**
	 * The instance of this class is notified if a schema is checked on the UI.
	 * If several rows are selected and the checked row belongs to them, all
	 * selected rows get the same check state; otherwise only the checked row
	 * is changed and becomes the selected one.
	 * 
	 * According to this selection we change the number of schemas to be exported.
	 */
	public void checkStateChanged(CheckStateChangedEvent e){

		//ask the viewer how many schemas are selected
		int 	_selectionCnt 		= m_Viewer.getTable().getSelectionCount();
		//ask the table viewer which schemas are selected
		int[] 	_selectionIndices = m_Viewer.getTable().getSelectionIndices();
		//get the element that changed selection
		Object 	_elem 				= e.getElement();
		//ask the viewer, which element changed selection
		int 	_idx 				= m_SchemaTableVector.indexOf(_elem);
		//position of the changed element among the rows shown in the table
		int 	_row 				= LoaderWizardNameFilter.rowOf(m_Viewer, _elem);
		//save the selection state of the schema
		boolean _check 				= m_Viewer.getChecked(_elem);

		// m_bChecked runs parallel to m_SchemaTableVector, and _idx is a position in that vector;
		// m_CntChecked moves by one for each row whose state flips.
		if(_selectionCnt <= 1){
			
			//only one schema is selected
			m_bChecked[_idx] = _check;
			if(false == _check)	m_CntChecked --;
			else				m_CntChecked ++;
			
			// The clicked row becomes the selection; if exactly one other row was selected, it is
			// deselected so only the clicked row stays selected.
			m_Viewer.getTable().select(_row);
			
			if(1 ==_selectionCnt && _row != _selectionIndices[0])
				m_Viewer.getTable().deselect(_selectionIndices[0]);
						
		}else if(Arrays.binarySearch(_selectionIndices, _row) >= 0) {

			//the selected row's checkbox was checked...
			if(false == _check){
				
				m_bChecked[_idx] = false;
				m_CntChecked --;
				
			}else{

				m_bChecked[_idx] = true;
				m_CntChecked ++;
				
			}
			
			for(int i = 0; i < _selectionCnt; i++){
				
				// Rows already in the target state are skipped so each flip is counted once.
				// Example: rows 2, 5 and 7 are selected, row 2 is unchecked and row 7 checked;
				// checking row 5 raises the count by two (rows 5 and 2).
				int _sel = m_SchemaTableVector.indexOf(m_Viewer.getElementAt(_selectionIndices[i]));
				if(_row != _selectionIndices[i] && _check != m_bChecked[_sel]){
					
					m_bChecked[_sel] = _check;
					
					m_Viewer.setChecked(m_SchemaTableVector.get(_sel), _check);
					
					if(false == _check) m_CntChecked --;
					else				m_CntChecked ++;
					
				}
			}
			
		}else {

			//a row outside of the multiple selected rows was checked...

			if(false == _check){

				m_bChecked[_idx] = false;
				m_CntChecked --;
				
			}else{
				
				m_bChecked[_idx] = true;
				m_CntChecked ++;
				
			}
			
			// Clicking a row outside a multiple selection replaces that selection with the clicked
			// row.
			for(int i = 0; i < _selectionCnt; i++)
				m_Viewer.getTable().deselect(_selectionIndices[i]);

			m_Viewer.getTable().select(_row);
				
		}

		//the Next or Finish button on the wizard may have changed
		m_Wizard.getContainer().updateButtons();
		
	}



	
	/**
	 * Method gets called every time, when the user interacts with the buttons or
	 * the filter text boxes:
	 * - if the "select all" button was pressed, all schemas will get checked
	 * - if the "deselect all" button was pressed, all schemas will get unchecked
	 * - if the "schema filter" button was pressed, the schema filter textbox gets enabled or disabled
	 *         accordingly. IF checked, the schema name filter gets applied. Once it's taken away, the
	 *         schemas that were checked before will have the same settings as before.
	 * - if the "table filter" button was pressed, the table filter textbox gets enabled or disabled
	 *         accordingly. IF checked, the table name filter gets applied. Once it's taken away, the
	 *         schemas that were checked before will have the same settings as before.
	 * - if the schema filter textbox is used (its only enabled if the respective button is checked), the
	 *         entered letters are made upper case and the text will be used as filter for the schemas to be shown.
	 * - if the table filter textbox is used (its only enabled if the respective button is checked), the
	 *         entered letters are made upper case and the text will be used as filter for the table names to be shown.
	 */
	public void handleEvent(Event e){
		
		if(m_buttonSelectAll == e.widget){
			
			m_Viewer.setAllChecked(true);
			
			for(int i=0; i < m_bChecked.length; i++) 
				m_bChecked[i] = true;
			// The count is set to m_SchemaNameCount, the row count from the first content load.
			m_CntChecked = m_SchemaNameCount;
			
		}else if(m_buttonDeselectAll == e.widget){
			
			m_Viewer.setAllChecked(false);
			
			for(int i=0; i < m_bChecked.length; i++) 
				m_bChecked[i] = false;
			m_CntChecked = 0;

		}else if(m_buttonSchemaFilter == e.widget){
			
			m_textSchemaFilter.setEnabled(m_buttonSchemaFilter.getSelection());
			// The text box is enabled only while its checkbox is on.
			m_textSchemaFilter.setFocus();
			
		    if(true == m_buttonSchemaFilter.getSelection()){

		    	//0: filter on the schema name column
		    	if(null == m_SchemaNameFilter)
		    		m_SchemaNameFilter = new LoaderWizardNameFilter(0);
		    	
		    	// The filter object is created once and reused, so its pattern survives switching
		    	// the checkbox off and on.
		    	m_Viewer.addFilter(m_SchemaNameFilter);
		    	
		    }else{
		    	
		        m_Viewer.removeFilter(m_SchemaNameFilter);
		        
		        // Once the filter is removed, the rows it hid come back, so check marks are
		        // restored from m_bChecked for every row.
		        for(int i=0; i < m_SchemaNameCount; i++)
		        	m_Viewer.setChecked(m_SchemaTableVector.get(i), m_bChecked[i]);
		    	
		    }
			
		}else if(m_buttonTableFilter == e.widget){
			
			m_textTableFilter.setEnabled(m_buttonTableFilter.getSelection());
			m_textTableFilter.setFocus();

		    if(true == m_buttonTableFilter.getSelection()){

		    	//1: filter on the table name column
		    	if(null == m_TableNameFilter)
		    		m_TableNameFilter = new LoaderWizardNameFilter(1);
		    	m_Viewer.addFilter(m_TableNameFilter);
		    	
		    }else{
		    	
		        m_Viewer.removeFilter(m_TableNameFilter);
		        
		        for(int i=0; i < m_SchemaNameCount; i++)
		        	m_Viewer.setChecked(m_SchemaTableVector.get(i), m_bChecked[i]);
		        
		    }
			
		}else if(m_textTableFilter == e.widget){
			
			//make all letters upper case
			e.text = LoaderIdentifier.makeUpperCase(m_textTableFilter.getText(), e.text);
			
			// Verify fires before the text changes, and e.text holds the inserted text, so
			// upper-casing it changes what lands in the box. Modify fires afterwards and applies
			// the finished text as the filter.
			if(SWT.Verify == e.type){
				//make all letters upper case
				e.text = LoaderIdentifier.makeUpperCase(m_textTableFilter.getText(), e.text);
			}else if(SWT.Modify == e.type){
				
				m_TableFilterText = m_textTableFilter.getText();
				// The table filter was created when its checkbox was switched on, and the text box
				// is enabled only then.
				m_TableNameFilter.setPattern(m_TableFilterText);
				// refresh re-runs all filters, and the check marks are then restored from
				// m_bChecked.
				m_Viewer.refresh();
				
		        for(int i=0; i < m_SchemaNameCount; i++)
		        	m_Viewer.setChecked(m_SchemaTableVector.get(i), m_bChecked[i]);
				
			}
			
		}else if(m_textSchemaFilter == e.widget){
			
			//make all letters upper case
			e.text = LoaderIdentifier.makeUpperCase(m_textSchemaFilter.getText(), e.text);
			
			if(SWT.Verify == e.type){
				//make all letters upper case
				e.text = LoaderIdentifier.makeUpperCase(m_textSchemaFilter.getText(), e.text);
			}else if(SWT.Modify == e.type){
				
				m_SchemaFilterText = m_textSchemaFilter.getText();
				// The schema filter was created when its checkbox was switched on, and the text
				// box is enabled only then.
				m_SchemaNameFilter.setPattern(m_SchemaFilterText);
				m_Viewer.refresh();
				
		        for(int i=0; i < m_SchemaNameCount; i++)
		        	m_Viewer.setChecked(m_SchemaTableVector.get(i), m_bChecked[i]);
				
			}
			
		}
		
		// Every handled event ends here because check states or visible rows may have changed, and
		// with them whether Finish is allowed.
		m_Wizard.getContainer().updateButtons();
		
	}


	/**
	 * Specifies, if the the content of the table in the table view gets 
	 * provided correctly.
	 */
	class ViewContentProvider implements IStructuredContentProvider {

		/**
		 * @see IStructuredContentProvider
		 */
		public Object [] getElements(Object tableNames){
			// The input is the Vector built by setTableViewerContent; any other input yields null.
			if(tableNames instanceof Vector)
				return ((Vector)tableNames).toArray();
			else
				return null;
		}
	
		
		
		public void dispose() {
		}
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}
	}
	
	
	/**
	 * Specifies, if the labels of the table in the viewer gets 
	 * displayed correctly.
	 */			
	class ViewLabelProvider 
		extends LabelProvider
		implements ITableLabelProvider {

		private static final int SCHEMA_NAME = 0;
		private static final int TABLE_NAME  = 1;

		public Image getColumnImage(Object element, int columnIndex){
			return null;
		}

		public String getColumnText(Object element, int columnIndex){
			
			// Only String[2] rows are rendered; any other element or column index gives null,
			// which leaves the cell empty.
			if(element instanceof String[]){

				String[] _data = new String [2];
				_data = (String[])element;
			
				switch(columnIndex){
				case SCHEMA_NAME :
					return _data[SCHEMA_NAME];
			
				case TABLE_NAME :
					return _data[TABLE_NAME];
				
				default :
					break;
			
				}
			
			}
			
			return null;
		}
	}

		
	/**
	 * This public method is used, if the user presses "Finish" in order to transfer the
	 * data to the model. That method takes care of putting the settings to the right places in the
	 * model.
	 * @param bUseDefaultValues
	 */	
	public void saveDataToModel(boolean bUseDefaultValues){

		// True when Finish was pressed on the first page, so all tables are exported and no
		// per-row state is read.
		if(true == bUseDefaultValues){
			
			m_Wizard.getTransportPackage().setProcessAllTables(true);
			
		}else{
			
			// If as many rows are checked as the first load produced, all tables are exported
			// without per-table entries.
			if(m_SchemaNameCount == m_CntChecked){

				//all entries are checked, so all tables are processed
				m_Wizard.getTransportPackage().setProcessAllTables(true);
				
			}else{

				Enumeration _el = m_SchemaTableVector.elements();
				
				// Every row is handed to the transport package one way or the other. The
				// enumeration and the index loop advance together over the same vector.
				for(int i = 0; i < m_SchemaTableVector.size(); i ++){
					
					String[] _schemaAndtabName = (String[])_el.nextElement();
					
					// Stream configuration 1 below makes this an INCLUDE list, so checked tables go in.
					if(true == m_bChecked[i])
						m_Wizard.getTransportPackage().addTableToExclude(_schemaAndtabName[0], _schemaAndtabName[1]);
					else
						m_Wizard.getTransportPackage().removeTableToExclude(_schemaAndtabName[0], _schemaAndtabName[1]);
					
				}
				
				m_Wizard.getTransportPackage().setProcessAllTables(false);
				m_Wizard.getTransportPackage().setStreamConfiguration(1);
				
			}
			
		}

	}

	
	/**
	 * Sets the tables into the schema list. If the controls should be used at some time,
	 * these method has to be called, before populating the list.
	 */
	public void setTableViewerContent(){

		m_UserSchemasList = m_Wizard.getTransportPackage().getSchemaList(); 

		int _schemaCount = 0;
		
		m_SchemaTableVector = new Vector();
		Iterator schemaListIterator = m_UserSchemasList.iterator();
		Iterator tableListIterator = null;
		while (true == schemaListIterator.hasNext()){
						
			LoaderSchemaTablesList _tableList = (LoaderSchemaTablesList)schemaListIterator.next();
			String _schemaName  = _tableList.getSchemaName();
			// The schema filter text also applies at load time, so rows that do not match never
			// enter the vector. Example: "AB%" becomes "AB.*" and matches "ABC"; without a
			// trailing % the name must match the whole filter. The filter is used as a regular
			// expression.
			String _filter = m_SchemaFilterText;
			
			//a trailing % of the filter is turned into a regular expression wildcard
			if(null != _filter && 0 != _filter.length()){
				if(_filter.endsWith("%"))
					_filter = _filter.substring(0, _filter.length() - 1) + ".*";
				if(!_schemaName.matches(_filter))
					continue;
			}
						
			tableListIterator = _tableList.iterator();
			
			while (true == tableListIterator.hasNext()){
				
				String[] _data = new String [2];
				_data[0] = _schemaName;
				_data[1] = (String)tableListIterator.next();
				m_SchemaTableVector.add(_data);
				// This counts schema/table rows, not schemas; a schema with no tables adds no row.
				_schemaCount ++;
				
			}
			
		}
		
		m_Viewer.setInput(m_SchemaTableVector);
		
		m_bChecked = new boolean[_schemaCount];
		m_CntChecked = _schemaCount;
		
		// Only the first call sets m_SchemaNameCount; later calls keep the row count from the
		// first load.
		if(-1 == m_SchemaNameCount)
			m_SchemaNameCount = _schemaCount;
		
		//after binding the content to the table viewer, all schemas are checked
	    m_Viewer.setAllChecked(true);
		
		for(int i=0; i < _schemaCount; i++)
			m_bChecked[i] = true;
		
		// From here on, isPageComplete requires at least one checked row.
		m_bViewerContentSet = true;

	}

	
}
