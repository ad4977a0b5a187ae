package com.sap.sdb.tools.ui.loader.wizards.dnd;

import com.sap.sdb.tools.loader.transport.TransportPackageTable;
import com.sap.sdb.tools.loader.util.LoaderColumn;
import com.sap.sdb.tools.ui.loader.ILoaderProperties;
import com.sap.sdb.tools.ui.loader.Resources;
import com.sap.sdb.tools.ui.loader.util.TableColumnsContentProvider;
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

/*****************************************************************************************
* TableDnDWizardMapColumnsPage implements a wizard page of the Drag and Drop wizard.    *
* On the page, the user may select whether the table should be recreated and whether    *
* the table data should be transported. Two check lists show the columns of the source  *
* and the target table; the checked source columns are the ones to be processed.        *
* The page is not complete if no button is selected, or if only the data is to be       *
* transported and no source column is checked.                                          *
******************************************************************************************/
public class TableDnDWizardMapColumnsPage extends WizardPage implements Listener, ICheckStateListener {
    
    ////////////////////////////
    // Class data
    ////////////////////////////
    
    /** Reference to transport wizard. */
    private TableDnDWizard m_Wizard = null;
    
    /** TransportPackageTable object. */
    private TransportPackageTable m_TransportPackage = null;
    

    ////////////////////////////
    // GUI elements
    ////////////////////////////

    private CheckboxTableViewer m_ViewerSource = null;
    private CheckboxTableViewer m_ViewerTarget = null;
    /**
     * Column vectors from the transport package. A row's position in a vector is its index into
     * the matching checked array.
     */
    private Vector m_ColumnsSource = null;
    private Vector m_ColumnsTarget = null;
    /**
     * Sizes are taken in setTableViewerContent. saveDataToModel compares the checked count against
     * the source size to detect that all columns are chosen.
     */
    private int m_ColumnNameCountSource = 0;
    private int m_ColumnNameCountTarget = 0;
    
    private Button m_buttonCatalog = null;
    private Button m_buttonData = null;
    private Button m_buttonSelectAll = null;
    private Button m_buttonDeselectAll = null;
    
    /**
     * Per-row check state, indexed like the column vectors; setTableViewerContent fills both
     * arrays with true.
     */
    private boolean[] m_bCheckedSource = null;
    private boolean[] m_bCheckedTarget = null;
    
    /**
     * These start equal to the column counts. handleEvent resets the source count on Select All
     * and Deselect All.
     */
    private int m_CntCheckedSource = 0;
    private int m_CntCheckedTarget = 0;
       
    
    //============================================================================
    /**************************************************************************************
     * Constructor of the class TableDnDWizardMapColumnsPage. Calls the constructor of    *
     * the super class WizardPage to initialize the wizard page.                          *
     * Sets the description for the wizard page.                                          *
     **************************************************************************************/
    public TableDnDWizardMapColumnsPage(String pageName ) {
        
        // Same resource keys as the first page, so both show the same title and description.
        super(pageName, Resources.getString("WIZ_TRANSPORT_TRANSPORT_OPTIONS"), null);
        setDescription(Resources.getString("WIZ_TRANSPORT_SELECT_TRANSPORT_OPTIONS"));
    }

