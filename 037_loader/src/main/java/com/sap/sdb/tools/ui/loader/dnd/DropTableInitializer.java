/*
 * Prepares a table transport when a MaxDB table is dragged from one catalog tree onto a target
 * node. run checks that exactly two resources were dropped and copies the source table's schema,
 * name, database and login into the shared TransportPackageTable. It then dispatches on the
 * target's type to one of the Init methods. Those methods fill in the target side, ask the user
 * through a TableDnDWizard where needed, request schema mapping and derive the data and catalog
 * file names. Each step returns 0 to continue or -1 to abort, and run ends with a Yes/No summary
 * dialog.
 */
package com.sap.sdb.tools.ui.loader.dnd;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.loader.transport.TransportPackage;
import com.sap.sdb.tools.loader.transport.TransportPackageTable;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.ISchemaMaxDB;
import com.sap.sdb.tools.resources.catalog.ISchemas;
import com.sap.sdb.tools.resources.catalog.ITableMaxDB;
import com.sap.sdb.tools.resources.catalog.ITableSDB;
import com.sap.sdb.tools.resources.catalog.ITables;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.ui.loader.ILoaderProperties;
import com.sap.sdb.tools.ui.loader.LoaderUIPlugin;
import com.sap.sdb.tools.ui.loader.util.LoaderDBUtils;
import com.sap.sdb.tools.ui.loader.wizards.dnd.TableDnDWizard;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.util.Collection;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Keeps the drop state in fields so that run, the Init methods and the session helpers share it.
 * run must be called first, because it sets the shell, the source key and the source names that
 * the helpers read.
 */
public class DropTableInitializer extends DropInitializer{
    
    /** Source table */
    private ITableMaxDB                 m_Source                = null;
        
    /** Source transport table parameters */
    private TransportPackageTable       m_TransportPackage        = null;
    
    /** Source schema name */
    private String                      m_SchemaNameSource        = null;
    /** Target schema name */
    private String                      m_SchemaNameTarget          = null;
    
    /** Source table name */
    private String                      m_TableNameSource           = null;
    /** Shell */
    private Shell                       m_Shell                     = null;
    
    /**
     * The package is kept by the superclass and also, cast, in m_TransportPackage, so passing any
     * other TransportPackage type fails here with a ClassCastException.
     */
    public DropTableInitializer( Collection resources,
                                 TransportPackage transformationpackage ){
        super( resources, transformationpackage );
        m_TransportPackage    = (TransportPackageTable)transformationpackage;
    }
    
