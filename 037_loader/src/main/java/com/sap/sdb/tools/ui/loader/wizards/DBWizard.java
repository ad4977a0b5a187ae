/*
 * Builds, for a database transport, the list of schemas on the source connection and the tables in
 * each, and passes both to the transport package. updateSchemaNames compares the new filter
 * strings with the stored ones, and when a reload is needed it runs fillSchemaNamesArray under a
 * busy cursor. That method walks the schema names and calls fillTableNamesArray once per schema,
 * which appends one table list per schema to the shared m_UserSchemasList. SQL sessions come from
 * the inherited getSQLSession and are handed back with freeSQLSession after each step.
 */
package com.sap.sdb.tools.ui.loader.wizards;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.loader.transport.TransportPackage;
import com.sap.sdb.tools.loader.transport.TransportPackageDB;
import com.sap.sdb.tools.loader.util.LoaderSchemaTablesList;
import com.sap.sdb.tools.loader.util.LoaderUserSchemasList;
import com.sap.sdb.tools.ui.loader.util.LoaderDBUtils;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.ResultSet;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class DBWizard extends LoaderWizard
{
	private TransportPackageDB m_TransportPackage = null;
	private String m_SchemaFilterString = "";
	private String m_TableFilterString = "";
	private String m_SourceKernelVersion = null;
	private int m_SchemaCount = 0;
	private LoaderUserSchemasList m_UserSchemasList = null;
	private Vector m_SchemaNames = null;

	public DBWizard( UM_ConnectionKey connectionKey, TransportPackage transformationPackage )
	{
		super( "", connectionKey );

		// The cast throws ClassCastException if a package of another kind is passed in. The
		// independent program path read by the superclass constructor is copied onto the package,
		// and it is empty if that lookup failed.
		m_TransportPackage = (TransportPackageDB)transformationPackage;

		m_TransportPackage.setIndependentProgramPath( super.getIndepProgPath() );
	}

	public TransportPackageDB getTransportPackage()
	{
		return m_TransportPackage;
	}

	private void fillSchemaNamesArray()
	{
		UM_SessionSQL _sqlSession = getSQLSession();

		try
		{
			// Null is passed as the user argument, whereas SchemaWizard passes a user name here.
			m_SchemaNames = LoaderDBUtils.getSchemas( _sqlSession, null );
			m_SchemaCount = m_SchemaNames.size();
			if( 0 != m_SchemaCount )
			{
				// The list is created afresh on each reload, so entries from an earlier filter are
				// dropped. The schema names and table lists are pushed to the package only when at
				// least one schema was found.
				m_UserSchemasList = new LoaderUserSchemasList( m_TransportPackage.getSourceUserName() );
				for( int i = 0; i < m_SchemaCount; i++ )
				{
					String _schemaName = (String)m_SchemaNames.get( i );
					// fillTableNamesArray frees the shared session in its finally block, so each
					// iteration gets a newly opened one through getSQLSession.
					fillTableNamesArray( _schemaName );
				}

				getTransportPackage().setSchemas( m_SchemaNames );
				getTransportPackage().setSchemaList( m_UserSchemasList );
			}

			if( null == m_SourceKernelVersion )
			{
				String _version = LoaderDBUtils.getKernelVersion( _sqlSession );
				if( null != _version )
					getTransportPackage().setSourceVersion( _version );
			}

		}
		catch( Exception e )
		{
			CorePlugin.logConsoleError( "Error in DBWizard::fillSchemaNamesArray: " + e.toString() );
		}
		finally {
			freeSQLSession();
		}
	}

	private void fillTableNamesArray( String schemaName )
	{
		UM_SessionSQL _sqlSession = getSQLSession();

		ResultSet _result = null;
		// An empty filter becomes a null pattern, so getTables returns all tables of the schema
		// instead of matching the empty string.
		String _tableNamePattern = ( 0 == m_TableFilterString.length() ? null : m_TableFilterString );

		try
		{
			String[] _tableTypes = { "TABLE" };
			_result = _sqlSession.getDatabaseMetaData().getTables( null, schemaName, _tableNamePattern, _tableTypes ); 

			LoaderSchemaTablesList _list = new LoaderSchemaTablesList( schemaName );

			// Moving to the last row and reading its row number gives the count; for example,
			// three tables leave the cursor on row 3. first() then rewinds so the first name is
			// read before next() walks the rest.
			_result.last();
			int _tableCount = _result.getRow();
			String _tableName = null;

			if( 0 != _tableCount )
			{
				_result.first();
				_tableName = _result.getString( "TABLE_NAME" );
				_list.add( _tableName );

				for( int i = 0; _result.next(); i++ )
				{
					_tableName = _result.getString( "TABLE_NAME" );
					_list.add( _tableName );
				}
			}

			// The list is added even when it is empty, so every schema processed gets one entry in
			// m_UserSchemasList.
			m_UserSchemasList.add( _list );
		}
		catch( Exception e )
		{
			CorePlugin.logConsoleError( "Error in DBWizard::fillTableNamesArray: " + e.toString() );
		}
		finally {
			freeSQLSession();
		}
	}

	public void updateSchemaNames( String schemaFilter, String tableFilter )
	{
		// A reload happens unless the schema filter equals the stored one and the table filter is
		// non-null and equal too, or when no names are loaded yet. With stored filters "" and "",
		// the call ("", "") reuses the loaded names, while (null, "") or ("", null) reloads.
		boolean _bFillAgain = true;
		
		if( null == schemaFilter )
		{
			m_SchemaFilterString = "";
		}
		else if( false == m_SchemaFilterString.equals( schemaFilter ) )
			m_SchemaFilterString = schemaFilter;
		else _bFillAgain = false;
		
		if( null == tableFilter )
		{
			m_TableFilterString = "";
			_bFillAgain = true;
		}
		else if( false == m_TableFilterString.equals( tableFilter ) )
		{
			m_TableFilterString = tableFilter;
			_bFillAgain = true;
		} 

		if( null == m_SchemaNames || true == _bFillAgain )
		{
			try
			{
				/**
				 * The busyCursorWhile() is used so that all UI elements on the 
				 * current thread are disabled while the long running operation 
				 * is in progress.
				 * All successive calls to the progress service will use the UI
				 * thread to provide progress feedback so there is no need to 
				 * create the thread manually.
				 */
				IProgressService _progressService = PlatformUI.getWorkbench().getProgressService();
				_progressService.busyCursorWhile(
						new IRunnableWithProgress() {
							public void run(IProgressMonitor monitor) 
							{
								fillSchemaNamesArray();
							}
						}
				);
			}
			catch( Exception e )
			{
				CorePlugin.logConsoleError( "Error in DBWizard::updateSchemaNames: " + e.toString() );
			}
		}
	}
}