    //=============================================================================
    /****************************************************************************************
     * Defines the content of the wizard page. The page shows two check buttons for the     *
     * transport options, the column lists of the source and the target table, and buttons *
     * to select or deselect all source columns.                                            *
     ****************************************************************************************/
    public void createControl(Composite parent) {
        
        // initialize Drag and Drop wizard
        this.init();
        
        // create composite for the option buttons
        GridData gridData = null;
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        container.setLayout(layout);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        container.setLayoutData(gridData);

        Group groupOptions = new Group(container, SWT.NULL);
        groupOptions.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        layout = new GridLayout();
        layout.numColumns = 2;
        groupOptions.setLayout(layout);
        groupOptions.setText("Transport Options");
        
        m_buttonCatalog = new Button(groupOptions, SWT.CHECK);
        m_buttonCatalog.setText("Recreate table");
        m_buttonCatalog.setSelection(true);
        
        m_buttonData = new Button(groupOptions, SWT.CHECK);
        m_buttonData.setText(Resources.getString("WIZ_TRANSPORT_TRANSPORT_TAB_DATA"));
        m_buttonData.setSelection(true);
        
        // An empty label serves as a spacer between the option group and the column lists.
        new Label(container, SWT.NONE);
        Group DataGroup = new Group(container, SWT.NULL);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        DataGroup.setLayoutData(gridData);
        layout = new GridLayout();
        layout.numColumns = 2;
        DataGroup.setLayout(layout);
        Composite compSourceTable = new Composite(DataGroup, SWT.NULL);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        compSourceTable.setLayoutData(gridData);
        layout = new GridLayout();
        layout.numColumns = 1;
        layout.makeColumnsEqualWidth = true;
        compSourceTable.setLayout(layout);

        m_ViewerSource = CheckboxTableViewer.
            newCheckList(compSourceTable, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
        TableColumn tc = null;
        tc = new TableColumn(m_ViewerSource.getTable(), SWT.NONE);
        tc.setText("Column name");
        tc.setWidth(300);
        tc = new TableColumn(m_ViewerSource.getTable(), SWT.NONE);
        tc.setText("Data type");
        tc.setWidth(150);

        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData.widthHint = 100;
        gridData.horizontalSpan = 2;
        // The list is tall enough for about ten rows.
        gridData.heightHint = m_ViewerSource.getTable().getItemHeight()*10;
        m_ViewerSource.getControl().setLayoutData(gridData);
        m_ViewerSource.getControl().setEnabled(true);
        
        Composite compTargetTable = new Composite(DataGroup, SWT.NULL);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        compTargetTable.setLayoutData(gridData);
        layout = new GridLayout();
        layout.numColumns = 1;
        layout.makeColumnsEqualWidth = true;
        compTargetTable.setLayout(layout);

        m_ViewerTarget = CheckboxTableViewer.
        newCheckList(compTargetTable, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
        tc = new TableColumn(m_ViewerTarget.getTable(), SWT.NONE);
        tc.setText("Column name");
        tc.setWidth(300);
        tc = new TableColumn(m_ViewerTarget.getTable(), SWT.NONE);
        tc.setText("Data type");
        tc.setWidth(150);

        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData.widthHint = 100;
        gridData.horizontalSpan = 2;
        gridData.heightHint = m_ViewerTarget.getTable().getItemHeight()*10;
        m_ViewerTarget.getControl().setLayoutData(gridData);
        m_ViewerTarget.getControl().setEnabled(true);
        
        // Select All and Deselect All sit in the source composite, under the source list, and act
        // only on source columns.
        Composite compSelect = new Composite(compSourceTable, SWT.NULL);
        compSelect.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        layout = new GridLayout();
        layout.numColumns = 2;
        compSelect.setLayout(layout);
        
        m_buttonSelectAll = new Button(compSelect, SWT.PUSH);
        m_buttonSelectAll.setText("Select All");
    
        m_buttonDeselectAll = new Button(compSelect, SWT.PUSH);
        m_buttonDeselectAll.setText("Deselect All");
        
        // add the page as listener to the buttons and viewers
        this.addListener();
        
        // This must run after the viewers exist and init has set the transport package. It fills
        // both lists and marks every row checked.
        this.setTableViewerContent();
        
        // set the composite as the control for the page
        setControl(container);
    }

    //=============================================================================
    /*************************************************************************************
     * Adds the page as listener to the buttons and as check state listener to the      *
     * column viewers.                                                                   *
     *************************************************************************************/
    private void addListener() {

        m_buttonCatalog.addListener(SWT.Selection, this);
        m_buttonData.addListener(SWT.Selection, this);
        m_buttonSelectAll.addListener(SWT.Selection, this);
        m_buttonDeselectAll.addListener(SWT.Selection, this);
        m_ViewerSource.addCheckStateListener(this);
        // Both viewers report to checkStateChanged, which tells them apart by the event source.
        m_ViewerTarget.addCheckStateListener(this);
    }

    //=============================================================================
    /***************************************************************************************
     * Called by the wizard framework to determine if the Finish button should be enabled. *
     * The method returns true if the wizard page is complete.                             *
     ***************************************************************************************/
    public boolean canFinish() {
        return this.isPageComplete();
    }

    //=============================================================================
    /****************************************************************************************
     * Called by the wizard framework to determine the validation of the wizard page.        *
     * The page is not complete if no check button is selected, or if only the data option   *
     * is selected and no source column is checked.                                          *
     ****************************************************************************************/
    @Override
    public boolean isPageComplete() {

        if( (false == m_buttonCatalog.getSelection()) && (false == m_buttonData.getSelection())) 
        {
            return false;
        }
   
        // With Recreate table on, zero checked source columns is accepted; saveDataToModel then
        // switches data transport off.
        if( (false == m_buttonCatalog.getSelection()) && (true == m_buttonData.getSelection()) &&
            (0 == m_ViewerSource.getCheckedElements().length) )
        {
            return false;
        }
        return true;
    }

    /*****************************************************************************
     * Handles events of the buttons. If the data option is selected, the        *
     * Select All / Deselect All buttons check or uncheck all source columns.    *
     * Afterwards the wizard buttons are updated.                                *
     *****************************************************************************/
    public void handleEvent(Event e) {

        // While the data option is unchecked, Select All and Deselect All change nothing.
        // updateButtons still runs because the event may come from an option button.
        if( true == m_buttonData.getSelection() )
        {
            if( m_buttonSelectAll == e.widget )
            {
                m_ViewerSource.setAllChecked(true);
                for( int i=0; i<m_bCheckedSource.length; i++ )
                {
                    m_bCheckedSource[i] = true;
                }
                // The count is set to the column total, matching every row checked.
                m_CntCheckedSource = m_ColumnNameCountSource;
            }
            else if( m_buttonDeselectAll == e.widget )
            {
                m_ViewerSource.setAllChecked(false);
                for( int i=0; i<m_bCheckedSource.length; i++ )
                {
                    m_bCheckedSource[i] = false;
                }
                m_CntCheckedSource = 0;
            }
        }
        
        // update the wizard to enable/disable the Next / Finish buttons
		m_Wizard.getContainer().updateButtons();
    }
    
    ////////////////////////////////////////////////////////
    // ICheckStateListener methods
    ////////////////////////////////////////////////////////

    /*****************************************************************************
     * Keeps the checked state array in sync with the viewer. If the changed row *
     * is part of a multi-row selection, its check state is applied to all       *
     * selected rows; otherwise the selection moves to the changed row.          *
     *****************************************************************************/
    public void checkStateChanged(CheckStateChangedEvent e)
    {
        CheckboxTableViewer _tmpViewer = (CheckboxTableViewer)e.getSource();
        Vector _vectorColumns = null;
        boolean[] _checkedArray = null;
        int _cntChecked = 0;
        // Any source other than the source viewer is treated as the target viewer.
        if( _tmpViewer == m_ViewerSource )
        {
            _vectorColumns = m_ColumnsSource;
            _checkedArray = m_bCheckedSource;
            _cntChecked = m_CntCheckedSource;
        }
        else
        {
            _vectorColumns = m_ColumnsTarget;
            _checkedArray = m_bCheckedTarget;
            _cntChecked = m_CntCheckedTarget;
        }
        
        // Selection count and indices are captured before the select and deselect calls below
        // change them.
        int _selectionCnt = _tmpViewer.getTable().getSelectionCount();
        int[] _selectionIndices = _tmpViewer.getTable().getSelectionIndices();
        
        Object _elem = e.getElement();
        // The row index is the element's position in the column vector, so vector order must match
        // row order. An element not found gives -1, and the array access below throws.
        int _idx = _vectorColumns.indexOf(_elem);
        boolean _check = _tmpViewer.getChecked(_elem);
        // With zero or one selected row, only the toggled row changes state.
        if( _selectionCnt <= 1 )
        {
            _checkedArray[_idx] = _check;
            if( false == _check )
                _cntChecked--;
            else
                _cntChecked++;
            
            // Table.select adds to the selection, so a different, previously selected single row
            // is deselected next. Only the toggled row stays selected.
            _tmpViewer.getTable().select(_idx);
            if( 1 == _selectionCnt )
            {
                if( _idx != _selectionIndices[0] )
                    _tmpViewer.getTable().deselect(_selectionIndices[0]);
            }
        }
        else
        {
            // Arrays.binarySearch needs the selection indices in ascending order. This branch
            // handles a toggled row inside a multi-row selection.
            if( 0 <= Arrays.binarySearch(_selectionIndices, _idx) )
            {
                if( false == _check )
                {
                    _checkedArray[_idx] = false;
                    _cntChecked--;
                }
                else
                {
                    _checkedArray[_idx] = true;
                    _cntChecked++;
                }
                
                // The new state is copied to every other selected row. Rows already in that state
                // are skipped, so none is counted twice. Example: rows 1, 3 and 4 selected, row 3
                // unchecked, so rows 1 and 4 are unchecked in both viewer and array.
                for( int i=0; i<_selectionCnt; i++ )
                {
                    if( _idx == _selectionIndices[i] )
                        continue;
                    if( _check != _checkedArray[_selectionIndices[i]] )
                    {
                        _checkedArray[_selectionIndices[i]] = _check;
                        _tmpViewer.setChecked(_vectorColumns.get(_selectionIndices[i]), _check);
                        if( false == _check )
                            _cntChecked--;
                        else
                            _cntChecked++;
                    }
                }
            }
            else
            {
                // The toggled row lies outside the selection. Only it changes, and the selection
                // collapses onto it.
                if( false == _check )
                {
                    _checkedArray[_idx] = false;
                    _cntChecked--;
                }
                else
                {
                    _checkedArray[_idx] = true;
                    _cntChecked++;
                }
                
                for( int i=0; i<_selectionCnt; i++ )
                {
                    _tmpViewer.getTable().deselect(_selectionIndices[i]);
                }
                _tmpViewer.getTable().select(_idx);
            }
        }
		// The wizard buttons are refreshed because the number of checked source columns feeds
		// isPageComplete.
		m_Wizard.getContainer().updateButtons();

    }
    
    /************************************************************************************************************************
     * Initialize the wizard page with the current data.                                                                    *
     ************************************************************************************************************************/
    private void init() {
        m_Wizard = (TableDnDWizard)this.getWizard();
        m_TransportPackage = m_Wizard.getTransportPackage();
    }
    
    /************************************************************************************************************************
     * Save data from controls to model (transport package).                                                                *
     ************************************************************************************************************************/
    public void saveDataToModel() {
        
        // import options
        boolean _selection = m_buttonData.getSelection();
        m_TransportPackage.setTransformData(_selection);
        
        if( true == _selection )
        {
            int _cnt = m_ViewerSource.getCheckedElements().length;
            if( 0 == _cnt )
            {
                // Data is on but no source column is checked. isPageComplete permits this only
                // with Recreate table on, and data transport is then switched off.
                m_TransportPackage.setTransformData(false);
            }
            else
            {
                if( m_ColumnNameCountSource == _cnt )
                {
                    // All columns are checked, so the process-all flag is set and the per-column
                    // list is left untouched.
                    m_TransportPackage.setProcessAllColumns(true);
                }
                else
                {
                    // This walks exactly m_ColumnNameCountSource elements, so the vector must not
                    // have shrunk since setTableViewerContent. Each column is added or removed by
                    // name according to its check state in the viewer, not the checked array.
                    Enumeration _el = m_ColumnsSource.elements();
                    for( int i=0; i<m_ColumnNameCountSource; i++ )
                    {
                        LoaderColumn _col = (LoaderColumn)_el.nextElement();
                        if( true == m_ViewerSource.getChecked(_col) )
                        {
                            m_TransportPackage.addSourceColumnToProcess( _col.getName() );
                        }
                        else
                        {
                            m_TransportPackage.removeSourceColumnToProcess( _col.getName() );
                        }
                    }
                    // Process-all is cleared only after the per-column list is complete.
                    m_TransportPackage.setProcessAllColumns(false);
                }
            }
            
            _cnt = m_ViewerTarget.getCheckedElements().length;
        }         
        
        _selection = m_buttonCatalog.getSelection();
        m_TransportPackage.setTransformCatalog(_selection);
        if (true == _selection) {
            // The drop flag is only ever set here, never cleared. Unchecking Recreate table leaves
            // the package's earlier value.
            m_TransportPackage.setDropTableBeforeImport(true);
        }
        
        // Both save methods write data file format 2.
        m_TransportPackage.setDataFileFormat(ILoaderProperties.FILE_FORMAT_RECORDS);
    }
    
    //========================================================================
    /**********************************************************************************************************************
     * Save the default data to model (transport package).                                                                *
     **********************************************************************************************************************/
    public void saveDefaultDataToModel() {
         // default catalog option
        m_TransportPackage.setTransformCatalog(false);
        // default data option
        m_TransportPackage.setTransformData(true);
        // default columns option
        m_TransportPackage.setProcessAllColumns(true);
        // Unlike the page's initial state, Recreate table defaults to off here. The drop flag is
        // not touched.
        m_TransportPackage.setDataFileFormat(ILoaderProperties.FILE_FORMAT_RECORDS);
    }
    
    /**
     * Loads the source and target columns from the transport package into the two viewers and
     * marks every row checked, with the check arrays reset to match. Earlier row checks are lost
     * each time this runs.
     */
    public void setTableViewerContent() {
        
        // source table columns viewer
        m_ColumnsSource = m_TransportPackage.getSourceColumns();
        m_ColumnNameCountSource = m_ColumnsSource.size();
        // The array length is fixed at the current column count. Later changes to the package's
        // columns are not seen until this runs again.
        m_bCheckedSource = new boolean[m_ColumnNameCountSource];
        m_CntCheckedSource = m_ColumnNameCountSource;
        
        m_ViewerSource.getTable().setHeaderVisible(true);
        m_ViewerSource.setContentProvider( new TableColumnsContentProvider(true) );
        m_ViewerSource.setLabelProvider( new TableColumnsLabelProvider() );
        m_ViewerSource.setInput(m_TransportPackage);
        // Viewer checks and the array are both set to all checked, keeping the two in step from
        // the start.
        m_ViewerSource.setAllChecked(true);
        for( int i=0; i<m_ColumnNameCountSource; i++ )
        {
            m_bCheckedSource[i] = true;
        }
        
        // target table columns viewer
        m_ColumnsTarget = m_TransportPackage.getTargetColumns();
        m_ColumnNameCountTarget = m_ColumnsTarget.size();
        m_bCheckedTarget = new boolean[m_ColumnNameCountTarget];
        m_CntCheckedTarget = m_ColumnNameCountTarget;
        
        m_ViewerTarget.getTable().setHeaderVisible(true);
        m_ViewerTarget.setContentProvider( new TableColumnsContentProvider(false) );
        m_ViewerTarget.setLabelProvider( new TableColumnsLabelProvider() );
        m_ViewerTarget.setInput(m_TransportPackage);
        m_ViewerTarget.setAllChecked(true);
        for( int i=0; i<m_ColumnNameCountTarget; i++ )
        {
            m_bCheckedTarget[i] = true;
        }
    }
}  // end TableDnDWizardMapColumnsPage