    /**
     * Returns 0 when the user confirmed the transport, and -1 when the drop is unsupported, a
     * lookup fails or the user cancels at any dialog.
     */
    public int run(){
        m_Logger.trace();
        
        // Here we support only one resource from the source tree and 1 from the target
        if( m_ResourceVector.size() != 2 ){
            return -1;
        }
        
        int rc              = 0;
        String _dialogTitle = "";
        // The shell of the active workbench window parents every dialog opened later, including
        // the wizards in the Init methods and the closing summary.
        m_Shell            = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        
        // The first element is taken as the dragged source and the last as the drop target, and
        // only a MaxDB table is accepted as the source.
        if( !(m_ResourceVector.firstElement() instanceof ITableMaxDB) ){
            return -1;
        }
        
        m_Source                = (ITableMaxDB)m_ResourceVector.firstElement();
        // The source side is filled before the target is examined, since the Init methods read
        // m_UMConnectionKeySource and m_SchemaNameSource and the summary reads the source entries
        // of the package.
        try {
            m_SchemaNameSource  = m_Source.getSchema();
            m_TableNameSource   = m_Source.getName();
            m_UMConnectionKeySource 
                                = m_Source.getConnectionKey().getConnectionKey();
            // The source key's parent is cast to a MaxDB database, whose node and name supply the
            // source host and database for the package.
            m_UMDatabaseSource  = (UM_DatabaseMaxDB)m_UMConnectionKeySource.getParent();
            m_TransportPackage.setSourceSchemaName( m_SchemaNameSource );
            m_TransportPackage.setSourceTableName( m_TableNameSource );
            m_TransportPackage.setSourceHostName( m_UMDatabaseSource.getNodeName() );
            m_TransportPackage.setSourceDB( m_UMDatabaseSource.getName() );
            m_TransportPackage.setSourceUserName( m_UMConnectionKeySource.getUserName() );
            m_TransportPackage.setSourceUserPw( m_UMConnectionKeySource.getUserPassword() );
        }catch( UM_Exception e ){
            // The failure is logged and the drop is aborted.
            CorePlugin.logConsoleError( "Error in DropTableInitializer::run: " + e.toString() );
            return -1;
        }
        // Every table drop uses the records file format and the transport direction, whatever the
        // target turns out to be.
        m_TransportPackage.setDataFileFormat( ILoaderProperties.FILE_FORMAT_RECORDS );
        m_TransportPackage.setTransportDirection( ILoaderProperties.TRANSPORT_DIRECTION_TRANSPORT );
        
        // Dispatch on the drop target: a table, a tables folder, a schema, a schemas folder or a
        // user key; any other resource yields -1.
        m_Target        = (IResource)m_ResourceVector.lastElement();
        if( (m_Target instanceof ITableMaxDB) ){
            rc          = InitDropTableOnTable();
        }else if( m_Target instanceof com.sap.sdb.tools.resources.catalog.ITables ){
            // Here we could be on the userkey or schema level below a user
            IResource _targetResource = m_Target.getParent();

            // Walks up from the folder's parent until a schema is found or the root is passed; a
            // hit means the folder lies under one schema.
            while( null != _targetResource ){
                if( (_targetResource instanceof ISchemaMaxDB) ){
                    break;
                }
                _targetResource = _targetResource.getParent();
            }
            
            // m_SchemaNameTarget is set here, but InitDropTableOnSchema derives it again by
            // climbing from m_Target.
            if( null != _targetResource ){
                m_SchemaNameTarget    = _targetResource.getName();
                rc = InitDropTableOnSchema();
            }else{
                // No schema above the folder: if its first child is a schema, the folder sits
                // directly under a user key, so the walk climbs to that key and the drop is
                // handled as one on the key. An empty folder or other children give -1.
                IResource[] _targetSchemas = m_Target.getChildren();
                if( 0 != _targetSchemas.length ){
                    if( _targetSchemas[0] instanceof ISchemaMaxDB ){
                        _targetResource = m_Target;
                        while( !(_targetResource instanceof IConnectionKey) ){
                            _targetResource = _targetResource.getParent();
                        }
                        m_Target        = _targetResource;
                        rc              = InitDropTableOnUserKey();
                    }else{
                        rc              = -1;
                    }
                }else{
                    rc                  = -1;
                }
            }
        }else if( (m_Target instanceof ISchemaMaxDB) ){
            rc                                  = InitDropTableOnSchema();
        }else if( (m_Target instanceof ISchemas) ){
            // A schemas folder is resolved to its enclosing user key and then handled like a drop
            // on that key.
            rc                                  = initDropTableOnSchemas();
        }else if( ( m_Target instanceof IConnectionKey ) ){
            // Here we could be only on a user level.
            if( m_Source.getTableType() != ITableSDB.TABLE_TYPE_TABLE ){
                // Only plain tables (TABLE_TYPE_TABLE) can be dropped straight on a user key;
                // other table types are refused here.
                rc              = -1;
            }else{
                rc              = InitDropTableOnUserKey();
            }
        }else{
            rc                  = -1;
        }

        
   
        /*-
         *    Display the summary dialog
         */
        if( 0 == rc ){
            // The summary is built only when the chosen Init path succeeded, and schema lines are
            // left out when the package holds no schema name.
            _dialogTitle = "Transport table " + m_Source.getName();
            StringBuffer _tmp = new StringBuffer();
            
            _tmp.append( "\n\nTransport parameter summary\n\nSource parameters:\n" );
            _tmp.append( "DB:\t\t" + m_TransportPackage.getSourceDB() + "\n" );
            _tmp.append( "User:\t\t" + m_TransportPackage.getSourceUserName() + "\n" );
            String _schemaName = m_TransportPackage.getSourceSchemaName();
            if( null != _schemaName ){
                _tmp.append( "Schema:\t\t" + _schemaName + "\n" );
            }
            _tmp.append( "Table:\t\t" + m_TransportPackage.getSourceTableName() + "\n" );
            _tmp.append( "\nTarget parameters:\n" );
            _tmp.append( "DB:\t\t" + m_TransportPackage.getTargetDB() + "\n" );
            _tmp.append( "User:\t\t" + m_TransportPackage.getTargetUserName() + "\n" );
            _schemaName = m_TransportPackage.getTargetSchemaName();
            if( null != _schemaName ){
                _tmp.append( "Schema:\t\t" + _schemaName + "\n" );
            }
            _tmp.append( "Table:\t\t" + m_TransportPackage.getTargetTableName() );

            MessageDialog msgDialog = new MessageDialog(   m_Shell,
                                                           _dialogTitle,
                                                           null,
                                                           "Start the transport?\n" + _tmp.toString(),
                                                           MessageDialog.QUESTION,
                                                           new String[] { "Yes", "No" },
                                                           0);

            // Button index 0 is Yes; any other result, including No, turns rc into -1, so the
            // caller does not start the transport.
            int        buttonPressed = msgDialog.open();
            if( 0 != buttonPressed ){
                rc  = -1;
            }

        }
        
        return rc;
    }

    
    
