package com.sap.sdb.tools.core.logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Logger;

/**
 * class providing the static SDB logging. It supports logging with specification
 * of component and loggerId.
 *       
 */
public class SdbLogging  {

private String mFormatString = "[D:{0}][{3}][T:{7}][S:{11}][M:{12}][C:{8}] {4} [P:{9}][L:{10}]";
private Hashtable mLoggerRegistry = null;
private LogLevel  mDefaultLogLevel = LogLevel.ERROR;

private Properties  mProperties = null;
private File        mPropertiesFile = null;
private String mLogFileName = null;
private Handler mLogginghandler = null;
private ArrayList mGeneralHandlers;

final private String LOGGING_DEFAULT_LOGLEVEL = "com.sap.sdb.tools.core.logging.defaultLogLevel";
private static final String LOGGING_PROP_HEADER = "SDB Logging";    // header in the properties file

static private SdbLogging mInstance;

/**
 * Private Constructor called for singleton initialization
 * @param logfilename logfilename
 * @param propertyfilename propertyfilename
 * @throws SdbLoggingException SdbLoggingException
 */
private SdbLogging(String logfilename, String propertyfilename)
	throws SdbLoggingException {
	mLoggerRegistry = new Hashtable();	
    //load properties
    mPropertiesFile = new File(propertyfilename);
    
    // mPropertiesFile must be set before this call, or the file is neither read nor created.
    getProperties();
    mLogFileName = logfilename;
    mLogginghandler = null;
    mGeneralHandlers = new ArrayList();
    
}

/**
 * Private Constructor called for singleton initialization
 * @param logfilename logfilename
 * @throws SdbLoggingException SdbLoggingException
 */
private SdbLogging(String logfilename)
	throws SdbLoggingException {
	// No property file is set here, so levels come only from the default and the system property,
	// and nothing is ever saved.
	mLoggerRegistry = new Hashtable();	
   //load properties
    getProperties();
    mLogFileName = logfilename;
    mLogginghandler = null;
    mGeneralHandlers = new ArrayList();
}

/**
 * Private Constructor called for singleton initialization
 * @param loggingHandler loggingHandler
 * @throws SdbLoggingException SdbLoggingException
 */
private SdbLogging(Handler loggingHandler)
	throws SdbLoggingException {
	mLoggerRegistry = new Hashtable();	
      //load properties
    getProperties();
    mLogFileName = null;
    mLogginghandler = loggingHandler;
    mGeneralHandlers = new ArrayList();
    
}

/**
 * Private Constructor called for singleton initialization
 * @param loggingHandler loggingHandler
 * @param propertyfilename propertyfilename
 * @throws SdbLoggingException SdbLoggingException
 */
private SdbLogging(Handler loggingHandler, String propertyfilename)
	throws SdbLoggingException {
	mLoggerRegistry = new Hashtable();	
      //load properties
	mPropertiesFile = new File(propertyfilename);
    getProperties();
    mLogFileName = null;
    mLogginghandler = loggingHandler;
    mGeneralHandlers = new ArrayList();
 }

/**
 * Create the SdbLogging instance
 * @param logFileName logFileName
 * @return SdbLogging SdbLogging
 * @throws SdbLoggingException SdbLoggingException
 */
static public SdbLogging createInstance(String logFileName) throws SdbLoggingException {
	// Each call replaces the static instance. Loggers obtained earlier stay in the old instance's
	// registry.
	mInstance =  new SdbLogging (logFileName);
	return mInstance;
}

/**
 * Create the SdbLogging instance
 * @param logFileName logFileName
 * @param propertyFileName propertyFileName
 * @return SdbLogging SdbLogging
 * @throws SdbLoggingException SdbLoggingException
 */
static public SdbLogging createInstance(String logFileName, String propertyFileName) throws SdbLoggingException {
	mInstance = new SdbLogging (logFileName, propertyFileName);
	return mInstance;
}

/**
 * Create the SdbLogging instance
 * @param loggingHandler loggingHandler
 * @return SdbLogging SdbLogging
 * @throws SdbLoggingException SdbLoggingException
 */
static public SdbLogging createInstance(Handler loggingHandler) throws SdbLoggingException {
	mInstance =  new SdbLogging (loggingHandler);
	return mInstance;
}

