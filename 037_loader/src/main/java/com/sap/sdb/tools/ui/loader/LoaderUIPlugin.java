/*
 * Plugin lifecycle and shared state for the Loader UI. The constructor registers this instance for
 * dropped-resource and core events, start builds the shared XML parser and package repository, and
 * stop undoes the registrations. Dropped tables or schemas become transport packages that go to
 * transport. transport first asks findLoader whether a Loader of the required version can be
 * started, then adds the package to the repository and schedules a TransportPackageExecutor job,
 * whose completion either stores the package or removes and drops it. Nearly all state is static,
 * so the static getters only return set values after the constructor and start have run.
 */
package com.sap.sdb.tools.ui.loader;

import com.sap.dbtech.powertoys.DBM;
import com.sap.dbtech.powertoys.Loader;
import com.sap.dbtech.rte.comm.RTEException;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICoreEvent;
import com.sap.sdb.tools.core.ICoreEventListener;
import com.sap.sdb.tools.core.logging.SdbLogger;
import com.sap.sdb.tools.core.logging.SdbLoggingException;
import com.sap.sdb.tools.loader.transport.TransportPackage;
import com.sap.sdb.tools.loader.transport.TransportPackageRepository;
import com.sap.sdb.tools.loader.transport.TransportPackageSchema;
import com.sap.sdb.tools.loader.transport.TransportPackageTable;
import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceEvent;
import com.sap.sdb.tools.resources.base.IResourceEventListener;
import com.sap.sdb.tools.resources.catalog.ISchemaMaxDB;
import com.sap.sdb.tools.resources.catalog.ITableMaxDB;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.ui.loader.action.ActionFilterAdapterFactory;
import com.sap.sdb.tools.ui.loader.dnd.DropSchemaInitializer;
import com.sap.sdb.tools.ui.loader.dnd.DropTableInitializer;
import com.sap.sdb.tools.ui.loader.preference.LoaderPreferences;
import com.sap.sdb.tools.ui.loader.util.LoaderIdentifier;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Object;
import com.sap.sdb.tools.usermanagement.UM_Server;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;
import com.sap.sdb.tools.usermanagement.UM_Value;
import com.sap.sdb.tools.usermanagement.UM_ValueFilter;

import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.osgi.framework.BundleContext;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * The main plugin class to be used in the desktop.
 */
public class LoaderUIPlugin extends Plugin implements ICoreEventListener, IResourceEventListener {
	//The shared instance.
	private static LoaderUIPlugin    m_plugin;

	/**
	 * Created by the constructor; coreEvent loads its values the first time a core event of type 1
	 * arrives.
	 */
	private static LoaderPreferences m_preferences;
	/**
	 * Null until start runs, so every transport overload and its completion listener need start to
	 * have been called first.
	 */
	private static TransportPackageRepository m_PackageRepository = null;

	/**
	 * Set by the constructor; findLoader traces through it without a null check, so it must not be
	 * called before the plugin is constructed.
	 */
	private static SdbLogger       m_Logger = null; //Logger

	/**
	 * Built in start with external entities off and an error handler that rethrows warnings as
	 * well as errors, so any parse message aborts the parse.
	 */
	private static DocumentBuilder m_XMLBuilder;
	
	/**
	 * getNextValidCommand hands these out in order, using m_CommandCount as the index of the next
	 * one to return.
	 */
	private static String[]                 m_transportCommands = new String[0];
	private static int                      m_CommandCount = 0;
	
	/**
	 * Once set to true it stays true, because setCommunicationTypeTraced never clears it.
	 */
	private static boolean     m_bLocalCommunicationTraced = false;

	private static ActionFilterAdapterFactory m_actionFilterAdapterFactory;	
		
	public static final String     LOADER_LANDSCAPE        = "Loader Transformation Landscape";