    /**
     * Init the transport for a drop on a schema.
     */
    private int InitDropTableOnSchema(){
        // Handles a drop on a schema or on a tables folder inside one: the schema found above
        // m_Target becomes the target schema, and the table keeps its source name.
        m_Logger.trace();
        int             rc                      = 0;
        boolean         _bTableExists           = false;
        
        /*-
         *    Get the target parameter
         */
        IResource _targetSchema = m_Target;
        // Both callers in run reach this method only with m_Target being a schema or lying below
        // one, so the climb ends at a schema.
        while( !(_targetSchema instanceof ISchemaMaxDB) ){
            _targetSchema   = _targetSchema.getParent();
        }
        m_SchemaNameTarget  = _targetSchema.getName();
        
        /*-
         *    A transport onto the source schema itself is rejected
         */
        IResource _sourceSchema = m_Source.getParent();
        while( !(_sourceSchema instanceof ISchemaMaxDB) ){
            _sourceSchema   = _sourceSchema.getParent();
        }
        // The comparison is by identity of the catalog nodes, so only the very same schema node
        // counts as the source schema.
        if( _targetSchema == _sourceSchema ){
            return -1;
        }
        /*-
         *    Globals for the wizard
         */
        m_UMConnectionKeyTarget 
                                = ((ISchemaMaxDB)_targetSchema).getConnectionKey().getConnectionKey();
        // setCommonTargetParameters fills the shared target entries from the target key. A
        // non-zero result skips all further setup and is returned as is.
        rc                      = setCommonTargetParameters( m_TransportPackage, m_UMConnectionKeyTarget );
        if( 0 == rc ){
            m_TransportPackage.setTargetSchemaName( m_SchemaNameTarget );
            m_TransportPackage.setTargetTableName( m_TableNameSource );

            boolean _bTransformCatalog  = true;

            // The existence check runs only after target user, schema and table are in the
            // package, because it queries with those three values.
            _bTableExists               = existsTargetTable();
            if( ! _bTableExists ){
                // If the target table does not exist : full transport -> no dialog
                m_TransportPackage.setTransformCatalog( true );
                m_TransportPackage.setTransformData( true );
                m_TransportPackage.setProcessAllColumns( true );
                
            }else{
                // Launch the TableDnDWizard
                TableDnDWizard  _wiz = new TableDnDWizard( m_UMConnectionKeySource, 
                                                        m_UMConnectionKeyTarget, 
                                                        m_TransportPackage,
                                                        2 );
            
                WizardDialog    dialog = new WizardDialog( m_Shell, _wiz  );
                if( Window.OK != dialog.open() ){
                    rc      = -1;
                }
                
                // The wizard may have switched catalog transport off, and its choice decides
                // whether schema mapping is needed below.
                _bTransformCatalog                 = 
                    m_TransportPackage.getTransformCatalog();
                
                
            }
            
            // Mapping is requested only when the catalog is transported and the schema names
            // differ ignoring case. SALES onto sales needs none, SALES onto HR does, and a target
            // without mapping support aborts.
            if( 0 == rc && _bTransformCatalog && false == m_SchemaNameSource.equalsIgnoreCase( m_SchemaNameTarget ) ){
                if( false == addSchemaMappingSupport() ){
                    CorePlugin.logConsoleError( "Target DB does not support schema mapping. Transport of tables between schema impossible." );
                    rc      = -1;
                }
            }
            if( 0 == rc ){
                // File names derive from the source side: schema SALES and table ORDERS give
                // SALES.ORDERS.DATA and SALES.ORDERS.CATALOG.
                String _filename = m_TransportPackage.getSourceSchemaName() + "." + 
                                   m_TransportPackage.getSourceTableName() + ".";
                m_TransportPackage.setDataFileName( _filename  + "DATA" );
                m_TransportPackage.setCatalogFileName( _filename + "CATALOG" );
            }
            
        }
        return rc;
    }

    
    /**
     * Init the transport for a drop on multiple schemas.
     * Here we have to find the userkey for the selected schemas. We use the
     * code for the drop on USERKEY!.
     */
    private int initDropTableOnSchemas(){
        // The schemas folder in m_Target is replaced by the first user key above it, and then the
        // user-key path does the rest.
        m_Logger.trace();
        
        IResource _targetResource = m_Target;

        while( null != _targetResource ){
            if( (_targetResource instanceof IConnectionKey) ){
                break;
            }
            _targetResource = _targetResource.getParent();
        }
        m_Target        = _targetResource;
        
        return InitDropTableOnUserKey();
    }

