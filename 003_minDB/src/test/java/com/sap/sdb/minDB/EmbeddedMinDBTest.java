/*
 * Tests the embedded driver on a database folder that sits in a fresh temporary folder for each
 * test. Data must survive SHUTDOWN, a clob over 64K must survive backup and restart, RECOVER must
 * return to the state of the backup, and a restart after the catalog is dropped must keep
 * committed rows and undo open ones. setUp loads the driver class and builds the URL. dropCatalog
 * clears the driver's catalog after every test so the next test opens its own folder. One test
 * drives ResultSetOrderBy directly, without a connection.
 */
package com.sap.sdb.minDB;

import static com.sap.sdb.minDB.MinDBTestSupport.execute;
import static com.sap.sdb.minDB.MinDBTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.sap.sdb.minDB.common.AnyDriverImpl;
import com.sap.sdb.minDB.common.ColumnDesc;
import com.sap.sdb.minDB.common.Row;
import com.sap.sdb.minDB.dataAccess.ResultSetOrderBy;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Embedded driver on a database folder: SHUTDOWN, backup/recover and the restart from the log.
 */
public class EmbeddedMinDBTest {

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    private String m_url;

    @Before
    public void setUp() throws Exception {
        Class.forName("com.sap.sdb.minDB.DriverEmbeddedMinDB");
        // The database folder is "db" under the per-test temporary root, so every test starts on
        // an empty folder of its own.
        m_url = "jdbc:embeddedMinDB://?minDB=" + new File(m_folder.getRoot(), "db").getPath();
    }

    @After
    public void dropCatalog() throws SQLException {
        // the embedded driver keeps one catalog per JVM; the next test opens its own folder
        ((AnyDriverImpl) DriverManager.getDriver(m_url)).clearCatalog();
    }

    private Connection connect() throws SQLException {
        return DriverManager.getConnection(m_url, "DBA", "DBA");
    }

    @Test(timeout = 20000)
    public void embeddedDriverKeepsDataOverShutdown() throws Exception {
        Connection conn = connect();
        execute(conn, "create table em (id integer primary key, v varchar(10))",
                "insert into em values (1, 'one')", "insert into em values (2, 'two')", "shutdown");
        // After SHUTDOWN the old connection must fail. The expected SQLException is swallowed, and
        // fail is reached only if the select still succeeds.
        try {
            rows(conn, "select * from em");
            fail("connection closed by shutdown");
        } catch (SQLException expected) {
        }
        // A new connect opens the folder again, so rows 1 and 2 can only come from what SHUTDOWN
        // left on disk.
        conn = connect();
        assertEquals("1|one,2|two", rows(conn, "select * from em"));
        execute(conn, "shutdown");
    }

    @Test(timeout = 20000)
    public void clobLongerThan64KIsKeptInTheDatabaseFolder() throws Exception {
        // 70000 characters is above 65536, which puts the clob past the 64K boundary this test is
        // about.
        String text = new String(new char[70000]).replace('\0', 'x');
        Connection conn = connect();
        execute(conn, "create table lc (id integer primary key, c clob(100000))");
        PreparedStatement insert = conn.prepareStatement("insert into lc values (1, ?)");
        insert.setString(1, text);
        assertEquals(1, insert.executeUpdate());
        // The backup goes to a sibling folder of "db" and the shutdown follows it. The reconnect
        // must still return the whole 70000-character value.
        execute(conn, "backup to '" + new File(m_folder.getRoot(), "backup").getPath() + "'", "shutdown");
        conn = connect();
        assertEquals(text, rows(conn, "select c from lc"));
        execute(conn, "shutdown");
    }

    @Test
    public void sortedResultResetToNoRowsIsEmpty() throws Exception {
        // The result is built with one user, one table and a one-column description. One row is
        // added and the result is finished, then it is reset and finished again with no rows,
        // which must give size 0 and no next row.
        ResultSetOrderBy result = new ResultSetOrderBy(0, 0, new String[] {"DBA"}, new String[] {"T"}, new ColumnDesc[1]);
        result.addRow(new Row(0, 0));
        result.resultCreated();
        result.reset();
        result.resultCreated();
        assertEquals(0, result.getResultSize());
        assertFalse(result.next());
    }

    @Test(timeout = 20000)
    public void recoverRestoresTheBackup() throws Exception {
        String backup = new File(m_folder.getRoot(), "backup").getPath();
        Connection conn = connect();
        execute(conn, "create table bk (id integer primary key)", "insert into bk values (1)",
                "backup to '" + backup + "'",
                "insert into bk values (2)", "create table bk_later (id integer)",
                "recover from '" + backup + "'");
        // Only row 1 and table bk existed when the backup was taken, so after recover row 2 and
        // bk_later must both be gone.
        assertEquals("1", rows(conn, "select * from bk"));
        try {
            rows(conn, "select * from bk_later");
            fail("table created after the backup");
        } catch (SQLException e) {
            // The test expects the select of a table that no longer exists to fail with error code
            // -4004.
            assertEquals(-4004, e.getErrorCode());
        }
        execute(conn, "shutdown");
    }

    @Test(timeout = 20000)
    public void restartKeepsCommittedAndUndoesOpenTransactions() throws Exception {
        Connection conn = connect();
        execute(conn, "create table rs (id integer primary key, v varchar(10))",
                "insert into rs values (1, 'one')", "insert into rs values (2, 'two')");
        // A second connection with autocommit off keeps an insert, an update and a delete open in
        // one uncommitted transaction.
        Connection open = connect();
        open.setAutoCommit(false);
        execute(open, "insert into rs values (3, 'three')", "update rs set v = 'uno' where id = 1",
                "delete from rs where id = 2");
        // Inside its own transaction the connection sees its changes: row 1 reads uno, row 2 is
        // deleted and row 3 is added.
        assertEquals("1|uno,3|three", rows(open, "select * from rs"));
        // crash: the catalog is dropped without closing anything, the next connect restarts
        ((AnyDriverImpl) DriverManager.getDriver(m_url)).clearCatalog();
        // This connect restarts from the log. The committed rows 1 and 2 come back with their
        // original values, and all three open changes are undone.
        conn = connect();
        assertEquals("1|one,2|two", rows(conn, "select * from rs"));
        execute(conn, "shutdown");
    }
}