	public static final String PLUGIN_ID = "com.sap.sdb.tools.ui.loader";
	/**
	 * Type name of the per-host user-management object; getLoaderSession files servers, databases
	 * and connection keys beneath it.
	 */
	private static String Local_UMOBJECT_Type = "LOADER_LOCAL_UMOBJECT";
	private static boolean m_bUseDefaultLoader = true;
	private static String m_LoaderPath = null;
	/**
	 * Zero means no Loader version has been read yet. Once it is nonzero, findLoader reuses the
	 * cached version and path instead of starting a Loader again.
	 */
	private static int m_LoaderVersion = 0;
	private static String m_LoaderDefaultPath = null;
	private static Hashtable<String, String> m_TempLocalProperties = null; 
	/**
	 * Empty means the path has not been fetched yet; getIndepProgPath fills it on demand.
	 */
	private static String m_IndepProgPath = "";
	/**
	 * getLoaderSession uses this host name as the value that identifies the per-host object.
	 */
	private static String m_LocalHostname = "";
	
	/**
	 * The constructor.
	 */
	public LoaderUIPlugin() throws SdbLoggingException {
		super(); 
		m_plugin        = this;
		m_preferences   = new LoaderPreferences();
		// Only drop events are subscribed; resourceEvent turns them into transports.
		BaseResourcesPlugin.getWorkspace().addResourceEventListener( this, IResourceEvent.RESOURCE_EVENT_DROPPED );
		CorePlugin.getDefault().getCoreEventManager().addListener(this, 15);	
		// The logger is assigned here, before any static method can reach findLoader.
		m_Logger = CorePlugin.getDefault().getPluginLogger("Loader", LoaderUIPlugin.PLUGIN_ID);
		m_LocalHostname = CorePlugin.getHostName();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// createInstance throws if an instance already exists, so start must not run twice without
		// a stop in between.
		Resources.createInstance();
		// Initialize the support for Action Filters
		m_actionFilterAdapterFactory = new ActionFilterAdapterFactory();
		// The filter factory is tied to IConnectionKey here, and stop unregisters the same
		// instance.
		Platform.getAdapterManager().registerAdapters(m_actionFilterAdapterFactory, IConnectionKey.class);
		
		//create XML document builder
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities while parsing
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// Parameter entities are disabled as well, and entity references are kept unexpanded.
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		m_XMLBuilder = factory.newDocumentBuilder();
		// Each of the three callbacks rethrows its exception, so warnings fail a parse just like
		// errors do.
		m_XMLBuilder.setErrorHandler(new ErrorHandler()
								{
									public void warning(SAXParseException ex) throws SAXException{ throw ex; }
									public void error(SAXParseException ex) throws SAXException { throw ex;}
									public void fatalError(SAXParseException ex) throws SAXException { throw ex;}
								}
									);
		// Created last, after the parser, because callers of transport rely on it existing.
		m_PackageRepository = new TransportPackageRepository();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// destroyInstance disposes every cached image; it throws if start never created the
		// instance.
		Resources.destroyInstance();
		Platform.getAdapterManager().unregisterAdapters(m_actionFilterAdapterFactory, IConnectionKey.class);
		BaseResourcesPlugin.getWorkspace().removeResourceEventListener( this );
	}

	/**
	 * Returns the shared instance.
	 */
	public static LoaderUIPlugin getDefault() {
		return m_plugin;
	}
	
	public static SdbLogger getLogger()
	{
		return m_Logger;
	}
	
	public static DocumentBuilder getXMLDocumentBuilder()
	{
		return m_XMLBuilder;
	}

