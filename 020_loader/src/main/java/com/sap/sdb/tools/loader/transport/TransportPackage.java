package com.sap.sdb.tools.loader.transport;

import com.sap.dbtech.powertoys.Loader;
import com.sap.dbtech.powertoys.LoaderException;
import com.sap.dbtech.rte.comm.RTEException;
import com.sap.sdb.tools.loader.ILoaderProperties;
import com.sap.sdb.tools.loader.Resources;
import com.sap.sdb.tools.loader.exceptions.TransportPackageException;
import com.sap.sdb.tools.loader.util.LoaderConfiguration;
import com.sap.sdb.tools.loader.util.LoaderDirectoryDeleteFileVisitor;
import com.sap.sdb.tools.loader.util.LoaderDirectoryVisitor;
import com.sap.sdb.tools.loader.util.LoaderFileCopy;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * 
 * This class represents all information needed for executing LOADER commands
 * (EXPORT and IMPORT) related to a particular data transport 
 *
 */
public abstract class TransportPackage implements Comparable {
	/**
	 * String representation of OS on which LOADER is executed
	 */
	private String 	m_OS 									= null;
	/**
	 * Timestamp of last execution (EXPORT or IMPORT) related to current object
	 * @see {@link #m_PackageCreation}
	 */
	protected String m_PackageExecutionTime					= null;
	/**
	 * Identifier of the package related to current object
	 */
	protected String m_PackageName 							= null;
	/**
	 * Type of transport (object to be transported)
	 * @see {@link ILoaderProperties} for more details
	 */
	protected int 	m_TransportType							= 1;
	/**
	 * Direction of transport (the way of data transport - currently only EXPORT/IMPORT)
	 * @see {@link ILoaderProperties} for more details
	 */
	protected int 	m_TransportDirection 					= 0;
	/**
	 * Name of object related to current data transport
	 */
	protected String m_PackageReference 					= null;
	/**
	 * Controls if user catalog information should be processed
	 */
	protected boolean m_bTransformCatalog					= false;
	/**
	 * Controls if user data should be processed
	 */
	protected boolean m_bTransformData						= false;
	/**
	 * Path for LOADER configuration file
	 */
	protected String m_IndepProgPath						= "";
	/**
	 * Initial position of data
	 */
	protected int m_InitPos									= -2;
	/**
	 * Type of medium to store data
	 * @see {@link ILoaderProperties} for more details
	 */
	protected int	m_TransportMedium						= 0;
	/**
	 * Data file format
	 */
	protected int m_DataFileFormat 							= 0;
	/**
	 * A filler option for EXPORT/IMPORT command
	 */
	protected String m_F 									= null;
	/**
	 * Encoding of data file
	 * @see {@link ILoaderProperties} for valid values
	 */
	protected int m_FileEncoding							= 0;
	/**
	 * Type of LOB storage
	 * @see {@link ILoaderProperties} for valid values
	 */
	protected int m_LOBStorageType							= 1;
	/**
	 * Name of (LOB) archive to be transported
	 */
	protected String m_Archive								= null;
	/**
	 * Identifier of the package related to current object
	 */
	protected String m_PackageID 							= null;
	/**
	 * Version of LOADER export tool
	 */
	protected String m_ExporterVersion 						= null;
	/**
	 * Version of LOADER import tool
	 */
	protected String m_ImporterVersion 						= null;
	/**
	 * USERKEY used to access the source database
	 */
	protected String m_UserKey_Source 						= null;
	/**
	 * USERKEY used to access the target database
	 */
	protected String m_UserKey_Target 						= null;
	/**
	 * Hostname of database to access as exporter
	 */
	protected String m_HostName_Source						= null;
	/**
	 * Instance name of database to access as exporter
	 */
	protected String m_DBName_Source 	   					= null;
	/**
	 * Name of DB user to access database (source)
	 */
	protected String  m_UserName_Source						= null;
	/**
	 * Hostname of database to access as importer
	 */
	protected String m_HostName_Target						= null;
	/**
	 * Instance name of database to access as importer
	 */
	protected String m_DBName_Target 	   					= null;
	/**
	 * Name of target DB user to access database
	 */
	protected String  m_UserName_Target						= null;
	/**
	 * Source DB version
	 */
	protected String  m_SourceVersion 						= null;
	/**
	 * Target DB version
	 */
	protected String  m_TargetVersion 						= null;
	/**
	 * User added information related to the object objected by current data transport
	 */
	protected String  m_PackageComment 						= null;
	/**
	 * Timestamp of package creation
	 * @see {@link #m_PackageExecutionTime}
	 */
	protected String  m_PackageCreation 					= null;
	/**
	 * Path under which LOADER stores all objects object related to data transport 
	 * as files (EXPORT) or to use as basis for their reading (IMPORT)
	 */
	protected String  m_PackagePath 						= null;
	/**
	 * Default Loader archive name for data export
	 */
	protected String  m_ExporterArchive						= null;
	/**
	 * Default Loader archive name for data import
	 */
	protected String  m_ImporterArchive						= null;
	/**
	 * Password to access source database
	 */
	protected String  m_Pw_Source					   		= null;
	/**
	 * Password to access target database
	 */
	protected String  m_Pw_Target					   		= null;
	/**
	 * Name of data file
	 */
	protected String m_DataFileName							= null;
	/**
	 * Name of catalog file
	 */
	protected String m_CatalogFileName						= null;
	/**
	 * Name of package directory on source (export) site
	 */
	protected String m_PackageDir_Export					= null;
	/**
	 * Package directory name (export)
	 */
	protected String m_PackageDirName_Export 				= null;
	/**
	 * Name of package directory on target (import) site
	 */
	protected String m_PackageDir_Import					= null;
	/**
	 * Package directory name (import)
	 */
	protected String m_PackageDirName_Import 				= null;
	/**
	 * Flag if the package path is the default one
	 */
	private boolean  m_UseDefaultPackagePath				= false;
	/**
	 * Data import should be executed based on already available export files
	 */
	protected boolean m_UsePackageForImport					= false;
	/**
	 * Controls if data transport should be executed as package
	 */
	protected boolean m_bUsePackage 						= true;
	/**
	 * Import path (for standalone use)
	 */
	protected String m_ImportPath 							= null;
	/**
	 * Export path (for standalone use)
	 */
	protected String m_ExportPath 							=  null;
	/**
	 * Name of LOADER configuration file (name only, without absolute path)
	 */
	protected String m_ConfigurationFileName 				= null;
	/**
	 * Stream configuration
	 * @see {@link LoaderConfiguration} for more details
	 */
	protected int 	 m_StreamConfiguration					= 0;
    /**
     * Mode for handling duplicates
     * @see {@link ILoaderProperties} for more details
     */
    protected int    m_DuplicatesHandling                   = 0;
	/**
	 * Indicates if data catalog is stored in configuration file
	 */
	protected boolean m_bCatalogIsSplitted					= false;
	
