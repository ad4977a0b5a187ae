/*
 * Base wizard for the loader UI that takes a connection key and resolves from it the database
 * node, database name and user credentials, plus the independent program path reported by a DBM
 * command. It owns one lazily opened SQL session: getSQLSession opens it with autocommit on and
 * caches the kernel version, and freeSQLSession returns the connection and clears the field so the
 * next call opens a fresh one. fillDataBaseList gathers connection targets across the connected
 * user's landscapes and servers, reporting progress once per connection key. performFinish returns
 * false, so Finish does not close the wizard unless a subclass overrides it.
 */
package com.sap.sdb.tools.ui.loader.wizards;

import com.sap.dbtech.powertoys.DBM;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.loader.transport.TransportPackageRepository;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.resources.usermanagement.impl.World;
import com.sap.sdb.tools.ui.loader.LoaderUIPlugin;
import com.sap.sdb.tools.ui.loader.Resources;
import com.sap.sdb.tools.ui.loader.util.LoaderDBParameters;
import com.sap.sdb.tools.ui.loader.util.LoaderDBUtils;
import com.sap.sdb.tools.ui.loader.wizards.transport.DBTransportWizard;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKeys;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_Landscape;
import com.sap.sdb.tools.usermanagement.UM_Server;
import com.sap.sdb.tools.usermanagement.UM_SessionAttributesSQL;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.Wizard;

public class LoaderWizard extends Wizard
{
	/**
	 * These are the selection modes for fillDataBaseList. Only DBLIST_SYSDBA_ONLY changes its
	 * behaviour; any other value keeps every key. They are instance constants, not static ones.
	 */
	public final int DBLIST_NONE = 0;
	public final int DBLIST_SYSDBA_ONLY = 1;
	public final int DBLIST_ADD_SCHEMES = 2;

	private UM_ConnectionKey m_UMConnectionKey = null;
	private UM_SessionSQL m_SQLSession = null;
	private UM_DatabaseMaxDB m_UMDatabase = null;
	private TransportPackageRepository m_PackageRepository = null;
	private String m_IndepProgPath = "";
	private String m_NodeName = null;
	private String m_DBName = null;
	private String m_UserName = null;
	private String m_Pw = null;
	private String m_DBVersion = null;

	/**
	 * Only the title is set here; the connection key, database, names and program path keep their
	 * defaults.
	 */
	public LoaderWizard( String title )
	{
		super();
		setWindowTitle( title );
	}

	public LoaderWizard( String title, UM_ConnectionKey connectionKey )
	{
		super();

		m_UMConnectionKey = connectionKey;

		DBM _DBM = null;
		try
		{
			// The key's parent is cast to a MaxDB database. Any failure here or in the DBM call is
			// logged, and the fields not yet set keep their defaults, with the path left empty.
			m_UMDatabase = (UM_DatabaseMaxDB)m_UMConnectionKey.getParent();
			m_NodeName = m_UMDatabase.getNodeName();
			m_DBName = m_UMDatabase.getName();
			m_UserName = m_UMConnectionKey.getUserName();
			m_Pw = m_UMConnectionKey.getUserPassword();

			Properties _DBMProperties = new Properties();
			_DBM = new DBM( _DBMProperties );

			m_IndepProgPath = _DBM.cmd( "dbm_getpath indepprogpath",false );
			// The reply is cut at its first line feed, keeping only its first line as the path.
			if( 0 != m_IndepProgPath.length() )
				m_IndepProgPath = m_IndepProgPath.substring( 0, m_IndepProgPath.indexOf( 0x0A ) );
		}
		catch( Exception e )
		{
			CorePlugin.logConsoleError( "Error in LoaderWizard:LoaderWizard: " + e.toString() );
		}
		finally
		{
			// The DBM handle is released even when an earlier step failed. Errors during release
			// are ignored.
			if( null != _DBM )
			{
				try
				{
					_DBM.release();
				}
				catch( Exception e )
				{
					// Ignore this case.
				}
			}
		}

		// The repository is fetched after the try block, so it is set even when the DBM lookup
		// failed.
		m_PackageRepository = LoaderUIPlugin.getPackageRepository();

		setWindowTitle( title );
	}