	public static void transport( final TransportPackage transportPackage, final IResource resource )
	{
		if (false == findLoader())
			return;
		
		try
		{
			// The package is created and registered synchronously, and the rest runs when the job
			// finishes. Exceptions raised before scheduling are only logged to the console.
			transportPackage.create();
			
			// before writing the package to disk we need to create the package and add it to the package repository
			// the full creation and initialization of the package is done by the transport executor
			// before adding it to the package repository we have to determine its name
			getPackageRepository().add( transportPackage );
			
			final TransportPackageExecutor job = new TransportPackageExecutor( transportPackage );
			job.addJobChangeListener( 
					new JobChangeAdapter() 
					{
						public void done (IJobChangeEvent event)
						{
							final TransportPackageExecutor tpe = (TransportPackageExecutor)event.getJob();
							IStatus _status = tpe.getResult();
							// Any nonzero status code counts as failure. The package is then
							// removed from the repository by name and dropped.
							if (0 != _status.getCode())
							{
								m_PackageRepository.removePackage( tpe.getTransportPackage().getPackageName() );
								tpe.getTransportPackage().drop();
							}
							else
							{
								try 
								{
									// On success the package is written out; an IOException here
									// is only logged, and the package stays registered.
									m_PackageRepository.store( tpe.getTransportPackage().getPackageName() );
								} 
								catch (IOException e) 
								{
									CorePlugin.logConsoleError( "Error in TransportPackageExecutor::done: " + e.toString() );
								}
							}
							// The refresh runs after both success and failure. A connection key is
							// not refreshed itself; instead each child that reports canRefresh is
							// refreshed.
							if (!(resource instanceof ConnectionKey))
							{
								resource.refresh();
							}
							else
							{
								IResource[] _res = resource.getChildren();
								for (int i=0; i<_res.length; i++)
								{
									if (true == _res[i].canRefresh())
										_res[i].refresh();
								}
							}
						}
					}
				);
			job.schedule();
		}
		catch (Exception e)
		{
			CorePlugin.logConsoleError( "Error in LoaderUIPlugin:transport: " + e.toString() );
		}
	}

	/**
	 * Same flow as the overload above, but with no resource to refresh afterwards.
	 */
	public static void transport( final TransportPackage transportPackage )
	{
		if (false == findLoader())
			return;
		
		try
		{
			transportPackage.create();
			
			// before writing the package to disk we need to create the package and add it to the package repository
			// the full creation and initialization of the package is done by the transport executor
			// before adding it to the package repository we have to determine its name
			getPackageRepository().add( transportPackage );
			
			final TransportPackageExecutor job = new TransportPackageExecutor( transportPackage );
			job.addJobChangeListener( 
					new JobChangeAdapter() 
					{
						public void done (IJobChangeEvent event)
						{
							final TransportPackageExecutor tpe = (TransportPackageExecutor)event.getJob();
							IStatus _status = tpe.getResult();
							if (0 != _status.getCode())
							{
								m_PackageRepository.removePackage( tpe.getTransportPackage().getPackageName() );
								tpe.getTransportPackage().drop();
							}
							else
							{
								try 
								{
									m_PackageRepository.store( tpe.getTransportPackage().getPackageName() );
								} 
								catch (IOException e) 
								{
									CorePlugin.logConsoleError( "Error in TransportPackageExecutor::done: " + e.toString() );
								}
							}
						}
					}
				);
			job.schedule();
		}
		catch (Exception e)
		{
			CorePlugin.logConsoleError( "Error in LoaderUIPlugin:transport: " + e.toString() );
		}
	}