	/**
	 * Constructor
	 */
	public TransportPackage()
	{
		// os.name is lowercased here, so getOS always returns lowercase text.
		m_OS = System.getProperty("os.name").toLowerCase();
	}
	
	public int  compareTo(Object o) {
	    if (o == null) throw new NullPointerException();
	    if (this == o) return 0;
	    
	    // An argument that is not a TransportPackage throws ClassCastException.
	    TransportPackage _package = (TransportPackage)o;
	    
	    // Ordering ignores case, so "P1" and "p1" compare as equal. Both package names must be
	    // set.
	    return m_PackageName.compareToIgnoreCase(_package.getPackageName());
	}
	
	/**
	 * Copies the configuration file to the package directory
	 * @throws IOException - if the configuration file could not be copied
	 */
	private void copyConfigurationFile() throws IOException
	{
		// Get the global SDB Loader config directory
		String _configFileName = LoaderConfiguration.getConfigDirectory();
		// Now we need to create the global config directory (only if not yet available)
		File _dir = new File(_configFileName);
		// The steps run in this order: make sure the global config directory exists, seed the
		// global config file from <program path>/config when it is missing, then copy the global
		// file into the package. If neither the global nor the base file exists, the last copy
		// fails and throws IOException.
		if(_dir.exists() == false)
		{
			boolean _bCreated = _dir.mkdirs();

			if(_bCreated == false)
			{
				throw new IOException("Could not create config directory\"" + _configFileName + "\"");
			}
		}
		
		// Build the absolute file name for the global config file
		_configFileName = _configFileName + File.separator + Resources.getString("LOADER_CONFIG_FILE_NAME");
		// getPackageDir() rebuilds the directory names from the current name and direction before
		// returning. For TRANSPORT the copy goes into the export directory only. Example: package
		// P1 gives <export dir>/P1.cfg.
		String _configFileNameNew = getPackageDir() + File.separator + getPackageName() + ".cfg";
		
		// If the global config file does not exist then take it from the
		// config directory below the program path first
		File _configFile = new File(_configFileName);
		if(_configFile.exists() == false)
		{
			// The base file is looked up relative to m_IndepProgPath, so setIndependentProgramPath
			// must have been called before create.
			String _configFileNameBase = m_IndepProgPath + File.separator + "config" + File.separator + Resources.getString("LOADER_CONFIG_FILE_NAME");
			File _configFileBase = new File(_configFileNameBase);
			if(_configFileBase.exists() == true)
			{
				// we've found the base config file, so lets try to copy it ...
				try
				{
					// Once seeded into the global location, later packages find the file there and
					// skip this branch.
					LoaderFileCopy.copyFiles(_configFileNameBase, _configFileName);
				}
				catch(IOException e)
				{
					throw new IOException("Could not copy base loader configuration file " + e.getMessage());
				}
			}
		}
		
		try
		{
			// Copy the config file into the package
			LoaderFileCopy.copyFiles(_configFileName, _configFileNameNew);
		}
		catch(IOException e)
		{
			throw new IOException("Could not copy loader.cfg file " + e.getMessage());
		}
	}
	
	/**
	 * creates a new TRANSPORT package 
	 * NOTE!!! If at the moment of call the package creation time has already been set
	 * then only the execution time is refreshed - in other cases a timestamp will be taken as package name
	 * @throws IOException 
	 * 
	 */ 
	public boolean create() throws IOException
	{
		boolean rc = true;
		// Check if we have already a creation timestamp
		// if yes then we have to change the execution timestamp
		// and use it as package reference
		if(m_PackageCreation != null)
		{
			// A repeated call creates no directory and copies no config file. It only refreshes
			// the execution time and overwrites the package reference with it.
			rc = this.RefreshExecutionTime();
		}
		else
		{
			// in all other cases this the very first call on this object
			// so let's take a package creation timestamp
			m_PackageCreation = getTimeStamp();
			// and also automatically use the same information
			// as execution timestamp 
			m_PackageExecutionTime = m_PackageCreation;
			// and also automatically it will be used as package name
			m_PackageName   = m_PackageCreation;
			// On the first call one timestamp serves as creation time, execution time and package
			// name, so the package directory is named after it.
			rc = this.createPackage();
		}
		return rc;
	}
	
	
	/**
	 * creates a new TRANSPORT package 
	 * @param packageName package identifier (package name)
     * @throws IOException 
	 * 
	 */ 
	public boolean create(String packageName) throws IOException
	{
		boolean rc = true;
		// Check if we have already a creation timestamp
		// if yes then we have to change the execution timestamp
		// and use it as package reference
		if(m_PackageCreation != null)
		{
			rc = this.RefreshExecutionTime();
		}
		else
		{
			// If we are in the very first call, then we have to set
			// package name, creation timestamp and execution timestamp
			// to its respective values
			m_PackageName   = packageName;
			// The given name is kept, but the timestamps are still taken here. A later create() or
			// create(String) only refreshes the execution time and ignores any new name.
			m_PackageCreation = getTimeStamp();
			m_PackageExecutionTime = m_PackageCreation;
			rc = this.createPackage();
		}
		return rc;
	}

	/**
	 * Creates a new TRANSPORT package directory
	 * @return true if creation was successful
     * @throws IOException 
	 */
	private boolean createPackage() throws IOException
	{
		boolean rc = true;
		
		// First we crosscheck if the package reference (name of object
		// which is subject of EXPORT/IMPORT) already has been set,
		// in this case we don't touch it (directions: 0 = EXPORT, 2 = TRANSPORT)
		if(   ((m_PackageReference == null) &&  ((m_TransportDirection == ILoaderProperties.TRANSPORT_DIRECTION_EXPORT) ||  (ILoaderProperties.TRANSPORT_DIRECTION_TRANSPORT == m_TransportDirection)))
		   )
		{
			// A default reference is set only for EXPORT or TRANSPORT and only when none is set
			// yet. A subclass not listed here leaves it null.
			if(this instanceof TransportPackageTable)
			{
				// TABLE export
				m_PackageReference = "TABLE";
			}
			else if(this instanceof TransportPackageSchema)
			{
				// SCHEMA export
				m_PackageReference = "SCHEMA";
			}
			else if(this instanceof TransportPackageUser)
			{
				// USER export
				m_PackageReference = "USER";
			}
			else if(this instanceof TransportPackageDB)
			{
				// DB export
				m_PackageReference = "DB";
			}
		}
		
		// With package mode off nothing is created on disk and rc stays true.
		if(true == m_bUsePackage)
		{
			rc = this.createPackageDirectory();
			
			if(rc)
			{
				// The config copy needs the package directory, so it runs only if that directory
				// exists. Its IOException propagates out of create.
				this.copyConfigurationFile();
			}
		}
		
		return rc;
	}
	
