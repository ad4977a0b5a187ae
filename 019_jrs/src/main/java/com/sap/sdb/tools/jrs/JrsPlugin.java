package com.sap.sdb.tools.jrs;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.logging.LogLevel;
import com.sap.sdb.tools.core.logging.SdbLogger;
import com.sap.sdb.tools.jrs.impl.JrsLog;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class JrsPlugin extends AbstractUIPlugin
{
    //The shared instance.
    private static JrsPlugin plugin;
    
    //Resource bundle.
    private ResourceBundle resourceBundle;

    /**
     * The plugin ID of the JRS plugin.
     */
    public static final String PLUGIN_ID = "com.sap.sdb.tools.jrs";

    /**
     * The plugin logger.
     */
    private static SdbLogger mPluginLogger;

    /**
     * The WebDAV client logger (used by the classes from the com.sap.sdb.webdav
     * package).
     */
    private static SdbLogger mWebDAVLogger;

    /**
     * The constructor.
     * 
     * @throws Exception
     */
    public JrsPlugin() throws Exception
    {
        super();
        // Stored at construction, so getDefault returns null until the constructor has run, and a
        // second construction replaces the shared instance.
        plugin = this;
        try
        {
            // If the bundle is missing, resourceBundle stays null and getResourceString falls back
            // to returning the key itself.
            resourceBundle = ResourceBundle.getBundle("com.sap.sdb.tools.jrs.JrsPluginResources");
        }
        catch (MissingResourceException x)
        {
            resourceBundle = null;
        }
        
        //Initialize logger
        mPluginLogger = CorePlugin.getDefault().getPluginLogger("Repository", PLUGIN_ID);
        // JrsLog must get its logger here, because start, stop, getDefault and getResourceString
        // all call JrsLog.getLogger() first.
        JrsLog.setLogger(mPluginLogger);
        // This logger is kept under its own id at TRACE level and is not passed to JrsLog.
        mWebDAVLogger = CorePlugin.getDefault().getPluginLogger("WebDAV Client", "com.sap.sdb.webdav", LogLevel.TRACE);
    }

    /**
     * This method is called upon plug-in activation.
     */
    public void start(BundleContext context) throws Exception
    {
        JrsLog.getLogger().trace();        
        JrsLog.getLogger().info("Start: com.sap.sdb.tools.jrs.JrsPlugin");
        // The log lines come before super.start, so they are written even if the superclass start
        // throws.
        super.start(context);
    }

    /**
     * This method is called when the plug-in is stopped.
     */
    public void stop(BundleContext context) throws Exception
    {
        JrsLog.getLogger().trace();        
        super.stop(context);
    }

    /**
     * Returns the shared instance.
     */
    public static JrsPlugin getDefault()
    {
        JrsLog.getLogger().trace();        
        return plugin;
    }

    /**
     * Returns the string from the plugin's resource bundle, or 'key' if not
     * found.
     */
    public static String getResourceString(String key)
    {
        JrsLog.getLogger().trace();        
        // Precondition: the plugin has been constructed; otherwise getDefault() returns null and
        // this line throws NullPointerException.
        ResourceBundle bundle = JrsPlugin.getDefault().getResourceBundle();
        try
        {
            // Example: with no bundle, or no entry for "title", getResourceString("title") returns
            // "title".
            return (bundle != null) ? bundle.getString(key) : key;
        }
        catch (MissingResourceException e)
        {
            // A missing key is logged only at trace level and is never rethrown to the caller.
            JrsLog.getLogger().trace("Could not retrieve resource string '" + key + "'.", e);
            return key;
        }
    }

    /**
     * Returns the plugin's resource bundle,
     */
    public ResourceBundle getResourceBundle()
    {
        JrsLog.getLogger().trace();        
        return resourceBundle;
    }
    
    /**
     * Returns the logger.
     */
    public static SdbLogger getLogger()
    {
        // Unlike the other accessors, this does not trace, and it returns null until the
        // constructor has run.
        return mPluginLogger;
    }
    
    /**
     * Returns a logger which may be used by a WebDAV client.
     * 
     * @return A WebDAV-Client-compatible logger.
     */
    public static SdbLogger getWebDAVLogger()
    {
        return mWebDAVLogger;
    }
}
