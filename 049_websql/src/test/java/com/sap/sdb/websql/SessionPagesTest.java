/*
 * Starts the WebSQL webapp once on database WEBSQL. Each test logs on with a fresh Browser and
 * posts to the pages as the frames would: result.jsp to run a swapped script and choose
 * statements, pages and page sizes; zoom.jsp and download.jsp for a cell; dsql.jsp for the
 * history; login.jsp to log off. Checks read the HTML directly or through rows. One test repeats
 * the flow against a MinDB server run in a thread.
 */
package com.sap.sdb.websql;

import static com.sap.sdb.websql.WebSqlTestSupport.rows;
import static com.sap.sdb.websql.WebSqlTestSupport.swap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.dbtech.util.StandInRoot;
import com.sap.sdb.minDB.server.ServerMinDB;
import com.sap.sdb.websql.WebSqlTestSupport.Browser;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Log on, run a script, step, page, zoom, download, log off; error pages. Through the JSP pages and tags in Jetty. */
public class SessionPagesTest {
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    static Server server;

    @BeforeClass public static void start() throws Exception {
        System.setProperty("sdb.standin.root", tmp.newFolder("standin").getPath());
        StandInRoot.activateDatabase("WEBSQL", "DBA", "SECRET");
        server = WebSqlTestSupport.startWebSql(tmp.getRoot());
    }

    @AfterClass public static void stop() throws Exception {
        server.stop();
    }

    /**
     * Sets the database type on login.jsp before connecting through main.jsp. Returns the main
     * page, which holds a frameset on success and the log-on error otherwise.
     */
    static String logOn(Browser b, String dbType, String database, String password) throws Exception {
        b.post("login.jsp", "DbType", dbType);
        return b.post("main.jsp", "RequestConnect", "true", "LoginServerName", "localhost", "LogindDatabase", database,
            "LoginUser", "DBA", "LoginPassword", password);
    }

