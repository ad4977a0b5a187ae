/*
 * Holds the loader's connection, directory and data-format settings in memory and persists them as
 * string properties on a per-user object from the user-management layer. On construction, when the
 * core user is open, it finds or creates that object under the connected user. It then fills every
 * setting with its default and overlays whatever stored values exist. loadPreferences reads each
 * property under a key built as LOADER_ plus a tag and parses numbers and booleans from their
 * text. savePreferences writes all settings back under the same keys, and the public
 * getPreferences can rebind the backing object, though settings only change once loadPreferences
 * runs again.
 */
package com.sap.sdb.tools.ui.loader.preference;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.loader.Resources;
import com.sap.sdb.tools.ui.loader.LoaderLog;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Object;
import com.sap.sdb.tools.usermanagement.UM_Objects;
import com.sap.sdb.tools.usermanagement.UM_UserConnected;
import com.sap.sdb.tools.usermanagement.UM_Value;
import com.sap.sdb.tools.usermanagement.UM_ValueFilter;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Each setting follows one pattern: a TAG_ name forming its storage key, an m_ field with the
 * current value, and a DEFAULT_ constant used by resetValues and the matching default getter.
 */
public class LoaderPreferences
{
    /**
     * Becomes true only at the end of a loadPreferences call that had a backing object; it stays
     * false when no user was open at construction.
     */
    private boolean                 m_Initialized = false;

    /**
     * Serves both as the child object type under the user and as the prefix of every property key,
     * e.g. TAG_SEPARATOR is stored as LOADER_SEPARATOR.
     */
    private static final String     LOADER = "LOADER";     //$NON-NLS-1$
    /**
     * Value that marks the loader's child object, so lookup and creation in getPreferences match
     * on the same value.
     */
    private static final String     LOADER_PREF_ID = "com.sap.sdb.tools.ui.loader.preference"; //$NON-NLS-1$
    
    private static String           TAG_DUPLICATES    = "DUPLICATES";     //$NON-NLS-1$
    /**
     * Stored and parsed as a plain int; unlike the grouped reads, it has its own try block, so a
     * bad stored value affects no other field.
     */
    private int                     m_duplicates;
    private static int              DEFAULT_DUPLICATES = 0;
    
    private static final String     TAG_AUTOCOMMIT_MODE = "AUTOCOMMIT_MODE";
    private String                  m_AutoCommitMode;
    private static final String     DEFAULT_AUTOCOMMIT_MODE = "ON";
    
    private static final String     TAG_SQLMODE = "SQLMODE";
    private String                  m_SQLMode;
    private static final String     DEFAULT_SQLMODE = "INTERNAL";
    
    private static final String     TAG_ISOLATION_LEVEL = "ISOLATION_LEVEL";
    private String                  m_IsolationLevel;
    private static final String     DEFAULT_ISOLATION_LEVEL = "TRANSACTION_READ_COMMITTED";
    
    private static final String     TAG_PACKAGE_DIRECTORY = "PACKAGE_DIRECTORY";
    private String                  m_PackageDirectory;
    /**
     * Both directory defaults are read from the JVM's user.home property once, when the class is
     * initialised, so a later change to that property does not change them.
     */
    private static final String     DEFAULT_PACKAGE_DIRECTORY = System.getProperty("user.home");
    
    private static final String     TAG_LOADER_FILES_DIRECTORY = "LOADER_FILES_DIRECTORY";
    private String                  m_LoaderFilesDirectory;
    private static final String     DEFAULT_LOADER_FILES_DIRECTORY = System.getProperty("user.home");
    
    private static final String     TAG_USE_LOADER_PACKAGES = "USE_LOADER_PACKAGES";
    private boolean                 m_UseLoaderPackages;
    /**
     * Persisted as the text produced by String.valueOf, i.e. true or false, which loadPreferences
     * parses back.
     */
    private static final boolean    DEFAULT_USE_LOADER_PACKAGES = true;

    private static final String     TAG_SEPARATOR    = "SEPARATOR";     //$NON-NLS-1$
    private String                  m_separator;
    /**
     * Separator and delimiter are kept as strings, so multi-character values are stored and
     * reloaded unchanged.
     */
    private static final String     DEFAULT_SEPARATOR = ",";
    
