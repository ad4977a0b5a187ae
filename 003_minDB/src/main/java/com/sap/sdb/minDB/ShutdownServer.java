/*
 * Command-line tool that stops a running MinDB server. It parses its options, loads the client
 * driver so that the driver's static block registers it, connects as the DBA through DriverManager
 * and executes the shutdown statement. Errors are printed, not thrown.
 */
package com.sap.sdb.minDB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Abstract and holding only a static main, so it is never instantiated.
 */
public abstract class ShutdownServer {
    public static void main(String[] args) {
        String url = DEFAULT_URL;
        String dba = DEFAULT_DBA;
        String dbaPassword = DEFAULT_DBA_PASSWORD;

        // Help is shown only when the help switch is the sole argument.
        if (args.length == 1
                && (args[0].equalsIgnoreCase("-h")
                        || args[0].equalsIgnoreCase("-help") || args[0]
                        .equals("?"))) {
            System.out.println("Options:");
            System.out.println("   -url         <databaseURL> // default: "
                    + DEFAULT_URL);
            System.out.println("   -dba         <username>    // default: "
                    + DEFAULT_DBA);
            System.out.println("   -dbaPassword <password>    // default: "
                    + DEFAULT_DBA_PASSWORD);
            return;
        }

        // Options come in name/value pairs: with "-url x -dba" the count is odd, so "-dba" lacks a
        // value and the tool stops without connecting. An unknown name also stops it, and a
        // repeated option overrides the earlier one.
        for (int ii = 0; ii < args.length; ii += 2) {
            if (ii + 1 >= args.length) {
                System.out.println("*** invalid option: '" + args[ii] + "'");
                return;
            }
            if (args[ii].equalsIgnoreCase("-url")) {
                url = args[ii + 1];
            } else if (args[ii].equalsIgnoreCase("-dba")) {
                dba = args[ii + 1];
            } else if (args[ii].equalsIgnoreCase("-dbaPassword")) {
                dbaPassword = args[ii + 1];
            } else {
                System.out.println("*** invalid option: '" + args[ii] + "'");
                return;
            }
        }

        try {
            // Class.forName runs the driver's static initializer, which registers it before
            // getConnection looks for a driver matching the URL.
            Class.forName(DRIVER);
        } catch (ClassNotFoundException e) {
            System.out.println("*** " + e.toString());
            return;
        }

        System.out.println("URL: " + url);
        System.out.println("DBA: " + dba);
        try {
            Connection conn = DriverManager.getConnection(url, dba, dbaPassword);
            System.out.println("Shutdown MinDB ...");
            conn.createStatement().execute(SHUTDOWN);
            System.out.println("MinDB stopped");
        } catch (SQLException e) {
            System.out.println("*** Error " + e.getErrorCode() + ": "
                    + e.getMessage());
        }
    }

    private final static String SHUTDOWN = "shutdown";
    private final static String DRIVER = "com.sap.sdb.minDB.DriverMinDB";
    private final static String DEFAULT_URL = "jdbc:MinDB://";
    private final static String DEFAULT_DBA = "DBA";
    private final static String DEFAULT_DBA_PASSWORD = "DBA";
}