    @Test(timeout = 120000) public void scriptOnStandInDatabase() throws Exception {
        Browser b = new Browser(server);
        assertTrue(logOn(b, "MaxDB", "WEBSQL", "SECRET").contains("<frameset"));
        String dsql = b.post("dsql.jsp");
        assertTrue(dsql, dsql.contains("Database: WEBSQL") && dsql.contains("Autocommit: On"));

        // Seeds one row; then five inserts copy every row with ids shifted by i = 1, 2, 4, 8 and
        // 16, doubling the table from 1 to 32 rows with ids 1 to 32.
        String script = "create table t (id integer, name varchar(20), b long byte)\n//\ninsert into t values (1, 'a<b>', x'00ff41')";
        for (int i = 1; i <= 16; i *= 2)
            script += "\n//\ninsert into t select id + " + i + ", name, b from t";
        // Eight statements in all (create, seed, five copies and the select), so the select is
        // listed as (8).
        script += "\n//\nselect * from t order by id";
        String result = b.post("result.jsp", "DsqlQueryScript", swap(script), "DsqlRequestExecute", "true");
        assertTrue(result, result.contains("Rows affected: 0") && result.contains("(8) select * from t order by id"));
        // Statement indexes start at 0, so index 6 is the copy with i = 16, which inserts the 16
        // rows present at that point.
        assertTrue(b.post("result.jsp", "QueryScriptCurrentTokenIndex", "6").contains("Rows affected: 16"));

        // 32 rows: 30 per page first, then 10 per page
        result = b.post("result.jsp", "QueryScriptCurrentTokenIndex", "7");
        assertEquals(30, rows(result).split(",").length);
        // On the first page Next is a link, while Previous is plain text.
        assertTrue(result.contains("ResultNavigationAction=Next'>Next</a>") && result.contains("\nPrevious\n"));
        assertEquals("1,2,3,4,5,6,7,8,9,10", rows(b.post("result.jsp", "ResultRowsPerPageRadio", "10")));
        assertEquals("11,12,13,14,15,16,17,18,19,20", rows(b.post("result.jsp", "ResultNavigationAction", "Next")));
        // With 10 per page the last page starts at row 31 and holds only the 2 remaining rows;
        // there Next turns to text and First to a link.
        result = b.post("result.jsp", "ResultNavigationAction", "Last");
        assertEquals("31,32", rows(result));
        assertTrue(result.contains("\nNext\n") && result.contains("ResultNavigationAction=First'>First</a>"));
        assertEquals("21,22,23,24,25,26,27,28,29,30", rows(b.post("result.jsp", "ResultNavigationAction", "Previous")));
        result = b.post("result.jsp", "ResultRowsPerPageRadio", "0");
        assertEquals(32, rows(result).split(",").length);
        assertTrue(result.contains("a&lt;b&gt;") && result.contains(">x'00ff41'</a>"));

        // zoom a text cell, then a binary one as hex and as decimal, with offsets
        String zoom = b.post("zoom.jsp", "ResultZoomReset", "true", "ResultZoomRowIndex", "32", "ResultZoomColIndex", "2");
        // Row and column numbers are 1-based like the table; ZoomOffset 1 then drops the first
        // character, leaving "<b>".
        assertTrue(zoom, zoom.contains("Row 32, column 2") && zoom.contains("<pre>\na&lt;b&gt;</pre>"));
        assertTrue(b.post("zoom.jsp", "ZoomOffset", "1").contains("<pre>\n&lt;b&gt;</pre>"));
        zoom = b.post("zoom.jsp", "ResultZoomReset", "true", "ResultZoomRowIndex", "32", "ResultZoomColIndex", "3");
        // Binary cells open in hex at offset 0x0, with the three bytes in the row headed 0
        // followed by one empty cell.
        assertTrue(zoom, zoom.contains("Offset (hex): <input name=\"ZoomOffset\" value=\"0x0\">")
            && zoom.contains("<td class=\"head\">0</td><td>00</td><td>ff</td><td>41</td><td></td>"));
        // Representation 1 shows decimal with three digits; offset 1 starts at the second byte, so
        // 255 and 065 remain.
        zoom = b.post("zoom.jsp", "ZoomRepresentation", "1", "ZoomOffset", "1");
        assertTrue(zoom, zoom.contains("<td class=\"head\">0</td><td>255</td><td>065</td><td></td>"));
        // download.jsp sends the raw cell bytes, where 0xff reads back as the signed byte -1 and
        // 0x41 as 65.
        assertArrayEquals(new byte[] { 0, -1, 65 }, b.postBytes("download.jsp"));

        // a second script, then back to the first in the history
        b.post("result.jsp", "DsqlQueryScript", swap("select count(*) from t"), "DsqlRequestExecute", "true");
        // After the second run, the first Previous shows the count query and the second reaches
        // the first script, its markup encoded in the textarea.
        assertTrue(b.post("dsql.jsp", "DsqlNavigationAction", "Previous").contains("select count(*) from t</textarea>"));
        assertTrue(b.post("dsql.jsp", "DsqlNavigationAction", "Previous").contains("insert into t values (1, 'a&lt;b&gt;', x'00ff41')"));

        assertTrue(b.post("login.jsp", "RequestLogoff", "true").contains("Log On"));
        dsql = b.post("dsql.jsp");
        // After log-off the script page shows neither a database nor a script, and result.jsp
        // shows no rows.
        assertFalse(dsql, dsql.contains("Database:") || dsql.contains("select"));
        assertEquals("", rows(b.post("result.jsp")));
    }