	/**
	 * Creates the directory structure needed to store TRANSPORT files
	 * @return true if creation was successful
	 */
	private boolean createPackageDirectory() 
	{
		boolean rc = true;

		// EXPORT or TRANSPORT
		if(   (ILoaderProperties.TRANSPORT_DIRECTION_EXPORT == m_TransportDirection)
		   || (ILoaderProperties.TRANSPORT_DIRECTION_TRANSPORT == m_TransportDirection)
		   )
		{
			m_PackageDirName_Export = m_PackageName;
			// Layout example: path /data, host h1, database DB1 and package P1 give
			// /data/sdb/loader/packages/export/h1/DB1/P1. rebuildDirName and getPackageDir(String,
			// int) build the same layout and must stay in step with this one.
			m_PackageDir_Export = m_PackagePath + File.separator + "sdb" + File.separator + "loader" + File.separator + "packages" + File.separator + "export" + 
			                    File.separator + m_HostName_Source + File.separator + m_DBName_Source + File.separator +  m_PackageDirName_Export;
			File packagedir = new File(m_PackageDir_Export);
			if(  packagedir.exists() == false )
			{
				// mkdirs is called only for a missing directory; an existing one counts as
				// success.
				rc = packagedir.mkdirs();
			}
		}
		// IMPORT or TRANSPORT
		if(     (rc) 
		    && ( (ILoaderProperties.TRANSPORT_DIRECTION_IMPORT == m_TransportDirection) || (ILoaderProperties.TRANSPORT_DIRECTION_TRANSPORT == m_TransportDirection))
		   )
		{
			// For TRANSPORT the import directory is attempted only if the export one succeeded.
			// Both use the same package name.
			m_PackageDirName_Import = m_PackageName;
			m_PackageDir_Import = m_PackagePath + File.separator + "sdb" + File.separator + "loader" + File.separator + "packages" + File.separator + "import" + 
		                          File.separator + m_HostName_Target + File.separator + m_DBName_Target   + File.separator +  m_PackageDirName_Import;
			File packagedir = new File(m_PackageDir_Import);
			if(  packagedir.exists() == false )
			{
				rc = packagedir.mkdirs();
			}
		}
		return rc;
	}

	/**
	 * 
	 * @return current operation system type
	 * @see {@link System#getProperty(String)} for details
	 */
	public String getOS()
	{
		return m_OS;
	}
	
	/**
	 * get date on which package content has been created or transformed.
	 * @return Returns the packageExecutionTime in a format YYYYMMDDhh24miss.
	 */
	public String getPackageExecutionTime() {
		return m_PackageExecutionTime;
	}
	/**
	 * set date on which package content has been created or transformed.
	 * @param packageExecutionTime The packageExecutionTime to set in a format YYYYMMDDhh24miss.
	 */
	public void setPackageExecutionTime(String packageExecutionTime) {
		this.m_PackageExecutionTime = packageExecutionTime;
	}
	/**
	 * get unique package name identifying the package.
	 * @return Returns the package name.
	 */
	public String getPackageName() {
		return m_PackageName;
	}
	/**
	 * sets/changes current package name
	 * @param packageName The package name to set.
	 */
	public void setPackageName(String packageName) {
		this.m_PackageName = packageName;
	}
	
	/**
	 * returns the type of the object to export
	 * @return Returns export type
	 * @see {@link ILoaderProperties} for possible return values
	 */
	public int getTransportType() {
		return m_TransportType;
	}
	
	public String getTransportTypeAsString()
	{
		// m_TransportType must be a valid index into TRANSPORT_TYPE_STRINGS, otherwise an
		// ArrayIndexOutOfBoundsException is thrown.
		return ILoaderProperties.TRANSPORT_TYPE_STRINGS[m_TransportType];
	}
	
	/**
	 * sets the type of content to export
	 * @param type The type to set.
	 * @see {@link ILoaderProperties} for valid types
	 */
	public void setTransportType(int type) {
		this.m_TransportType = type;
	}
	/**
	 * method to distinguish between import and export and transport. <br>
	 * 0 = EXPORT<br> 
	 * 1 = IMPORT<br>
	 * 2 = TRANSPORT<br>
	 * If no value is set then the default EXPORT will be used.<br>
	 * @see {@link ILoaderProperties} for valid directions
	 */
	public void setTransportDirection(int Direction)
	{
		// Changing the direction after create leaves the directory fields as they are until
		// getPackageDir() or rebuildDirName runs.
		m_TransportDirection = Direction;
	}
	/**
	 * returns the currently set direction of transport
	 * @return transport direction
	 * @see {@link ILoaderProperties#TRANSPORT_EXPORT}
	 * @see {@link ILoaderProperties#TRANSPORT_IMPORT}
	 * @see {@link ILoaderProperties#TRANSPORT_TRANSPORT}
	 */
	public int getTransportDirection()
	{
		return m_TransportDirection;
	}
	
	/**
	 * Sets whether an already available (export) package should be used for import.
	 * @param bUse
	 */
	public void setUsePackageForImport(boolean bUse)
	{
		m_UsePackageForImport = bUse;
	}
	
	/**
	 * Returns flag if for IMPORT another package (export) will be reused
	 * @return flag if package usage configured
	 */
	public boolean getUsePackageForImport()
	{
		return m_UsePackageForImport;
	}
	
	/**
	 * Sets whether or not to use a package directory
	 * @param bUse usage flag
	 */
	public void setUsePackage(boolean bUse)
	{
		m_bUsePackage = bUse;
	}

	/**
	 * Gets whether or not to use a package directory
	 * @return usage flag
	 */
	public boolean getUsePackage()
	{
		return m_bUsePackage;
	}

    /**
     * Sets the export path which is used if the path is not 
     * taken from the package path and subsequent structures.
     * @param path The export path to set
     */
    public void setExportPath(String path)
    {
        m_ExportPath = path;
    }

    /**
     * Gets the export path
     * @return String export path
     */
    public String getExportPath()
    {
        String _filePath = null;
        
        if(getUsePackage())
        {
            // In package mode the result is the export directory built by create or
            // rebuildDirName, and it is null before that. setExportPath only affects non-package
            // mode.
            _filePath = getPackageDir(ILoaderProperties.TRANSPORT_DIRECTION_EXPORT);
            
            if(_filePath == null)
            {
                _filePath = m_PackageDir_Export;
            }
        }
        else
        {
            _filePath = m_ExportPath;
        }
        
        return _filePath;
    }
    
    public void setImportPath(String path)
	{
		m_ImportPath = path;
	}
    
    public void setIndependentProgramPath(String path)
    {
    	m_IndepProgPath = path;
    }
    
    public String getImportPath()
	{
		return m_ImportPath;
	}
		
