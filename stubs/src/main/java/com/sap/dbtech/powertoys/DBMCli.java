// Stand-in for the database manager command line programs (not available): the stubs/bin scripts
// dbmcli, x_server, x_ping, dbmstop and dbmdrop run this class with the program name and the path
// they were called by. dbmcli prints "OK" or "ERR" and the reply; without a command it reads
// commands from standard input after a "<path>[ on <db>]>" prompt, until quit.
package com.sap.dbtech.powertoys;

import com.sap.dbtech.rte.comm.RTEException;
import com.sap.dbtech.util.StandInRoot;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

public class DBMCli
{
    public static void main(String[] args) throws Exception
    {
        String tool = args[0];
        String self = args[1];
        String db = null;
        String user = null;
        String node = "";
        String port = null;
        StringBuilder command = new StringBuilder();
        for (int i = 2; i < args.length; i++) {
            String a = args[i];
            if (command.length() == 0 && a.equals("-d") && i + 1 < args.length) {
                db = args[++i];
            } else if (command.length() == 0 && a.equals("-u") && i + 1 < args.length) {
                user = args[++i];
            } else if (command.length() == 0 && a.equals("-n") && i + 1 < args.length) {
                node = args[++i];
            } else if (command.length() == 0 && a.equals("-S") && i + 1 < args.length) {
                port = args[++i];
            } else if (command.length() == 0 && (a.equals("-R") || a.equals("-U")) && i + 1 < args.length) {
                // -R and -U and their values are skipped, whereas the real dbmcli uses them (-U
                // names a stored user key).
                i++;
            } else if (command.length() > 0 || !a.startsWith("-")) {
                command.append(command.length() > 0 ? " " : "").append(a.contains(" ") ? "\"" + a + "\"" : a);
            }
        }
        File marker = new File(StandInRoot.root(), "x_server" + (port == null ? "" : "." + port));
        switch (tool) {
        case "x_server":
            StandInRoot.root().mkdirs();
            if (command.toString().equals("start")) {
                // start only creates a marker file for the -S port and stop deletes it, whereas
                // the real x_server starts or stops the communication server process.
                marker.createNewFile();
            } else if (command.toString().equals("stop")) {
                marker.delete();
            }
            System.out.println("x_server " + command + ": OK");
            System.exit(0);
        case "x_ping":
            // Reachable only means that the marker file exists, and the node is just printed;
            // nothing goes over the network as with the real x_ping.
            System.out.println(marker.isFile() ? "server " + node + " reachable" : "server " + node + " not reachable");
            System.exit(marker.isFile() ? 0 : 1);
        case "dbmstop":
        case "dbmdrop":
            try {
                DBMDatabase d = DBMDatabase.open(db);
                d.setState(DBMDatabase.OFFLINE);
                if (tool.equals("dbmdrop")) {
                    d.drop();
                }
                System.out.println("OK");
                System.exit(0);
            } catch (DBMException e) {
                System.out.println("ERR\n" + e.getMessage());
                System.exit(1);
            }
        default:
            System.exit(dbmcli(self, db, user, node, command.toString()));
        }
    }

    private static int dbmcli(String self, String db, String user, String node, String command) throws IOException
    {
        Properties props = new Properties();
        props.setProperty("host", node);
        if (db != null) {
            props.setProperty("dbname", db);
        }
        DBM dbm;
        try {
            dbm = new DBM(props);
            if (user != null) {
                dbm.cmd("user_logon " + user);
            }
        } catch (DBMException e) {
            System.out.println("Error! Connection failed to node " + node + " for database " + db + ":\n" + e.getMessage());
            return 1;
        } catch (RTEException e) {
            System.out.println("Error! Connection failed to node " + node + " for database " + db + ": " + e.getMessage());
            return 1;
        }
        if (command.length() > 0) {
            return reply(dbm, command) ? 0 : 1;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String prompt = self + (db == null ? "" : " on " + db) + ">";
        for (;;) {
            System.out.print(prompt);
            System.out.flush();
            String line = in.readLine();
            if (line == null || line.trim().equalsIgnoreCase("quit") || line.trim().equalsIgnoreCase("exit") || line.trim().equalsIgnoreCase("bye")) {
                System.out.println("OK");
                return 0;
            }
            if (line.trim().length() > 0) {
                reply(dbm, line.trim());
            }
        }
    }

    private static boolean reply(DBM dbm, String command)
    {
        try {
            String r = dbm.cmd(command);
            System.out.print("OK\n" + r + (r.length() == 0 || r.endsWith("\n") ? "" : "\n"));
            return true;
        } catch (DBMException e) {
            String m = e.getMessage();
            System.out.println("ERR\n" + m.substring(m.indexOf('\n') + 1) + "\n" + m.substring(0, m.indexOf('\n')));
            return false;
        } catch (RTEException e) {
            System.out.println("ERR\n" + e.getDetailErrorCode() + "," + e.getMessage());
            return false;
        }
    }
}
