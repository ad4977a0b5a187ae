package com.sap.sdb.tools.ui.application;

public class Logger {
    
    private final static String loggerID = "com.sap.sdb.tools.ui.application.ApplicationPlugin";
    private final static String loggerComponent = "DBM";
    private static com.sap.sdb.tools.core.logging.SdbLogger logger = initialize(); 
    
    public static com.sap.sdb.tools.core.logging.SdbLogger getLogger() {
        if (logger == null) {
            logger = initialize();
        }
        return logger;
    }

    /**
     * All three overloads log at error level, whatever the message is.
     */
    public static void log (String message) {
        if (getLogger() != null) {
            logger.error(message);
        }
    }

    public static void log (Exception e) {
        log (e.getMessage(), e);
    }
    
    public static void log (String message, Exception e) {
        if (getLogger() != null) {
            logger.error(message, e);
        } else {
            e.printStackTrace();
        }
    }
    
    /**
     * Runs during class initialization, and from getLogger while it is null, to get the plugin
     * logger for the DBM component under the application plugin's ID.
     */
    private static com.sap.sdb.tools.core.logging.SdbLogger initialize () {
        try {
            return  com.sap.sdb.tools.core.CorePlugin.getDefault().getPluginLogger (loggerComponent, loggerID);
        } catch (Exception ex) {
            return logger;
        }
    }
}