	/**
	 * returns current transport direction as string
	 * @return transport direction as string representation
	 * @see {@link #getTransportDirection()} 
	 */
	public String getTransportDirectionAsString()
	{
		// Any direction other than 1 or 2 is reported as EXPORT.
		String direction = "EXPORT";
		if(ILoaderProperties.TRANSPORT_DIRECTION_IMPORT == m_TransportDirection)
		{
			direction = "IMPORT";
		}
		else if(ILoaderProperties.TRANSPORT_DIRECTION_TRANSPORT == m_TransportDirection)
		{
			direction = "TRANSPORT";
		}
		return direction;
	}
	/**
	 * method to get currently used (inner) data format of data to handle (EXPORT/IMPORT)
	 * @return format currently used
	 * @see {@link ILoaderProperties} for more details
	 */
	public int getDataFileFormat()
	{
		return this.m_DataFileFormat;
	}
	/**
	 * sets the file format (inner format for EXPORT/IMPORT)
     * @param DataFileFormat Format to set
	 */
	public void setDataFileFormat(int DataFileFormat)
	{
		this.m_DataFileFormat = DataFileFormat;
	}
	
	
	/**
	 * sets the handling information for the catalog
     * @param bCatalog handling flag to set
	 */
	public void setTransformCatalog(boolean bCatalog)
	{
		this.m_bTransformCatalog = bCatalog;
	}
	
	/**
	 * get information if catalog needs to be handled
     * @return handle flag currently set
	 */
	public boolean getTransformCatalog()
	{
		return this.m_bTransformCatalog;
	}

	/**
	 * sets the handling information for the data
     * @param bData data handling flag to set
	 */
	public void setTransformData(boolean bData)
	{
		this.m_bTransformData = bData;
	}
	
	/**
	 * get information if data needs to be handled
     * @return data handling flag currently set
	 */
	public boolean getTransformData()
	{
		return this.m_bTransformData;
	}

	/**
	 * returns the path where to store LOADER export/import files (LOADER package). 
	 * @return path where LOADER stores LOADER packages.
	 */
	public String getPackagePath() {
		return m_PackagePath;
	}
	/**
	 * sets the path of for storing LOADER data structures (LOADER package)
	 * @param PackagePath The Packagepath to set.
     * @param bUseDefaultPath Flag if default path should be used
	 */
	public void setPackagePath(String PackagePath, boolean bUseDefaultPath)
	{
		// The directory fields are not rebuilt here. They pick up the new path on the next create,
		// getPackageDir() or rebuildDirName.
		this.m_PackagePath = PackagePath;
		this.m_UseDefaultPackagePath = bUseDefaultPath;
	}
	
    /**
     * Returns the according package directory for a given direction.
     * @param direction export/import direction indicator
     * @return package directory
     */
    public String getPackageDir(int direction)
    {
        if(direction == 0)
		{
            return this.m_PackageDir_Export;
		}
		else if(1 == direction)
		{
            return this.m_PackageDir_Import;
		}
        
        // Direction 2 (TRANSPORT) and any unknown value give the export directory.
        return m_PackageDir_Export;
    }
    
    /**
     * Returns the package directory.
     * @return String package directory
     */
    public String getPackageDir()
    {
        String _dir = null;
        
        if(m_PackageName != null)
        {
            // Side effect: this getter rewrites the directory fields for the current direction
            // from the current package path, host and database. A later setPackagePath or host
            // change therefore takes effect here. Returns null while no package name is set.
            rebuildDirName(m_PackageName, m_TransportDirection);
            
            if(m_TransportDirection == ILoaderProperties.TRANSPORT_DIRECTION_EXPORT)
    		{
                _dir = this.m_PackageDir_Export;
    		}
    		else if(ILoaderProperties.TRANSPORT_DIRECTION_IMPORT == m_TransportDirection)
    		{
                _dir = this.m_PackageDir_Import;
    		}
            else
            {
            	// For TRANSPORT the export directory is returned, although both were rebuilt.
            	_dir = m_PackageDir_Export;
            }
        }
        
        return _dir;
    }
    
    /**
     * Returns a package directory for a given package name and direction
     * @param packageName package name to be reused to build directory
     * @param transportDirection transport direction indicator
     * @return package directory name
     */
    public String getPackageDir(String packageName, int transportDirection)
    {
        String _dir = null;
        
        // Unlike getPackageDir(int), this builds the path without touching any field. It returns
        // null for TRANSPORT, unknown directions or a null name.
        if(packageName != null)
        {
            if(transportDirection == ILoaderProperties.TRANSPORT_DIRECTION_EXPORT)
            {
                _dir = this.m_PackagePath + File.separator + "sdb" + File.separator + "loader" + File.separator + 
                       "packages" + File.separator + "export" + File.separator + m_HostName_Source + 
                       File.separator + m_DBName_Source + File.separator +  packageName;
            }
            else if(ILoaderProperties.TRANSPORT_DIRECTION_IMPORT == transportDirection)
            {
                _dir = this.m_PackagePath + File.separator + "sdb" + File.separator + "loader" + 
                       File.separator + "packages" + File.separator + "import" + File.separator + 
                       m_HostName_Target + File.separator + m_DBName_Target +  File.separator +  packageName;
            }
        }
        
        return _dir;
    }
    
    /**
     * Helper function to get the flag if the source directory has been build as default
     * @return default path used
     */
    public boolean isDefaultPackagePath()
    {
        return m_UseDefaultPackagePath;
    }
    
    /**
	 * Sets the datafile name
	 * @param FileName - The name for the datafile
	 */
	public void setDataFileName(String FileName)
	{
		m_DataFileName = FileName;
	}

	/**
	 * Gets the datafile name without any path information. 
	 * @return the datafile name
	 */
	public String getDataFileName()
	{
		return m_DataFileName;
	}

	/**
	 * sets the name of the catalogfile to be used
	 * @param FileName name of catalog file
	 */
	public void setCatalogFileName(String FileName)
	{
		m_CatalogFileName = FileName;
	}

	/**
	 * get name of catalog file
	 * @return name of catalog file
	 */
	public String getCatalogFileName()
	{
		return m_CatalogFileName;
	}
	
