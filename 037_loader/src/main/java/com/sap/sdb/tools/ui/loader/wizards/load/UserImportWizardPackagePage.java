/*
 * Lists export packages in a checkbox table and lets the user check exactly one. The user then
 * chooses whether to import its table definitions, its data, or both; each box is enabled only
 * when the checked package holds that part. setTableViewerContent loads the packages into a Vector
 * that is both the viewer input and the base for m_IdxCurrentlyCheckedPackage. checkStateChanged
 * keeps a single check and moves the table selection along with it. saveDataToModel copies the
 * flags, the package name, the source host, database and user, and the data format into the
 * wizard's transport package.
 */
package com.sap.sdb.tools.ui.loader.wizards.load;

import com.sap.sdb.tools.loader.transport.TransportPackage;
import com.sap.sdb.tools.loader.transport.TransportPackageUser;
import com.sap.sdb.tools.ui.loader.LoaderUIPlugin;
import com.sap.sdb.tools.ui.loader.preference.LoaderPreferences;

import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;

public class UserImportWizardPackagePage extends ImportWizardPage implements Listener, ICheckStateListener 
{
	private UserImportWizard m_Wizard 				= null;
	/**
	 * Ordered copy of the package set; m_IdxCurrentlyCheckedPackage indexes into it.
	 */
	private Vector 	m_vectorPackages 				= null;
	/**
	 * -1 means no package has been checked since the content was last set.
	 */
	private int 	m_IdxCurrentlyCheckedPackage 	= -1;
	
	private CheckboxTableViewer	m_Viewer			= null;
		
	private Button 	m_buttonCatalog 				= null;
	private Button 	m_buttonData					= null;
	
	LoaderPreferences preferences = LoaderUIPlugin.getPreferences();
	
	/**************************************************************************************************/
	/**
	 * Constructor
	 */
	public UserImportWizardPackagePage( String pageName) 
	{
		// pageName serves as both name and title; the title is replaced on the next line.
		super( pageName, pageName);
		setTitle( "Available export packages");
		setDescription( "Select the package to use for import");
	}

	/**************************************************************************************************/
	/**
	 * Create controls for page
	 */
	public void createControl( Composite parent) 
	{
		init();
		Composite container = new Composite( parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout( layout);
		container.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true));
		
		/**
		 * Create viewer for table package definitions
		 */
		m_Viewer = CheckboxTableViewer.newCheckList( container, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION |SWT.V_SCROLL |SWT.H_SCROLL);
				
		TableColumn tc = new TableColumn( m_Viewer.getTable(), SWT.NONE);
		tc.setText( "Package name");
		tc.setWidth( 120);

		tc = new TableColumn( m_Viewer.getTable(), SWT.NONE);
		tc.setText( "Source DB");
		tc.setWidth( 80);
		
		tc = new TableColumn( m_Viewer.getTable(), SWT.NONE);
		tc.setText( "Source user");
		tc.setWidth( 100);
		
		tc = new TableColumn( m_Viewer.getTable(), SWT.NONE);
		tc.setText( "Catalog");
		tc.setWidth( 50);
		
		tc = new TableColumn( m_Viewer.getTable(), SWT.NONE);
		tc.setText( "Data");
		tc.setWidth( 50);
		
		tc = new TableColumn( m_Viewer.getTable(), SWT.NONE);
		tc.setText( "Create date");
		tc.setWidth( 100);
		
		m_Viewer.getTable().setHeaderVisible( true);
		
		m_Viewer.setContentProvider( new ImportPackagesContentProvider());
		m_Viewer.setLabelProvider( new ImportPackagesLabelProvider());
				
		GridData gd = new GridData( SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 500;
		gd.horizontalSpan = 2;
		// Sizes the table to show about 15 rows.
		gd.heightHint = m_Viewer.getTable().getItemHeight() * 15;
		m_Viewer.getControl().setLayoutData( gd);
		
		/**
		 * Label - distance
		 */
		Label _labelDistance = new Label( container, SWT.NULL);
		_labelDistance.setText( "");
		
		/**
		 * Group - select task
		 */
		Group groupCatalogData = new Group( container, SWT.NULL);
		groupCatalogData.setLayoutData( new GridData( SWT.FILL, SWT.BEGINNING, true, false));
		layout = new GridLayout();
		layout.numColumns = 2;
		groupCatalogData.setLayout(layout);	
		groupCatalogData.setText( "User table definitions and data");
		
		m_buttonCatalog = new Button( groupCatalogData, SWT.CHECK);
		m_buttonCatalog.setText("Import table definitions");
		m_buttonCatalog.setSelection( false);
		// Both boxes stay disabled and unchecked until a package is checked, so the page cannot
		// complete before that.
		m_buttonCatalog.setEnabled( false);
		
		m_buttonData	= new Button( groupCatalogData, SWT.CHECK);
		m_buttonData.setText( "Import tables data");
		m_buttonData.setSelection( false);
		m_buttonData.setEnabled( false);
		
		addListener();
		setControl( container);
	}
	
