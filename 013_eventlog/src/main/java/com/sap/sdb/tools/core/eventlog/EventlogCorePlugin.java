package com.sap.sdb.tools.core.eventlog;

/**
 * Holds the name of the event log file written by the EventlogFileHandler.
 */
public class EventlogCorePlugin {

    private static String sLogFileName = null;

    public static void setLogFileName(String logFileName) {
        sLogFileName = logFileName;
    }

    public static String getLogFileName() {
        return sLogFileName;
    }
}
