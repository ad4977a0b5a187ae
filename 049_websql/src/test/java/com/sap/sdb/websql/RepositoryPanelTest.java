/*
 * Starts two Jetty servers once for the class. One runs the WebSQL webapp on database REPO, whose
 * repository holds only its private container; the other runs the webdav module's webapp behind
 * basic authentication. Each test logs on with a fresh Browser, drives tree.jsp and dsql.jsp by
 * form posts, and checks the tree through the node lines that nodes extracts. One test saves,
 * creates, copies, renames, moves and deletes in the local container, then reads files back after
 * a new log-on. The other sets up the remote server, cancels and then answers its credential
 * prompt, and saves and reloads a script there.
 */
package com.sap.sdb.websql;

import static com.sap.sdb.websql.WebSqlTestSupport.swap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.dbtech.util.StandInRoot;
import com.sap.sdb.webdav.storage.DatabaseRepository;
import com.sap.sdb.websql.WebSqlTestSupport.Browser;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.UserStore;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.security.Constraint;
import org.eclipse.jetty.util.security.Credential;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The repository panel (tree.jsp) with the local containers in the database and a remote WebDAV server asking for credentials. */
public class RepositoryPanelTest {
    /**
     * Lives for the whole class and holds the database folder set at start and the JSP work folder
     * of startWebSql.
     */
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    static Server server;
    static Server webdav;
    /**
     * Base URL of the WebDAV server, ending in "/" so that file names such as r.sql can be
     * appended.
     */
    static String remote;

