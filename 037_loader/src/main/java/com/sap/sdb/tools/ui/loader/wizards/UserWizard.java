/*
 * Collects the schemas of a user transport package's source user and the tables in each schema,
 * and stores both in that package. updateSchemaNames compares the filter strings with the stored
 * ones to decide whether a reload is needed, then runs fillSchemaNamesArray with a busy cursor.
 * That method lists the schemas and calls fillTableNamesArray once per schema, and each call adds
 * one table list to m_UserSchemasList. It then hands the names, the lists and the kernel version
 * to the package. Errors in any step are logged to the console and not rethrown.
 */
package com.sap.sdb.tools.ui.loader.wizards;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.loader.transport.TransportPackage;
import com.sap.sdb.tools.loader.transport.TransportPackageUser;
import com.sap.sdb.tools.loader.util.LoaderIdentifier;
import com.sap.sdb.tools.loader.util.LoaderSchemaTablesList;
import com.sap.sdb.tools.loader.util.LoaderUserSchemasList;
import com.sap.sdb.tools.ui.loader.util.LoaderDBUtils;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.ResultSet;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * Wizard handling the schemas and tables of a user.
 *
 */
public class UserWizard extends LoaderWizard
{
	/**
	 * Cast from the package given to the constructor; a package of another type makes the
	 * constructor throw ClassCastException.
	 */
	private TransportPackageUser m_TransportPackage = null;
	private String m_SchemaFilterString = "";
	private String m_TableFilterString = "";
	private String m_SourceKernelVersion = null;
	private int m_SchemaCount = 0;
	/**
	 * Recreated on each reload before the per-schema loop, because fillTableNamesArray appends to
	 * it.
	 */
	private LoaderUserSchemasList m_UserSchemasList = null;
	/**
	 * Null until the first load; updateSchemaNames reloads whenever it is still null, whatever the
	 * filters.
	 */
	private Vector m_SchemaNames = null;
	
	public UserWizard(UM_ConnectionKey connectionKey, TransportPackage TransportPackage )
	{
		super( "", connectionKey );
		m_TransportPackage = (TransportPackageUser)TransportPackage;
		m_TransportPackage.setIndependentProgramPath( super.getIndepProgPath() );
	}
	
	public final TransportPackageUser getTransportPackage()
	{
		return m_TransportPackage;
	}
	
	/**
	 * Reloads the schema and table names if nothing is loaded yet
	 * or a filter has changed.
	 */  
	public void updateSchemaNames( String schemaFilter, String tableFilter )
	{
		// Schema side: a null filter resets the stored filter and forces a reload, a changed one
		// is stored and forces a reload, and an equal one alone does not.
		boolean _bFillAgain = true;
		if( null == schemaFilter ) {
			m_SchemaFilterString = "";
		} else if( false == m_SchemaFilterString.equals( schemaFilter ) ) {
			m_SchemaFilterString = schemaFilter;
		} else {
			_bFillAgain = false;
		}
		
		// The table side can only set the flag, never clear it; for example, with stored filters
		// "A" and "", the call ("A", "T%") keeps the schema filter but still reloads because the
		// table filter changed.
		if( null == tableFilter ) {
			m_TableFilterString = "";
			_bFillAgain = true;
		} else if( false == m_TableFilterString.equals( tableFilter ) ) {
			m_TableFilterString = tableFilter;
			_bFillAgain = true;
		}
		
		if( null == m_SchemaNames || true == _bFillAgain ) {
			try {
				IWorkbench workbench = PlatformUI.getWorkbench();
				IProgressService _progressService = workbench.getProgressService();
				// busyCursorWhile runs the load with a busy cursor; any exception it throws is
				// caught below and only logged.
				_progressService.busyCursorWhile( new IRunnableWithProgress() {
					public void run( IProgressMonitor monitor )
					{
						fillSchemaNamesArray();
					}
				} );
			} catch( Exception e ) {
				CorePlugin.logConsoleError( "Error in UserWizard::updateSchemaNames: " + e.toString() );
			}
		}
	}

	private void fillSchemaNamesArray()
	{
		UM_SessionSQL _sqlSession = getSQLSession();
		try {
			m_SchemaNames = LoaderDBUtils.getSchemas( _sqlSession, m_TransportPackage.getSourceUserName() );
			m_SchemaCount = m_SchemaNames.size();
			// An empty result makes the source user name the only schema, so one table list is
			// still built.
			if( 0 == m_SchemaCount ) {
				// no schemas found: treat the user as his own schema
				m_SchemaNames.add( m_TransportPackage.getSourceUserName() );
				m_SchemaCount = 1;
			}

			m_UserSchemasList = new LoaderUserSchemasList( m_TransportPackage.getSourceUserName() );
			
			String _schemaName = null;
			for( int i = 0; i < m_SchemaCount; i++ ) {
				_schemaName = (String)m_SchemaNames.get( i );
				fillTableNamesArray( _schemaName );
			}
			
			getTransportPackage().setSchemas( m_SchemaNames );
			getTransportPackage().setSchemaList( m_UserSchemasList );
			
			// The version is written to the package only when the query returns a non-null value.
			if( null == m_SourceKernelVersion ) {
				String _version = LoaderDBUtils.getKernelVersion( _sqlSession );
				if( null != _version ) {
					getTransportPackage().setSourceVersion( _version );
				}
			}
		} catch( Exception e ) {
			CorePlugin.logConsoleError( "Error in UserWizard::fillSchemaNamesArray: " + e.toString() );
		} finally {
			// Releases the session taken at the start even when listing fails.
			freeSQLSession();
		}
	}
	
	private void fillTableNamesArray( String schemaName )
	{
		UM_SessionSQL _sqlSession = getSQLSession();
		ResultSet _result = null;
		
		// An empty filter becomes a null pattern, which JDBC getTables treats as no restriction on
		// table names.
		String _tableNamePattern = 0 == m_TableFilterString.length() ? null : m_TableFilterString;
		// The metadata lookup uses the name without surrounding quotes, while the list keeps the
		// name as given, so it matches the entry in m_SchemaNames.
		String _schemaName = LoaderIdentifier.removeSurroundingDoubleQuotes( schemaName );
		
		try {
			// Only objects of type TABLE are returned; the catalog argument is the connection
			// user's name.
			String[] _tableTypes = { "TABLE" };
			_result = _sqlSession.getDatabaseMetaData().getTables( 
								getUMConnectionKey().getUserName(),
								_schemaName,
								_tableNamePattern, _tableTypes );
			LoaderSchemaTablesList _list = new LoaderSchemaTablesList( schemaName );
			while( _result.next() ) {
				String _tableName = _result.getString( "TABLE_NAME" );
				_list.add( _tableName );
			}
			// Added only after all rows are read; if the query fails, this schema gets no list at
			// all.
			m_UserSchemasList.add( _list );
		} catch( Exception e ) {
			CorePlugin.logConsoleError( "Error in UserWizard::fillTableNamesArray: " + e.toString() );
		} finally {
			freeSQLSession();
		}
	}
}
