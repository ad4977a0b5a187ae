package com.sap.sdb.tools.resources.base;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.logging.SdbLogger;

/**
 * The logger for all enablement core informations and common tasks.
 * 
 */
public class Logger {
    private final static String loggerComponent = "BaseResources";
    private final static String loggerID        = BaseResourcesPlugin.PLUGIN_ID;
    private static SdbLogger    logger          = null;

    static {
        // Resolved once at class load; if the core plugin lookup throws, logger stays null for the
        // class's lifetime.
        logger = Logger.initialize();
    }

    /**
     * Return an instance of Logger to use it across the en.core context
     * 
     * @return logger instance
     */
    public static SdbLogger getLogger() {
        return logger;
    }

    /**
     * Log an exception
     * 
     * @param e
     */
    public static void log(Exception e) {
        logger.error(e.getMessage(), e);
    }

    /**
     * Initialize the logger for enablement core context.
     * 
     * @return log manager, or <code>null</code> if it could not be obtained
     */
    private static SdbLogger initialize() {
        SdbLogger logger = null;

        try {
            CorePlugin plugin = CorePlugin.getDefault();

            logger = plugin.getPluginLogger(loggerComponent, loggerID);

        } catch (Exception e) {
            // Exceptions during lookup are swallowed and null is returned.
            return logger;
        }

        return logger;
    }
}