    private static final String     TAG_DELIMITER    = "DELIMITER";     //$NON-NLS-1$
    private String                  m_delimiter;
    private static final String     DEFAULT_DELIMITER = "\"";

    private static final String     TAG_NULL_REPRESENTATION = "NULL_REPRESENTATION";   
    private String                  m_NullRepresentation;
    private static final String     DEFAULT_NULL_REPRESENTATION = "?";

    private static final String     TAG_BOOLEAN_TRUE = "BOOLEAN_TRUE";   
    private String                  m_BooleanTrue;
    private static final String     DEFAULT_BOOLEAN_TRUE = "True";

    private static final String     TAG_BOOLEAN_FALSE = "BOOLEAN_FALSE";   
    private String                  m_BooleanFalse;
    private static final String     DEFAULT_BOOLEAN_FALSE = "False";

    private static final String     TAG_DATE_FORMAT    = "DATE_FORMAT";     //$NON-NLS-1$
    /**
     * Date, time and timestamp formats are int codes read in one shared try block, so they load
     * together or stop together.
     */
    private int                     m_DateFormat;
    private static final int        DEFAULT_DATE_FORMAT = 1;

    private static final String     TAG_TIME_FORMAT    = "TIME_FORMAT";     //$NON-NLS-1$
    private int                     m_TimeFormat;
    private static final int        DEFAULT_TIME_FORMAT = 1;

    private static final String     TAG_TIMESTAMP_FORMAT    = "TIMESTAMP_FORMAT";     //$NON-NLS-1$
    private int                     m_TimestampFormat;
    private static final int        DEFAULT_TIMESTAMP_FORMAT = 1;

    private static final String     TAG_DECIMAL_SEPARATOR    = "DECIMAL_SEPARATOR";     //$NON-NLS-1$
    private int                     m_DecimalSeparator;
    private static final int        DEFAULT_DECIMAL_SEPARATOR = 0;

    private static final String     TAG_THOUSAND_SEPARATOR    = "THOUSAND_SEPARATOR";     //$NON-NLS-1$
    private int                     m_ThousandSeparator;
    private static final int        DEFAULT_THOUSAND_SEPARATOR = 0;

    
    private static final String     TAG_DATA_FILE_FORMAT    = "DATA_FILE_FORMAT";   
    private int                     m_DataFileFormat; 
    private static final int        DEFAULT_DATA_FILE_FORMAT = 0;
    
    private static final String     TAG_LOB_STORAGE    = "LOB_STORAGE";   
    private int                     m_LOBStorage; 
    private static final int        DEFAULT_LOB_STORAGE = 0;
    
    // Error handling preferences
    private static final String     TAG_MAXIMUM_ERROR_COUNT = "MAXIMUM_ERROR_COUNT"; 
    /**
     * Maximum error count is an int read in its own try block at the end of loadPreferences; its
     * default is 1.
     */
    private int                     m_MaximumErrorCount; 
    private static final int        DEFAULT_MAXIMUM_ERROR_COUNT = 1;
    
    
    /**
     * Backing user-management object for all properties; it stays null when no user was open at
     * construction and, in that case, loadPreferences does nothing.
     */
    private UM_Object      m_umPreferences;
    
	/**
	 * The order matters: the backing object is bound first, resetValues sets defaults, and
	 * loadPreferences then replaces only those settings that have a stored property.
	 */
	public LoaderPreferences()
	{
		try
		{
                    // Without an open core user no backing object is looked up, so the instance
                    // keeps pure defaults and isInitialized returns false.
                    if (true == CorePlugin.getCoreUser().isOpen())
                     {
			m_umPreferences = getPreferences(CorePlugin.getCoreUser().getUser(), true);
                     }
		}
		catch (UM_Exception ex)
		{
			// A lookup or creation failure is logged but not rethrown, so construction still
			// completes with default values.
			CorePlugin.logConsole(ex);
		}
		resetValues();
		loadPreferences();
	}

