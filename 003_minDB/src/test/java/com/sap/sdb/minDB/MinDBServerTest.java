/*
 * Runs tests through the client driver against one server started once per class by
 * MinDBTestSupport.startServer. Because every test shares that server, each one creates tables
 * under names of its own. The tests cover SQL and metadata, client trace rotation, a trigger with
 * a parameter and a sequence, a DQE database link back to the same server, the concurrency test,
 * isolation and lock waits, unique keys, savepoints, and several parser and result cases.
 * AuditTrigger is the trigger class named in SQL. assertDuplicate and column are helpers for
 * checking errors and gathering column values.
 */
package com.sap.sdb.minDB;

import static com.sap.sdb.minDB.MinDBTestSupport.connect;
import static com.sap.sdb.minDB.MinDBTestSupport.execute;
import static com.sap.sdb.minDB.MinDBTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.sdb.minDB.triggerInterface.Trigger;
import com.sap.sdb.minDB.triggerInterface.TriggerConnection;
import com.sap.sdb.minDB.triggerInterface.TriggerImageSet;
import com.sap.sdb.minDB.triggerInterface.TriggerParamSet;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs and engine rules through the client driver against one in-memory ServerMinDB started
 * in-process on a free loopback port.
 */
public class MinDBServerTest {

    private static String s_url;

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        s_url = MinDBTestSupport.startServer();
    }

    @Test(timeout = 20000)
    public void clientDriverRunsSqlAndMetaData() throws Exception {
        try (Connection conn = connect(s_url)) {
            execute(conn, "create table cl (id integer primary key, name varchar(20) not null)");
            PreparedStatement insert = conn.prepareStatement("insert into cl values (?, ?)");
            insert.setInt(1, 1);
            insert.setString(2, "one");
            assertEquals(1, insert.executeUpdate());
            insert.setInt(1, 2);
            insert.setString(2, "two");
            assertEquals(1, insert.executeUpdate());

            PreparedStatement select = conn.prepareStatement("select name from cl where id = ?",
                    ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            // The statement must report back the result set type and concurrency it was prepared
            // with.
            assertEquals(ResultSet.TYPE_FORWARD_ONLY, select.getResultSetType());
            assertEquals(ResultSet.CONCUR_READ_ONLY, select.getResultSetConcurrency());
            select.setInt(1, 2);
            ResultSet rs = select.executeQuery();
            assertTrue(rs.next());
            // The column is looked up by the upper-case name NAME, the same form that metadata
            // reports for it.
            assertEquals("two", rs.getString("NAME"));

            assertEquals(1, conn.createStatement().executeUpdate("update cl set name = 'eins' where id = 1"));
            assertEquals(1, conn.createStatement().executeUpdate("delete from cl where id = 2"));
            assertEquals("1|eins", rows(conn, "select * from cl"));

            DatabaseMetaData meta = conn.getMetaData();
            assertEquals("MinDB Server", meta.getDatabaseProductName());
            // Metadata is queried with schema DBA and the table name in upper case, CL.
            assertEquals("CL", column(meta.getTables(null, "DBA", "CL", null), "TABLE_NAME"));
            assertEquals("ID,NAME", column(meta.getColumns(null, "DBA", "CL", null), "COLUMN_NAME"));
            assertEquals("ID", column(meta.getPrimaryKeys(null, "DBA", "CL"), "COLUMN_NAME"));
        }
    }

    @Test(timeout = 20000)
    public void clientTraceLimitRotatesTraceFile() throws Exception {
        File trace = new File(m_folder.getRoot(), "client.trc");
        // The trace limit of 50 is small, so the create and 30 inserts exceed it. The test then
        // expects a rotated copy named with a leading tilde next to client.trc.
        try (Connection conn = connect(s_url + "?trace=" + trace.getPath() + "&traceLimit=50")) {
            execute(conn, "create table tl (id integer primary key)");
            for (int i = 0; i < 30; i++) {
                execute(conn, "insert into tl values (" + i + ")");
            }
        }
        assertTrue(trace.exists());
        assertTrue("rotated trace file", new File(m_folder.getRoot(), "~client.trc").exists());
    }

    @Test(timeout = 20000)
    public void triggerRunsWithParametersAndSequence() throws Exception {
        try (Connection conn = connect(s_url)) {
            execute(conn,
                    "create table trg_t (id integer primary key, v varchar(10))",
                    "create table trg_audit (no integer, id integer, tag varchar(10))",
                    "create sequence trg_seq",
                    "create trigger insert for trg_t class '" + AuditTrigger.class.getName() + "' set TAG='new'",
                    "insert into trg_t values (5, 'a')",
                    "insert into trg_t values (6, 'b')");
            assertEquals("5|new,6|new", rows(conn, "select id, tag from trg_audit order by id"));
            // Splitting on | and , gives id, no, id, no, so no[1] and no[3] are the sequence
            // values for ids 5 and 6. They must be consecutive.
            String[] no = rows(conn, "select id, no from trg_audit order by id").split("[|,]");
            assertEquals(Long.parseLong(no[1]) + 1, Long.parseLong(no[3]));
        }
    }

    @Test(timeout = 20000)
    public void dqeReadsRemoteTablesThroughDatabaseLink() throws Exception {
        try (Connection conn = connect(s_url)) {
            execute(conn, "create table dqe_remote (id integer primary key, v varchar(10))",
                    "insert into dqe_remote values (1, 'r1')",
                    "insert into dqe_remote values (2, 'r2')");
        }
        Class.forName("com.sap.sdb.minDB.DriverDQE");
        try (Connection dqe = DriverManager.getConnection("jdbc:DQE://", "DBA", "DBA")) {
            // The link rem opens the shared server through the client driver, so its tables can be
            // named as rem.DBA.<table> next to local tables.
            execute(dqe, "create database link rem class 'com.sap.sdb.minDB.dataAccess.remote.RemoteJDBCDatasource'"
                    + " set DRIVER='com.sap.sdb.minDB.DriverMinDB', URL='" + s_url + "', USER='DBA', PASSWORD='DBA'",
                    "create table dqe_local (id integer primary key, n varchar(10))",
                    "insert into dqe_local values (2, 'local2')");
            assertEquals("2|r2", rows(dqe, "select * from rem.DBA.dqe_remote where id = 2"));
            // The join matches local row 2 with remote row 2 and takes one column from each side.
            assertEquals("local2|r2", rows(dqe, "select l.n, r.v from dqe_local l, rem.DBA.dqe_remote r where l.id = r.id"));
            try {
                rows(dqe, "select * from rem.DBA.dqe_missing");
                fail("unknown remote table");
            } catch (SQLException e) {
                assertEquals(-4004, e.getErrorCode());
            }
        }
    }

    @Test(timeout = 60000)
    public void concurrencyTestFindsNoErrors() {
        // The concurrency test runs in this JVM against the shared server with tracing off, and
        // must return 0.
        assertEquals(0, ConcurrencyTest.runTest(false, new String[] { "-url", s_url, "-noTrace" }));
    }

    @Test(timeout = 20000)
    public void transactionsSeeOnlyCommittedRowsAndWaitForLocks() throws Exception {
        // Both connections use timeout=1 in the URL. The test expects c2's update of the row c1
        // changed to fail with code 500 rather than wait for c1.
        try (Connection c1 = connect(s_url + "?timeout=1"); Connection c2 = connect(s_url + "?timeout=1")) {
            execute(c1, "create table lk (id integer primary key, v varchar(10))", "insert into lk values (1, 'a')");
            c1.setAutoCommit(false);
            c2.setAutoCommit(false);
            execute(c1, "insert into lk values (2, 'b')", "update lk set v = 'x' where id = 1");
            // c2 sees only committed data: row 1 still reads a and the uncommitted row 2 is
            // absent.
            assertEquals("1|a", rows(c2, "select * from lk"));
            try {
                execute(c2, "update lk set v = 'y' where id = 1");
                fail("row locked by c1");
            } catch (SQLException e) {
                assertEquals(500, e.getErrorCode());
            }
            c1.commit();
            // After c1 commits, c2 sees both changes and can lock row 1 itself.
            assertEquals("1|x,2|b", rows(c2, "select * from lk"));
            execute(c2, "update lk set v = 'y' where id = 1");
            // c2's update is rolled back, so c1 still reads x for row 1.
            c2.rollback();
            assertEquals("1|x,2|b", rows(c1, "select * from lk"));
        }
    }

    @Test(timeout = 20000)
    public void uniqueKeysRejectDuplicates() throws Exception {
        try (Connection conn = connect(s_url)) {
            execute(conn, "create table uk (id integer primary key, v varchar(10))",
                    "create unique index uk_v on uk (v)",
                    "insert into uk values (1, 'a')",
                    "insert into uk values (2, 'b')");
            // The test expects code 200 for a repeated primary key and 250 for a repeated value in
            // the unique index uk_v, on insert as well as on update.
            assertDuplicate(conn, "insert into uk values (1, 'c')", 200);
            assertDuplicate(conn, "insert into uk values (3, 'a')", 250);
            assertDuplicate(conn, "update uk set v = 'a' where id = 2", 250);
            // None of the rejected statements changed the table.
            assertEquals("1|a,2|b", rows(conn, "select * from uk"));
        }
    }

    @Test(timeout = 20000)
    public void indexInfoReportsUniqueIndexAsUnique() throws Exception {
        try (Connection conn = connect(s_url)) {
            execute(conn, "create table ix (id integer primary key, v varchar(10))",
                    "create unique index ix_v on ix (v)");
            // With unique=false all indexes are asked for. The expected "0" means exactly one
            // index row whose NON_UNIQUE value is false.
            assertEquals("0", column(conn.getMetaData().getIndexInfo(null, "DBA", "IX", false, true), "NON_UNIQUE"));
        }
    }

    @Test(timeout = 20000)
    public void notNullBeforePrimaryKeyKeepsTheKey() throws Exception {
        try (Connection conn = connect(s_url)) {
            // NOT NULL comes before PRIMARY KEY here. The repeated id must still be rejected with
            // 200, which shows the key was kept.
            execute(conn, "create table nn (id integer not null primary key, v varchar(10))",
                    "insert into nn values (1, 'a')");
            assertDuplicate(conn, "insert into nn values (1, 'b')", 200);
        }
    }

    @Test(timeout = 20000)
    public void savepointEndsWithTheCommit() throws Exception {
        try (Connection conn = connect(s_url)) {
            execute(conn, "create table sp (id integer primary key)");
            conn.setAutoCommit(false);
            Savepoint savepoint = conn.setSavepoint();
            // The commit right after setSavepoint ends that savepoint. Rolling back to it after
            // the later insert must throw, and row 1 is then committed.
            conn.commit();
            execute(conn, "insert into sp values (1)");
            try {
                conn.rollback(savepoint);
                fail("savepoint released by the commit");
            } catch (SQLException expected) {
            }
            conn.commit();
            assertEquals("1", rows(conn, "select * from sp"));
        }
    }

    @Test(timeout = 20000)
    public void negativeDecimalLiteralKeepsItsSign() throws Exception {
        try (Connection conn = connect(s_url)) {
            execute(conn, "create table nd (id integer primary key, d decimal(10,2))",
                    "insert into nd values (1, -0.5)");
            // -0.5 stored in decimal(10,2) must read back as -0.50, sign included.
            assertEquals("1|-0.50", rows(conn, "select * from nd"));
        }
    }

    @Test(timeout = 20000)
    public void orGroupInParenthesesKeepsBothOperands() throws Exception {
        try (Connection conn = connect(s_url)) {
            execute(conn, "create table og (id integer primary key, a integer, b integer)",
                    "insert into og values (5, 0, 2)");
            // The row qualifies only through b = 2, so the parenthesized OR must keep its second
            // operand.
            assertEquals("5", rows(conn, "select id from og where (a = 1 or b = 2) and id = 5"));
        }
    }

    @Test(timeout = 20000)
    public void aggregateCountsRowsOnceWhenAnIndexRowIsLocked() throws Exception {
        try (Connection c1 = connect(s_url); Connection c2 = connect(s_url)) {
            execute(c1, "create table ag (id integer primary key, v varchar(10), w integer)",
                    "create index ag_v on ag (v)", "insert into ag values (1, 'a', 0)",
                    "insert into ag values (2, 'b', 0)", "insert into ag values (3, 'c', 0)");
            c1.setAutoCommit(false);
            // c1 leaves row 2 updated and uncommitted. c2 runs with autocommit on.
            execute(c1, "update ag set w = 1 where id = 2");
            // Over v >= 'a', all three rows must be counted exactly once: count 3 and sum 1 + 2 +
            // 3 = 6, with row 2 still locked by c1.
            assertEquals("3|6", rows(c2, "select count(*), sum(id) from ag where v >= 'a'"));
            c1.rollback();
        }
    }

    @Test(timeout = 20000)
    public void columnNameSharedByTwoColumnsFindsTheFirst() throws Exception {
        try (Connection conn = connect(s_url)) {
            execute(conn, "create table fc_a (id integer primary key, v varchar(10))",
                    "create table fc_b (id integer primary key, v varchar(10))",
                    "insert into fc_a values (1, 'a')", "insert into fc_b values (1, 'b')");
            // Both result columns are named V.
            ResultSet rs = conn.createStatement().executeQuery("select a.v, b.v from fc_a a, fc_b b where a.id = b.id");
            assertTrue(rs.next());
            // findColumn must return the first match, index 1, and getString("V") reads fc_a's
            // value a.
            assertEquals(1, rs.findColumn("V"));
            assertEquals("a", rs.getString("V"));
        }
    }

    @Test(timeout = 20000)
    public void clobLongerThan64KTravelsBothWays() throws Exception {
        // 70000 characters, above 65536, go out as a parameter and must come back unchanged
        // through the client driver.
        String text = new String(new char[70000]).replace('\0', 'x');
        try (Connection conn = connect(s_url)) {
            execute(conn, "create table lc (id integer primary key, c clob(100000))");
            PreparedStatement insert = conn.prepareStatement("insert into lc values (?, ?)");
            insert.setInt(1, 1);
            insert.setString(2, text);
            assertEquals(1, insert.executeUpdate());
            assertEquals(text, rows(conn, "select c from lc"));
        }
    }

    /**
     * The helper expects sql to fail with the given error code and SQLState 23000. The
     * AssertionError from fail is not an SQLException, so the catch block does not swallow it.
     */
    private static void assertDuplicate(Connection conn, String sql, int errorCode) {
        try {
            execute(conn, sql);
            fail("duplicate accepted: " + sql);
        } catch (SQLException e) {
            assertEquals(errorCode, e.getErrorCode());
            assertEquals("23000", e.getSQLState());
        }
    }

    /**
     * Joins the named column of every remaining row with commas. A result without rows gives an
     * empty string.
     */
    private static String column(ResultSet rs, String name) throws SQLException {
        StringBuilder values = new StringBuilder();
        while (rs.next()) {
            if (values.length() > 0) values.append(',');
            values.append(rs.getString(name));
        }
        return values.toString();
    }

    /** Writes an audit row with the next sequence value and the TAG parameter. */
    public static class AuditTrigger implements Trigger {
        /**
         * Each call inserts one trg_audit row with the next value of TRG_SEQ in schema DBA, column
         * 1 of the new image, which is trg_t's id, and the TAG parameter.
         */
        public void executeTrigger(TriggerConnection connection, HashMap cache, TriggerParamSet params,
                TriggerImageSet images) throws SQLException {
            PreparedStatement insert = connection.prepareStatement("insert into trg_audit values (?, ?, ?)");
            insert.setLong(1, connection.getSequenceNextval("TRG_SEQ", "DBA"));
            insert.setLong(2, images.getNewLong(1));
            insert.setString(3, params.getString("TAG"));
            insert.executeUpdate();
            insert.close();
        }
    }
}