	/**
	 * Create the SdbLogging instance
	 * @param loggingHandler loggingHandler
	 * @param propertyFileName propertyFileName
	 * @return SdbLogging SdbLogging
	 * @throws SdbLoggingException SdbLoggingException
	 */
	static public SdbLogging createInstance(Handler loggingHandler, String propertyFileName) throws SdbLoggingException {
	mInstance = new SdbLogging (loggingHandler, propertyFileName);
	return mInstance;
}

/**
 * Standard getInstance method for singletons
 * @return SdbLogging the current SdbLogging instance
 * @throws SdbLoggingException SdbLoggingException
 */
static public SdbLogging getInstance() throws SdbLoggingException {
	// Returns null until a createInstance method has run.
	return mInstance;
}
		
/**
 * Writes the current properties back only when a property file was given.
 */
protected void finalize() throws Throwable
{
   //save the properties if a propertyfile is used
   if(mProperties != null && mPropertiesFile != null)
   {
       storeProperties();
   }
   
   mLoggerRegistry = null;
   super.finalize();
}

/**
 * return a SdbLogger for the given component. It will return the same logger for
 * repeated calls for the same loggerId. <br>The loggerId is supposed to identify the component uniquely for the whole application.
 * It will use the default log level if it can't find an entry in the log property file.
 * 
 * @param component 	  identifies the hosting component in human readable form
 * @param loggerId    	  identifies the logger id uniquely in the the application
 * @return returns the SdbLogger reference
 * @throws SdbLoggingException SdbLoggingException
 */
   public SdbLogger getSdbLogger(String component, String loggerId) 
        throws SdbLoggingException
   {	
        if (mLoggerRegistry != null)
        {
			// A logger is reused by loggerId and keeps the component of its first request. Every
			// call reapplies the level from the properties, with a per-logger entry taking
			// precedence over the default.
			SdbLogger logger = (SdbLogger) mLoggerRegistry.get(loggerId);
			// All SdbLoggers wrap the shared Logger. This throws on the first request when neither
			// a handler nor a log file name was given.
			if (logger == null) logger  = new SdbLogger (component, loggerId, getLogger());
			mLoggerRegistry.put(loggerId, logger);
			if (mProperties.getProperty(loggerId) != null)
			{
					logger.setLogLevel(LogLevel.getLogLevel (mProperties.getProperty(loggerId)));
			}
			else
			{
					logger.setLogLevel(LogLevel.getLogLevel (mProperties.getProperty(LOGGING_DEFAULT_LOGLEVEL)));
			}
        return logger;
        }
        
        return null;
   }	

/**
 * return a SdbLogger for the given component. It will return the same logger for
 * repeated calls for the same loggerId. <br>The loggerId is supposed to identify the component uniquely for the whole application.
 * It sets the given logLevel for the logger.
 * 
 * @param component 	  identifies the hosting component in human readable form
 * @param loggerId    	  identifies the logger id uniquely in the the application
 * @param level			  will be set for the logger 
 * @return returns the SdbLogger reference
 * @throws SdbLoggingException SdbLoggingException
 */
public SdbLogger getSdbLogger(String component, String loggerId, LogLevel level) 
   throws SdbLoggingException
{
       if (mLoggerRegistry != null)
       {
		   SdbLogger logger = (SdbLogger) mLoggerRegistry.get(loggerId);
		   if (logger == null) logger  = new SdbLogger (component, loggerId, getLogger());
		   mLoggerRegistry.put(loggerId, logger);
		   logger.setLogLevel(level);
           // Persisted so that later calls without a level keep this one instead of the default.
           mProperties.setProperty(loggerId,  level.getName());
           saveProperties();
		   return logger;
       }
       
       return null;
}	

/**
 * set the loglevel for all loggers and as default loglevel.
 * 
 * @param level level
 */
   public void setLogLevelForAll(LogLevel level)
   {
	   // This is kept in memory only and not saved here. Per-logger entries stay, so a later
	   // two-argument getSdbLogger sets that logger back to its own stored level.
	   mProperties.setProperty(LOGGING_DEFAULT_LOGLEVEL, level.getName());
	   if(mLoggerRegistry != null)
	   {
		   	Iterator iter = mLoggerRegistry.values().iterator();
		   	while(iter.hasNext() )
		   	{
			    ((SdbLogger)iter.next()).setLogLevel(level);
		   	}
	   }
   }

/**
 * set the general handler for all loggers.
 * 
 * @param handler handler
 */
  public void setGeneralHandler(Handler handler)
  {
	  // The list is read by getLogger only while the shared Logger has no handlers. Registered
	  // loggers get the handler directly, and adding the same handler twice attaches it twice.
	  mGeneralHandlers.add(handler);
	  if(mLoggerRegistry != null)
	  {
		  Iterator iter = mLoggerRegistry.values().iterator();
		  while(iter.hasNext() )
		  {
			  ((SdbLogger)iter.next()).getJavaLogger().addHandler(handler);
		  }
	  }
  }

/**
 * set the logLevel for a certain logger.
 * 
 * @param loggerId loggerId
 * @param level level
 */
   public void setLogLevelForLogger(String loggerId, LogLevel level)
   {
            // The level is stored even when no logger with this id exists yet, so it applies when
            // that logger is first requested without a level.
            if(mLoggerRegistry != null && mLoggerRegistry.get(loggerId) != null)
            {
	            ((SdbLogger)mLoggerRegistry.get(loggerId)).setLogLevel(level);
            }
            mProperties.setProperty(loggerId, level.getName());
            saveProperties();
   }

/**
 * return the logging properties: the default level and the level of each loggerId.
 * Changes go into effect by setLoggingProperties.
 * 
 * @return Properties the logging properties
 */
   public Properties getLoggingProperties()
   {
	   return mProperties;
   }

/**
 * set the overall loglevel for all loggers and as default loglevel.
 * 
 * @param level level
 */
   public void setLoggingPropertiesOverall(LogLevel level)
   {
	   setLogLevelForAll(level);
   }

/**
 * set the logging properties, set the level of each registered logger found in them
 * and save them to the property-file.
 * 
 * @param properties properties
 */
   public void setLoggingProperties(Properties properties)
   {
	   mProperties = properties;
	   Iterator iter = mLoggerRegistry.keySet().iterator();
	   while(iter.hasNext())
	   {
		   String loggerId = (String)iter.next();
		   if (mProperties.getProperty(loggerId) != null)
		   {
			   ((SdbLogger)mLoggerRegistry.get(loggerId)).setLogLevel(LogLevel.getLogLevel(mProperties.getProperty(loggerId)));
		   }
	   }
	   saveProperties();
   }

/**
 * return the components of the registered loggers, each with the Properties
 * of its loggerIds and their levels.
 * 
 * @return Properties component to Properties of loggerId to level name
 */
   public Properties getComponentsWithPlugin()
   {
	   Properties result = new Properties();
	   Iterator iter = mLoggerRegistry.keySet().iterator();
	   while(iter.hasNext())
	   {
		   String loggerId = (String)iter.next();
		   SdbLogger logger = (SdbLogger)mLoggerRegistry.get(loggerId);
		   Properties plugins = (Properties)result.get(logger.getComponent());
		   if (plugins == null)
		   {
			   plugins = new Properties();
			   result.put(logger.getComponent(), plugins);
		   }
		   plugins.setProperty(loggerId, logger.getLogLevel().getName());
	   }
	   return result;
   }

/**
 * return the components of the registered loggers.
 * 
 * @return String[] the component names
 */
   public String[] getComponents()
   {
	   return getComponentsWithPlugin().keySet().toArray(new String[0]);
   }

/**
 * loads properties from property-file to mProperties property variables.
 * 
 * @throws SdbLoggingException SdbLoggingException
 */
private void getProperties() throws SdbLoggingException {
		
		//load properties
		if (mProperties == null) {
			mProperties = new Properties();
		}

		//set default loglevel
		mProperties
			.setProperty(LOGGING_DEFAULT_LOGLEVEL, mDefaultLogLevel.getName());
		//override by system properties
		if(System.getProperty(LOGGING_DEFAULT_LOGLEVEL) != null)
			mProperties.setProperty(LOGGING_DEFAULT_LOGLEVEL, System.getProperty(LOGGING_DEFAULT_LOGLEVEL));
		
		// Order matters: built-in default, then the system property, then file entries, so a level
		// in the file wins over both. A missing file is created holding the defaults.
		try {
			//check properties from property file
			if (mPropertiesFile != null && mPropertiesFile.exists()) {
				FileInputStream in = new FileInputStream(mPropertiesFile);
				try {
					mProperties.load(in);
				} finally {
					in.close();
				}
			} else if (mPropertiesFile != null) {
				//write default properties to file
				storeProperties();
			}
		} catch (IOException e) {
			// Read and write failures are reported as FILE_ERROR carrying the I/O message.
			throw new SdbLoggingException(SdbErrorCode.FILE_ERROR, e.getMessage());
		}
}