	/**
	 * Rebinds the backing object for the currently connected user, creating it if absent; it does
	 * not reload fields, so callers must run loadPreferences afterwards to see the stored values.
	 */
	public void getPreferences()
	{
        try
        {
        	UM_UserConnected currentUser = CorePlugin.getCoreUser().getUser();
        	if(null != currentUser)
			{
        		m_umPreferences = getPreferences(currentUser, true);
			}
			else
			{
				// With no connected user, only the in-memory settings revert to defaults; the
				// previous backing object, if any, stays bound.
				resetValues();
			}
        }
        catch (UM_Exception ex)
        {
        	// On failure the message is written to the console and, when a loader logger exists,
        	// logged again with the exception; m_umPreferences keeps its old value.
        	CorePlugin.logConsoleError(Resources.getString("ERR_LOA_PREFERENCES_READ_FAILED")); //$NON-NLS-1$
        	if(null != LoaderLog.getLogger())
        	{
        		LoaderLog.getLogger().error(
        				"Error in LoaderPreferences::getPreferences: " + Resources.getString("ERR_LOA_PREFERENCES_READ_FAILED"), ex); //$NON-NLS-1$ //$NON-NLS-2$
        	}
        }
    }
    
    /**
     * Looks up the loader's child object under the given parent and, if none exists and create is
     * true, adds one; it returns null only when none exists and create is false.
     */
    private UM_Object getPreferences(UM_Object umParent, boolean create)
        throws UM_Exception
    {
        UM_Objects umObjects = umParent.getObjects(LOADER, new UM_ValueFilter(LOADER_PREF_ID));
        if (umObjects.getSize() > 0)
        {
            // If several matching children exist, only the first is used for reads and writes.
            return umObjects.getFirstObject();
        }
        else
        {
            if (create)
            {
                return umParent.addObject(LOADER, new UM_Value(LOADER_PREF_ID));
            }
        }
        return null;
    }

    /**
     * Sets every one of the twenty settings to its DEFAULT_ constant, but leaves the backing
     * object and m_Initialized untouched.
     */
    public void resetValues()
	{
		setAutoCommitMode(DEFAULT_AUTOCOMMIT_MODE);
		setSQLMode(DEFAULT_SQLMODE);
		setIsolationLevel(DEFAULT_ISOLATION_LEVEL);
		
		setUseLoaderPackages(DEFAULT_USE_LOADER_PACKAGES);
		setPackageDirectory(DEFAULT_PACKAGE_DIRECTORY);
		setLoaderFilesDirectory(DEFAULT_LOADER_FILES_DIRECTORY);
		
		setDuplicates(DEFAULT_DUPLICATES);

		setSeparator(DEFAULT_SEPARATOR);        
		setDelimiter(DEFAULT_DELIMITER);        

		setDateFormat(DEFAULT_DATE_FORMAT);
		setTimeFormat(DEFAULT_TIME_FORMAT);
		setTimestampFormat(DEFAULT_TIMESTAMP_FORMAT);
		setBooleanFalse(DEFAULT_BOOLEAN_FALSE);
		setBooleanTrue(DEFAULT_BOOLEAN_TRUE);
		setNullValueRepresentation(DEFAULT_NULL_REPRESENTATION);
		setThousandSeparator(DEFAULT_THOUSAND_SEPARATOR);
		setDecimalSeparator(DEFAULT_DECIMAL_SEPARATOR);
		setDataFileFormat(DEFAULT_DATA_FILE_FORMAT);
		setLOBStorage(DEFAULT_LOB_STORAGE);
		
		setMaximumErrorCount(DEFAULT_MAXIMUM_ERROR_COUNT);
	}

	/**
	 * Delegates to resetValues, so defaults come from this class's constants and the store
	 * argument is not read.
	 */
	public void setDefaultValues(IPreferenceStore store)
    {
		resetValues();
    }

    public boolean isInitialized()
    {
    	return m_Initialized;
    }

