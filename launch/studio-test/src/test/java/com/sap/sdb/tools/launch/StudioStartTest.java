/*
 * Launches the Studio's OSGi launcher jar on a private Xvfb display, with a fresh work directory
 * that holds a copy of config.ini, a workspace and a standin directory. It then polls twice: first
 * xwininfo's window tree until a window titled "Database Studio..." shows up, then the workspace's
 * core.properties until lastuser reads Local. waitFor runs each poll about once a second and fails
 * the test as soon as the Studio process has died. stop ends both processes after every test. The
 * system properties studio.dir, work.dir and stubs.bin have to be set.
 */
package com.sap.sdb.tools.launch;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

/**
 * Starts the Studio as the README command does, on an Xvfb display of its own, and waits for the
 * main window and for the tools user to connect to the user management created on the stand-in.
 */
public class StudioStartTest {

    private Process xvfb;
    private Process studio;

    /**
     * Studio is ended before the Xvfb it draws on, and each gets 10 seconds after destroy before a
     * forced kill. A null entry, left when the assumption skipped the test or it failed before
     * starting that process, is passed over.
     */
    @After
    public void stop() throws Exception {
        for (Process p : new Process[] { studio, xvfb }) {
            if (p != null) {
                p.destroy();
                if (!p.waitFor(10, java.util.concurrent.TimeUnit.SECONDS))
                    p.destroyForcibly().waitFor();
            }
        }
    }

    @Test(timeout = 240000)
    public void mainWindowOpensAndTheToolsUserConnects() throws Exception {
        // Without both commands on PATH the test is skipped, not failed.
        assumeTrue("Xvfb and xwininfo are needed", onPath("Xvfb") && onPath("xwininfo"));
        File studioDir = new File(System.getProperty("studio.dir"));
        File work = new File(System.getProperty("work.dir"));
        // Removes an earlier run's files, so core.properties cannot already hold lastuser and pass
        // the second check early.
        deleteTree(work);
        File configuration = new File(work, "configuration");
        configuration.mkdirs();
        // Files.copy throws when the target exists, which the deleteTree above rules out.
        Files.copy(new File(studioDir, "configuration/config.ini").toPath(), new File(configuration, "config.ini").toPath());
        File workspace = new File(work, "workspace");

        // -displayfd 1 makes Xvfb choose a free display number and write it to its stdout, so no
        // fixed number can clash with another X server.
        xvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-screen", "0", "1280x1024x24").redirectErrorStream(false).start();
        // readLine blocks until Xvfb has written the number, so the display exists before the
        // Studio starts; "3" becomes ":3".
        String display = ":" + new BufferedReader(new InputStreamReader(xvfb.getInputStream())).readLine().trim();

        File standin = new File(work, "standin");
        ProcessBuilder builder = new ProcessBuilder("java", "-Dsdb.standin.root=" + standin.getPath(), "-jar", new File(studioDir, "plugins/org.eclipse.osgi.jar").getPath(),
                "-configuration", configuration.getPath(), "-data", workspace.getPath(), "-consoleLog");
        builder.environment().put("DISPLAY", display);
        // The stubs' bin directory goes ahead of the inherited PATH, so its commands shadow
        // installed ones of the same name.
        builder.environment().put("PATH", new File(System.getProperty("stubs.bin")).getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
        builder.environment().put("SAPDB_NO_INDEPPATH", "Y");
        builder.environment().put("SDB_STANDIN_ROOT", standin.getPath());
        // Output goes to a file instead of a pipe nobody reads, so the Studio cannot block on a
        // full pipe buffer.
        builder.redirectErrorStream(true).redirectOutput(new File(work, "studio.log"));
        studio = builder.start();

        // The leading quote is part of the match because xwininfo prints window names in double
        // quotes, so only a title that starts with Database Studio counts.
        assertTrue("main window \"Database Studio\" opened", waitFor(180, () -> windows(display).contains("\"Database Studio")));
        File coreProperties = new File(workspace, ".metadata/.plugins/com.sap.sdb.tools.core/core.properties");
        // load gives empty Properties until the file exists, so the check keeps polling instead of
        // throwing.
        assertTrue("tools user connected", waitFor(60, () -> "Local".equals(load(coreProperties).getProperty("lastuser"))));
    }

    private interface Check {
        boolean ok() throws Exception;
    }

    /**
     * The check runs before the liveness test, so a success seen just as the Studio exits still
     * counts. A check that throws ends the test with that exception.
     */
    private boolean waitFor(int seconds, Check check) throws Exception {
        for (int i = 0; i < seconds; i++) {
            if (check.ok())
                return true;
            assertTrue("the Studio stopped", studio.isAlive());
            Thread.sleep(1000);
        }
        return false;
    }

    /**
     * Reading all output before waitFor keeps xwininfo from stalling on a full pipe. Errors are
     * merged in as text that cannot match the title.
     */
    private static String windows(String display) throws Exception {
        Process p = new ProcessBuilder("xwininfo", "-root", "-tree", "-display", display).redirectErrorStream(true).start();
        InputStream in = p.getInputStream();
        String out = new String(in.readAllBytes());
        p.waitFor();
        return out;
    }

    private static Properties load(File file) throws Exception {
        Properties properties = new Properties();
        if (file.exists()) {
            FileInputStream in = new FileInputStream(file);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        }
        return properties;
    }

    /**
     * A command counts only as an executable file of exactly that name in a PATH directory. An
     * unset PATH throws NullPointerException.
     */
    private static boolean onPath(String command) {
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            if (new File(dir, command).canExecute())
                return true;
        }
        return false;
    }

    /**
     * Deletes depth first. listFiles gives null for a plain file or a missing path, so files and
     * absent directories need no special case.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
            deleteTree(children[i]);
        file.delete();
    }
}