	/**
	 * Executes a given export command
	 * @param loader Loader connection to execute the commands on
	 * @param partToProcess Which part to process (1 = TABLE, 2 = SCHEMA, 3 = USER, 4 = DB)
	 * @param partName Name of the part to process
	 * @param bWithNoTable should the table structure be exported
	 * @throws LoaderException - if Loader.cmd throws an exception
	 * @throws RTEException - if Loader.cmd throws an exception
	 */
	protected void getCatalogInXML(Loader loader, int partToProcess, String partName, boolean bWithNoTable) throws LoaderException, RTEException
	{
		// First we have to determine the filename
		String _filePath = this.getPackageDir(ILoaderProperties.TRANSPORT_DIRECTION_EXPORT);
		String _partString = "";
		String _Name = "";
		
		switch(partToProcess)
		{
			case ILoaderProperties.TRANSPORT_PART_TABLE:
			{
				_partString = "TABLE";
				_Name = partName;
				
				break;
			}
			case ILoaderProperties.TRANSPORT_PART_SCHEMA:
			{
				_partString = "SCHEMA";
				_Name = partName;
				
				break;
			}
			case ILoaderProperties.TRANSPORT_PART_USER:
			{
				_partString = "USER";
				
				break;
			}
			case ILoaderProperties.TRANSPORT_PART_DB:
			{
				_partString = "DB";
				
				break;
			}
			default:
				break;
		}
		
		// now that we have the part to process as string we can start building the command
		String _cmd = "EXPORT " + _partString;
		
		// Only TABLE and SCHEMA take a name; partName is ignored for USER and DB.
		if(           (ILoaderProperties.TRANSPORT_PART_SCHEMA == partToProcess)
		   || (ILoaderProperties.TRANSPORT_PART_TABLE == partToProcess)
		   )
		{
			_cmd = _cmd + " " + _Name;
		}
		
		// add the outstream information
		_cmd = _cmd + " CATALOG OUTSTREAM FILE '" + _filePath + File.separator + m_PackageDirName_Export + ".xml" + "'" +
					  " XML";

		if(bWithNoTable)
		{
			_cmd = _cmd + " NO TABLE";
		}
		
		// Example: partToProcess 1, partName T1 and bWithNoTable false give EXPORT TABLE T1
		// CATALOG OUTSTREAM FILE '<export dir>/<export dir name>.xml' XML. The file is named after
		// m_PackageDirName_Export, so the export directory names must have been built first.
		loader.cmd(_cmd);
	}
	
	/**
	 * Returns the name of the configuration file
	 * @param transportDirection direction of transport
	 * @return name of configuration file
	 */
	public String getConfigurationFileName(int transportDirection)
	{
		String _fileName = "";
		
		if(   (m_DataFileName == null)
		   && (m_CatalogFileName == null)
		   )
		{
			// The result is null only when both file names are unset.
			_fileName = null;
		}
		else
		{
			// The catalog name wins over the data name when both flags are set, and the winning
			// name must be non-null. Example: "t1.catalog" gives "t1.config"; a name with no dot
			// gives just "config". If neither flag is set the result is an empty string.
			if(m_bTransformCatalog)
			{
				int _idx = m_CatalogFileName.lastIndexOf('.');
				_fileName = m_CatalogFileName.substring(0, _idx + 1);
				_fileName += "config";
			}
			else if(m_bTransformData)
			{
				int _idx = m_DataFileName.lastIndexOf('.');
				_fileName = m_DataFileName.substring(0, _idx + 1);
				_fileName += "config";
			}
		}
		
		return _fileName;
	}
	
	/**
	 * Set the references for the SDB package to an arbitrary string value provided
	 * @param reference as String
	 */
	public void setPackageReference(String reference)
	{
		m_PackageReference = reference;
	}
	/**
	 * get the references for the SDB package (table/schema ...) export
	 * @return reference string
	 */
	public String getPackageReference()
	{
		return m_PackageReference;
	}
	
    /**
     * method to set the database username
     * @param username since this user has been used for export before.
     */
    public void setSourceUserName(String username)
    {
    	m_UserName_Source = username;
    }
    
	/**
	 * method to receive the database username
	 * @return sourceUsername since this user has been used for export before.
	 */
	public String getSourceUserName()
	{
		return m_UserName_Source;
	}

	public void setTargetUserName(String username)
	{
		m_UserName_Target = username;
	}
	/**
	 * method to receive the database username
	 * @return targetUsername since this user
	 */
	public String getTargetUserName()
	{
		return m_UserName_Target;
	}

	public void setTargetUserPw(String password)
	{
		m_Pw_Target = password;
	}
	
	/**
	 * method to receive the password as string
	 * @return targetUserPw.
	 */
	public String getTargetUserPw()
	{
		return m_Pw_Target;
	}
	
	/**
	 * method to set the password to the source db
	 * @param password of the source database
	 */
	public void setSourceUserPw(String password)
	{
		m_Pw_Source = password;
	}
	
	/**
	 * method to receive the password as string
	 * @return sourceUserPw. password of the source database
	 */
	public String getSourceUserPw()
	{
		return m_Pw_Source;
	}
	
	/**
	 * The source database as which LOADER connects to the system
	 * @param dbname
	 */
	public void setSourceDB(String dbname)
	{
		m_DBName_Source = dbname;
	}

	/**
	 * returns the source database
	 * @return the source database
	 */
	public String getSourceDB()
	{
		return m_DBName_Source;
	}
	
	/**
	 * The target database as which LOADER connects to the system
	 * @param dbname
	 */
	public void setTargetDB(String dbname)
	{
		m_DBName_Target = dbname;
	}
	
	
	public String getTargetDB()
	{
		return m_DBName_Target;
	}
	
	
	/**
	 * Hostname of the server on which the source database is located.
	 * @param hostname the name of the server
	 */
	public void setSourceHostName(String hostname)
	{
		m_HostName_Source = hostname;
	}
	
	public String getSourceHostName()
	{
		return m_HostName_Source;
	}
	
	/**
	 * Hostname of the server on which the target database is located.
	 * @param hostname the name of the server
	 */
	public void setTargetHostName( String hostname )
	{
		m_HostName_Target = hostname;
	}
	
	public String getTargetHostName()
	{
		return m_HostName_Target;
	}
	