    @Test(timeout = 120000) public void scriptOnMinDB() throws Exception {
        int port;
        // Binding port 0 and closing the socket yields a free port number, which ServerMinDB is
        // then told to use.
        try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        String[] args = { "-port", Integer.toString(port) };
        Thread minDB = new Thread(() -> ServerMinDB.main(args), "ServerMinDB");
        // A daemon thread, so a server that is still running does not keep the JVM alive after the
        // tests.
        minDB.setDaemon(true);
        minDB.start();

        Browser b = new Browser(server);
        String frames = "";
        // The server starts alongside the test, so log-on is retried up to 50 times 100 ms apart,
        // about five seconds, until the frameset appears; the sleep sits in the update part and so
        // follows each failed try.
        for (int i = 0; i < 50 && !frames.contains("<frameset"); i++, Thread.sleep(100))
            frames = logOn(b, "MinDB", Integer.toString(port), "DBA");
        assertTrue(frames, frames.contains("<frameset"));
        assertTrue(b.post("dsql.jsp").contains("SQL mode: MinDb"));

        String script = "create table m (id integer, name varchar(20))";
        // Create, twelve inserts and the select make 14 statements with indexes 0 to 13, so index
        // 3 is the third insert and index 13 the select.
        for (int i = 1; i <= 12; i++)
            script += "\n//\ninsert into m values (" + i + ", 'row " + i + "')";
        b.post("result.jsp", "DsqlQueryScript", swap(script + "\n//\nselect * from m order by id"), "DsqlRequestExecute", "true");
        assertTrue(b.post("result.jsp", "QueryScriptCurrentTokenIndex", "3").contains("Rows affected: 1"));
        assertEquals(12, rows(b.post("result.jsp", "QueryScriptCurrentTokenIndex", "13")).split(",").length);
        assertEquals(10, rows(b.post("result.jsp", "ResultRowsPerPageRadio", "10")).split(",").length);
        assertEquals("11,12", rows(b.post("result.jsp", "ResultNavigationAction", "Next")));
        assertTrue(b.post("zoom.jsp", "ResultZoomReset", "true", "ResultZoomRowIndex", "12", "ResultZoomColIndex", "2").contains("<pre>\nrow 12</pre>"));

        assertTrue(b.post("login.jsp", "RequestLogoff", "true").contains("Log On"));
        assertFalse(b.post("dsql.jsp").contains("Database:"));
    }

    // a script inserting a literal of 30,000 characters; it is read back whole
    @Test(timeout = 60000) public void longLiteral() throws Exception {
        Browser b = new Browser(server);
        logOn(b, "MaxDB", "WEBSQL", "SECRET");
        String script = "create table lit (v long)\n//\ninsert into lit values ('" + "x".repeat(30000) + "')\n//\nselect length(v) from lit";
        assertFalse(b.post("result.jsp", "DsqlQueryScript", swap(script), "DsqlRequestExecute", "true").contains("(the script had errors)"));
        assertTrue(b.post("result.jsp", "QueryScriptCurrentTokenIndex", "1").contains("Rows affected: 1"));
        String result = b.post("result.jsp", "QueryScriptCurrentTokenIndex", "2");
        assertTrue(result, result.contains(">30000<"));
    }

    // the tenth statement, 76 characters long, is listed cut to the limit of 80 with its number
    @Test(timeout = 60000) public void longStatementInList() throws Exception {
        Browser b = new Browser(server);
        logOn(b, "MaxDB", "WEBSQL", "SECRET");
        String script = "select 1 from dual";
        for (int i = 2; i <= 9; i++)
            script += "\n//\nselect " + i + " from dual";
        // "select 1" has 8 characters, the 29 repeats of "+1" add 58, and " from dual" adds 10,
        // for 76 in all.
        String tenth = "select 1" + "+1".repeat(29) + " from dual";
        String result = b.post("result.jsp", "DsqlQueryScript", swap(script + "\n//\n" + tenth), "DsqlRequestExecute", "true");
        // "(10) " takes 5 characters, so 72 characters of the statement plus "..." fill the 80.
        assertTrue(result, result.contains(">(10) " + tenth.substring(0, 72) + "...</option>"));
    }

