/*
 * Drives the WebDAV service through LocalXDAVClient, with a DatabaseRepository as the store, all
 * in one JVM. setUp opens one JDBC connection and one client for the whole class. The tests
 * therefore share one repository and stay apart only by using distinct paths (/docs, /menu.txt,
 * /locked).
 */
package com.sap.sdb.webdav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.dbtech.util.StandInRoot;
import com.sap.sdb.webdav.client.DAVCollectionHandle;
import com.sap.sdb.webdav.client.DAVFileHandle;
import com.sap.sdb.webdav.client.LocalXDAVClient;
import com.sap.sdb.webdav.server.WebDAVService;
import com.sap.sdb.webdav.storage.DatabaseRepository;
import com.sap.sdb.webdav.util.Property;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Collections;

import org.eclipse.webdav.client.WebDAVFactory;
import org.eclipse.webdav.internal.kernel.ClientException;
import org.eclipse.webdav.internal.kernel.LockToken;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** In-process WebDAV with LocalXDAVClient over a DatabaseRepository on a database of the stand-in. */
public class DatabaseClientTest {
    static final String BASE = "http://localhost/webdav";

    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    static Connection connection;
    static LocalXDAVClient client;

    @BeforeClass public static void setUp() throws Exception {
        // Set before activateDatabase, so the property is in place when StandInRoot runs.
        System.setProperty("sdb.standin.root", tmp.getRoot().getPath());
        StandInRoot.activateDatabase("WEBDAVLOCAL", "DBA", "DBA");
        // Loads the driver class so DriverManager can resolve the jdbc:sapdb URL on the next line.
        Class.forName("com.sap.dbtech.jdbc.DriverSapDB");
        connection = DriverManager.getConnection("jdbc:sapdb://localhost/WEBDAVLOCAL", "DBA", "DBA");
        connection.setAutoCommit(false);
        DatabaseRepository repository = new DatabaseRepository(connection, true, null);
        repository.create();
        client = new LocalXDAVClient(new WebDAVFactory(), new WebDAVService(repository, BASE));
    }

    @AfterClass public static void tearDown() throws Exception {
        connection.close();
    }

    @Test(timeout = 30000) public void filesLocksAndProperties() throws Exception {
        DAVCollectionHandle folder = new DAVCollectionHandle(client, BASE + "/docs/");
        folder.mkdirs();
        DAVFileHandle file = new DAVFileHandle(client, BASE + "/docs/a.txt");
        LocalClientTest.write(file, "hello", null);
        assertEquals("hello", LocalClientTest.read(file));
        assertEquals(file, folder.getMembers().nextElement());

        LockToken token = file.lock();
        assertTrue(file.isLocked());
        try {
            LocalClientTest.write(file, "other", null);
            fail("a locked file took a PUT without its token");
        } catch (ClientException e) {
            // 423 is the WebDAV Locked status: a PUT without the token must be refused, and the
            // write with the token below must then succeed.
            assertEquals(423, e.getStatusCode());
        }
        LocalClientTest.write(file, "hello again", Collections.singleton(token));
        file.unlock(token);
        assertFalse(file.isLocked());

        file.setProperty(new Property("urn:test:", "color", "blue"), null);
        assertEquals("blue", file.getProperty(new Property("urn:test:", "color")).getPropertyText());

        // Copies a.txt to b.txt, moves that copy to the root as c.txt, and reads it back; c.txt
        // lies outside /docs, so the folder delete below leaves it in place.
        assertEquals("hello again", LocalClientTest.read((DAVFileHandle) file.copy(BASE + "/docs/b.txt").move(BASE + "/c.txt")));
        folder.delete();
        // Deleting the collection removes its members too, so the handle to a.txt no longer
        // exists.
        assertFalse(file.exists());
    }

    // a property value with an ampersand and a less-than sign is stored and comes back as it was set
    @Test(timeout = 30000) public void propertyWithAmpersandAndLessThan() throws Exception {
        DAVFileHandle file = new DAVFileHandle(client, BASE + "/menu.txt");
        LocalClientTest.write(file, "menu", null);
        // The value is given in escaped XML form and getPropertyText returns the decoded
        // characters, so &amp; reads back as & and &lt; as <.
        file.setProperty(new Property("urn:test:", "dish", "salt &amp; pepper &lt; 5"), null);
        assertEquals("salt & pepper < 5", file.getProperty(new Property("urn:test:", "dish")).getPropertyText());
    }

    @Test(timeout = 30000) public void mkdirsInLockedFolderWithToken() throws Exception {
        DAVCollectionHandle folder = new DAVCollectionHandle(client, BASE + "/locked/");
        folder.mkdirs();
        LockToken token = folder.lock();
        DAVCollectionHandle sub = new DAVCollectionHandle(client, BASE + "/locked/sub/");
        // Creating a member inside a locked collection needs that collection's token, passed here
        // as the lock set of mkdirs.
        sub.mkdirs(Collections.singleton(token));
        assertTrue(sub.isCollection());
        folder.unlock(token);
    }
}