	/**
	 * resourceEvent calls this with the dropped resources. On success only the last element is
	 * refreshed, and on failure nothing is, so the vector must not be empty.
	 */
	public static void transport( final TransportPackage transformationPackage, final Vector resources )
	{
		if (false == findLoader())
			return;
		
		try
		{
			transformationPackage.create();
			
			// before writing the package to disk we need to create the package and add it to the package repository
			// the full creation and initialization of the package is done by the transport executor
			// before adding it to the package repository we have to determine its name
			getPackageRepository().add( transformationPackage );
			
			final TransportPackageExecutor job = new TransportPackageExecutor( transformationPackage );
			job.addJobChangeListener( 
					new JobChangeAdapter() 
					{
						// The vector is captured by reference, so the refresh sees whatever its
						// last element is when the job finishes.
						Vector _resources = resources;

						public void done (IJobChangeEvent event)
						{
							final TransportPackageExecutor tpe = (TransportPackageExecutor)event.getJob();
							IStatus _status = tpe.getResult();
							if (0 != _status.getCode())
							{
								m_PackageRepository.removePackage( tpe.getTransportPackage().getPackageName() );
								tpe.getTransportPackage().drop();
							}
							else
							{
								try 
								{
									m_PackageRepository.store( tpe.getTransportPackage().getPackageName() );
								} 
								catch (IOException e) 
								{
									CorePlugin.logConsoleError( "Error in TransportPackageExecutor::done: " + e.toString() );
								}
								((IResource)_resources.lastElement()).refresh();
							}
						}
					}
				);
			job.schedule();
		}
		catch (Exception e)
		{
			CorePlugin.logConsoleError( "Error in LoaderUIPlugin:transport: " + e.toString() );
		}
	}

	public static LoaderPreferences getPreferences()
	{
		return m_preferences;
	}

	public static UM_SessionSQL getLoaderSession(String serverName, String databaseName, String userName, String userPassword) throws UM_Exception
	{
		// Each missing level (host object, server, database, connection key) is added and the
		// method calls itself again. Each call adds at most one level and restarts the lookup from
		// the top, until a session can be returned. UM_Exception from any step propagates to the
		// caller.
		UM_Object loaderObject = CorePlugin.getCoreUser().getUserManagement().getConnectedUser().getObjects(Local_UMOBJECT_Type, new UM_ValueFilter(m_LocalHostname)).getFirstObject();

		if (null == loaderObject)
		{
			CorePlugin.getCoreUser().getUserManagement().getConnectedUser().addObject(Local_UMOBJECT_Type , new UM_Value(m_LocalHostname));
			return getLoaderSession(serverName, databaseName, userName, userPassword);
		}
		
		UM_ValueFilter valueFilter = new UM_ValueFilter(serverName, false);
		UM_Object serverObj = loaderObject.getObjects("UM_SERVER", valueFilter).getFirstObject();
		if (null == serverObj)
		{
			loaderObject.addObject("UM_SERVER" , new UM_Value(serverName));
			return getLoaderSession(serverName, databaseName, userName, userPassword);
		}
		
		UM_Server _server = (UM_Server)serverObj;		
		UM_DatabaseMaxDB db = (UM_DatabaseMaxDB)_server.getDatabases(databaseName).getFirstDatabase();
		if (null == db)
		{
			_server.addDatabase(databaseName);
			return getLoaderSession(serverName, databaseName, userName, userPassword);
		}
		
		// The lookup uses the user name without surrounding double quotes, matching the name the
		// key is created under below.
		UM_ConnectionKey conKey = db.getConnectionKeys(LoaderIdentifier.removeSurroundingDoubleQuotes(userName)).getFirstConnectionKey();		
		if (null == conKey)
		{
			String tmpPassWord = userPassword;
			// A value starting with a double quote loses its first and last characters, so "Admin"
			// in quotes becomes Admin.
			if (tmpPassWord.length() > 1 && tmpPassWord.charAt(0) == '"')
				tmpPassWord = tmpPassWord.substring(1, tmpPassWord.length()-1);
			String tmpUser = userName;
			// The user name is unquoted the same way as the password.
			if (tmpUser.length() > 1 && tmpUser.charAt(0) == '"')
				tmpUser = tmpUser.substring(1, tmpUser.length()-1);

			// The key is created under the unquoted name, which the lookup above uses too.
			UM_ConnectionKey newConKey = db.addConnectionKey(tmpUser);
			// The stored connection parameters use the unquoted user and password.
			newConKey.setConnectionParameter(tmpUser, tmpPassWord);
			return getLoaderSession(serverName, databaseName, userName, userPassword);
		}
		// Reached only when all four levels exist.
		return db.getSessionSQL(conKey);
	}