	/*
	 * private functions;
	 */
	/**
	 * function to refresh the execution time and set it as package reference.
	 */
	private boolean RefreshExecutionTime()
	{
		boolean rc = true;
		
		m_PackageExecutionTime = getTimeStamp();
		// The package reference is overwritten with the new execution time, replacing any table or
		// schema reference set before.
		m_PackageReference 	  = m_PackageExecutionTime;

		return rc;
	}
	
	
	/**
	 * rebuilds the directory names of the package
	 * @param packageName the name of the package for which the directories needs to be provided
	 * @param transportDirection - direction of transport (import/export/both)
	 */
	protected void rebuildDirName(String packageName,int transportDirection)
	{
		// EXPORT or TRANSPORT
		if(   transportDirection == ILoaderProperties.TRANSPORT_DIRECTION_EXPORT
		   || ILoaderProperties.TRANSPORT_DIRECTION_TRANSPORT == transportDirection
		   )
		{
			// Direction 2 rebuilds both the export and the import directories; directions outside
			// 0 to 2 change nothing.
			this.m_PackageDirName_Export = packageName;
			//
			// The name of the export directory looks like 
			// <package path>/sdb/loader/packages/export/<host>/<database>/<package name>
			//
			this.m_PackageDir_Export = this.m_PackagePath + File.separator + 
									   "sdb"              + File.separator + 
									   "loader" + File.separator + 
									   "packages" + File.separator +  
									   "export"	  + File.separator + 
									   this.m_HostName_Source + File.separator +  this.m_DBName_Source +   File.separator +  m_PackageDirName_Export;
		}
		
		// IMPORT or TRANSPORT
		if(   ILoaderProperties.TRANSPORT_DIRECTION_IMPORT == transportDirection
		   || ILoaderProperties.TRANSPORT_DIRECTION_TRANSPORT == transportDirection
		   )
		{
			this.m_PackageDirName_Import = packageName;
			//
			// The name of the import directory looks like 
			// <package path>/sdb/loader/packages/import/<host>/<database>/<package name>
			//
			this.m_PackageDir_Import = this.m_PackagePath + File.separator + 
									   "sdb"              + File.separator + 
									   "loader" + File.separator + 
									   "packages" + File.separator +  
									   "import"	  + File.separator + 
									   this.m_HostName_Target + File.separator +  this.m_DBName_Target +   File.separator +  m_PackageDirName_Import;
		}
	}
	/**
	 * method to get the currently available timestamp information via this function
	 * @return the built Date-String representation in the format JJJJMMDDhhmmss .
	 */
	private String getTimeStamp()
	{
		// The pattern HH gives hours 00 to 23. The result is always 14 digits in the JVM default
		// time zone, with one-second resolution. Two packages created in the same second get the
		// same name and so share one directory.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		return formatter.format(new Date());
	}
	/**
	 * a method to provide the export/creation date after import of package
	 * @return String representation of date in format DD.MM.YYYY hh24:mi:ss
	 */
	public String getCreateDate()
	{
		// Needs a creation timestamp of at least 14 characters in yyyyMMddHHmmss order, e.g.
		// "12345678901234" becomes "78.56.1234 90:12:34". A null creation time throws
		// NullPointerException.
		String ret = m_PackageCreation.substring(6,8) + "." + m_PackageCreation.substring(4,6) + "." + 
					 m_PackageCreation.substring(0,4) + " " + 
					 m_PackageCreation.substring(8,10) + ":" +  m_PackageCreation.substring(10,12) + ":" +  m_PackageCreation.substring(12,14);
		return ret;
	}
	
	/**
	 * Creates and returns an array of export commands for LOADER based on currently set attributes
	 * @param loader Loader connection where the statements should be executed
	 * @param partToProcess part to be processed
	 * @return array of commands to execute
	 * @throws LoaderException Thrown in case of LOADER API error
	 * @throws RTEException Thrown in case of any LOADER interface error
	 * @throws TransportPackageException Thrown in case of any problem faced during command build
	 * @see {@link #getImportCommands()}
	 */
	public abstract String[] getExportCommands( Loader loader
												,int partToProcess
												) throws LoaderException, RTEException, TransportPackageException;
	
	
	
	/**
	 * Creates and returns an array of import commands for LOADER based on currently set attributes
	 * @return array of commands to execute
	 * @see {@link #getExportCommands(Loader, int)}
	 */
	public abstract String[] getImportCommands();
	/**
	 * will delete the export package directory in the filesystem
	 * @return always true
	 */
	public boolean drop()
	{
		boolean rc = true;
		// EXPORT or TRANSPORT
		if(   (m_TransportDirection == ILoaderProperties.TRANSPORT_DIRECTION_EXPORT)
		   || (ILoaderProperties.TRANSPORT_DIRECTION_TRANSPORT == m_TransportDirection)
		   )
		{
			// Only the export directory is removed, and only for EXPORT or TRANSPORT; an IMPORT
			// package keeps its directory. File.delete only removes an empty directory, so the
			// tree walk has to run before it.
			File packagedir = new File(m_PackageDir_Export);
			LoaderDirectoryDeleteFileVisitor _visitor = new LoaderDirectoryDeleteFileVisitor();
			
			deletePackageDirectory(packagedir, _visitor);
			// now delete the emptied package directory
			packagedir.delete();
		}
		
		// Returns true whatever the deletions did.
		return rc;
	}
	
	private void deletePackageDirectory(File dir, LoaderDirectoryVisitor visitor)
	{
		// Missing paths and plain files are skipped.
		if(      (dir.exists() == true)
		      && (dir.isDirectory()  )
		      )
		{
			// Per directory the visitor sees enterDirectory, then each entry (files via visitFile,
			// subdirectories recursively), then leaveDirectory. A subdirectory is therefore left
			// before its parent.
			visitor.enterDirectory(dir);
			
			File[] _files = dir.listFiles();
			
			for(int i = 0;i < _files.length;i++)
			{
				if(_files[i].isDirectory() == true)
				{
					// we have to delete subdirectories recursively ...
					deletePackageDirectory(_files[i], visitor);
				}
				else
				{
					visitor.visitFile(_files[i]);
				}
			}
			
			visitor.leaveDirectory(dir);
		}
	}
	
    /**
     * Returns the currently used LOB archive name
     * @return archive name
     */
    public String getArchive()
	{
		return this.m_Archive;
	}
    
    /**
	 * Duplicate quotes in string parameter to be used as identifier
	 * @param identifier
	 * @return quoted identifier representation
	 */
	public String doubleQuoteIdentifier(String identifier)
	{
	    // Example: a"b becomes "a""b". A null identifier throws.
	    return "\"" + identifier.replaceAll("\"", "\"\"") + "\"";
	}

	/**
     * Sets the LOBS archive name which is to be used for data read/write
     * @param archive - archive name to be used
     */
	public void setArchive(String archive)
	{
		this.m_Archive = archive;
	}
	
    /**
     * Gets the currently set file coding (Unicode/UTF-8/default) for data transformation
     * @return character coding
     * @see {@link ILoaderProperties} for currently supported types
     */
	public int getCoding()
	{
		return this.m_FileEncoding;
	}
	
	/**
     * Set the file coding for data transformation from/to target file
     * @param coding name of coding to be set
     * @see {@link ILoaderProperties} for currently supported types
     */
	public void setCoding(int coding)
	{
		this.m_FileEncoding = coding;
	}

	/**
     * Gets the name of the archive used for export operations
     * @return archive name
     */
	public String getExporterArchive()
	{
		return this.m_ExporterArchive;
	}
	
	/**
     * Sets the name of the archive used for export operations
     * @param archive name of archive to be set
     */
	public void setExporterArchive(String archive)
	{
		this.m_ExporterArchive = archive;
	}

	/**
     * Gets the version of the LOADER exporter
     * @return exporter version
     */
	public String getExporterVersion()
	{
		return this.m_ExporterVersion;
	}
	
	/**
     * Sets the version of the LOADER exporter
     * @param version version of LOADER exporter to be set
     */
	public void setExporterVersion(String version)
	{
		this.m_ExporterVersion = version;
	}
	
	/**
     * Gets the f-option set
     * @return f-option set
     */
	public String getF()
	{
		return this.m_F;
	}
	
	/**
     * sets the f-option set
     * @param f flag value to be set
     */
	public void setF(String f)
	{
		this.m_F = f;
	}
	