	/**************************************************************************************************/
	/**
	 * Check the page for completion state
	 * 
	 * Check if the page completed or not 
	 * 
	 */
	public boolean canFinish()
	{
		// Same result as isPageComplete.
		if(	true == isPageComplete())
			return true;
		return false;
	}
	
	/**************************************************************************************************/
	/**
	 * Check, is the page completed
	 * 
	 * Check if a package is checked and at least one of catalog and data is selected
	 */
	@Override
	public boolean isPageComplete()
	{
		// Unchecking the checked package leaves no checked element, so the page becomes incomplete
		// even though m_IdxCurrentlyCheckedPackage keeps its value.
		if( 0 == m_Viewer.getCheckedElements().length)
			return false;
		else
		{
			//check if both buttons are not selected
			if( false == m_buttonCatalog.getSelection() &&
				false == m_buttonData.getSelection())
				{
					return false;
				}
		}
		return true;
	}

	/**************************************************************************************************/
	/**
	 * Event handler
	 */
	public void handleEvent( Event e) 
	{
		// Each toggle of the catalog or data box re-evaluates completion.
		m_Wizard.getContainer().updateButtons();
	}
	
	/**************************************************************************************************/
	/**
	 * Initilize the local vars, like wizard etc.
	 */
	private void init()
	{
		m_Wizard 		= ( UserImportWizard) getWizard();
	}
	
	/**************************************************************************************************/
	/**
	 * Adds listeners for widgets
	 */
	private void addListener()
	{
		m_Viewer.addCheckStateListener( this);
		
		m_buttonCatalog.addListener( SWT.Selection, this);
		m_buttonData.addListener( SWT.Selection, this);	
	}
	
	
	/**************************************************************************************************/
	/**
	 * Store selected data into the transport package instance
	 */
	public void saveDataToModel()
	{		
		/**
		 * Transform flags 
		 */
		m_Wizard.getTransportPackage().setTransformCatalog( m_buttonCatalog.getSelection());
		m_Wizard.getTransportPackage().setTransformData( m_buttonData.getSelection());
						
		// Needs a package to have been checked since the last setTableViewerContent; with index
		// -1, Vector.get throws.
		TransportPackage _referencePackage = ( TransportPackage) m_vectorPackages.get( m_IdxCurrentlyCheckedPackage);
		m_Wizard.getTransportPackage().setPackageReference( _referencePackage.getPackageName());
		
		String _param = null;
		_param =_referencePackage.getSourceHostName();
		// Null source fields leave the transport package's existing values in place.
		if( null != _param)
			m_Wizard.getTransportPackage().setSourceHostName( _param);
		
		_param =_referencePackage.getSourceDB();
		if( null != _param)
			m_Wizard.getTransportPackage().setSourceDB( _param);
		
		_param =_referencePackage.getSourceUserName();
		if( null != _param)
			m_Wizard.getTransportPackage().setSourceUserName( _param);
	
		// The data format is always taken from the chosen package, without a null check.
		m_Wizard.getTransportPackage().setDataFileFormat( _referencePackage.getDataFileFormat());
	}
	
	/*******************************************************************************************************************************/
	/**
	 * Sets the viewer content for list of import packages using the parameter, passed to this method
	 * 
	 */
	public void setTableViewerContent( TreeSet packages)
	{
		// The Vector keeps the TreeSet's iteration order, which is the row order in the table.
		m_vectorPackages = new Vector( packages);
		// The old index would point into the previous list, so it is reset along with all checks.
		m_IdxCurrentlyCheckedPackage = -1;
		m_Viewer.setInput( m_vectorPackages);
		m_Viewer.setAllChecked( false);
	}
	
	/*******************************************************************************************************************/
	/**
	 * Content provider class for table viewer
	 *
	 */
	class ImportPackagesContentProvider implements IStructuredContentProvider
	{

