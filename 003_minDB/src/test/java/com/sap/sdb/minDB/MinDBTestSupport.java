package com.sap.sdb.minDB;

import com.sap.sdb.minDB.server.ServerMinDB;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts minDB servers and other programs for the tests: in-process on a free loopback port, or
 * in a child JVM where the program ends the JVM itself.
 */
final class MinDBTestSupport {

    private MinDBTestSupport() {
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    /** Runs ServerMinDB.main in a daemon thread and returns the client URL once it answers. */
    static String startServer(String... options) throws Exception {
        int port = freePort();
        List<String> args = new ArrayList<>(Arrays.asList("-port", Integer.toString(port)));
        args.addAll(Arrays.asList(options));
        Thread server = new Thread(() -> ServerMinDB.main(args.toArray(new String[0])), "ServerMinDB-" + port);
        server.setDaemon(true);
        server.start();
        String url = "jdbc:MinDB://localhost:" + port;
        connect(url).close();
        return url;
    }

    /** Starts the main class in a child JVM with this module's classes; output goes to log. */
    static Process startJvm(File log, Class<?> mainClass, String... args) throws IOException {
        List<String> cmd = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", new File(ServerMinDB.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getPath(),
                mainClass.getName()));
        cmd.addAll(Arrays.asList(args));
        return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
    }

    /** Connects with the client driver, retrying for a few seconds while the server starts. */
    static Connection connect(String url) throws Exception {
        Class.forName("com.sap.sdb.minDB.DriverMinDB");
        for (int i = 0; ; i++) {
            try {
                return DriverManager.getConnection(url, "DBA", "DBA");
            } catch (SQLException e) {
                if (i >= 100) throw e;
                Thread.sleep(100);
            }
        }
    }

    /** The rows of a query, columns joined by '|', rows by ','. */
    static String rows(Connection conn, String sql) throws SQLException {
        StringBuilder result = new StringBuilder();
        try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
            int count = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                if (result.length() > 0) result.append(',');
                for (int i = 1; i <= count; i++) {
                    if (i > 1) result.append('|');
                    result.append(rs.getString(i));
                }
            }
        }
        return result.toString();
    }

    static void execute(Connection conn, String... sqls) throws SQLException {
        try (Statement stmt = conn.createStatement()) {
            for (String sql : sqls) {
                stmt.execute(sql);
            }
        }
    }
}