   private Logger getLogger() throws SdbLoggingException
   {
       Logger result = null;
       try
       {
            // Logger.getLogger returns the same named Logger for the whole JVM, so handler setup
            // runs only once; an instance created later with another file or handler keeps the
            // handlers already attached.
            result = Logger.getLogger(this.getClass().getName());
            if(result.getHandlers().length == 0)
            {
				if (mLogginghandler == null)
				{
					if (mLogFileName == null) throw new SdbLoggingException (SdbErrorCode.WRONG_PARAMETERS, "Missing logfilename");
					mLogginghandler = new SdbFileHandler(mLogFileName);
				}
                result.addHandler(mLogginghandler);
                if(!mGeneralHandlers.isEmpty())
                {
					Iterator iter = mGeneralHandlers.iterator();
					while(iter.hasNext())
					{
						result.addHandler((Handler)iter.next());
					}
                }

				//set formatter on logging handler
				Formatter formatter = new MessageFormatter(mFormatString);
				// Formatter and level go only on the main handler, not on general handlers. Both
				// are read once at setup, and this class does not change them afterwards.
				mLogginghandler.setFormatter(formatter);
				mLogginghandler.setLevel (LogLevel.getLogLevel(mProperties.getProperty(LOGGING_DEFAULT_LOGLEVEL)));
				
				result.setLevel(LogLevel.getLogLevel(mProperties.getProperty(LOGGING_DEFAULT_LOGLEVEL)));
				// Stops records from also reaching the parent handlers, so output goes only to the
				// handlers added here.
				result.setUseParentHandlers(false); 
			}	
      	return result;
       }
       catch (SdbLoggingException ex)
       {
           throw ex;
       }
       
    }
    
/**
 * save all Properties of mProperties to property-file. 
 * 
 */
   private void storeProperties() throws IOException
   {
        FileOutputStream out = new FileOutputStream(mPropertiesFile);
        try
        {
            mProperties.store(out, LOGGING_PROP_HEADER);
        }
        finally
        {
            out.close();
        }
   }

   private void saveProperties()
   {
        // Save failures are ignored, and the in-memory change remains in effect.
        try
        {
            if(mProperties != null && mPropertiesFile != null)
            {
                storeProperties();
            }
        }
        catch(IOException e)
        {
        }
   }
   
}