	/**
     * Gets the name of the archive used for import operations
     * @return archive name
     */
	public String getImporterArchive()
	{
		return this.m_ImporterArchive;
	}
	
	/**
     * Sets the name of the archive used for import operations
     * @param archive name of archive to be used
     */
	public void setImporterArchive(String archive)
	{
		this.m_ImporterArchive = archive;
	}
	
	/**
     * Gets the version of the LOADER importer
     * @return version of LOADER importer
     */
	public String getImporterVersion()
	{
		return this.m_ImporterVersion;
	}
	
	/**
     * Sets the version of the LOADER importer used for import operations
     * @param version LOADER importer version to be used
     */
	public void setImporterVersion(String version)
	{
		this.m_ImporterVersion = version;
	}
	
	
	public int getInitialPosition()
	{
		return this.m_InitPos;
	}
	
	public void setInitialPosition(int initpos)
	{
		this.m_InitPos = initpos;
	}
	
	/**
	 * Returns information whether the catalog data shall be splitted into a separate configuration file.
	 * @return boolean isCatalogSplitted information
	 */
	public boolean getIsCatalogSplitted()
	{
		return this.m_bCatalogIsSplitted;
	}
	
	/**
	 * Gets the LOB storage type
	 * @return the type of LOB handling
	 */
	public int getLOBStorageType()
	{
		return this.m_LOBStorageType;
	}
	
	/**
	 * sets the LOBs handling type
     * @param type of LOB handling
	 */
	public void setLOBStorageType(int type)
	{
		this.m_LOBStorageType = type;
	}
	
	/**
	 * Returns the currently set transport medium (LPIPE or FILE)
	 * @return currently set transport medium
	 * @see {@link #setMedium(int)}
	 */
	public int getMedium() {
		return this.m_TransportMedium;
	}
	
	public String getMediumAsString() {
		// m_TransportMedium must be a valid index into TRANSPORT_MEDIUM_STRINGS, otherwise an
		// ArrayIndexOutOfBoundsException is thrown.
		return ILoaderProperties.TRANSPORT_MEDIUM_STRINGS[m_TransportMedium];
	}
	
	/**
	 * sets the medium to be used (LPIPE or FILE)
	 * @param medium Type of medium to be used
	 * @see {@link ILoaderProperties} for valid transport medium types
	 */
	public void setMedium(int medium) {
		m_TransportMedium = medium;
	}
	
	/**
	 * Get the user added additional comment to the package
	 * @return comment related to current package
	 */
	public String getPackageComment() {
		return m_PackageComment;
	}
	
	/**
	 * Set a comment related to the package
	 * @param comment currently set comment related to the package
	 */
	public void setPackageComment(String comment) {
		m_PackageComment = comment;
	}

	/**
	 * sets the package creation time.
	 * @param PackageCreation The Datastring to set.
	 */
	public void setPackageCreation(String PackageCreation)
	{
		this.m_PackageCreation = PackageCreation;
	}	
	
	/**
	 * will provide the timestamp value of the creation time  .
	 * If this is a repeated TRANSPORT then this field would have a value
	 * from earlier TRANSPORT commands
	 * @return Returns the Package creationtime.
	 */
	public String getPackageCreationTime()
	{
		return this.m_PackageCreation;
	}
	
	/**
     * method to receive the unique package identifier 
     * which is used to identify the exported content.
	 * @return package identifier
	 */
	public String getPackageID() {
		return m_PackageID;
	}
	
	/**
	 * If a package is defined, a packageid will be set to identify the package.
	 * @param packageID The packageID to set.
	 */
	public void setPackageID(String packageID) {
		m_PackageID = packageID;
	}
	
	/**
	 * returns the sourceuserkey from where the data has been exported
	 * @return the sourceuserkey
	 */
	public String getSourceUserKey() {
		return m_UserKey_Source;
	}
	
	/**
	 * sets the key used for the connection to the source database
	 * @param userkey The sourceUserkey to set.
	 */
	public void setSourceUserKey(String userkey) {
		m_UserKey_Source = userkey;
	}
	
	
	/**
	 * method to give information about the source database version
	 * @return Returns the source database version.
	 */
	public String getSourceVersion() 
	{
		return m_SourceVersion;
	}
	
	/**
	 * Method to retrieve the stream configuration
	 * @return m_StreamConfiguration
	 */
	public int getStreamConfiguration()
	{
		return m_StreamConfiguration;
	}
	
	/**
	 * sets the source database version
	 * @param version
	 */
	public void setSourceVersion(String version) {
		m_SourceVersion = version;
	}
	
	/**
	 * sets the stream configuration
     * @param configuration to be set for TPT (SingleFileMode/MultipleFileMode)
	 */
	public void setStreamConfiguration(int configuration)
	{
		m_StreamConfiguration = configuration;
	}
	
	/**
	 * returns the key used for the connection to the target database
	 * @return the target userkey.
	 */
	public String getTargetUserKey() {
		return m_UserKey_Target;
	}
	
	/**
	 * sets the key used for connection to the target database (import)
	 * @param userkey to be set for process
	 */
	public void setTargetUserKey(String userkey) {
		m_UserKey_Target = userkey;
	}
	
	
	/**
	 * method to give information about the database version to which the import will be executed
	 * @return Returns the database version to which this export should be loaded.
	 */
	public String getTargetVersion() 
	{
		return m_TargetVersion;
	}
	
	/**
	 * sets the db version to which the import will be executed
	 * @param version used for IMPORT
	 */
	public void setTargetVersion(String version) {
		m_TargetVersion = version;
	}
	
    /**
	 * getMethod to provide the duplicates handling method to be used
     * @return method for duplicates handling
     */
	public final int getDuplicatesHandling()
	{
		return m_DuplicatesHandling;
	}
	

    /**
	 * setMethod to set the duplicates handling method to be applied
	 */
	public final void setDuplicatesHandling(int handling) 
	{
		m_DuplicatesHandling = handling;
	}

    /**
     * Converts a string into a double quoted SQL identifier
     * (which doubles double quotes in case they are contained in the string)
     * @param identifier which is used to be converted into quoted identifier
     * @return quoted identifier representation
     */
    public String getIdentifierAsString(String identifier)
	{
	    // The regex \" matches a plain quote and the replacement \"\" emits two quotes, so the
	    // result equals doubleQuoteIdentifier: a"b becomes "a""b".
	    String _string = "\"" + identifier.replaceAll("\\\"", "\\\"\\\"") + "\"";
	    
	    return _string;
	}

    /**
     * Converts a string into a SQL string literal
     * (which doubles single quotes in case they are contained in the string)
     * @param identifier string representation to be converted into string literal
     * @return string literal representation
     */
    public String getIdentifierAsLiteral(String identifier)
	{
	    // Example: it's becomes 'it''s'. A null identifier throws.
	    String _literal = "'" + identifier.replaceAll("'", "''") + "'";
	    
	    return _literal;
	}
    
