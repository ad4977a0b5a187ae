/*
 * Runs WebDAV operations through LocalXDAVClient against a FileSystemRepository in a fresh
 * temporary folder. The rule is per test and setUp builds the repository each time, so the test
 * starts on an empty store. The static read and write helpers are also used by the database and
 * remote client tests. Both helpers encode text as UTF-8, so comparing with the Java string holds
 * for non-ASCII content.
 */
package com.sap.sdb.webdav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.sdb.tools.util.io.IOUtils;
import com.sap.sdb.webdav.client.DAVCollectionHandle;
import com.sap.sdb.webdav.client.DAVFileHandle;
import com.sap.sdb.webdav.client.DAVResourceHandle;
import com.sap.sdb.webdav.client.LocalXDAVClient;
import com.sap.sdb.webdav.server.WebDAVService;
import com.sap.sdb.webdav.storage.FileSystemRepository;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;

import org.eclipse.webdav.client.WebDAVFactory;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** In-process WebDAV with LocalXDAVClient over a FileSystemRepository. */
public class LocalClientTest {
    static final String BASE = "http://localhost/webdav";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    LocalXDAVClient client;

    @Before public void setUp() throws Exception {
        FileSystemRepository repository = new FileSystemRepository(tmp.getRoot().getPath() + "/repo");
        repository.create();
        client = new LocalXDAVClient(new WebDAVFactory(), new WebDAVService(repository, BASE));
    }

    static String read(DAVFileHandle file) throws Exception {
        return new String(IOUtils.readContentAsBytes(file.getContent()), "UTF-8");
    }

    static void write(DAVFileHandle file, String text, java.util.Collection locks) throws Exception {
        // Callers pass null when the file is not locked, and a set holding the token when it is.
        file.setContent("text/plain", new ByteArrayInputStream(text.getBytes("UTF-8")), locks);
    }

    @Test(timeout = 20000) public void filesAndCollections() throws Exception {
        DAVCollectionHandle folder = new DAVCollectionHandle(client, BASE + "/docs/sub/");
        folder.mkdirs();
        assertTrue(folder.isCollection());
        DAVFileHandle file = new DAVFileHandle(client, BASE + "/docs/sub/a.txt");
        write(file, "hello", null);
        // The second PUT replaces the first, so only the later text must come back.
        write(file, "hello again", null);
        assertEquals("hello again", read(file));

        Enumeration members = folder.getMembers();
        assertEquals(file, members.nextElement());
        assertFalse(members.hasMoreElements());

        assertEquals("a.txt", file.getDisplayName());

        DAVResourceHandle copy = file.copy(BASE + "/docs/b.txt");
        DAVResourceHandle moved = copy.move(BASE + "/docs/c.txt");
        // A move leaves nothing at the source, so the copy's handle no longer exists.
        assertFalse(copy.exists());
        assertEquals("hello again", read((DAVFileHandle) moved));

        // Deleting the parent collection removes the nested sub folder and its file.
        new DAVCollectionHandle(client, BASE + "/docs/").delete();
        assertFalse(file.exists());
    }
}
