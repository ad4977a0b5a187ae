/*
 * Boots the webapp once per class in embedded Jetty and drives WebDAV methods against it over the
 * JDK HTTP client, checking status codes, headers and bodies. startServer sets the root property
 * and activates the database before the webapp starts, because the webapp's configuration is read
 * inside server.start(). base then holds the URL of the bound port, and send builds every request
 * on it. Both tests share one server and one database, so each works on its own resource names
 * (a.txt and docs, r.txt).
 */
package com.sap.sdb.webdav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sap.dbtech.util.StandInRoot;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The WebDAVServlet from web.xml and jetty-env.xml in Jetty, on a database of the stand-in, spoken to over plain HTTP. */
public class WebDAVServletTest {
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    static Server server;
    static String base;
    /**
     * Pinned to HTTP/1.1 so the client sends plain requests to the cleartext connector, with no
     * HTTP/2 upgrade attempt.
     */
    static HttpClient http = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

    /** Starts the webapp of src/main/webapp on a free loopback port; the database WEBDAV (user DBA) lives under a temporary stand-in root. */
    @BeforeClass public static void startServer() throws Exception {
        // Set before activation and server start so that anything in this JVM reading the property
        // from then on gets the temporary folder.
        System.setProperty("sdb.standin.root", tmp.getRoot().getPath());
        StandInRoot.activateDatabase("WEBDAV", "DBA", "DBA");
        server = startWebapp(null);
        // Port 0 in startWebapp lets the OS choose the port. getLocalPort reads the port actually
        // bound after start, and connector 0 is the single connector that the
        // Server(InetSocketAddress) constructor creates.
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /**
     * A null security argument leaves the context's security handler as web.xml and the
     * configurations set it.
     */
    static Server startWebapp(org.eclipse.jetty.security.SecurityHandler security) throws Exception {
        Server server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
        // EnvConfiguration and PlusConfiguration are what read WEB-INF/jetty-env.xml and bind its
        // JNDI entries; with only the first two, the webapp would start without them.
        webapp.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(), new EnvConfiguration(), new PlusConfiguration() });
        // Classes on the test classpath win over WEB-INF/lib, so the webapp and the test use the
        // same loaded classes.
        webapp.setParentLoaderPriority(true);
        // An exception during webapp startup makes server.start() throw, so setup fails instead of
        // every request later getting an unavailable answer.
        webapp.setThrowUnavailableOnStartupException(true);
        if (security != null)
            webapp.setSecurityHandler(security);
        server.setHandler(webapp);
        server.start();
        return server;
    }

    @AfterClass public static void stopServer() throws Exception {
        server.stop();
    }

    /**
     * The headers arrive as alternating name and value, e.g. "Depth", "1", "Content-Type",
     * "text/xml" gives two headers. An odd count throws ArrayIndexOutOfBoundsException, and a null
     * body sends no body.
     */
    static HttpResponse<String> send(String method, String path, String body, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path))
            .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        for (int i = 0; i < headers.length; i += 2)
            request.header(headers[i], headers[i + 1]);
        return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Requests an exclusive write lock with owner "tester", which the LOCK answer below is
     * expected to echo.
     */
    static final String LOCKINFO = "<?xml version=\"1.0\"?><D:lockinfo xmlns:D=\"DAV:\"><D:lockscope><D:exclusive/></D:lockscope>"
        + "<D:locktype><D:write/></D:locktype><D:owner>tester</D:owner></D:lockinfo>";

    @Test(timeout = 60000) public void webdavMethodsOverHttp() throws Exception {
        HttpResponse<String> put = send("PUT", "/a.txt", "hello", "Content-Type", "text/plain");
        // The failure message carries the body and all headers, so a wrong status shows the
        // server's explanation.
        assertEquals(put.body() + put.headers().map(), 201, put.statusCode());
        HttpResponse<String> get = send("GET", "/a.txt", null);
        assertEquals(200, get.statusCode());
        assertEquals("hello", get.body());
        HttpResponse<String> head = send("HEAD", "/a.txt", null);
        assertEquals(200, head.statusCode());
        // HEAD reports the length of the five bytes of "hello" without sending them.
        assertEquals("5", head.headers().firstValue("content-length").get());

        assertEquals(201, send("MKCOL", "/docs", null).statusCode());
        // With Depth 1 the multistatus covers the root and its direct members, and the hrefs are
        // expected as absolute URLs on base.
        HttpResponse<String> propfind = send("PROPFIND", "/", "<?xml version=\"1.0\"?><D:propfind xmlns:D=\"DAV:\"><D:allprop/></D:propfind>",
            "Depth", "1", "Content-Type", "text/xml");
        assertEquals(207, propfind.statusCode());
        assertTrue(propfind.body(), propfind.body().contains(base + "/a.txt") && propfind.body().contains(base + "/docs"));

        HttpResponse<String> proppatch = send("PROPPATCH", "/a.txt", "<?xml version=\"1.0\"?><D:propertyupdate xmlns:D=\"DAV:\">"
            + "<D:set><D:prop><Z:color xmlns:Z=\"urn:test:\">blue</Z:color></D:prop></D:set></D:propertyupdate>", "Content-Type", "text/xml");
        assertEquals(207, proppatch.statusCode());
        // The 207 wraps a per-property status, and the set property is expected to report 200
        // inside it.
        assertTrue(proppatch.body(), proppatch.body().contains("HTTP/1.1 200"));

        HttpResponse<String> lock = send("LOCK", "/a.txt", LOCKINFO, "Depth", "0", "Content-Type", "text/xml");
        assertEquals(200, lock.statusCode());
        String token = lock.headers().firstValue("lock-token").get();
        assertTrue(lock.body(), lock.body().contains("tester"));
        // A PUT without the token is refused with 423 while the lock holds. The lock-token header
        // value is placed in parentheses to form the If list, and the PUT then succeeds with 204
        // because a.txt already exists.
        assertEquals(423, send("PUT", "/a.txt", "changed", "Content-Type", "text/plain").statusCode());
        assertEquals(204, send("PUT", "/a.txt", "changed", "Content-Type", "text/plain", "If", "(" + token + ")").statusCode());
        assertEquals(204, send("UNLOCK", "/a.txt", null, "Lock-Token", token).statusCode());

        assertEquals(201, send("COPY", "/a.txt", null, "Destination", base + "/docs/b.txt").statusCode());
        assertEquals(201, send("MOVE", "/docs/b.txt", null, "Destination", base + "/docs/c.txt").statusCode());
        assertEquals(404, send("GET", "/docs/b.txt", null).statusCode());
        // c.txt holds "changed" because the copy was made after the PUT that carried the lock
        // token.
        assertEquals("changed", send("GET", "/docs/c.txt", null).body());

        HttpResponse<String> options = send("OPTIONS", "/a.txt", null);
        assertEquals(200, options.statusCode());
        // The DAV header is expected to announce compliance classes 1 and 2.
        assertEquals("1,2", options.headers().firstValue("dav").get());

        // With a browser User-Agent, a GET on the root collection is expected to return an HTML
        // page naming a.txt.
        HttpResponse<String> listing = send("GET", "/", null, "User-Agent", "Mozilla/5.0 (X11; Linux x86_64)");
        assertEquals(200, listing.statusCode());
        assertTrue(listing.body(), listing.headers().firstValue("content-type").get().startsWith("text/html") && listing.body().contains("a.txt"));

        // Deleting the collection is expected to remove its members too, so c.txt and the
        // collection itself answer 404 afterwards.
        assertEquals(204, send("DELETE", "/docs", null).statusCode());
        assertEquals(404, send("GET", "/docs/c.txt", null).statusCode());
        assertEquals(404, send("PROPFIND", "/docs", null).statusCode());
    }

    @Test(timeout = 60000) public void rangesAndRefusedRequests() throws Exception {
        assertEquals(201, send("PUT", "/r.txt", "hello", "Content-Type", "text/plain").statusCode());
        // The range is inclusive, so bytes 1 to 2 of "hello" are "el".
        HttpResponse<String> range = send("GET", "/r.txt", null, "Range", "bytes=1-2");
        assertEquals(206, range.statusCode());
        assertEquals("el", range.body());
        assertEquals(416, send("GET", "/r.txt", null, "Range", "bytes=3-9").statusCode());
        // The parent /missing does not exist, so the collection cannot be created and 409 is
        // expected.
        assertEquals(409, send("MKCOL", "/missing/child", null).statusCode());
        // A tagged If list naming a token that was never issued is expected to be rejected with
        // 400.
        assertEquals(400, send("PUT", "/r.txt", "x", "If", "<" + base + "/r.txt> (<opaquelocktoken:x>)").statusCode());
        // Copying a resource onto itself is expected to be forbidden.
        assertEquals(403, send("COPY", "/r.txt", null, "Destination", base + "/r.txt").statusCode());
        // Depth 1 on a LOCK of a plain resource is expected to be rejected with 400.
        assertEquals(400, send("LOCK", "/r.txt", LOCKINFO, "Depth", "1").statusCode());
        assertEquals(404, send("PROPFIND", "/nothing", null).statusCode());
    }
}