    /**
     * Reads each stored property and overwrites the matching field; a property that is absent,
     * comes back null, or fails to parse leaves the field at its current value, which after
     * construction is the default.
     */
    public void loadPreferences()
    {
    	// Returning early here skips setting m_Initialized, so isInitialized reflects whether
    	// stored values could be read at all.
    	if(null == m_umPreferences) return;
    	
    	UM_Object SessionPrefs = null;
        try
        {
        	// Reassigns the shared SessionPrefs variable, which each block overwrites before
        	// checking it, so a stale object from an earlier block is never read.
        	SessionPrefs = m_umPreferences.getProperty(LOADER + "_" + TAG_AUTOCOMMIT_MODE);
            if (null != SessionPrefs)
            	m_AutoCommitMode = SessionPrefs.getValue().toString();
        }
        catch (UM_Exception e)
        {
                // An exception with error code 6 is passed over silently; any other code is
                // logged, and in both cases loading carries on with the next block.
                if (e.errorCode() != 6)
                {
            CorePlugin.logConsole(e);
        }
        }
        try
        {
        	SessionPrefs = m_umPreferences.getProperty(LOADER + "_" + TAG_SQLMODE);
            if (null != SessionPrefs)
            	m_SQLMode = SessionPrefs.getValue().toString();
        }
        catch (UM_Exception e)
        {
                if (e.errorCode() != 6)
                {
            CorePlugin.logConsole(e);
        }
        }
        try
        {
        	SessionPrefs = m_umPreferences.getProperty(LOADER + "_" + TAG_ISOLATION_LEVEL);
            if (null != SessionPrefs)
            	m_IsolationLevel = SessionPrefs.getValue().toString();
        }
        catch (UM_Exception e)
        {
                if (e.errorCode() != 6)
                {
            CorePlugin.logConsole(e);
        }
        }
        try
        {
        	SessionPrefs = m_umPreferences.getProperty(LOADER + "_" + TAG_USE_LOADER_PACKAGES);
            // Boolean.valueOf ignores case and yields false for anything but true, e.g. TRUE gives
            // true while yes or an empty string gives false.
            if (null != SessionPrefs)
        		m_UseLoaderPackages = Boolean.valueOf(SessionPrefs.getValue().toString());
        }
        catch (UM_Exception e)
        {
                if (e.errorCode() != 6)
                {
            CorePlugin.logConsole(e);
        }
        }
        try
        {
        	SessionPrefs = m_umPreferences.getProperty(LOADER + "_" +TAG_PACKAGE_DIRECTORY);
            if (null != SessionPrefs)
            	m_PackageDirectory = SessionPrefs.getValue().toString();
        }
        catch (UM_Exception e)
        {
                if (e.errorCode() != 6)
                {
            CorePlugin.logConsole(e);
        }
        }
        try
        {
        	SessionPrefs = m_umPreferences.getProperty(LOADER + "_" +TAG_LOADER_FILES_DIRECTORY);
            if (null != SessionPrefs)
            	m_LoaderFilesDirectory = SessionPrefs.getValue().toString();
        }
        catch (UM_Exception e)
        {
            if (e.errorCode() != 6)
            {
            	CorePlugin.logConsole(e);
        }
        }
        try
    	{
            // Integer.valueOf parses the stored text, e.g. 2 gives 2, while abc throws
            // NumberFormatException, which is logged below and leaves the field unchanged.
            UM_Object tmp = m_umPreferences.getProperty(LOADER + "_" + TAG_DUPLICATES);
    		if (tmp != null) m_duplicates = Integer.valueOf(tmp.getValue().toString());
    	}
        catch (UM_Exception e)
    	{
            if (e.errorCode() != 6)
            {
                CorePlugin.logConsole(e);
        	}
    	}
		catch (NumberFormatException e)
		{
			CorePlugin.logConsole(e);
		}
        try
        {
        	SessionPrefs = m_umPreferences.getProperty(LOADER + "_" +TAG_NULL_REPRESENTATION);
            if (null != SessionPrefs)
            	m_NullRepresentation = SessionPrefs.getValue().toString();
        }
        catch (UM_Exception e)
        {
                if (e.errorCode() != 6)
                {
            CorePlugin.logConsole(e);
        }
        }
        // Both boolean text values share one try block, so an exception on the TRUE lookup also
        // skips reading the FALSE value.
        try
        {
        	SessionPrefs = m_umPreferences.getProperty(LOADER + "_" + TAG_BOOLEAN_TRUE);
    		if (null != SessionPrefs)
	        {
    			m_BooleanTrue = SessionPrefs.getValue().toString();
	        }
        	SessionPrefs = m_umPreferences.getProperty(LOADER + "_" + TAG_BOOLEAN_FALSE);
    		if (null != SessionPrefs)
	        {
    			m_BooleanFalse = SessionPrefs.getValue().toString();
	        }
		}
        catch (UM_Exception e)
        {
                if (e.errorCode() != 6)
                {
                    CorePlugin.logConsole(e);
                }
        }
        catch (NumberFormatException e)
        {
                CorePlugin.logConsole(e);
        }
        
        try
        {
            // Three reads share this block: if the date value fails to parse, e.g. stored as x,
            // the time and timestamp fields are not read either and keep their prior values.
            SessionPrefs = m_umPreferences.getProperty(LOADER + "_" + TAG_DATE_FORMAT);
            if (null != SessionPrefs)
            	m_DateFormat = Integer.valueOf(SessionPrefs.getValue().toString());
            SessionPrefs = m_umPreferences.getProperty(LOADER + "_" + TAG_TIME_FORMAT);
            if (null != SessionPrefs)
            	m_TimeFormat = Integer.valueOf(SessionPrefs.getValue().toString());
            SessionPrefs = m_umPreferences.getProperty(LOADER + "_" + TAG_TIMESTAMP_FORMAT);
            if (null != SessionPrefs)
            	m_TimestampFormat = Integer.valueOf(SessionPrefs.getValue().toString());
        }
        catch (UM_Exception e)
        {
                if (e.errorCode() != 6)
                {
            CorePlugin.logConsole(e);
        }
        }
        catch (NumberFormatException e)
        {
            CorePlugin.logConsole(e);
        }
        
        
        try
        {
        	// Decimal and thousand separators are stored as int codes and share one block, so a
        	// failure on the decimal value also skips the thousand value.
        	SessionPrefs = m_umPreferences.getProperty(LOADER + "_" + TAG_DECIMAL_SEPARATOR);
            if (null != SessionPrefs)
            	m_DecimalSeparator= Integer.valueOf(SessionPrefs.getValue().toString());
        	SessionPrefs = m_umPreferences.getProperty(LOADER + "_" + TAG_THOUSAND_SEPARATOR);
            if (null != SessionPrefs)
            	m_ThousandSeparator= Integer.valueOf(SessionPrefs.getValue().toString());
		}
        catch (UM_Exception e)
        {
                if (e.errorCode() != 6)
                {
                    CorePlugin.logConsole(e);
                }
        }
        catch (NumberFormatException e)
        {
                CorePlugin.logConsole(e);
        }
		try
		{
            // Separator and delimiter each have their own try block, so a failure on one does not
            // stop the other from loading.
            UM_Object tmp = m_umPreferences.getProperty(LOADER + "_" +TAG_SEPARATOR);
    		if (tmp != null) m_separator = tmp.getValue().toString();
		}
        catch (UM_Exception e)
		{
            if (e.errorCode() != 6)
            {
                CorePlugin.logConsole(e);
		}
	        }
		try
		{
            UM_Object tmp = m_umPreferences.getProperty(LOADER + "_" + TAG_DELIMITER);
    		if (tmp != null) m_delimiter = tmp.getValue().toString();
	        }
        catch (UM_Exception e)
	        {
            if (e.errorCode() != 6)
		{
                CorePlugin.logConsole(e);
	        }
	        }
        
        // Data file format and LOB storage share one block; a failure on the first also skips the
        // second.
        try
        {
            SessionPrefs = m_umPreferences.getProperty(LOADER + "_" + TAG_DATA_FILE_FORMAT);
            if (null != SessionPrefs)
            	m_DataFileFormat= Integer.valueOf(SessionPrefs.getValue().toString());
        	SessionPrefs = m_umPreferences.getProperty(LOADER + "_" + TAG_LOB_STORAGE);
            if (null != SessionPrefs)
            	m_LOBStorage= Integer.valueOf(SessionPrefs.getValue().toString());
        }
        catch (UM_Exception e)
        {
                if (e.errorCode() != 6)
                {
                    CorePlugin.logConsole(e);
                }
        }
        catch (NumberFormatException e)
        {
                CorePlugin.logConsole(e);
        }
        
		try
		{
	        // Read in its own try block, so a bad stored count, such as text that is not a number,
	        // keeps the previous value without affecting any earlier setting.
	        SessionPrefs = m_umPreferences.getProperty(LOADER + "_" + TAG_MAXIMUM_ERROR_COUNT);
		     if (null != SessionPrefs)
		     m_MaximumErrorCount= Integer.valueOf(SessionPrefs.getValue().toString());
		}
		catch (UM_Exception e)
		{
                if (e.errorCode() != 6)
                {
                	CorePlugin.logConsole(e);
                }
		}
		catch (NumberFormatException e)
		{
			CorePlugin.logConsole(e);
		}
		// Reached after every block, whether or not individual reads failed, because each block
		// catches its own exceptions.
		m_Initialized = true;		
    }    
    
