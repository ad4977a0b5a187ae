/*
 * Starts the webapp in Jetty and gives the tests a Browser that posts forms through one cookie
 * jar, so that successive posts share one HTTP session. Also provides swap to encode scripts and
 * rows to read row numbers back. Jetty starts on port 0; port reads back the real port, and
 * Browser builds its base URL from it.
 */
package com.sap.sdb.websql;

import java.io.File;
import java.net.CookieManager;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/** Starts the webapp of src/main/webapp (JSP pages and tags) in Jetty on a free loopback port, and talks to it as one browser session. */
final class WebSqlTestSupport {

    private WebSqlTestSupport() {
    }

    static Server startWebSql(File tmp) throws Exception {
        Server server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/websql");
        // Registering the Jasper initializer and its starter bean lets Jetty compile and serve the
        // JSP pages; the compiled pages go under tmp/jsp.
        webapp.setAttribute("org.eclipse.jetty.containerInitializers",
            Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
        webapp.addBean(new ServletContainerInitializersStarter(webapp), true);
        // Classes load from the test classpath ahead of the webapp's own.
        webapp.setParentLoaderPriority(true);
        webapp.setTempDirectory(new File(tmp, "jsp"));
        server.setHandler(webapp);
        server.start();
        return server;
    }

    static int port(Server server) {
        // Valid only after start; the first connector is the one created by the Server
        // constructor.
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /** The script travels with letter pairs swapped, as dsql.jsp sends it and SessionStateSetter reads it. */
    static String swap(String script) {
        StringBuilder buf = new StringBuilder();
        for (char c : script.toCharArray()) {
            // Each letter of the first string maps to the one at the same index of the second: a
            // with e, i with o, u with c, s with t, r with n, in both cases. So "select" becomes
            // "talaus", and swapping twice restores the text.
            int k = "aeioucstrnAEIOUCSTRN".indexOf(c);
            buf.append(k < 0 ? c : "eaoicutsnrEAOICUTSNR".charAt(k));
        }
        return buf.toString();
    }

    /** Row numbers of the result table shown by result.jsp. */
    static String rows(String page) {
        StringBuilder buf = new StringBuilder();
        Matcher m = Pattern.compile("<tr><td>(\\d+)</td>").matcher(page);
        // With no match the result is an empty string; each "<tr><td>31</td>" contributes 31,
        // joined by commas in page order, as in "31,32".
        while (m.find())
            buf.append(buf.length() == 0 ? "" : ",").append(m.group(1));
        return buf.toString();
    }

    /** One browser: keeps the session cookie. */
    static final class Browser {
        final String base;
        final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).connectTimeout(Duration.ofSeconds(10)).build();

        Browser(Server server) {
            base = "http://localhost:" + port(server) + "/websql/";
        }

        /** Posts name/value pairs to the page and returns its body. */
        String post(String page, String... params) throws Exception {
            return new String(postBytes(page, params), StandardCharsets.UTF_8);
        }

        byte[] postBytes(String page, String... params) throws Exception {
            StringBuilder form = new StringBuilder();
            // Names are sent as they are and only values are URL-encoded; params must alternate
            // name and value, and an odd count fails on the missing value.
            for (int i = 0; i < params.length; i += 2)
                form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            HttpRequest request = HttpRequest.newBuilder(URI.create(base + page)).timeout(Duration.ofSeconds(60))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
            // The shared client's CookieManager adds the session cookie, and a response with an
            // error status still returns its body.
            return http.send(request, HttpResponse.BodyHandlers.ofByteArray()).body();
        }
    }
}
