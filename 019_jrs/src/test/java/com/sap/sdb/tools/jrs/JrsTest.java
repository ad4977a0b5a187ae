/*
 * Exercises the JRS repository API across three kinds of mounted container: a local folder, a
 * WebDAV servlet on an embedded Jetty server over HTTP, and a database WebDAV container reached by
 * JDBC. Class setup points the database root at a temporary folder, activates the databases of the
 * servlet and of the JDBC container, and starts Jetty. Only then is the server URL built. After
 * each test all document containers are unmounted, so the next test starts with none mounted. The
 * tests move one file through every container, check a file's parent and run JrsExample against
 * the live server.
 */
package com.sap.sdb.tools.jrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.dbtech.util.StandInRoot;
import com.sap.sdb.tools.jrs.api.IJrsCollection;
import com.sap.sdb.tools.jrs.api.IJrsFile;
import com.sap.sdb.tools.jrs.api.IJrsRepository;
import com.sap.sdb.tools.jrs.api.JrsRepositoryFactory;
import com.sap.sdb.tools.jrs.example.JrsExample;
import com.sap.sdb.tools.util.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Vector;

import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The JRS library on a database container, the WebDAV servlet (HTTP) and a local folder. */
public class JrsTest {
    /**
     * Holds the database root and every mounted local folder; JUnit deletes it after the class.
     */
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    static Server server;
    static String url;

    /** The servlet of 046 in Jetty on a free loopback port; its database and the JRS database live under a temporary stand-in root. */
    @BeforeClass public static void startServer() throws Exception {
        // Set before the activations below, so both databases are created under the temporary
        // folder.
        System.setProperty("sdb.standin.root", tmp.newFolder("standin").getPath());
        StandInRoot.activateDatabase("WEBDAV", "DBA", "DBA");
        StandInRoot.activateDatabase("JRSDB", "DBA", "DBA");
        // Port 0 lets the system pick a free port on the loopback address; the chosen port is read
        // back after start.
        server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        WebAppContext webapp = new WebAppContext("../046_webdav/src/main/webapp", "/");
        webapp.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(), new EnvConfiguration(), new PlusConfiguration() });
        // Classes are looked up in the parent class loader first, so the servlet uses the same
        // library classes as the test.
        webapp.setParentLoaderPriority(true);
        // A servlet that fails to start makes server.start throw instead of leaving the context
        // unavailable.
        webapp.setThrowUnavailableOnStartupException(true);
        server.setHandler(webapp);
        server.start();
        // The port is the one the connector actually bound, known only after start.
        url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterClass public static void stopServer() throws Exception {
        server.stop();
    }

    @After public void unmount() {
        // Unmounts after every test, so no test sees another's containers.
        JrsRepositoryFactory.getInstance().unmountAllDocContainer();
    }

    /**
     * Reads a file's whole content as UTF-8 text.
     */
    static String read(IJrsFile file) throws Exception {
        return new String(IOUtils.readContentAsBytes(file.readFile()), "UTF-8");
    }

    @Test(timeout = 60000) public void containersAndResources() throws Exception {
        IJrsRepository repository = JrsRepositoryFactory.getInstance();
        repository.mountLocalFolder("local", tmp.newFolder("local").getPath());
        repository.mountHttpWdvContainer(url, "server", "", "");
        // Mounts the WebDAV container of database JRSDB, reached through JDBC on localhost, under
        // the name db.
        repository.mountJdbcWdvContainerPublic("localhost", "JRSDB", "DBA", "DBA", "db");

        IJrsCollection local = repository.getCollectionHandle("local", "/");
        IJrsCollection dir = local.createDirectory("dir", null);
        IJrsFile file = dir.createFile("a.txt", "text/plain", new ByteArrayInputStream("one".getBytes("UTF-8")), null);
        // Overwrites the content just created, so every later read must see two, not one.
        file.writeFile("text/plain", new ByteArrayInputStream("two".getBytes("UTF-8")), null);
        assertEquals("two", read(file));

        IJrsFile dbFile = repository.getFileHandle("db", "/b.txt");
        // Copies across containers, from the local folder into the database, with depth infinity
        // and no overwrite.
        file.copy(dbFile, false, "infinity", null);
        assertEquals("two", read(dbFile));
        // An exclusive lock is taken and then released on the database copy, and each call reports
        // success.
        assertTrue(dbFile.lock("exclusive"));
        assertTrue(dbFile.isLocked());
        assertTrue(dbFile.unlock());
        // Holds one property, color with value blue in the urn:test: namespace, which is read back
        // by its name below.
        Vector properties = new Vector();
        properties.add(repository.createProperty("urn:test:", "color", "blue"));
        dbFile.setProperties(properties, null);
        assertEquals("blue", dbFile.getProperty(repository.createPropertyName("urn:test:", "color")));

        IJrsFile serverFile = repository.getFileHandle("server", "/c.txt");
        // Moving to the server leaves no file in the database, and the server copy keeps the
        // content.
        dbFile.move(serverFile, false, null, null);
        assertFalse(dbFile.exists());
        assertEquals("two", read(serverFile));
        // rename takes a container name and a path, here keeping the file on the server under
        // /d.txt, and its result is cast to a file handle.
        IJrsFile renamed = (IJrsFile) serverFile.rename("server", "/d.txt", false, null, null);
        assertEquals("two", read(renamed));
        renamed.delete(null);
        assertFalse(renamed.exists());
        // Deleting the directory removes the file inside it as well.
        dir.delete(null);
        assertFalse(file.exists());
    }

    @Test(timeout = 60000) public void parentOfAFileIsItsDirectory() throws Exception {
        IJrsRepository repository = JrsRepositoryFactory.getInstance();
        repository.mountLocalFolder("parent", tmp.newFolder("parent").getPath());
        IJrsCollection dir = repository.getCollectionHandle("parent", "/").createDirectory("dir", null);
        IJrsFile file = dir.createFile("a.txt", "text/plain", new ByteArrayInputStream("one".getBytes("UTF-8")), null);
        // The parent of a file is the collection it was created in, reported by its name dir.
        assertEquals("dir", file.getParent().getName());
    }

    @Test(timeout = 60000) public void exampleCopiesFromFolderToServer() throws Exception {
        File folder = tmp.newFolder("example");
        // With only two arguments the example mounts the server with an empty user and password.
        JrsExample.main(new String[] { url, folder.getPath() });
        assertTrue(new File(folder, "hello.txt").isFile());
        // A separate mount named check reads the copy back, because the example unmounted all its
        // containers before returning.
        JrsRepositoryFactory.getInstance().mountHttpWdvContainer(url, "check", "", "");
        assertEquals("Hello from JRS", read(JrsRepositoryFactory.getInstance().getFileHandle("check", "/hello.txt")));
    }
}
