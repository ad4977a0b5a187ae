/*
 * Collects the options for a schema drag-and-drop transport: the target schema name, whether the
 * catalog and the data are moved, and whether an existing target schema is recreated or added to.
 * createControl first runs init to fetch the wizard and the package, then builds the widgets and
 * registers this page as their listener. handleEvent then keeps the flags, the radio buttons and
 * the wizard buttons in step. On Next, the wizard calls lastTimeCheckSchemaExistence, which
 * queries the target database and may block with an error message, and then saveDataToModel, which
 * writes everything into the transport package.
 */
package com.sap.sdb.tools.ui.loader.wizards.dnd;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.loader.transport.TransportPackageSchema;
import com.sap.sdb.tools.ui.loader.ILoaderProperties;
import com.sap.sdb.tools.ui.loader.LoaderUIPlugin;
import com.sap.sdb.tools.ui.loader.Resources;
import com.sap.sdb.tools.ui.loader.util.LoaderDBUtils;
import com.sap.sdb.tools.ui.loader.util.LoaderFileName;
import com.sap.sdb.tools.ui.loader.util.LoaderIdentifier;
import com.sap.sdb.tools.ui.loader.util.LoaderSchemaParameters;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.util.Iterator;
import java.util.TreeSet;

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

/**
 * First page of the Drag&Drop wizard.
 * 
 */
public class SchemaDnDWizardOptionsPage extends WizardPage implements Listener
{
	private SchemaDnDWizard m_Wizard = null;
	private TransportPackageSchema m_TransportPackage = null;

	private String m_TargetSchemaName = "";
	/**
	 * Filled by LoaderDBUtils.getSchemaParameters during the final check and read again by
	 * saveDataToModel.
	 */
	private LoaderSchemaParameters m_TargetSchemaParameters = new LoaderSchemaParameters();
	private String m_TargetUserName = "";
	/**
	 * Names offered for drop part 3; the TreeSet drops exact duplicates and orders names by String
	 * comparison.
	 */
	private TreeSet m_TargetSchemas = null;

	private Button m_buttonImportCatalog = null;
	private Button m_buttonImportData = null;
	
	private Button m_buttonReplaceSchema = null;
	private Button m_buttonAddToSchema = null;
	private Combo m_comboSchemas = null;

	/**
	 * Both start true and are kept in step with the check boxes by handleEvent.
	 */
	private boolean m_bTransformCatalog = true;
	private boolean m_bTransformData = true;
	/**
	 * Set only by the final check; saveDataToModel uses it when the target name differs from the
	 * source name.
	 */
	private boolean m_bSchemaMappingSupported = false;
	
	public SchemaDnDWizardOptionsPage( String pageName )
	{
		super( pageName, Resources.getString( "WIZ_TRANSPORT_TRANSPORT_OPTIONS" ), null );
		setDescription( Resources.getString( "WIZ_TRANSPORT_SELECT_TRANSPORT_OPTIONS" ) );
	}

	/**
	 * Must run after all widgets exist, since it uses every one of them; the Verify listener lets
	 * handleEvent rewrite typed text before it enters the combo.
	 */
	private void addListener()
	{
		m_buttonImportCatalog.addListener( SWT.Selection, this );
		m_buttonImportData.addListener( SWT.Selection, this );
		m_buttonAddToSchema.addListener( SWT.Selection, this );
		m_buttonReplaceSchema.addListener( SWT.Selection, this );
		m_comboSchemas.addListener( SWT.Modify , this );
		m_comboSchemas.addListener( SWT.Verify , this );
		m_comboSchemas.addListener( SWT.Selection, this ); 
	}