    /**
     * Initialize the transport for dropping a table on a table.
     */
    private int InitDropTableOnTable(){
        m_Logger.trace();
        
        int             rc                  = 0;
        
        /*-
         *    The source and the target tables must have the same name
         */
        if( 0 != m_Source.getName().compareToIgnoreCase( m_Target.getName() ) ){
            // ORDERS onto orders passes the comparison, while ORDERS onto CUSTOMERS ends here with
            // -1.
            return -1;
        }

        m_SchemaNameTarget      = ((ITableMaxDB)m_Target).getSchema();
        // The target table supplies its own schema and key, so the target schema is the dropped-on
        // table's schema rather than one looked up.
        m_UMConnectionKeyTarget = ((ITableMaxDB)m_Target).getConnectionKey().getConnectionKey();
        rc      = setCommonTargetParameters( m_TransportPackage, m_UMConnectionKeyTarget );
        if( 0 == rc ){

            m_TransportPackage.setTargetSchemaName( m_SchemaNameTarget );
            m_TransportPackage.setTargetTableName( m_Target.getName() );


            // Unlike the schema path, no existence check is made; the wizard is always shown here,
            // and a cancelled wizard gives -1.
            TableDnDWizard  _wiz = new TableDnDWizard( m_UMConnectionKeySource, 
                                                    m_UMConnectionKeyTarget, 
                                                    m_TransportPackage,
                                                    1 );

            WizardDialog    dialog = new WizardDialog( m_Shell, _wiz  );
            if( Window.OK != dialog.open() ){
                rc      = -1;
            }

            if( 0 == rc ){
                boolean _transformCatalog = m_TransportPackage.getTransformCatalog();

                // Same mapping rule as the schema path: catalog transported and schema names that
                // differ ignoring case require target support.
                if( _transformCatalog && false == m_SchemaNameSource.equalsIgnoreCase( m_SchemaNameTarget ) ){
                    if( false == addSchemaMappingSupport() ){
                        CorePlugin.logConsoleError( "Target DB does not support schema mapping. Transport of tables between schema impossible." );
                        rc      = -1;
                    }
                }

                /*-
                 *   Set the columns 
                 */
                m_TransportPackage.setProcessAllColumns( true );
                
                
                // All columns are processed whatever the wizard chose, and the file names follow
                // the same SCHEMA.TABLE. pattern as the schema path.
                String _filename = m_TransportPackage.getSourceSchemaName() + "." + 
                                   m_TransportPackage.getSourceTableName() + ".";
                m_TransportPackage.setDataFileName( _filename+ "DATA" );
                m_TransportPackage.setCatalogFileName( _filename + "CATALOG" );
                
            }
        }
        return rc;    
    }   
    