    /**
     * Requires a bound backing object, i.e. a user was open at construction or getPreferences has
     * since found one; each setting is written in order, and the first UM_Exception propagates, so
     * later settings stay unwritten.
     */
    public void savePreferences() throws UM_Exception
    {
        // Keys must match those used in loadPreferences exactly, or a saved value would not be
        // found on the next load.
        m_umPreferences.setProperty(LOADER + "_" + TAG_AUTOCOMMIT_MODE, m_AutoCommitMode);
        m_umPreferences.setProperty(LOADER + "_" + TAG_SQLMODE, m_SQLMode);
        m_umPreferences.setProperty(LOADER + "_" + TAG_ISOLATION_LEVEL, m_IsolationLevel);
        // The boolean is turned into text here, and loadPreferences turns it back with
        // Boolean.valueOf.
        m_umPreferences.setProperty(LOADER + "_" + TAG_USE_LOADER_PACKAGES, String.valueOf(m_UseLoaderPackages));
        m_umPreferences.setProperty(LOADER + "_" +TAG_PACKAGE_DIRECTORY, m_PackageDirectory);
        m_umPreferences.setProperty(LOADER + "_" +TAG_LOADER_FILES_DIRECTORY, m_LoaderFilesDirectory);
        m_umPreferences.setProperty(LOADER + "_" +TAG_SEPARATOR, m_separator);    
        m_umPreferences.setProperty(LOADER + "_" +TAG_DELIMITER, m_delimiter);    
        m_umPreferences.setProperty(LOADER + "_" + TAG_DATE_FORMAT, String.valueOf(m_DateFormat));
        m_umPreferences.setProperty(LOADER + "_" + TAG_TIME_FORMAT, String.valueOf(m_TimeFormat));
        m_umPreferences.setProperty(LOADER + "_" + TAG_TIMESTAMP_FORMAT, String.valueOf(m_TimestampFormat));
        m_umPreferences.setProperty(LOADER + "_" + TAG_NULL_REPRESENTATION, m_NullRepresentation);
        // m_BooleanTrue and m_BooleanFalse are already strings, so String.valueOf leaves a
        // non-null value unchanged and turns a null into the text null.
        m_umPreferences.setProperty(LOADER + "_" + TAG_BOOLEAN_TRUE, String.valueOf(m_BooleanTrue));
        m_umPreferences.setProperty(LOADER + "_" + TAG_BOOLEAN_FALSE, String.valueOf(m_BooleanFalse));
        m_umPreferences.setProperty(LOADER + "_" + TAG_DECIMAL_SEPARATOR, String.valueOf(m_DecimalSeparator));
        m_umPreferences.setProperty(LOADER + "_" + TAG_THOUSAND_SEPARATOR, String.valueOf(m_ThousandSeparator));        
        m_umPreferences.setProperty(LOADER + "_" + TAG_DATA_FILE_FORMAT, String.valueOf(m_DataFileFormat));        
        m_umPreferences.setProperty(LOADER + "_" + TAG_LOB_STORAGE, String.valueOf(m_LOBStorage));
        // Duplicates and maximum error count are written last, although they load at other points;
        // only the key, not the order, links save and load.
        m_umPreferences.setProperty(LOADER + "_" +TAG_DUPLICATES, String.valueOf(m_duplicates));
        m_umPreferences.setProperty(LOADER + "_" +TAG_MAXIMUM_ERROR_COUNT, String.valueOf(m_MaximumErrorCount));
    }