	public Vector fillDataBaseList( int flag, IProgressMonitor monitor  )
	{
		// A TreeSet collects the entries, so duplicates under its ordering of LoaderDBParameters
		// are dropped and the returned Vector comes out sorted.
		TreeSet _dbparameters = new TreeSet();
		Vector dbVector;
		UM_Usermanagement um;
		World world;
		int _conkeyCnt;

		try
		{
			dbVector = new Vector();

			world = UM_ResourcesPlugin.getFirstWorld();
			um = world.getUsermanagement();

			int _ls_cnt = um.getConnectedUser().getLandscapes().getSize();
			for( int i = 0; i < _ls_cnt; i++ )
			{
				UM_Landscape ls = um.getConnectedUser().getLandscapes().getLandscape( i );

				UM_Iterator umIter = ls.getServers().iterator();
				for( ; umIter.hasNext(); )
				{
					UM_Iterator dbIter = ((UM_Server)umIter.next()).getDatabases().iterator();
					for( ; dbIter.hasNext(); )
						dbVector.add( (UM_DatabaseMaxDB)dbIter.next() );
				}
			}

			// The total number of connection keys over all databases becomes the task size, so
			// each key accounts for one unit of work. For example, two databases with 3 and 2 keys
			// give a total of 5.
			_conkeyCnt = 0;
			for( int dbIndex = 0; dbIndex < dbVector.size(); dbIndex++ )
			{
				_conkeyCnt += ((UM_DatabaseMaxDB)dbVector.get( dbIndex )).getConnectionKeysAssigned().getSize();
			}

			monitor.beginTask( Resources.getString( "WIZ_TRANSPORT_COLLECT_TGT_DB_INFO" ), _conkeyCnt );

			for( int dbIndex = 0; dbIndex < dbVector.size(); dbIndex++ )
			{
				UM_DatabaseMaxDB _umdb = (UM_DatabaseMaxDB)dbVector.get( dbIndex );
				String _nodeName = _umdb.getNodeName();
				String _dbName = _umdb.getName();

				UM_ConnectionKeys _conKeys = _umdb.getConnectionKeysAssigned();

				// In a DBTransportWizard, the database matching this wizard's own node and name
				// (compared ignoring case) is skipped as a target. Its keys are still reported as
				// worked, so with 3 skipped and 2 kept the monitor still reaches 5.
				if( ( this instanceof DBTransportWizard ) && ( true == m_NodeName.equalsIgnoreCase(  _nodeName ) ) &&
				    ( true == m_DBName.equalsIgnoreCase(  _dbName ) ) ) 
				{
					monitor.worked( _conKeys.getSize() );
					continue;
				}

				for( int i = 0; i < _conKeys.getSize(); i++ )
				{
					boolean _bAdd = true;
					UM_ConnectionKey _key = _conKeys.getConnectionKey( i );
					LoaderDBParameters _dbparams = new LoaderDBParameters();

					if( DBLIST_SYSDBA_ONLY == flag )
					{
						if( false == _umdb.isSessionTypeSYSDBA( _key ) )
							_bAdd = false;
					}

					if( true == _bAdd )
					{
						_dbparams.ServerName = _nodeName;
						_dbparams.DatabaseName = _dbName;
						_dbparams.UserName = _key.getUserName();
						_dbparams.Pw = _key.getUserPassword();

						_dbparameters.add( _dbparams );
					}

					// Progress advances for every key, including keys filtered out by the SYSDBA
					// check.
					monitor.worked( 1 );
				}
			}
		}
		catch( UM_Exception e )
		{
			CorePlugin.logConsoleError( "Error in LoaderWizard:fillDataBaseList: " + e.toString() );
		}

		// On a UM_Exception the entries gathered up to that point are still returned.
		return new Vector( _dbparameters );
	}

	/**
	 * When the wizard is garbage collected, any session it still holds is handed back.
	 */
	protected void finalize()
	{
		freeSQLSession();
	}

	public void freeSQLSession()
	{
		if( null != m_SQLSession )
		{
			m_SQLSession.putConnection();
			m_SQLSession = null;
		}
	}
	
	public String getDBName()
	{
		return m_DBName;
	}
	
	public String getIndepProgPath()
	{
		return m_IndepProgPath;
	}
	
	public String getNodeName()
	{
		return m_NodeName;
	}
	
	/**
	 * Returns null when opening the session fails; the error is only logged. The kernel version is
	 * read once, on the first successful open.
	 */
	public UM_SessionSQL getSQLSession()
	{
		if( null == m_SQLSession )
		{
			try
			{
				UM_SessionAttributesSQL _sessionAttributesSQL = new UM_SessionAttributesSQL();
				_sessionAttributesSQL.setAutocommit( "ON" );
				m_SQLSession = m_UMDatabase.getSessionSQL( m_UMConnectionKey, _sessionAttributesSQL );

				if( null == m_DBVersion )
					m_DBVersion = LoaderDBUtils.getKernelVersion( m_SQLSession );
			}
			catch( Exception e )
			{
				CorePlugin.logConsoleError( "Error in LoaderWizard:getSQLSession: " + e.toString() );
			}
		}

		return m_SQLSession;
	}

	public String getDBVersion()
	{
		// Asking for the version may open the SQL session as a side effect, and that session stays
		// held until freeSQLSession is called.
		if( null == m_DBVersion )
			getSQLSession();

		return m_DBVersion;
	}

	public TransportPackageRepository getTransportPackageRepository()
	{
		return m_PackageRepository;
	}
	
	public UM_ConnectionKey getUMConnectionKey()
	{
		return m_UMConnectionKey;
	}
	
	public UM_DatabaseCommon getUMDatabase()
	{
		return m_UMDatabase;
	}
	
	public String getUserName()
	{
		return m_UserName;
	}
	
	public String getUserPassword()
	{
		return m_Pw;
	}

	public boolean performFinish()
	{
		return false;
	}
}