    /**
     * Initialize the transport for a drop on a userkey.
     * Here we have target node = USERKEY
     */
    private int InitDropTableOnUserKey(){
        // Target is a user key: the table keeps its source name, and the target schema comes from
        // the key's schema list or from the wizard.
        m_Logger.trace();
        
        int     rc      = 0;
        
        // m_Target must be the ConnectionKey implementation here; run and initDropTableOnSchemas
        // set it to the user key they found.
        m_UMConnectionKeyTarget = ((ConnectionKey)m_Target).getConnectionKey();
        rc                      = setCommonTargetParameters( m_TransportPackage, m_UMConnectionKeyTarget );
        if( 0 == rc ){

            m_TransportPackage.setTargetTableName( m_TableNameSource );

            boolean _bTableExists   = false;
            boolean _bShowWizard    = false;
            boolean _bTransformCatalog    = true;
            TableDnDWizard  _wiz;
            _wiz = null;
            
            Vector _vectorSchemaNames   = getSchemas( m_UMConnectionKeyTarget );
            // A null list means the schema lookup failed and was already logged, so the drop is
            // aborted.
            if( null == _vectorSchemaNames ){
                return -1;
            }
            // Zero or one schema: the single schema, if any, becomes the target without asking,
            // and the wizard appears only if the table already exists there. Two or more schemas:
            // the wizard always opens with the list so the user picks one.
            if( _vectorSchemaNames.size() <= 1 ){
                if( 0 != _vectorSchemaNames.size() ){
                    m_SchemaNameTarget = (String)_vectorSchemaNames.get(0);
                    m_TransportPackage.setTargetSchemaName( m_SchemaNameTarget );
                }
                _bTableExists           = existsTargetTable();
                if( true == _bTableExists ){
                    _bShowWizard        = true;
                    _wiz                = new TableDnDWizard( m_UMConnectionKeySource, 
                                                                m_UMConnectionKeyTarget, 
                                                                m_TransportPackage,
                                                                2 );
                }
            }else{
                _bShowWizard            = true;
                _wiz                    = new TableDnDWizard( m_UMConnectionKeySource, 
                                                            m_UMConnectionKeyTarget, 
                                                            m_TransportPackage,
                                                            3 );
                
                _wiz.setSchemas( _vectorSchemaNames );
            }

            if( _bShowWizard ){
                WizardDialog    dialog = new WizardDialog( m_Shell, _wiz  );
                if( Window.OK != dialog.open() ){
                    rc      = -1;
                }
                // After the wizard, the target schema and catalog flag are read back from the
                // package, since the wizard may have changed both.
                m_SchemaNameTarget  = m_TransportPackage.getTargetSchemaName();
                _bTransformCatalog  = m_TransportPackage.getTransformCatalog();
                
            }else{
                // Without a wizard the table is new in the target, so catalog, data and all
                // columns are transported.
                m_TransportPackage.setTransformCatalog( true );
                m_TransportPackage.setTransformData( true );
                m_TransportPackage.setProcessAllColumns( true );
            }
            
            // Unlike the other paths, a null schema name on either side skips the mapping check,
            // which covers a target user with no schemas.
            if( 0 == rc && _bTransformCatalog && null != m_SchemaNameTarget && null != m_SchemaNameSource && 
                false == m_SchemaNameSource.equalsIgnoreCase( m_SchemaNameTarget ) ){
                if( false == addSchemaMappingSupport() ){
                    CorePlugin.logConsoleError( "Target DB does not support schema mapping. Transport of tables between different schemes impossible." );
                    rc      = -1;
                }
            }
            if( 0 == rc ){
                // Only this path sets the package directory, taken from the loader preferences.
                m_TransportPackage.setPackagePath( LoaderUIPlugin.getPreferences().getPackageDirectory(), true );

                
                String _filename = m_TransportPackage.getSourceSchemaName() + "." + 
                                   m_TransportPackage.getSourceTableName() + ".";
                m_TransportPackage.setDataFileName( _filename  + "DATA" );
                m_TransportPackage.setCatalogFileName( _filename + "CATALOG" );
                
            }
        }
        return rc;
    }
    
    
    /** 
     * Check whether the target table exists.
     * @return true if the target table exists, false otherwise or on error
     */
    private boolean existsTargetTable(){
        // Opens a session on the target database with the target key and asks LoaderDBUtils for
        // the table named by the package's target user, schema and table. Any exception is logged
        // and reported as false, which callers treat like a missing table, choosing a full
        // transport without a wizard.
        m_Logger.trace();
        boolean                 _exists                 = false;
        UM_SessionSQL           _sqlSession             = null;        
            
        try{
            _sqlSession         = m_UMDatabaseTarget.getSessionSQL( m_UMConnectionKeyTarget );
            
            _exists             = LoaderDBUtils.existsTable( _sqlSession, 
                                                                m_TransportPackage.getTargetUserName(),
                                                                m_TransportPackage.getTargetSchemaName(),
                                                                m_TransportPackage.getTargetTableName() );
        }catch( Exception ex ){
            CorePlugin.logConsole( ex );
            _exists             = false;
        }finally{
            if( null != _sqlSession ){
                // The session connection is handed back in finally, so it is released on success
                // and on failure alike.
                _sqlSession.putConnection();
                _sqlSession     = null;
            }
        }        

        return _exists;
    }
    