	/**
	 * The getters return the current in-memory value, which reflects the last setter call, reset
	 * or load, not necessarily what is stored.
	 */
	public final String getAutoCommitMode()
	{
		return m_AutoCommitMode;
	}

	/**
	 * Default getters return the DEFAULT_ constant and do not depend on loaded or set values.
	 */
	public final String getAutoCommitModeDefault()
	{
		return DEFAULT_AUTOCOMMIT_MODE;
	}

	/**
	 * The setters store the argument unchecked; nothing is persisted until savePreferences runs.
	 */
	public void setAutoCommitMode(String autoCommitMode)
	{
		this.m_AutoCommitMode = autoCommitMode;
	}

	public final String getIsolationLevel()
	{
		return m_IsolationLevel;
	}

	public final String getIsolationLevelDefault()
	{
		return DEFAULT_ISOLATION_LEVEL;
	}
	
	public void setIsolationLevel(String isolationLevel)
	{
		this.m_IsolationLevel = isolationLevel;
	}

	public final String getSQLMode()
	{
		return m_SQLMode;
	}

	public final String getSQLModeDefault()
	{
		return DEFAULT_SQLMODE;
	}

	public void setSQLMode(String mode)
	{
		this.m_SQLMode = mode;
	}

	public final String getPackageDirectory()
	{
		return m_PackageDirectory;
	}
	
