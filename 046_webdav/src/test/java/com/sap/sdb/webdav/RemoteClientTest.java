/*
 * Checks RemoteXDAVClient over real HTTP against the WebDAV servlet, started once for the class in
 * an embedded Jetty server. startServer protects every path with BASIC authentication for the role
 * user and one in-memory account. It builds root from the port of the first connector, so clients
 * must be created after it runs. The client helper attaches that account's credentials to each
 * RemoteXDAVClient, with only the password varying, so the same helper serves the refusal test.
 */
package com.sap.sdb.webdav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.dbtech.util.StandInRoot;
import com.sap.sdb.webdav.client.BasicAuthenticator;
import com.sap.sdb.webdav.client.DAVCollectionHandle;
import com.sap.sdb.webdav.client.DAVFileHandle;
import com.sap.sdb.webdav.client.RemoteXDAVClient;

import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.UserStore;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.security.Constraint;
import org.eclipse.jetty.util.security.Credential;
import org.eclipse.webdav.client.WebDAVFactory;
import org.eclipse.webdav.http.client.HttpClient;
import org.eclipse.webdav.internal.kernel.ClientException;
import org.eclipse.webdav.internal.kernel.LockToken;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** RemoteXDAVClient handles over HTTP, with basic authentication, against the servlet in Jetty. */
public class RemoteClientTest {
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    static Server server;
    static String root;

    @BeforeClass public static void startServer() throws Exception {
        // Set before activateDatabase, as in the database client test, so the property is in place
        // when StandInRoot runs.
        System.setProperty("sdb.standin.root", tmp.getRoot().getPath());
        StandInRoot.activateDatabase("WEBDAV", "DBA", "DBA");
        UserStore users = new UserStore();
        users.addUser("alice", Credential.getCredential("secret"), new String[] { "user" });
        HashLoginService login = new HashLoginService("WebDAV");
        login.setUserStore(users);
        Constraint constraint = new Constraint(Constraint.__BASIC_AUTH, "user");
        // Without setAuthenticate(true), the constraint would name the role but not require a
        // login.
        constraint.setAuthenticate(true);
        ConstraintMapping mapping = new ConstraintMapping();
        mapping.setPathSpec("/*");
        mapping.setConstraint(constraint);
        ConstraintSecurityHandler security = new ConstraintSecurityHandler();
        security.setConstraintMappings(Collections.singletonList(mapping));
        security.setAuthenticator(new org.eclipse.jetty.security.authentication.BasicAuthenticator());
        security.setLoginService(login);
        server = WebDAVServletTest.startWebapp(security);
        // Read from the started server's first connector, so the URLs use the port it actually
        // listens on.
        root = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
    }

    @AfterClass public static void stopServer() throws Exception {
        server.stop();
    }

    static RemoteXDAVClient client(String password) throws Exception {
        Hashtable info = new Hashtable();
        info.put("username", "alice");
        info.put("password", password);
        BasicAuthenticator authenticator = new BasicAuthenticator();
        // The credentials are bound to the root URL, so every request below it can answer the
        // server's BASIC challenge with them.
        authenticator.addAuthenticationInfo(new URL(root), "", "Basic", info);
        HttpClient http = new HttpClient();
        http.setAuthenticator(authenticator);
        return new RemoteXDAVClient(new WebDAVFactory(), http);
    }

    @Test(timeout = 60000) public void handlesOverHttp() throws Exception {
        RemoteXDAVClient client = client("secret");
        DAVCollectionHandle folder = new DAVCollectionHandle(client, root + "webdav/remote/sub/");
        folder.mkdirs();
        // The space in the name and the non-ASCII text check that the path is encoded in the
        // request and that the body round-trips as UTF-8.
        DAVFileHandle file = new DAVFileHandle(client, root + "webdav/remote/sub/a b.txt");
        LocalClientTest.write(file, "über", null);
        assertEquals("über", LocalClientTest.read(file));

        // A fresh handle on the same URL lists exactly the one file, as the server reports it.
        Enumeration listing = new DAVCollectionHandle(client, root + "webdav/remote/sub/").getDirectory();
        assertEquals(file, listing.nextElement());
        assertFalse(listing.hasMoreElements());

        LockToken token = file.lock();
        assertTrue(file.isLocked());
        // The lock list holds exactly the token returned by lock.
        assertEquals(Collections.singletonList(token), file.getLockTokens());
        file.unlock(token);

        DAVFileHandle copy = (DAVFileHandle) file.copy(root + "webdav/remote/b.txt");
        assertEquals("über", LocalClientTest.read(copy));
        // The copy lies outside remote/sub, so deleting the folder removes a.txt but leaves b.txt.
        folder.delete();
        assertFalse(file.exists());
        assertTrue(copy.exists());
    }

    @Test(timeout = 30000) public void wrongPasswordIsRefused() throws Exception {
        try {
            new DAVCollectionHandle(client("wrong"), root + "webdav/").getMembers();
            fail("the server answered without valid credentials");
        } catch (ClientException e) {
            // 401 shows the server rejected the wrong password instead of answering the listing.
            assertEquals(401, e.getStatusCode());
        }
    }
}