    // NULL cells zoom to an empty view and download as nothing
    @Test(timeout = 60000) public void zoomNullCells() throws Exception {
        Browser b = new Browser(server);
        logOn(b, "MaxDB", "WEBSQL", "SECRET");
        // One run creates and fills the table and a second run reads it, so the select is the
        // current statement of the second script.
        b.post("result.jsp", "DsqlQueryScript", swap("create table zn (v varchar(10), b long byte)\n//\ninsert into zn values (null, null)"), "DsqlRequestExecute", "true");
        b.post("result.jsp", "DsqlQueryScript", swap("select v, b from zn"), "DsqlRequestExecute", "true");
        String zoom = b.post("zoom.jsp", "ResultZoomReset", "true", "ResultZoomRowIndex", "1", "ResultZoomColIndex", "1");
        assertTrue(zoom, zoom.contains("<pre>\n</pre>"));
        zoom = b.post("zoom.jsp", "ResultZoomReset", "true", "ResultZoomRowIndex", "1", "ResultZoomColIndex", "2");
        assertTrue(zoom, zoom.contains("<td class=\"head\">0</td><td></td>"));
        assertArrayEquals(new byte[0], b.postBytes("download.jsp"));
    }

    // a binary value over the 8k zoom limit shows 8192 bytes in decimal rows of ten
    @Test(timeout = 60000) public void zoomBinaryLimit() throws Exception {
        Browser b = new Browser(server);
        logOn(b, "MaxDB", "WEBSQL", "SECRET");
        // 8200 bytes of 0x41, which is 8 more than the 8192 shown.
        b.post("result.jsp", "DsqlQueryScript", swap("create table zb (b long byte)\n//\ninsert into zb values (x'" + "41".repeat(8200) + "')"), "DsqlRequestExecute", "true");
        b.post("result.jsp", "DsqlQueryScript", swap("select b from zb"), "DsqlRequestExecute", "true");
        b.post("zoom.jsp", "ResultZoomReset", "true", "ResultZoomRowIndex", "1", "ResultZoomColIndex", "1");
        String zoom = b.post("zoom.jsp", "ZoomRepresentation", "1");
        // Splitting with limit -1 keeps trailing empty parts, so the part count minus one equals
        // the number of "065" cells.
        assertEquals(8192, zoom.split("<td>065</td>", -1).length - 1);
    }

    // the frame page of a session that has expired shows the log-on error page
    @Test(timeout = 60000) public void expiredSessionOnMainPage() throws Exception {
        String error = new Browser(server).post("main.jsp");
        assertTrue(error, error.contains("Log on failed") && error.contains("HTTP Session Timeout."));
    }

    @Test(timeout = 60000) public void errorPages() throws Exception {
        Browser b = new Browser(server);
        String error = logOn(b, "MaxDB", "WEBSQL", "WRONG");
        // The wrong password gives the log-on error page with the driver's bracketed error code.
        assertTrue(error, error.contains("Log on failed") && error.contains("[-4008]"));
        // ShowLoginExceptionDetails adds the stack trace, which is checked by a frame of the
        // driver's connect method.
        assertTrue(b.post("loginError.jsp", "ShowLoginExceptionDetails", "true").contains("at com.sap.dbtech.jdbc.DriverSapDB.connect"));

        logOn(b, "MaxDB", "WEBSQL", "SECRET");
        String result = b.post("result.jsp", "DsqlQueryScript", swap("select * from nosuchtable\n//\nselect 1 from dual"), "DsqlRequestExecute", "true");
        // The failing first statement does not stop the script: the second still runs, and index 1
        // shows its single row.
        assertTrue(result, result.contains("(the script had errors)") && result.contains("SQL ERROR: select * from nosuchtable")
            && result.contains("SQL error: [-4004]"));
        assertEquals("1", rows(b.post("result.jsp", "QueryScriptCurrentTokenIndex", "1")));

        // A new Browser has no session cookie, so result.jsp answers with the expired-session
        // page.
        assertTrue(new Browser(server).post("result.jsp").contains("Your session has expired."));
    }
}