	public final String getPackageDirectoryDefault()
	{
	  return DEFAULT_PACKAGE_DIRECTORY;
	}

	public void setPackageDirectory(String directory)
	{
		this.m_PackageDirectory = directory;
	}

	public final String getLoaderFilesDirectory()
	{
		return m_LoaderFilesDirectory;
	}
	
	public final String getLoaderFilesDirectoryDefault()
	{
      return DEFAULT_LOADER_FILES_DIRECTORY;
	}

	public void setLoaderFilesDirectory(String directory)
	{
		this.m_LoaderFilesDirectory = directory;
	}

	/**
	 * Returns the in-memory flag, whose default is true until a stored value or setter changes it.
	 */
	public final boolean getUseLoaderPackages()
	{
		return m_UseLoaderPackages;
	}
	
	public final boolean getUseLoaderPackagesDefault()
	{
      return DEFAULT_USE_LOADER_PACKAGES;
	}

	public void setUseLoaderPackages(boolean usePackages)
	{
		this.m_UseLoaderPackages = usePackages;
	}

	/**
	 * Format and separator accessors pass int codes through unchanged; no range is enforced here
	 * on set, load or save.
	 */
	public final int getDateFormat()
	{
		return m_DateFormat;
	}
	
	public final int getDateFormatDefault()
	{
		return DEFAULT_DATE_FORMAT;
	}

	public void setDateFormat(int DateFormat)
	{
		this.m_DateFormat = DateFormat;
	}
	
	public final int getTimeFormat()
	{
		return m_TimeFormat;
	}
	
	public final int getTimeFormatDefault()
	{
		return DEFAULT_TIME_FORMAT;
	}

	public void setTimeFormat(int TimeFormat)
	{
		this.m_TimeFormat = TimeFormat;
	}
	
	public final int getTimestampFormat()
	{
		return m_TimestampFormat;
	}
	
	public final int getTimestampFormatDefault()
	{
		return DEFAULT_TIMESTAMP_FORMAT;
	}

	public void setTimestampFormat(int TimestampFormat)
	{
		this.m_TimestampFormat = TimestampFormat;
	}
	
