/*
 * Supports a schema-level transport. On the target it checks whether a schema exists, whether the
 * user owns it, whether the user may create objects in it and whether it holds tables. It also
 * lists schemas and the tables of the chosen schema for the transport package. Table names are
 * reloaded by updateTableNames under a busy cursor when the filter changes, and schema names load
 * on the first getSchemas call. Each database method takes the inherited shared session and frees
 * it in its finally block, so no session stays open between calls.
 */
package com.sap.sdb.tools.ui.loader.wizards;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.loader.transport.TransportPackage;
import com.sap.sdb.tools.loader.transport.TransportPackageSchema;
import com.sap.sdb.tools.loader.util.LoaderIdentifier;
import com.sap.sdb.tools.ui.loader.util.LoaderDBUtils;
import com.sap.sdb.tools.ui.loader.wizards.load.SchemaImportWizard;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class SchemaWizard extends LoaderWizard
{
	private TransportPackageSchema m_TransportPackage = null;
	private String m_SchemaName = "";
	private String m_UserName = "";
	private Vector m_TableNames = null;
	private boolean m_UserNameInitiallySet = false;
	private boolean m_SchemaNameInitiallySet = false;
	private String m_FilterString = "";
	/**
	 * Only base tables are listed; views and other object types are left out.
	 */
	private String[] m_TableTypes = { "TABLE" };
	private String m_SourceKernelVersion = null;
	/**
	 * A value of -1 marks the schema list as not yet loaded, and getSchemas tests for it.
	 */
	private int m_SchemaCount = -1;
	private Vector m_SchemaNames = null;

	public SchemaWizard( UM_ConnectionKey connectionKey, TransportPackage TransportPackage, String userName, String schemaName )
	{
		super( "", connectionKey );

		// The cast throws ClassCastException for a package of another kind.
		m_TransportPackage = (TransportPackageSchema)TransportPackage;
		m_TransportPackage.setIndependentProgramPath( super.getIndepProgPath() );

		m_UserName = userName;
		m_UserNameInitiallySet = ( null != m_UserName && 0 != m_UserName.length() );
		m_SchemaName = schemaName;
		m_SchemaNameInitiallySet = ( null != m_SchemaName && 0 != m_SchemaName.length() );
	}

	/*
	 *	Purpose:
	 *		Check if the schema exists and whether the user may create objects in it.
	 *
	 *	Entry arguments:
	 *		userName   - the name of the user connected to the database
	 *		schemaName - the name of the schema to be checked
	 *      schemaPrivileges - the schema privileges of the specified user
	 *			"CREATEIN"  if the user may create objects in the specified schema
	 *	
	 *	Return value:
	 *		true    schema is found 
	 *      false   schema is not found
	 */

	public boolean existsTargetSchema( String userName, String schemaName, Vector<String> schemaPrivileges )
	{
		// When the user and schema names are equal, the schema is taken as existing with create
		// rights, and the database is not queried.
		if (userName.equals(schemaName))
		{
			schemaPrivileges.add ("CREATEIN");
			return true;
		}
		else 
		{
			boolean     _exists  = false;
			Statement  _stmt    = null;
			ResultSet  _rs      = null;
			String      _stmtString;
			UM_SessionSQL _sqlSession = null;
			
			try
			{
				_sqlSession = getSQLSession();
				// The returned value reflects only whether the schema exists. The privilege is
				// reported separately, through schemaPrivileges, and is queried only for an
				// existing schema.
				_exists = LoaderDBUtils.existsSchema( _sqlSession, null, schemaName );

				if( true == _exists && null != userName )
				{
					_stmt = _sqlSession.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY );

					// Both names go through LoaderIdentifier.makeLiteral before being joined into
					// the statement text. Any returned row means CREATEIN is granted as 'YES'.
					_stmtString = "SELECT CREATEIN FROM SCHEMAPRIVILEGES " + 
					   			  "WHERE SCHEMANAME = " + LoaderIdentifier.makeLiteral( schemaName ) + " AND " +
					   			  "GRANTEE = " + LoaderIdentifier.makeLiteral(userName) + " and CREATEIN = 'YES'";

					if( true == _stmt.execute( _stmtString ) )
					{
						_rs = _stmt.getResultSet();
						if( null != _rs )
						{
							if( true == _rs.next() )
							{
								// The caller's vector is appended to and never cleared, so
								// repeated calls with the same vector can add "CREATEIN" more than
								// once.
								schemaPrivileges.add ("CREATEIN");
							}

							_rs.close();
							_rs = null;
						}
					}
				}
			}
			catch( Exception ex )
			{
				CorePlugin.logConsoleError( "Error in SchemaWizard::existsTargetSchema: " + ex.toString() );
			}
			finally {
				if( null != _stmt ) try { _stmt.close(); } catch( Exception e ) {}
				freeSQLSession();
			}
			return _exists;
		}
	}

	public boolean isTargetSchemaOwner( String userName, String schemaName)
	{
		// Equal user and schema names count as ownership without a query.
		if (userName.equals(schemaName))
		{
			return true;
		}
		else 
		{
			boolean     _bOwner     = false;
			Statement _stmt    = null;
			ResultSet _rs      = null;
			String     _stmtString;
			UM_SessionSQL _sqlSession = null;

			try
			{
				_sqlSession = getSQLSession();
				_stmt = _sqlSession.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY );

 				// A row in SCHEMAS with this owner and schema name proves ownership. No row, or
 				// any error, yields false.
 				_stmtString = "SELECT OWNER FROM SCHEMAS " +
							  "WHERE OWNER = " + LoaderIdentifier.makeLiteral( userName ) + " AND " +
					          "SCHEMANAME = " + LoaderIdentifier.makeLiteral( schemaName );

				if( true == _stmt.execute( _stmtString ) )
				{
					_rs = _stmt.getResultSet();
					if( null != _rs )
					{
						if( true == _rs.next() )
						{
							_bOwner = true;
						}

						_rs.close();
						_rs = null;
					}
				}
				
			}
			catch( Exception ex )
			{
				CorePlugin.logConsoleError( "Error in SchemaWizard::isTargetSchemaOwner: " + ex.toString() );
			}
			finally {
				if( null != _stmt ) try { _stmt.close(); } catch( Exception e ) {}
				freeSQLSession();
			}
			return _bOwner;
		}
	}

	public boolean isTargetSchemaEmpty( String userName, String schemaName )
	{
		boolean _empty = false;
		UM_SessionSQL _sqlSession = null;
		
		try
		{
			_sqlSession = getSQLSession();
			// A null table name is passed, and the answer is negated, so true from existsTable
			// means the schema is not empty. On an exception the method returns false, treating
			// the schema as not empty.
			_empty = LoaderDBUtils.existsTable( _sqlSession, userName, schemaName, null );
			_empty = ( true == _empty ? false : true );
		}
		catch( Exception ex )
		{
			CorePlugin.logConsoleError( "Error in SchemaWizard::isTargetSchemaEmpty: " + ex.toString() );
		}
		finally {
			freeSQLSession();
		}

		return _empty;
	}

	public final String getSchemaName()
	{
		return m_SchemaName;
	}

	public Vector getSchemas()
	{
		// If loading throws before the count is set, it stays -1 and the next call tries again;
		// until then m_SchemaNames keeps its previous value, which is null on the first attempt.
		if( -1 == m_SchemaCount )
			fillSchemaNamesArray( getUserName() );

		return m_SchemaNames;
	}
	
	public final boolean getSchemaNameInitiallySet()
	{
		return m_SchemaNameInitiallySet;
	}

	public final String getUserName()
	{
		// For a SchemaImportWizard the name passed to the constructor is used; every other
		// subclass gets the connection key's user. This name also selects the schemas listed by
		// getSchemas.
		if( this instanceof SchemaImportWizard )
			return m_UserName;
		else return super.getUserName();
	}

	public final boolean getUserNameInitiallySet()
	{
		return m_UserNameInitiallySet;
	}

	public final TransportPackageSchema getTransportPackage()
	{
		return m_TransportPackage;
	}

	public void updateTableNames( String filter )
	{
		// The table names are reloaded only on a real change of filter, or when none have been
		// loaded yet. With a stored filter "A%", passing null clears it and reloads, but with a
		// stored "" passing null changes nothing. Unlike DBWizard, a null filter forces a reload
		// only when the stored filter was non-empty.
		boolean _bFillAgain = false;
		
		if( null == filter )
		{
			if( 0 != m_FilterString.length() ) _bFillAgain = true;
			m_FilterString = "";
		}
		else if( false == m_FilterString.equals( filter ) )
		{
			m_FilterString = filter;
			_bFillAgain = true;
		}

		if( null == m_TableNames || true == _bFillAgain )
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
								fillTableNamesArray();
							}
						}
				);
			}
			catch( Exception e )
			{
				CorePlugin.logConsole( e );
			}
		}
	}

	private void fillTableNamesArray()
	{
		UM_SessionSQL _sqlSession = getSQLSession();
		ResultSet _result = null;
		// An empty filter becomes a null pattern, so all tables of the schema match.
		String _tableNamePattern = ( 0 == m_FilterString.length() ? null : m_FilterString );

		try
		{
			// The connection key's user name is passed as the catalog argument and the wizard's
			// schema name as the schema pattern.
			_result = _sqlSession.getDatabaseMetaData().getTables( getUMConnectionKey().getUserName(),
			                                                       getSchemaName(), _tableNamePattern, m_TableTypes ); 
			// A new vector replaces the previous one, so names from an earlier filter never
			// linger. The same vector is then handed to the package.
			m_TableNames = new Vector();
			while( _result.next() )
			{
				m_TableNames.add( _result.getString( "TABLE_NAME" ) );
			}

			m_TransportPackage.setTables( m_TableNames );
			
			if( null == m_SourceKernelVersion )
			{
				String _version = LoaderDBUtils.getKernelVersion( _sqlSession );
				if( null != _version )
					m_TransportPackage.setSourceVersion( _version );
			}

		}
		catch( Exception ex )
		{
			CorePlugin.logConsole( ex );
		}
		finally {
			// The result set is closed before the session is released.
			if( null != _result ) try { _result.close(); } catch( Exception e ) {}
			freeSQLSession();
		}
	}

	private void fillSchemaNamesArray( String userName )
	{
		UM_SessionSQL _sqlSession = getSQLSession();

		try
		{
			m_SchemaNames = LoaderDBUtils.getSchemas( _sqlSession, userName );
			m_SchemaCount = m_SchemaNames.size();
			
			// When no schemas come back, the user's own name stands in as the single schema. A
			// successful load therefore never leaves the list empty.
			if( 0 == m_SchemaCount )
			{
				m_SchemaNames.add( userName );
				m_SchemaCount = 1;
			}
		}
		catch( Exception e )
		{
			CorePlugin.logConsoleError( "Error in SchemaWizard::fillSchemaNamesArray: " + e.toString() );
		}
		finally {
			freeSQLSession();
		}
	}
}