    /** 
     * Add support for mapping
     * @return false if the target DB does not support schema mapping
     */
    private boolean addSchemaMappingSupport(){
        // Uses the database above the target key rather than m_UMDatabaseTarget. If mapping is
        // supported it switches schema mapping on in the package; otherwise, or on a UM_Exception,
        // it returns false and leaves the package unchanged.
        m_Logger.trace();
        boolean                  _added                 = true;
        UM_SessionSQL           _sqlSession            = null;        
        try{
            _sqlSession         = ((UM_DatabaseMaxDB)m_UMConnectionKeyTarget.getParent()).getSessionSQL( m_UMConnectionKeyTarget );
            if( true == LoaderDBUtils.isSchemaMappingPossible( _sqlSession ) ){
                m_TransportPackage.setUseSchemaMapping( true );                
            }else{
                _added          = false;
            }
        }catch( UM_Exception e ){
            CorePlugin.logConsoleError( "Error in DropTableInitializer::addSchemaMappingSupport: " + e.toString() );
            _added              = false;
        }finally{
            if( null != _sqlSession ){
                // The connection is returned in finally whether or not the mapping query
                // succeeded.
                _sqlSession.putConnection();
                _sqlSession     = null;
            }
        }
        return _added;
    }

    /** 
     * Get list of schemas.
     * 
     * @return the schema names, or null on error
     */
    private Vector getSchemas( UM_ConnectionKey key ){
        // The session is opened on the key's database but always with m_UMConnectionKeyTarget,
        // which matches key at the only call. The names are those LoaderDBUtils lists for key's
        // user, and a UM_Exception is logged and yields null, which the caller turns into -1.
        m_Logger.trace();
        Vector                  _names              = null;
        UM_SessionSQL           _sqlSession         = null;
        try{
            _sqlSession         = ((UM_DatabaseMaxDB)key.getParent()).getSessionSQL( m_UMConnectionKeyTarget );
            _names              = LoaderDBUtils.getSchemas( _sqlSession, key.getUserName() );
        }catch( UM_Exception e ){
            CorePlugin.logConsoleError( "Error in DropTableInitializer::getTargetSchemas: " + e.toString() );
        }finally{
            if( null != _sqlSession ){
                _sqlSession.putConnection();
                _sqlSession     = null;
            }
        }
        return _names;
    }
}