	/**
	 * Returns the text that stands for a true boolean value, True by default or whatever text was
	 * stored.
	 */
	public final String getBooleanTrue()
	{
		return this.m_BooleanTrue;
	}
	
	public final String getBooleanTrueDefault()
	{
		return DEFAULT_BOOLEAN_TRUE;
	}

	public void setBooleanTrue(String szBooleanTrue)
	{
		this.m_BooleanTrue = szBooleanTrue;
	}
	
	public final String getBooleanFalse()
	{
		return this.m_BooleanFalse;
	}
	
	public final String getBooleanFalseDefault()
	{
		return DEFAULT_BOOLEAN_FALSE;
	}

	public void setBooleanFalse(String szBooleanFalse)
	{
		this.m_BooleanFalse = szBooleanFalse;
	}

	public final String getNullValueRepresentation()
	{
		return this.m_NullRepresentation;
	}
	
	public final String getNullValueRepresentationDefault()
	{
		return DEFAULT_NULL_REPRESENTATION;
	}

	public void setNullValueRepresentation(String NullValueRepresentation)
	{
		this.m_NullRepresentation = NullValueRepresentation;
	}

	public final int getDecimalSeparator()
	{
		return m_DecimalSeparator;
	}
	
	public final int getDecimalSeparatorDefault()
	{
		return DEFAULT_DECIMAL_SEPARATOR;
	}

	public void setDecimalSeparator(int DecimalSeparator)
	{
		this.m_DecimalSeparator = DecimalSeparator;
	}
	
	public final int getThousandSeparator()
	{
		return m_ThousandSeparator;
	}
	
	public final int getThousandSeparatorDefault()
	{
		return DEFAULT_THOUSAND_SEPARATOR;
	}

	public void setThousandSeparator(int ThousandSeparator)
	{
		this.m_ThousandSeparator = ThousandSeparator;
	}
        
	/**
	 * Returns the duplicates code, 0 by default unless a stored value or setter changed it.
	 */
	public final int getDuplicates()
    {
        return m_duplicates;
    }

	public final int getDuplicatesDefault()
	{
		return DEFAULT_DUPLICATES;
	}
        
	public void setDuplicates(int duplicates)
	{
		this.m_duplicates = duplicates;
	}       
	
	/**
	 * Separator and delimiter accessors return and accept full strings, with defaults of a comma
	 * and a double quote.
	 */
	public final String getSeparator()
    {
        return m_separator;
    }

	public final String getSeparatorDefault()
	{
		return DEFAULT_SEPARATOR;
	}
	
	public void setSeparator(String szSeparator)
	{
		this.m_separator = szSeparator;
	}    
        
	public final String getDelimiter()
    {
        return m_delimiter;
    }

	public final String getDelimiterDefault()
	{
		return DEFAULT_DELIMITER;
	}
        
	public void setDelimiter(String delimiter)
	{
		this.m_delimiter = delimiter;
	}
	
	public final int getDataFileFormat()
	{
		return m_DataFileFormat;
	}
	
	public final int getDataFileFormatDefault()
	{
		return DEFAULT_DATA_FILE_FORMAT;
	}

	public void setDataFileFormat(int DataFileFormat)
	{
		this.m_DataFileFormat = DataFileFormat;
	}
        
	public final int getLOBStorage()
    {
        return m_LOBStorage;
    }

	public final int getLOBStorageDefault()
	{
		return DEFAULT_LOB_STORAGE;
	}

	public void setLOBStorage(int LOBStorage)
	{
		this.m_LOBStorage = LOBStorage;
	}

	/**
	 * Returns the current maximum error count, 1 by default unless a stored value or setter
	 * changed it.
	 */
	public final int getMaximumErrorCount()
	{
		return m_MaximumErrorCount;
	}

	public final int getMaximumErrorCountDefault()
	{
		return DEFAULT_MAXIMUM_ERROR_COUNT;
	}
	
	/**
	 * Any int is accepted, including zero or negative values; it is saved as its decimal text and
	 * parsed back with Integer.valueOf.
	 */
	public void setMaximumErrorCount(int MaximumErrorCount)
	{
		this.m_MaximumErrorCount = MaximumErrorCount;
	}
}