	/**
     * method to write a configurationfile from a given tree set.
     * @param transportDirection import, export, transport
     * @param tableNames
     * @return flag if executed successfully
     */
	protected boolean writeConfigurationFile(int transportDirection, TreeSet tableNames)
	{
        boolean rc = true;
        String _packageDirectory = "";
        String _fileName = "";
        
		if(transportDirection == ILoaderProperties.TRANSPORT_DIRECTION_EXPORT)
		{
            _packageDirectory = m_PackageDir_Export;
		}
		else if(ILoaderProperties.TRANSPORT_DIRECTION_IMPORT == transportDirection)
		{
            _packageDirectory = m_PackageDir_Import;
		}
        // The file name comes from getConfigurationFileName, so it is derived from the catalog or
        // data file name.
        _fileName = _packageDirectory + File.separator + this.getConfigurationFileName(transportDirection);
        
		try
		{
            // FileWriter truncates an existing file and writes in the platform default encoding.
            BufferedWriter _bw = new BufferedWriter(new FileWriter(_fileName));
			Iterator _it = tableNames.iterator();
			
            // One entry per line, in the sorted order of the TreeSet. Entries must be Strings.
            while(_it.hasNext() == true)
			{
                String _entry = (String)_it.next();
                _bw.write(_entry);
                _bw.newLine();
            }
			
            _bw.flush();
            _bw.close();
        }
		catch(IOException e)
		{
			// Any write failure is reported only as false.
			rc = false;
        }
		
        return rc;
    }
	
	/**
	 * Reads the names of the DATA and CATALOG file
	 * @throws TransportPackageException 
	 */
	protected void readFileNamesFromPackageFile() throws TransportPackageException
	{
		BufferedReader _br = null;
		String _filePath = this.getPackageDir(ILoaderProperties.TRANSPORT_DIRECTION_EXPORT);
		
		if(_filePath == null)
		{
			// rebuild the directory based on the currently available informations
			this.rebuildDirName(m_PackageReference, 0);
		}
		
		// The package file is <export directory>/<reference>.PACKAGE. It is always looked up under
		// the export tree, whatever the current direction.
		String _packageFileName = m_PackageDir_Export + File.separator + m_PackageReference + ".PACKAGE";
		File _file = new File(_packageFileName);
		
		try
		{
			if(_file.exists() == false)
			{
				throw new TransportPackageException("File " + _packageFileName + " does not exist!");
			}
			else // open it!
			{
				String _token = null;
				int _tokenCnt = 0;
				
				/*
				 * Possibilities for line representation:
				 * 1st byte  2nd byte
				 * 0xFF 	 0xFE	Unicode
				 * 0xFE 	 0xFF	Unicode
				 * 0xEF		 0xBB	UTF-8
				 * Everything else is considered as ASCII
				 */
				
				
				FileInputStream fis = new FileInputStream(_packageFileName);
				
				// Only the first byte is checked. 0xFF or 0xFE selects UTF-16, whose decoder reads
				// the byte order mark to choose the byte order. 0xEF selects UTF-8. Java's UTF-8
				// decoder keeps the mark, so the first token starts with U+FEFF; this has no
				// effect because tokens 0 to 2 are not used. An empty file yields -1 and falls to
				// the platform default reader.
				int firstByte = fis.read();
				
				fis.close();
				
				fis = null;
				
				// First check if the file represents a UNICODE or BOM variant of UTF-8 ...
				if(firstByte == 0xFF || firstByte == 0xFE)
				{
					_br = new BufferedReader(new InputStreamReader(new FileInputStream(_packageFileName), "UTF-16"));
				}					
				else if(firstByte == 0xEF)
				{
					_br = new BufferedReader(new InputStreamReader(new FileInputStream(_packageFileName), "UTF-8"));
				}					
				else // ASCII
				{
					_br = new BufferedReader(new FileReader(_packageFileName));
				}					

				// Only the first line of the package file is read, and all file names come from
				// it.
				String _line = _br.readLine();
				
				// StringTokenizer skips empty fields, so two adjacent commas count as one
				// separator. A package line with an empty column shifts every later position, and
				// a comma inside a quoted value splits that value too.
				StringTokenizer _st = new StringTokenizer(_line, ",");
				
				_tokenCnt = _st.countTokens();
				
				for(int i = 0;i < _tokenCnt; i++)
				{
					_token = _st.nextToken();
					
					switch(i)
					{
						// Token positions count from zero. Positions 3 and 24 hold the data and
						// catalog file names, each wrapped in one quote character that
						// substring(1, length - 1) removes, e.g. the quoted token t1.data becomes
						// t1.data.
						case 3: // this is the data file name
						{
							if(m_bTransformData == true)
							{
								// The data file name is replaced only when data transformation is
								// on; otherwise the earlier value stays.
								m_DataFileName = _token.substring(1, _token.length() - 1);
							}
							break;
						}
						case 24: // this is the catalog file name
						{
							if(m_bTransformCatalog == true)
							{
								m_CatalogFileName = _token.substring(1, _token.length() - 1);
								
								// The break sits inside the if. When the catalog flag is off,
								// control falls through into default, which also just breaks.
								break;
							}
						}
						default:
							break;
					}
				}
			}
			
		}
		catch(IOException ex)
		{
			// IO failures are rewrapped carrying only their text.
			throw new TransportPackageException(ex.toString());
		}
		finally
		{
			if(_br != null)
			{
				try
				{
					_br.close();
				}
				catch(IOException e)
				{
					// intentionally left blank :)
				}
			}
		}
		
		/*
		 * Here we have to extract the filename without extension, which is the same as the catalog
		 * file name without the length of the 'catalog' string (7)
		 */
		if(m_bTransformData == true)
		{
			if(this instanceof TransportPackageTable)
			{
				// This needs m_CatalogFileName from the package file, so for a table with data
				// transformation the catalog flag must also be on. The seven characters removed
				// are "catalog": "t1.catalog" becomes "t1.", and the entry of FILE_FORMAT_STRINGS
				// for the current data format is appended.
				String _tmp = m_CatalogFileName.substring(0, m_CatalogFileName.length() - 7);
				
				m_DataFileName = _tmp + ILoaderProperties.FILE_FORMAT_STRINGS[m_DataFileFormat];
			}
			else if(   (ILoaderProperties.FILE_FORMAT_PAGES == m_DataFileFormat)
					|| (ILoaderProperties.FILE_FORMAT_RECORDS == m_DataFileFormat) 
					)
			{
				// For data formats 2 and 3 the last four characters are cut from the name read at
				// position 3, e.g. "name.xyz" becomes "name". The name must have at least four
				// characters.
				String _tmp = m_DataFileName.substring(0, m_DataFileName.length() - 4);
				
				m_DataFileName = _tmp;
			}
		}
	}
}