	public static TransportPackageRepository getPackageRepository()
	{
		return m_PackageRepository;
	}

	public boolean hasNextValidCommand()
	{
		// True while m_CommandCount is still below the array length.
		if (m_CommandCount < m_transportCommands.length)
			return true;
		else
			return false;
	}

	public String getNextValidCommand()
	{
		String cmd = null;
		
		// Past the end, this returns null and leaves the index unchanged.
		if (m_CommandCount < m_transportCommands.length)
		{
			cmd = m_transportCommands[m_CommandCount];
			m_CommandCount++;
		} 
		return cmd;
	}	
	
	public void coreEvent( ICoreEvent event )
	{ 
		// Preferences load only once; once isInitialized is true, later events of type 1 are
		// ignored.
		if (1 == event.getType() && !m_preferences.isInitialized())
		{
			m_preferences.getPreferences();
			m_preferences.loadPreferences();
		} 
	}

	public void resourceEvent( IResourceEvent e ) 
	{
		// The first element alone decides the package type; an empty collection produces no
		// transport.
		Vector _col = (Vector)e.getResources();		
		TransportPackage _package = null;
		
		if (_col.size() > 0)
		{
			if (_col.firstElement() instanceof ITableMaxDB)
			{
				_package = new TransportPackageTable();
				DropTableInitializer _dti = new DropTableInitializer(_col, _package);
				// The initializer must return 0 for the transport to start; any other value
				// abandons the drop.
				if (0 == _dti.run())
					transport(_package, _col);
			}
			else if (_col.firstElement() instanceof ISchemaMaxDB)
			{
				_package = new TransportPackageSchema();
				DropSchemaInitializer _dti = new DropSchemaInitializer(_col, _package);
				if (0 == _dti.run())
					transport(_package, _col);
			}	
			else if (_col.firstElement() instanceof IConnectionKey)
			{
			}	
			  
		}
	}
	
	public static boolean getCommunicationTypeTraced()
	{
		return m_bLocalCommunicationTraced;
	}
	
	public static void setCommunicationTypeTraced(boolean traced)
	{
		// Only a true argument has an effect; passing false never resets the flag.
		if (traced && !m_bLocalCommunicationTraced)
			m_bLocalCommunicationTraced = true;
	}
	/**
	 * Finds the Loader shipped with this plugin and checks its version
	 */
	private static boolean findLoader()
	{
		Loader _oLoader = null;
		String _strippedVersion;
		
		// A cached nonzero version skips the probe, even when that version is too low, so a
		// too-old Loader is not started again.
		if (0 != m_LoaderVersion)
		{
			m_Logger.trace("Loader version = " + m_LoaderVersion + "; Loader home directory = " + m_LoaderPath);
		}
		else 
		{
			try 
			{
				URL relativeURL = m_plugin.getBundle().getEntry("/");
				m_Logger.trace("relative URL: " + relativeURL );
				
				URL localURL = FileLocator.toFileURL(relativeURL);
				m_Logger.trace("local URL: " + localURL );
	
				// The lib directory sits under the bundle root, resolved to a file-system path.
				String loaderlibPath = localURL.getPath() + "lib";
				m_Logger.trace("lib path: " + loaderlibPath );
	
				Properties _LoaderProperties = new Properties(); 
				// The Loader runs with piped transport, and its root is the bundle lib directory.
				_LoaderProperties.setProperty( "transport", "piped" );
				_LoaderProperties.setProperty( "LOADERROOT", loaderlibPath );
				_oLoader = new Loader(_LoaderProperties);
				String[] _array = _oLoader.cmd("Version").split("\n");
				String[] _info = _array[1].split(" ", 2);
				String[] _version = _info[0].substring(1, _info[0].length()-2).split("\\.");
				_strippedVersion = _version[0];
				for (int k=1; k<_version.length; ++k)
				{
					_strippedVersion = _strippedVersion + _version[k];
				}
				int _tmpVersion = Integer.parseInt(_strippedVersion);
				// The cached version only ever rises, and the path is updated alongside it.
				if (_tmpVersion > m_LoaderVersion)
				{
					m_LoaderDefaultPath = loaderlibPath;
					m_LoaderVersion = _tmpVersion;
					m_LoaderPath = m_LoaderDefaultPath;
					m_Logger.trace("Loader version = " + m_LoaderVersion + "; Loader home directory = " + m_LoaderPath);
				}				
				// A version below the minimum is reported, but it stays cached, so the method
				// returns false from now on.
				if(m_LoaderVersion < 770207)
				{
					CorePlugin.logConsoleError("The Loader found is of version " + m_LoaderVersion + "; required version is " + "7.7.02.07 or higher");
					m_Logger.error("Loader version: " + m_LoaderVersion +"; required version: " + "7.7.02.07 or higher");
				}
			}
			catch (Exception ex) 
			{
				// After a failure the version stays 0, so the next call probes again.
				CorePlugin.logConsoleError("Starting Loader failed;" +  Resources.getString( "ERR_LOA_CMD_FAILURE_SEE_EVENT_LOG" ));
				m_Logger.error("Starting Loader failed with error: " + ex.getMessage());
				
			}
			finally
			{
				// The Loader is always released; a release failure is ignored.
				if (null != _oLoader)
				{
					try 
					{
						_oLoader.release();
					} 
					catch (RTEException ex) 
					{
						// Ingnore this case.
					}
					_oLoader = null;
				}
			}  	    
		}  	    
		return (m_LoaderVersion >= 770207) ? true : false;
	}
	
