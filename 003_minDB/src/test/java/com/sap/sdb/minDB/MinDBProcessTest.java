/*
 * Runs ServerMinDB and TraceReceiver in child JVMs started through startJvm, because these
 * programs end the JVM they run in. Every process started is recorded in m_processes and killed
 * forcibly after the test, so a failing test leaves no child running. One test stops a persistent
 * server with ShutdownServer and restarts it on the same folder to read a row back. The other
 * points a verbose server's trace at a TraceReceiver and polls the trace folder until the SHUTDOWN
 * line arrives.
 */
package com.sap.sdb.minDB;

import static com.sap.sdb.minDB.MinDBTestSupport.connect;
import static com.sap.sdb.minDB.MinDBTestSupport.execute;
import static com.sap.sdb.minDB.MinDBTestSupport.freePort;
import static com.sap.sdb.minDB.MinDBTestSupport.rows;
import static com.sap.sdb.minDB.MinDBTestSupport.startJvm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.sdb.minDB.server.ServerMinDB;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Programs that end their JVM (SHUTDOWN of the server, TraceReceiver) run in child JVMs.
 */
public class MinDBProcessTest {

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    private final List<Process> m_processes = new ArrayList<>();

    @After
    public void stopProcesses() {
        for (Process p : m_processes) {
            p.destroyForcibly();
        }
    }

    private Process start(Class<?> mainClass, String... args) throws IOException {
        // Each child gets a new file from the temporary folder. The process is recorded before
        // start returns, so stopProcesses kills it even if the test fails right after.
        Process p = startJvm(m_folder.newFile(), mainClass, args);
        m_processes.add(p);
        return p;
    }

    @Test(timeout = 60000)
    public void persistentServerStopsWithShutdownServerAndRestarts() throws Exception {
        String dir = new File(m_folder.getRoot(), "db").getPath();
        int port = freePort();
        String url = "jdbc:MinDB://localhost:" + port;
        Process server = start(ServerMinDB.class, "-port", Integer.toString(port), "-minDB", dir);
        try (Connection conn = connect(url)) {
            execute(conn, "create table ps (id integer primary key, v varchar(10))",
                    "insert into ps values (1, 'kept')");
        }
        // ShutdownServer runs in this JVM. waitFor then requires the child server to exit within
        // 30 seconds.
        ShutdownServer.main(new String[] { "-url", url });
        assertTrue("server stopped", server.waitFor(30, TimeUnit.SECONDS));

        // The restart uses the same port and the same folder, so the row written before the stop
        // must still be there.
        server = start(ServerMinDB.class, "-port", Integer.toString(port), "-minDB", dir);
        try (Connection conn = connect(url)) {
            assertEquals("1|kept", rows(conn, "select * from ps"));
        }
        ShutdownServer.main(new String[] { "-url", url });
        assertTrue("server stopped", server.waitFor(30, TimeUnit.SECONDS));
    }

    @Test(timeout = 60000)
    public void traceReceiverWritesTraceSentByServer() throws Exception {
        File traces = m_folder.newFolder("traces");
        int receiverPort = freePort();
        Process receiver = start(TraceReceiver.class, "-port", Integer.toString(receiverPort), "-p", traces.getPath());
        // The server is started only after the receiver accepts a connection on its port.
        waitForListener(receiverPort);

        int port = freePort();
        String url = "jdbc:MinDB://localhost:" + port;
        Process server = start(ServerMinDB.class, "-port", Integer.toString(port), "-verbose",
                "-minDBTraceSend", "localhost:" + receiverPort);
        connect(url).close();
        ShutdownServer.main(new String[] { "-url", url });
        assertTrue("server stopped", server.waitFor(30, TimeUnit.SECONDS));

        // the receiver writes a trace file when the server's sender closes
        for (int i = 0; !tracesContain(traces, "DBA: SHUTDOWN"); i++) {
            // The loop polls at most 100 times, 100 ms apart, so it fails after about 10 seconds
            // without the trace line.
            assertTrue("trace received", i < 100);
            Thread.sleep(100);
        }
        // Runs in this JVM and stops the receiver child through its port.
        TraceReceiver.main(new String[] { "-shutdown", "-port", Integer.toString(receiverPort) });
        assertTrue("receiver stopped", receiver.waitFor(30, TimeUnit.SECONDS));
    }

    private static void waitForListener(int port) throws Exception {
        // Connects over loopback every 100 ms. The socket is closed at once by try-with-resources.
        // After the attempt with i = 100 fails, that is the 101st attempt, the last IOException is
        // rethrown.
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
                return;
            } catch (IOException e) {
                if (i >= 100) throw e;
                Thread.sleep(100);
            }
        }
    }

    private static boolean tracesContain(File folder, String text) throws IOException {
        // Reads each file whole with the platform charset and returns true as soon as one contains
        // the text.
        for (File f : folder.listFiles()) {
            if (new String(Files.readAllBytes(f.toPath())).contains(text)) return true;
        }
        return false;
    }
}