		/**
		 * Returns the packages of the input vector as array
		 */
		public Object[] getElements( Object vectorPackages) 
		{
			// Any input other than a Vector yields null.
			if( vectorPackages instanceof Vector)
				return ((Vector) vectorPackages).toArray();
			return null;
		}

		public void dispose() 
		{
			// Nothing to dispose
		}
		
		public void inputChanged( Viewer viewer, Object oldInput, Object newInput) 
		{
			// Nothing to do
		}
	}
	
	/******************************************************************************************************************/
	/**
	 * Label provider class for table viewer
	 *
	 */
	class ImportPackagesLabelProvider extends LabelProvider implements ITableLabelProvider 
	{
		/**
		 * Indexes match the order in which createControl adds the columns.
		 */
		private static final int COL_PACKAGE_NAME 		= 0;
		private static final int COL_SOURCE_DB_NAME		= 1;
		private static final int COL_SOURCE_USER_NAME	= 2;                                                                 
		private static final int COL_CATALOG			= 3;
		private static final int COL_DATA				= 4;
		private static final int COL_CREATE_DATE 		= 5;
		/**
		 * This method returns null, we use only text column's
		 */
		public Image getColumnImage( Object element, int columnIndex) 
		{
			return null;
		}

		public String getColumnText(Object element, int columnIndex) 
		{
			// Rows that are not TransportPackageUser instances get no text.
			if( !(element instanceof TransportPackageUser))
				return null;
			
			TransportPackageUser _tp = (TransportPackageUser) element;
			
			switch( columnIndex)
			{
				case COL_PACKAGE_NAME:
					return ( _tp.getPackageName());
					
				case COL_SOURCE_DB_NAME:
					return ( _tp.getSourceDB());
					
				case COL_SOURCE_USER_NAME:
					return ( _tp.getSourceUserName());
					
				case COL_CATALOG:
					// "X" marks a package holding table definitions; otherwise a single blank is
					// shown.
					String x = " ";
					if( true == _tp.getTransformCatalog())
						x = "X";
					return ( x);
					
				case COL_DATA:
					x = " ";
					if( true == _tp.getTransformData())
						x = "X";
					return ( x);
					
				case COL_CREATE_DATE:
					return ( _tp.getCreateDate());						
			}
			return null;
		}
	}

	/******************************************************************************************************************/
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ICheckStateListener#checkStateChanged(org.eclipse.jface.viewers.CheckStateChangedEvent)
	 */
	public void checkStateChanged( CheckStateChangedEvent event) 
	{
		// Read the selection before changing checks so the old selected row can be cleared.
		int[] _selectionIndices = m_Viewer.getTable().getSelectionIndices();
		Object _elem = event.getElement();
		int _idx = m_vectorPackages.indexOf( _elem);
		
		// Unchecking or rechecking the current package skips this block. Example: package 0
		// checked, user checks package 1: package 0 is unchecked, row 1 selected, boxes set from
		// package 1.
		if( m_IdxCurrentlyCheckedPackage != _idx)
		{
			/**
			 * Last checked element (if it exists) uncheck immediately-> one check element  
			 */
			if( -1 != m_IdxCurrentlyCheckedPackage)
				m_Viewer.setChecked( m_vectorPackages.get( m_IdxCurrentlyCheckedPackage), false);
			
			/**
			 * 	Selection in table:deselect the one element which was selected, 
			 * 	because checked and selected element are not the same -> utilize m_IdxCurrentlyCheckedPackage as pointer
			 */
			if( 0 != _selectionIndices.length)
				m_Viewer.getTable().deselect( _selectionIndices[0]);
			
			m_IdxCurrentlyCheckedPackage = _idx;
			// Selecting the checked row keeps the selection and the check on the same package.
			m_Viewer.getTable().select( _idx);
		
			/**
			 * Enable/disable the catalog and data buttons
			 */	
			TransportPackage _package = ( TransportPackage) m_vectorPackages.get( _idx);
			
			boolean _transform = _package.getTransformCatalog();
			// Enabled state and selection both follow the package. Example: a package without data
			// leaves the data box disabled and unchecked.
			m_buttonCatalog.setEnabled( _transform);
			m_buttonCatalog.setSelection( _transform);
			
			_transform = _package.getTransformData();
			m_buttonData.setEnabled( _transform);
			m_buttonData.setSelection( _transform);
		}
		
		
		/**
		 * Update the buttons
		 */
		m_Wizard.getContainer().updateButtons();
	}
}