	public static final String getLoaderPath()
	{
		return m_LoaderPath;
	}
	
	public static final int getLoaderVersion()
	{
		return m_LoaderVersion;
	}
	
	public static final boolean useDefaultLoader()
	{
		return m_bUseDefaultLoader;
	}
	public static void setTempLocalProperty(String key, String value)
	{
		// The table is created lazily on the first put.
		if (null == m_TempLocalProperties)
			m_TempLocalProperties = new Hashtable<String, String>();
		m_TempLocalProperties.put(key, value);
	}
	public static String getTempLocalProperty(String key)
	{
		String _value = null; 
		// Returns null if the key was never set or nothing has been stored yet.
		if (null != m_TempLocalProperties && m_TempLocalProperties.containsKey(key))
			_value = m_TempLocalProperties.get(key); 
		return  _value;
	}
	public static String getIndepProgPath()
	{
		// The DBM is queried only while the path is still empty, so an empty answer or a failure
		// means the next call asks again.
		if (0 == m_IndepProgPath.length())
		{
			DBM _DBM = null;
			try
			{
				// Set the path to the remote Loader executables:
				Properties _DBMProperties = new Properties();
				_DBM = new DBM(_DBMProperties);
				m_IndepProgPath = _DBM.cmd ("dbm_getpath indepprogpath", false);
				if (0 != m_IndepProgPath.length())
				{
					// Only the text before the first newline of the DBM answer is kept as the
					// path.
					m_IndepProgPath = m_IndepProgPath.substring(0, m_IndepProgPath.indexOf('\n'));
				}				
			}
			catch( Exception e )
			{
				CorePlugin.logConsoleError( "Error in LoaderUIPlugin:getIndepProgPath defining independent programs path: " + e.toString() );
			}
			finally
			{
				// The DBM connection is released whether the query succeeded or not; release
				// errors are ignored.
				if (null != _DBM)
				{
					try
					{
						_DBM.release();
					}
					catch (Exception ex)
					{
						// Ignore this case.
					}
					_DBM = null;
				}
			}
		}
		return m_IndepProgPath;
	}

}//end of class LoaderUIPlugin