	public void createControl( Composite parent )
	{
		// Must come first: the widget code below reads the drop part, the package and the target
		// names that init loads.
		init();

		Composite container = new Composite( parent, SWT.NONE );
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout( layout );
		container.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false ) );

		// -- target schemas
		Composite compTargetSchema = new Composite( container, SWT.NONE );
		compTargetSchema.setLayoutData( new GridData( SWT.FILL, SWT.BEGINNING, true, false ) );
		layout = new GridLayout();
		layout.numColumns = 2;
		compTargetSchema.setLayout( layout );
		
		Label labelTargetSchemaName = new Label( compTargetSchema, SWT.NONE );
		labelTargetSchemaName.setText( "Target schema name" );
		
		m_comboSchemas = null;
		int _idxFirstChoiceName = 0; 
		// Drop part 2: a read-only combo holding just the package's target schema, shown in
		// identifier form.
		if( 2 == m_Wizard.getDropPart() ) {
			m_comboSchemas = new Combo( compTargetSchema, SWT.READ_ONLY );
			String _tmp = LoaderIdentifier.makeIdentifier( m_TargetSchemaName );
			m_comboSchemas.add( _tmp );
			
		} else if( 3 == m_Wizard.getDropPart() ) {
			String _sourceSchemaName = m_TransportPackage.getSourceSchemaName(); 
				
			// Drop part 3: an editable combo listing the wizard's schemas plus the source schema;
			// for example, schemas B and A with source C give the order A, B, C and select index
			// 2.
			m_comboSchemas = new Combo( compTargetSchema, SWT.SINGLE );
			m_TargetSchemas = new TreeSet( m_Wizard.getSchemas() );
			m_TargetSchemas.add( _sourceSchemaName );
			Iterator _it = m_TargetSchemas.iterator();
			int i = 0;
			while( _it.hasNext() ) {
				String _name = (String)_it.next();
				String _display = LoaderIdentifier.makeIdentifier( _name ); 
				m_comboSchemas.add( _display );
				// Matched ignoring case, so the source schema is preselected even if the set also
				// holds it in another case; the last match wins.
				if( _name.equalsIgnoreCase( _sourceSchemaName ) ) {
					_idxFirstChoiceName = i;
				}
				i++;
			}
		}
		m_comboSchemas.setLayoutData( new GridData( SWT.FILL, SWT.NONE, true, false ) );
		// Index 0 stays selected when no entry matches, and it is the only index for drop part 2's
		// single entry.
		m_comboSchemas.select( _idxFirstChoiceName );
		m_comboSchemas.setFocus();
			
		// -- catalog
		Group CatalogGroup = new Group( container, SWT.NONE );
		CatalogGroup.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		layout = new GridLayout();
		layout.numColumns = 1;
		CatalogGroup.setLayout( layout );
		CatalogGroup.setText( "Schema catalog" );

		Composite compCheckCatalog = new Composite( CatalogGroup, SWT.NONE );
		layout = new GridLayout();
		layout.numColumns = 2;
		compCheckCatalog.setLayout( layout );
		
		m_buttonImportCatalog = new Button( compCheckCatalog, SWT.CHECK );
		m_buttonImportCatalog.setText( "Transport schema catalog" );
		m_buttonImportCatalog.setSelection( m_bTransformCatalog );

		// -- data part
		Group DataGroup = new Group( container, SWT.NONE );
		DataGroup.setLayoutData( new GridData( SWT.FILL, SWT.BEGINNING, true, false ) );
		layout = new GridLayout();
		layout.numColumns = 1;
		DataGroup.setLayout( layout );
		DataGroup.setText( "Schema data" );
		
		Composite compCheckData = new Composite( DataGroup, SWT.NONE );
		compCheckData.setLayoutData( new GridData( SWT.FILL , SWT.BEGINNING, true, true ) );
		layout = new GridLayout();
		layout.numColumns = 2;
		compCheckData.setLayout( layout );
		
		m_buttonImportData = new Button( compCheckData, SWT.CHECK );
		m_buttonImportData.setText( "Transport schema data" );
		m_buttonImportData.setSelection( m_bTransformData );
		
		// -- What to do with an existing target schema
		{
			Group groupHandleExistingSchema = new Group( container, SWT.NONE );
			groupHandleExistingSchema.setLayoutData( new GridData( SWT.FILL , SWT.BEGINNING, true, false ) );
			layout = new GridLayout();
			layout.numColumns = 1;
			groupHandleExistingSchema.setLayout( layout );
			groupHandleExistingSchema.setText( Resources.getString( "WIZ_IMPORT_SCHEMA_HANDLE_EXISTING" ) );
			
			m_buttonReplaceSchema = new Button( groupHandleExistingSchema, SWT.RADIO );
			m_buttonReplaceSchema.setText( Resources.getString( "WIZ_IMPORT_SCHEMA_RECREATE_EXISTING" ) );
			m_buttonAddToSchema = new Button( groupHandleExistingSchema, SWT.RADIO );
			m_buttonAddToSchema.setText( Resources.getString( "WIZ_IMPORT_SCHEMA_ADD_TO_EXISTING" ) );
			// Default is add-to when the target schema has the target user's name ignoring case,
			// otherwise recreate; init loads m_TargetSchemaName only for drop part 2.
			if( m_TargetSchemaName.equalsIgnoreCase( m_TargetUserName ) ) {
				m_buttonAddToSchema.setSelection( true );
			} else {
				m_buttonReplaceSchema.setSelection( true );
			}
		}

		addListener();
		
		setControl( container );
	}

	public boolean canFinish()
	{
		return false;
	}

	public boolean canFlipToNextPage()
	{
		// An error from the final check blocks Next until handleEvent clears it on the next user
		// action.
		if( null != getErrorMessage() ) {
			// if an error message is set, the user has to
			// do something with the page to change it...
			return false;
		}
		
		if( false == isPageComplete() ) {
			// .. for example, to enter some data on a page
			return false;
		}
		return true;
	}

	public boolean isPageComplete()
	{
		// Next needs catalog or data selected and a non-empty schema name.
		if( (false == m_bTransformCatalog) && (false == m_bTransformData) ) {
			// nothing to transport
			return false;
		}
		if( 0 == m_comboSchemas.getText().length() ) {
			return false;
		}
		return true;
	}
	
	public void handleEvent( Event e )
	{
		// Any user action clears earlier messages, including an error left by
		// lastTimeCheckSchemaExistence.
		setMessage( null );
		setErrorMessage( null );
		
		if( m_buttonImportData == e.widget ) {
			m_bTransformData = m_buttonImportData.getSelection();
		} else if( m_buttonImportCatalog == e.widget ) {
			m_bTransformCatalog = m_buttonImportCatalog.getSelection();
			if( false == m_bTransformCatalog ) {
				// Without catalog transport the radio buttons are disabled but keep their
				// selection; the final check then also skips the privilege and emptiness tests.
				m_buttonAddToSchema.setEnabled( false );
				m_buttonReplaceSchema.setEnabled( false );
			} else {
				m_buttonAddToSchema.setEnabled( true );
				m_buttonReplaceSchema.setEnabled( true );
			}
		} else if( m_comboSchemas == e.widget ) {
			if( SWT.Verify == e.type ) {
				// Verify fires before the text changes, so replacing e.text with makeUpperCase's
				// result changes what the typing inserts.
				e.text = LoaderIdentifier.makeUpperCase( m_comboSchemas.getText(), e.text );
			}
		}
		
		// The radio buttons follow the schema name only while catalog transport is on.
		if( true == m_bTransformCatalog ) {
			if( m_comboSchemas == e.widget ) {
				if( SWT.Selection == e.type ) {
					// Picking the target user's own schema from the list selects add-to; any other
					// pick selects recreate.
					if( m_comboSchemas.getText().equalsIgnoreCase( m_TransportPackage.getTargetUserName() ) ) {
						m_buttonReplaceSchema.setSelection( false );
						m_buttonAddToSchema.setSelection( true );
					} else {
						m_buttonReplaceSchema.setSelection( true );
						m_buttonAddToSchema.setSelection( false );
					}
				} else if( SWT.Modify == e.type) {
					// Index -1 means the text was typed rather than picked, so recreate is
					// selected.
					if( -1 == m_comboSchemas.getSelectionIndex() ) {
						m_buttonReplaceSchema.setSelection( true );
						m_buttonAddToSchema.setSelection( false );
					}
				}
			}
		}
		
		// Re-evaluates canFlipToNextPage and canFinish for the new state.
		m_Wizard.getContainer().updateButtons();
	}

	private void init()
	{
		// The cast requires this page to belong to a SchemaDnDWizard; createControl relies on the
		// fields set here.
		m_Wizard = (SchemaDnDWizard)getWizard();
		m_TransportPackage = m_Wizard.getTransportPackage();
		m_TargetUserName = m_TransportPackage.getTargetUserName();
		// Only drop part 2 has a preset target schema; for drop part 3 the final check reads the
		// name from the combo.
		if( 2 == m_Wizard.getDropPart() ) {
			m_TargetSchemaName = m_TransportPackage.getTargetSchemaName();
		}
	}
	
	
	/**
	 * Called once by the wizard before switching to the next page.
	 * If the function returns true, the next page will be displayed; otherwise not
	 */
	public boolean lastTimeCheckSchemaExistence()
	{
		boolean _finished = true;
		// Normalizes the combo text with '"' as the quote character; all checks below and
		// saveDataToModel use this normalized name.
		m_TargetSchemaName = LoaderIdentifier.normalizeIdentifier( m_comboSchemas.getText(), '"' );
		
		if( 0 == m_TargetSchemaName.length() ) {
			return false;
		}
		
		UM_SessionSQL _sqlSession = null;
		m_TargetSchemaParameters.m_SchemaName = m_TargetSchemaName;
		try {
			_sqlSession = m_Wizard.getSQLSession();
			
			LoaderDBUtils.getSchemaParameters( 	_sqlSession,
												null,
												m_TargetSchemaParameters,
												false );

			// A missing schema blocks only a data-only transport, since no catalog step would
			// create it; with catalog transport it is created later.
			if( false == m_TargetSchemaParameters.m_bSchemaExists ) {
				if( (false == m_bTransformCatalog) && (true == m_bTransformData) ) {
					_finished = false;
					// schema does not exist, but catalog transport will not be performed, so
					// the user must be warned
					showSchemaDataMsg( 0, m_TargetSchemaName );
				}
			} else {
				// For an existing schema the checks apply only with catalog transport; data-only
				// into an existing schema passes.
				if( true == m_bTransformCatalog ) {
					// catalog transport enabled
					// check that the target user may create in the schema
					if( false == m_TargetSchemaParameters.m_SchemaCreateinGrantees.contains( m_TargetUserName ) ) {
						_finished = false;
						showSchemaDefMsg( 2, m_TargetSchemaName );
					} else if( (true == m_buttonReplaceSchema.getSelection()) &&
								(true == m_TargetUserName.equalsIgnoreCase( m_TargetSchemaParameters.m_SchemaOwner )) &&
								(true == m_TargetSchemaName.equalsIgnoreCase( m_TargetSchemaParameters.m_SchemaOwner )) ) {
						// the schema should be recreated but is the user's own schema
						m_TargetSchemaParameters.m_bSchemaIsEmpty =
							LoaderDBUtils.isSchemaEmpty( _sqlSession, m_TargetUserName, m_TargetSchemaName );
						
						// m_bSchemaIsEmpty is queried only on this path; on every other path it
						// keeps its earlier value, which saveDataToModel later reads.
						if( false == m_TargetSchemaParameters.m_bSchemaIsEmpty ) {
							// own schema is not empty - stop with some message
							_finished = false;
							showSchemaDefMsg( 1, m_TargetSchemaName );
						}
					}
				}
			}
			// Reached on blocked paths too, so the flag is current before saveDataToModel runs.
			m_bSchemaMappingSupported = LoaderDBUtils.isSchemaMappingPossible( _sqlSession );
		} catch( Exception e ) {
			// Errors are logged and shown, and the page stays open.
			CorePlugin.logConsoleError( "Error in SchemaDnDWizardOptionsPage::lastTimeCheckSchemaExistence: " + e.toString() );
			_finished = false;
			setErrorMessage( e.toString() );
		} finally {
			// Releases the session taken above even when the check fails or blocks.
			m_Wizard.freeSQLSession();
		}
		
		return _finished;
	}
	
	public void saveDataToModel()
	{
		// Relies on lastTimeCheckSchemaExistence having run just before, since the name and
		// m_TargetSchemaParameters come from it.
		m_TransportPackage.setTargetSchemaName( m_TargetSchemaName );

		if( false == m_TargetSchemaParameters.m_bSchemaExists ) {
			// new schema, definitely create
			m_TransportPackage.setTargetSchemaExists( false );
			m_TransportPackage.setCreateSchemaBeforeImport( true );
		} else {
			// schema already exists on the target
			m_TransportPackage.setTargetSchemaExists( true );
			// With recreate, an existing schema named exactly like the wizard's user is recreated
			// only when it is not empty, and any other existing schema is always recreated; for
			// example, an empty schema with the user's name gives false. Add-to never recreates.
			if( true == m_buttonReplaceSchema.getSelection() ) {
				if( true == m_TargetSchemaName.equals( m_Wizard.getUserName() ) ) {
					if( true == m_TargetSchemaParameters.m_bSchemaIsEmpty ) {
						m_TransportPackage.setCreateSchemaBeforeImport( false );				
					} else {
						m_TransportPackage.setCreateSchemaBeforeImport( true );
					}
				} else {
					m_TransportPackage.setCreateSchemaBeforeImport( true );
				}
			} else {
				// add to existing schema
				m_TransportPackage.setCreateSchemaBeforeImport( false );
			}
		}
		
		// Mapping is set only when the names differ ignoring case; otherwise the package keeps its
		// previous setting.
		if( false == m_TargetSchemaName.equalsIgnoreCase( m_TransportPackage.getSourceSchemaName() ) ) {
			// target name differs from the source name: map the schema if supported
			m_TransportPackage.setUseSchemaMapping( m_bSchemaMappingSupported );			
		}
		
		m_TransportPackage.setDataFileFormat( ILoaderProperties.FILE_FORMAT_RECORDS );
		m_TransportPackage.setTransformCatalog( m_bTransformCatalog );
		m_TransportPackage.setTransformData( m_bTransformData );
		
		// Both file names start with the source schema name with special characters replaced,
		// followed by "." and then DATA or CATALOG.
		String _filename = LoaderFileName.replaceSpecialCharacters( m_TransportPackage.getSourceSchemaName() ) + ".";
		m_TransportPackage.setDataFileName( _filename + "DATA" );
		m_TransportPackage.setCatalogFileName( _filename + "CATALOG" );
		// Every table of the schema is transported, since this page offers no table selection.
		m_TransportPackage.setProcessAllTables( true );
		
		m_TransportPackage.setPackagePath( LoaderUIPlugin.getPreferences().getPackageDirectory(), true );
	}
	
	protected final void showSchemaDefMsg( int msgno, String schemaName )
	{
		// Number 0 appends WIZ_IMPORT_SCHEMA_RECREATE and 1 appends WIZ_IMPORT_SCHEMA_DUPLICATES;
		// any other number gives the privilege text with the schema name last. This page passes 1
		// and 2.
		if( 0 == msgno ) {
			setErrorMessage( Resources.getString( "WIZ_IMPORT_SCHEMA_SCHEMA" ) +
					 schemaName +
					 Resources.getString( "WIZ_IMPORT_SCHEMA_RECREATE" ) );
		} else if( 1 == msgno ) {
			setErrorMessage( Resources.getString( "WIZ_IMPORT_SCHEMA_SCHEMA" ) +
					 schemaName +
					 Resources.getString( "WIZ_IMPORT_SCHEMA_DUPLICATES" ) );			
		} else {
			setErrorMessage( Resources.getString( "WIZ_IMPORT_SCHEMA_NO_CREATEIN_PRIVILEGE" ) + schemaName );			
		}
	}

	protected final void showSchemaDataMsg( int flag, String schemaName )
	{
		// Only flags 0 and 1 set a message; any other value leaves the current one unchanged. This
		// page passes 0.
		if( 0 == flag ) {
			setErrorMessage( Resources.getString( "WIZ_IMPORT_SCHEMA_SCHEMA" ) +
							 schemaName +
							 Resources.getString( "WIZ_IMPORT_SCHEMA_NONE_NO_DATA" ) );
		} else if( 1 == flag ) {
			setErrorMessage( Resources.getString( "WIZ_IMPORT_SCHEMA_SCHEMA" ) +
							 schemaName +
							 Resources.getString( "WIZ_IMPORT_SCHEMA_EMPTY_NO_DATA" ) );
		}
	}
	
}
