package com.sap.sdb.tools.jrs.impl;

import com.sap.sdb.tools.core.logging.SdbLogger;

/**
 * <p> This class handles the logging for everything in this package. To get a logger, just call the {@link com.sap.sdb.tools.jrs.impl.JrsLog#getLogger()} 
 * 		method instead of having an own static logger.<br>
 * Another logger can be set by the {@link com.sap.sdb.tools.jrs.impl.JrsLog#setLogger(SdbLogger)} method.</p>
 *  
 */
public class JrsLog 
{
    /**
     * Shared by every class in the package. A logger instance is created once, when the class is
     * initialised.
     */
    private static SdbLogger mLogger = new SdbLogger();
    
    /**	 
     * returns the Logger for the JrsPackage.
     * @return the Logger for this Package
     */
    public static SdbLogger getLogger()
    {
        return mLogger;
    }
    
    /**	 
     * This method sets the {@link SdbLogger} for the {@link com.sap.sdb.tools.jrs.impl} package.
     * @param logger the Logger for this Package
     */
    public static void setLogger(SdbLogger logger)
    {
        // Only calls made after this see the new logger. A reference that was fetched earlier
        // keeps pointing at the old one.
        mLogger = logger;
    }
}