    @BeforeClass public static void start() throws Exception {
        System.setProperty("sdb.standin.root", tmp.newFolder("standin").getPath());
        StandInRoot.activateDatabase("REPO", "DBA", "SECRET");
        // only the private container exists in REPO
        Class.forName("com.sap.dbtech.jdbc.DriverSapDB");
        // Auto-commit is off, so the repository created here persists only through the explicit
        // commit; try-with-resources closes the connection before the webapp is started.
        try (Connection c = DriverManager.getConnection("jdbc:sapdb://localhost/REPO", "DBA", "SECRET")) {
            c.setAutoCommit(false);
            new DatabaseRepository(c, true, "SYSREPOSITORYOWN").create();
            c.commit();
        }
        server = WebSqlTestSupport.startWebSql(tmp.getRoot());

        // the webdav module's servlet (database WEBDAV, user DBA) at the root of a second server, behind basic authentication
        StandInRoot.activateDatabase("WEBDAV", "DBA", "DBA");
        UserStore users = new UserStore();
        // A single account with role "user", which the constraint below requires; the remote test
        // answers the prompt with these credentials.
        users.addUser("alice", Credential.getCredential("secret"), new String[] { "user" });
        HashLoginService login = new HashLoginService("WebDAV");
        login.setUserStore(users);
        Constraint constraint = new Constraint(Constraint.__BASIC_AUTH, "user");
        // Without authenticate(true) the constraint would not demand a log-in, and the panel would
        // never be asked for credentials.
        constraint.setAuthenticate(true);
        ConstraintMapping mapping = new ConstraintMapping();
        mapping.setPathSpec("/*");
        mapping.setConstraint(constraint);
        ConstraintSecurityHandler security = new ConstraintSecurityHandler();
        security.setConstraintMappings(Collections.singletonList(mapping));
        security.setAuthenticator(new BasicAuthenticator());
        security.setLoginService(login);
        webdav = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        // The path is relative to the working directory, so the tests must run from the 049_websql
        // module folder for the sibling webapp to be found.
        WebAppContext webapp = new WebAppContext("../046_webdav/src/main/webapp", "/");
        webapp.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(), new EnvConfiguration(), new PlusConfiguration() });
        // As with the WebSQL webapp, classes load from the test classpath ahead of the webapp's
        // own.
        webapp.setParentLoaderPriority(true);
        webapp.setSecurityHandler(security);
        webdav.setHandler(webapp);
        webdav.start();
        remote = "http://localhost:" + WebSqlTestSupport.port(webdav) + "/";
    }

    @AfterClass public static void stop() throws Exception {
        server.stop();
        webdav.stop();
    }

    /**
     * Posts login.jsp with no fields, then main.jsp with RequestConnect and the log-on fields. The
     * Browser's cookie stays bound to the connected session, and the main page itself is not
     * checked.
     */
    static Browser logOn() throws Exception {
        Browser b = new Browser(server);
        b.post("login.jsp");
        b.post("main.jsp", "RequestConnect", "true", "LoginServerName", "localhost", "LogindDatabase", "REPO", "LoginUser", "DBA", "LoginPassword", "SECRET");
        return b;
    }

    /** The nodes of the tree script: "caption url container" per line. */
    static String nodes(String tree) {
        StringBuilder buf = new StringBuilder();
        // Captures the caption, URL and container of each addNode call and skips the boolean
        // between them; for example, addNode(new parent.node('sub/', true,'file:/sub/','own' gives
        // "sub/ file:/sub/ own".
        Matcher m = Pattern.compile("addNode\\(new parent\\.node\\('([^']*)', (?:true|false),'([^']*)','([^']*)'").matcher(tree);
        while (m.find())
            buf.append(m.group(1)).append(' ').append(m.group(2)).append(' ').append(m.group(3)).append('\n');
        return buf.toString();
    }

    static String tree(Browser b, String... params) throws Exception {
        return b.post("tree.jsp", params);
    }

    @Test(timeout = 120000) public void localContainers() throws Exception {
        Browser b = logOn();
        String tree = tree(b);
        // Right after log-on the tree lists one node: the root of container own at file:/.
        assertEquals("Private MaxDB Repository file:/ own\n", nodes(tree));
        // The Private radio is checked and Public shows "(none)", because only the private
        // container was created at start.
        assertTrue(tree, tree.contains("value=\"true\" checked> Private\n<br>") && tree.contains("> Public\n(none)<br>"));

        // The script is sent swapped, as dsql.jsp would send it; with RefreshWebdavsession set,
        // the reply carries the script that reloads the tree frame.
        String save = b.post("dsql.jsp", "DsqlQueryScript", swap("select * from dual"), "DsqlRequestSave", "true",
            "TreeAction2ndArgContainer", "own", "TreeAction2ndArg", "file:/a.sql", "RefreshWebdavsession", "true");
        assertTrue(save.contains("parent.tree.location.href = 'tree.jsp';"));
        // saved again without overwrite: a new name
        b.post("dsql.jsp", "DsqlQueryScript", swap("select 2 from dual"), "DsqlRequestSave", "true",
            "TreeAction2ndArgContainer", "own", "TreeAction2ndArg", "file:/a.sql");
        // Builds the tree checked below: folder sub, a copy of a.sql into sub, that copy renamed
        // to b.sql, a.sql-1 moved into sub, and the original a.sql deleted.
        tree(b, "TreeAction", "createFolder", "TreeAction2ndArgContainer", "own", "TreeAction2ndArg", "file:/sub");
        tree(b, "TreeAction", "copyPasteResource", "TreeAction1stArgContainer", "own", "TreeAction1stArg", "file:/a.sql",
            "TreeAction2ndArgContainer", "own", "TreeAction2ndArg", "file:/sub/");
        tree(b, "TreeAction", "renameResource", "TreeAction1stArgContainer", "own", "TreeAction1stArg", "file:/sub/a.sql", "TreeAction2ndArg", "b.sql");
        tree(b, "TreeAction", "cutPasteResource", "TreeAction1stArgContainer", "own", "TreeAction1stArg", "file:/a.sql-1",
            "TreeAction2ndArgContainer", "own", "TreeAction2ndArg", "file:/sub/");
        tree = tree(b, "TreeAction", "deleteResource", "TreeAction1stArgContainer", "own", "TreeAction1stArg", "file:/a.sql");
        // The root no longer holds a file, since a.sql was deleted and a.sql-1 moved into sub.
        assertEquals("Private MaxDB Repository file:/ own\nsub/ file:/sub/ own\na.sql-1 file:/sub/a.sql-1 own\nb.sql file:/sub/b.sql own\n", nodes(tree));
        // a resource outside the container is refused
        assertTrue(tree(b, "TreeAction", "deleteResource", "TreeAction1stArgContainer", "own", "TreeAction1stArg", "file:/sub/../sub/b.sql")
            .contains("Resource URL outside of container"));

        // the repository keeps its content for the next session
        b.post("login.jsp", "RequestLogoff", "true");
        // A new log-on opens a new session, so the files read below come from the database and not
        // from the old session.
        b = logOn();
        // refreshDsql loads a saved file into the script box; b.sql is the renamed copy of the
        // first save, so it holds "select * from dual".
        String dsql = b.post("dsql.jsp", "TreeAction", "refreshDsql", "TreeAction1stArgContainer", "own", "TreeAction1stArg", "file:/sub/b.sql");
        assertTrue(dsql, dsql.contains(">select * from dual</textarea>"));
        assertTrue(b.post("dsql.jsp", "TreeAction", "refreshDsql", "TreeAction1stArgContainer", "own", "TreeAction1stArg", "file:/sub/a.sql-1")
            .contains(">select 2 from dual</textarea>"));
    }

    /**
     * Cancelling leaves the tree without any WebDAV node; answering with the account adds the
     * container named remote.
     */
    @Test(timeout = 120000) public void remoteContainerWithCredentials() throws Exception {
        Browser b = logOn();
        // Form fields that point the repository at the second server; they are posted again after
        // the cancel, when the page again asks for credentials.
        String[] configure = { "RequestRepoConfiguration", "true", "RequestRepoRemote", "true", "RepoWebDavUrl", remote };
        assertTrue(tree(b, configure).contains("asks for a user name and password"));
        String tree = tree(b, "RequestRepoAuthCancel", "true");
        assertFalse(tree, tree.contains("asks for a user name") || tree.contains("WebDAV Repository"));

        assertTrue(tree(b, configure).contains("asks for a user name and password"));
        // After this answer the first node is the remote root, and both its caption and its URL
        // carry remote.
        tree = tree(b, "RequestRepoRemoteUserName", "alice", "RequestRepoRemotePassword", "secret", "RequestRepoAuth", "true");
        assertFalse(tree, tree.contains("asks for a user name"));
        assertTrue(tree, nodes(tree).startsWith("WebDAV Repository: " + remote + " " + remote + " remote\n"));

        // Saving with container "remote" and a full URL writes r.sql on the second server; the
        // tree and refreshDsql then read it back from there.
        b.post("dsql.jsp", "DsqlQueryScript", swap("select * from dual"), "DsqlRequestSave", "true",
            "TreeAction2ndArgContainer", "remote", "TreeAction2ndArg", remote + "r.sql");
        assertTrue(nodes(tree(b)).contains("r.sql " + remote + "r.sql remote\n"));
        assertTrue(b.post("dsql.jsp", "TreeAction", "refreshDsql", "TreeAction1stArgContainer", "remote", "TreeAction1stArg", remote + "r.sql")
            .contains(">select * from dual</textarea>"));
    }
}
