/*
 * Runs a two-connection JDBC test that checks what one transaction can see of another's
 * uncommitted and committed changes. runTest parses options, loads the driver class and builds two
 * instances that share one master: user 1 runs doWorkUser1 on the calling thread, and user 2 runs
 * run() on its own thread once user 1 starts it. Both threads use autocommit-off connections on
 * one table, and they meet at numbered rendezvous points through waitEachOther. Each query result
 * is compared against one expected row list or against per-isolation variants. Mismatches and
 * exceptions add to an error count held on the master, which runTest returns.
 */
package com.sap.sdb.minDB;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Arrays;

/**
 * Two instances work as a pair, and every shared flag, counter and message is read and written on
 * the master instance, never on the instance's own copy. Wait flags are guarded by
 * m_master.m_globWaitObject, while the error count and isolation results are guarded by a lock on
 * the master object itself.
 */
public
class ConcurrencyTest extends Thread
{
  /**
   * The value of this field is used for writing protocol/trace messages
   * to stdout.
   */
  private boolean                m_writeTrace   = true;

  /**
   * user 1:
   * m_master == this
   * 
   * user 2:
   * m_master == user 1
   */
  private ConcurrencyTest        m_master       = null;

  /**
   * Contains a short string, used in the protocol messages to identify the 
   * user.
   */
  private String                 m_prefix;

  /**
   * Prepared once on first insert and reused for later inserts; resetPreparedStatements closes it
   * and sets it to null so the next insert prepares it again.
   */
  private PreparedStatement      m_insert       = null;
  /**
   * Cached like m_insert, with the same lifetime: it is created on first selectAll and dropped by
   * resetPreparedStatements.
   */
  private PreparedStatement      m_selectAll    = null;
  /**
   * Opened by connect with autocommit off, so every change stays pending until commit or rollback;
   * closed by release.
   */
  private Connection             m_connection   = null;

  /**
   * One of 0 to 3 selects a JDBC isolation level in connect; the default -1, or any other value,
   * leaves the driver's default untouched.
   */
  private int                    m_isolationLevel = -1;
  /**
   * Line separator followed by the user prefix, so every trace line that starts with it begins on
   * a new line tagged with the user, for example LF + "   user2: ".
   */
  private String                 m_newLine;
  private String                 m_password;
  private String                 m_username;
  /**
   * Base URL, with the per-user options appended by the constructor when they were given.
   */
  private String                 m_url;
  
  // Fields accessed and modified by several threads: Use synchronized (m_globWaitObject) to access them.
  private boolean                m_globIsWaiting = false;
  /**
   * Set by abnormalWakeUp when either thread fails; a later waitEachOther that finds nobody
   * waiting then returns at once instead of blocking.
   */
  private boolean                m_globIsFatalError = false;
  /**
   * Rendezvous number written by the thread that arrives second, so the waiting thread can compare
   * it with the number it waited for.
   */
  private int                    m_globWaitID   = -1;
  private int                    m_globErrorCount = 0; // accessed with synchronized (m_master)
  
  // Fields accessed and modified by several threads: Use synchronized (m_master) to access them.
  private String                 m_globIsolationMsg      = null;
  /**
   * Index of the first expected-result variant that matched a multi-variant check, or -1 until one
   * has matched; later checks then compare only against that variant.
   */
  private int                    m_globDetectedIsolation = -1;

  // Additional field used for synchronizing several threads (using wait/notify):
  private Object                 m_globWaitObject = new Object();

  /**
   * Used both to join SQL lines for execution and in all trace output.
   */
  private static final String    LF                      = System.getProperty("line.separator");
  private static final String    HEADLINE 								 = "ConcurrencyTest 1.1.08.09";

  /**
   * Kept as separate lines so getSQL can join them with line separators for execution and
   * getForPrinting can join them with the indented prefix for the trace.
   */
  private static final String [] CREATE_TABLE            =
                                                         {"create table test_table (keyCol1  char(20),",
                                                          "                         keyCol2  integer,",
                                                          "                         fixed1   decimal(15),",
                                                          "                         fixed2   integer,",
                                                          "                         textCol  varchar(50),",
                                                          "                         primary key (keyCol1, keyCol2) )"
                                                          };

  /**
   * The index is unique on (fixed2, textCol), so rows may share fixed2 only when their textCol
   * differs, as the first and last rows do with fixed2 200.
   */
  private static final String    CREATE_INDEX            = "create unique index test_index on test_table (fixed2 desc, textCol asc)";

  /**
   * The expected row lists name rows in ascending keyCol1 order ("aKey1" < "keyColumn1" <
   * "keyUser2" < "zKeyCol1"), and the checks compare rows by position, so they assume select *
   * returns rows in that order.
   */
  private static final String    KEY1_FIRST              = "aKey1"; // 'a' must be the first character
  private static final String    KEY1_ANY                = "keyColumn1";
  private static final String    KEY1_LAST               = "zKeyCol1"; // 'z' must be last character
  private static final String    KEY1_USER2              = "keyUser2"; // must be different from all other keyCol1 values

  /**
   * Second key column values; each row's primary key is the pair (keyCol1, keyCol2).
   */
  private static final int       KEY2_FIRST              = 10;
  private static final int       KEY2_ANY                = 1;
  private static final int       KEY2_LAST               = 100;
  private static final int       KEY2_USER2              = 1; // must be different from all other keyCol2 values

  /**
   * selectOrderBy expects the order by fixed1 desc to be FIX1_USER2, FIX1_LAST, FIX1_FIRST and
   * then FIX1_UPD_USER2_1, the committed value of the "any" row after user 2's first update.
   */
  private static final long      FIX1_FIRST              = 1234567890100L;
  private static final long      FIX1_ANY                = 1234567890300L;
  private static final long      FIX1_LAST               = 1234567890200L;
  private static final long      FIX1_USER2              = 1234567890201L;
  private static final long      FIX1_UPD_USER1          = 1001L;
  private static final long      FIX1_UPD_USER2_1        = 2001L;
  private static final long      FIX1_UPD_USER2_2        = 2002L;
  private static final long      FIX1_UPD_USER2_3        = 2003L;

  /**
   * FIRST and LAST share fixed2 200, which is what makes selfJoin return exactly those two rows.
   */
  private static final int       FIX2_FIRST              = 200;
  private static final int       FIX2_ANY                = 20;
  private static final int       FIX2_LAST               = 200;
  private static final int       FIX2_USER2              = 201;

  private static final String    TEXT_FIRST              = "firstRow";
  private static final String    TEXT_ANY                = "anyRow";
  private static final String    TEXT_LAST               = "lastRow";
  private static final String    TEXT_USER2              = "user2 row";
  private static final String    TEXT_UPD_USER1          = "UPDATED BY USER1";
  private static final String    TEXT_UPD_USER2          = "updated by user2";
  private static final String    TEXT_UPD_USER2_TEMP     = "temporary changed by user2";

  /**
   * The second prefix is indented so that user 2's trace lines stand out from user 1's when both
   * threads write to stdout.
   */
  private static final String    PREFIX_USER1            = "user1: ";
  private static final String    PREFIX_USER2            = "   user2: ";

  /**
   * These four values serve both as -isolation option values in connect and as indices into the
   * expected-result variants in printResultCheckIsolation.
   */
  private static final int       READ_CONSISTENT         = 0;
  private static final int       READ_COMMITTED          = 1;
  private static final int       DIRTY_READ              = 2;
  private static final int       CONSISTENT_INDEX        = 3;

  /**
   * Parses the command line arguments.
   */
  public static
  void main (String[] args)
  {
    // The error count returned by runTest is discarded here.
    runTest (true, args); // always writes to System.out!
  }

  /**
   * Runs the test with the given options.
   * 
   * @param trace  identifies if detailed execution information should be
   *               written to System.out.
   * @param args   The command line arguments containing JDBC connection 
   *               parameters and other options.
   * 
   * @return Returns the number of detected errors (1 if help was requested).
   */
  public static
  int runTest (boolean trace, String [] args)
  {
    // Defaults apply unless overridden by options; the -embedded flag replaces both the URL and
    // the driver.
    String url = "jdbc:MinDB://";
    String driver  = "com.sap.sdb.minDB.DriverMinDB";
    String username = "DBA";
    String password = "DBA";
    String options1 = null;
    String options2 = null;
    // A -1 level makes connect skip setTransactionIsolation.
    int isolationLevel = -1; // use DBMS default
    // trace controls the headline, driver and option errors and the final summary, while
    // trace2write controls the per-step trace of both users; -noTrace clears only the latter.
    boolean trace2write = trace;
    int errorCount = 0;
    
    if (trace)
    {
      System.out.println ();
      System.out.println (HEADLINE);
    }
    
    // Help is recognised only as the single argument, and it is printed even when trace is false.
    if (args.length == 1 && 
        (  args[0].equalsIgnoreCase ("-h")
        || args[0].equalsIgnoreCase ("-help")
        || args[0].equals ("?")))
    {
      System.out.println
      (
        new StringBuffer()
                .append ("Options:")                                  .append (LF)
                .append ("   -url          <databaseURL> // default: ") .append (url)     .append (LF)
                .append ("   -optionsUser1 <URL options> // e.g. trace=JDBCtrace1.txt") .append (LF)
                .append ("   -optionsUser2 <URL options> // e.g. trace=JDBCtrace2.txt") .append (LF)
                .append ("   -driver       <JDBC driver> // default: ") .append (driver)  .append (LF)
                .append ("   -driverEmb                  // JDBC driver of Embedded MinDB").append (LF)
                .append ("   -driverMaxDB                // JDBC driver of MaxDB").append (LF)
                .append ("   -user         <username>    // default: ") .append (username).append (LF)
                .append ("   -password     <password>    // default: ") .append (password).append (LF)
                .append ("   -embedded                   // URL and driver of embedded MinDB") .append (LF)
                .append ("   -noTrace                    // suppresses the test output") 
                                                         .append (" of SQL statements and result sets") .append (LF)
                .append ("   -isolation    <level>       // isolation level: 0, 1, 2, 3")
                .toString()
       );
       return 1;    // HELP requested -> Stop
    }

    // Flag options take no value; any other option consumes the following argument as its value.
    // An unknown option followed by another argument counts one error and also skips that
    // argument, for example "-foo bar" yields one error.
    for (int i = 0; i < args.length; i++)
    {
      if (args[i].equalsIgnoreCase ("-driverMaxDB"))
      {
        driver = "com.sap.dbtech.jdbc.DriverSapDB";
      }
      else if (args[i].equalsIgnoreCase ("-driverEmb"))
      {
        driver = "com.sap.sdb.minDB.DriverEmbeddedMinDB";
      }
      else if (args[i].equalsIgnoreCase ("-embedded"))
      {
        url = "jdbc:embeddedMinDB://";
        driver = "com.sap.sdb.minDB.DriverEmbeddedMinDB";
      }
      else if (args[i].equalsIgnoreCase ("-noTrace"))
      {
        trace2write = false;
      }
      else if (i+1 < args.length)
      {
        // This branch needs a following argument; an option such as -url given as the last
        // argument falls through to the invalid-option branch instead.
        if (args[i].equalsIgnoreCase ("-url"))
        {
          url = args[i+1];
        }
        else if (args[i].equalsIgnoreCase ("-optionsUser1"))
        {
          options1 = args[i+1];
        }
        else if (args[i].equalsIgnoreCase ("-optionsUser2"))
        {
          options2 = args[i+1];
        }
        else if (args[i].equalsIgnoreCase ("-driver"))
        {
          driver = args[i+1];
        }
        else if (args[i].equalsIgnoreCase ("-user"))
        {
          username = args[i+1];
        }
        else if (args[i].equalsIgnoreCase ("-password"))
        {
          password = args[i+1];
        }
        else if (args[i].equalsIgnoreCase ("-isolation"))
        {
          // A value that is not a number is not consumed: after the i-- below and the i++ further
          // down, the loop moves on to that argument as an option. For example, "-isolation
          // -noTrace" still turns the trace off and keeps the level at -1.
          try
          {
            isolationLevel = Integer.parseInt (args[i+1]);
          }
          catch (Exception ex)
          {
            i--;
          }
        }
        else
        {
          errorCount++;
          if (trace)
          {
            System.out.println ("*** invalid option: '" + args[i] + "'");
          }
        }
        // Skips the value argument that the branch above has just read.
        i++; // for parameter value
      }
      else
      {
        // Reached when a value option is the last argument, or when a lone unknown argument has
        // nothing after it.
        errorCount++;
        if (trace)
        {
          System.out.println ("*** invalid option: '" + args[i] + "'");
        }
      }
    }
    try
    {
      // Loading the class by name is how the driver becomes available to
      // DriverManager.getConnection; a missing class counts as one error.
      Class.forName (driver);
    }
    catch (ClassNotFoundException ex)
    {
      errorCount++;
      if (trace)
      {
        System.out.println ("*** " + ex.toString());
      }
    }
    
    // Parameter and driver errors stop the run before any connection is made or any thread is
    // started.
    if (errorCount > 0)
    {
      return errorCount; // Invalid parameter -> Stop
    }
    
    if (trace2write)
    {
      System.out.println ();
    }

    // Passing null makes this instance its own master, so it owns the shared state.
    ConcurrencyTest master = new ConcurrencyTest
      (
        null,
        url,
        options1,
        username,
        password,
        PREFIX_USER1,
        isolationLevel,
        trace2write
      );

    // User 2 gets the master reference, so all its shared counters and wait flags point at the
    // master's fields.
    ConcurrencyTest user2 = new ConcurrencyTest
    (
      master,
      url,
      options2,
      username,
      password,
      PREFIX_USER2,
      isolationLevel,
      trace2write
    );

    // User 1 runs on the calling thread, and it starts user 2's thread itself once its setup is
    // committed.
    errorCount = master.doWorkUser1 (trace, user2);

    return errorCount;
  }

  /**
   * user 1
   */
  private
  int doWorkUser1 (boolean trace, ConcurrencyTest user2)
  {
    // Renames the calling thread for stack traces, because user 1 does not run on a thread of its
    // own.
    Thread.currentThread().setName ("Thread-user1");
    try
    {
      // Any exception from here to the end skips the rest of user 1's steps; handleException
      // counts it and wakes user 2 if it is waiting.
      connect (m_username, m_password);
      printVersion(); // to check the supported features
      // The drop fails when the table does not exist yet, which is why this is the one statement
      // run with its error ignored.
      executeStmtIgnoreError ("drop table test_table");
      println (m_newLine + getForPrinting (CREATE_TABLE));
      // The create statement is sent as one string joined with line separators.
      m_connection.createStatement().execute (getSQL (CREATE_TABLE));

      // Rows are inserted out of key order (first, last, any), so the select * checks also test
      // that the rows come back in key order.
      insert (KEY1_FIRST, KEY2_FIRST, FIX1_FIRST, FIX2_FIRST, TEXT_FIRST);
      insert (KEY1_LAST,  KEY2_LAST,  FIX1_LAST,  FIX2_LAST,  TEXT_LAST);
      insert (KEY1_ANY,   KEY2_ANY,   FIX1_ANY,   FIX2_ANY,   TEXT_ANY);

      // The index is built after the rows exist, and the prepared statements are closed so they
      // are prepared again afterwards.
      createIndex();

      selectAll ("1.1", new String[][] { 
                                         {KEY1_FIRST, TEXT_FIRST},
                                         {KEY1_ANY,   TEXT_ANY},
                                         {KEY1_LAST,  TEXT_LAST}});

      selectByIndex ("1.2", TEXT_ANY, FIX2_ANY, new String[][] {{TEXT_ANY, Long.toString (FIX1_ANY)}});

      // The base rows must be committed before user 2 starts, so that user 2's reads and updates
      // see them.
      commit();

      // From here both threads run, and the waitEachOther calls are the only points where their
      // order is fixed.
      user2.start();

      waitEachOther (1); // ---> user 2: insert (KEY1_USER2, KEY2_USER2, FIX1_USER2, FIX2_USER2, TEXT_USER2);
                         //               update (FIX1_UPD_USER2_1, TEXT_UPD_USER2, "fixed2 =", FIX2_ANY);
                         //               update (FIX1_UPD_USER2_2, TEXT_UPD_USER2_TEMP, "fixed2 =", FIX2_ANY);

      selectAll ("1.3", new String[][][] {
                                           {{KEY1_FIRST, TEXT_FIRST},
                                            {KEY1_ANY,   TEXT_ANY},
                                            {KEY1_LAST,  TEXT_LAST}},

                                           {{KEY1_FIRST, TEXT_FIRST},
                                            {KEY1_ANY,   TEXT_UPD_USER2},
                                            {KEY1_USER2, TEXT_USER2},
                                            {KEY1_LAST,  TEXT_LAST}},
                                            
                                           {{KEY1_FIRST, TEXT_FIRST},
                                            {KEY1_ANY,   TEXT_UPD_USER2_TEMP},
                                            {KEY1_USER2, TEXT_USER2},
                                            {KEY1_LAST,  TEXT_LAST}}});

      // Sets the text on rows whose fixed1 is above FIX1_LAST; after user 2 commits, check 1.4
      // expects only the user 2 row to carry TEXT_UPD_USER1 while this change is still
      // uncommitted.
      update (FIX1_UPD_USER1, TEXT_UPD_USER1, "fixed1 >", FIX1_LAST);

      waitEachOther (2); // ---> user 2: rollback (savepoint); commit();

      // Only one expected list applies here: user 2 committed before rendezvous 2, and user 1 sees
      // its own pending update.
      selectAll ("1.4", new String[][] { 
                                         {KEY1_FIRST, TEXT_FIRST},
                                         {KEY1_ANY,   TEXT_UPD_USER2},
                                         {KEY1_USER2, TEXT_UPD_USER1},
                                         {KEY1_LAST,  TEXT_LAST}});

      // The pause holds user 1's update open while user 2 runs check 2.3, which accepts the
      // results for different isolation levels, before the rollback below undoes it.
      sleepSeconds (3);
      // Undoes the TEXT_UPD_USER1 change, so it appears in no later expected list.
      rollback();

      waitEachOther (3); // ---> user 2: update (FIX1_UPD_USER2_3, TEXT_UPD_USER2_TEMP, "fixed1 <>", FIX1_LAST);

      // The last row is never changed by user 2's third update (its condition excludes FIX1_LAST),
      // so a single expected row applies.
      selectByIndex ("1.5", TEXT_LAST, FIX2_LAST, new String[][] {{TEXT_LAST, Long.toString(FIX1_LAST)}});

      // Four variants, indexed by the isolation constants: variants 1 and 2 expect no row, because
      // user 2's uncommitted update changed the first row's text; variants 0 and 3 still see the
      // committed first row. This is the only check with an entry at index 3, which lets
      // printResultCheckIsolation move a detected READ_COMMITTED to CONSISTENT_INDEX.
      selectByIndex ("1.6", TEXT_FIRST, FIX2_FIRST, new String[][][] {
                                                                       {{TEXT_FIRST, Long.toString (FIX1_FIRST)}},
                                                                       new String[0][],
                                                                       new String[0][],
                                                                       {{TEXT_FIRST, Long.toString (FIX1_FIRST)}}});

      // Only variant 2 expects to see user 2's uncommitted TEMP text on the last-fixed2 row with
      // fixed1 2003.
      selectByIndex ("1.7", TEXT_UPD_USER2_TEMP, FIX2_LAST, new String[][][] {
                                                                               new String[0][],
                                                                               new String[0][],
                                                                               {{TEXT_UPD_USER2_TEMP, Long.toString (FIX1_UPD_USER2_3)}}});

      // Variant 2 expects user 2's uncommitted update on every row except the last, whose fixed1
      // equals FIX1_LAST and is excluded by "fixed1 <>".
      selectAll ("1.8", new String[][][] {
                                           {{KEY1_FIRST, TEXT_FIRST},
                                            {KEY1_ANY,   TEXT_UPD_USER2},
                                            {KEY1_USER2, TEXT_USER2},
                                            {KEY1_LAST,  TEXT_LAST}},
                                            
                                           {{KEY1_FIRST, TEXT_FIRST},
                                            {KEY1_ANY,   TEXT_UPD_USER2},
                                            {KEY1_USER2, TEXT_USER2},
                                            {KEY1_LAST,  TEXT_LAST}},
                                            
                                           {{KEY1_FIRST, TEXT_UPD_USER2_TEMP},
                                            {KEY1_ANY,   TEXT_UPD_USER2_TEMP},
                                            {KEY1_USER2, TEXT_UPD_USER2_TEMP},
                                            {KEY1_LAST,  TEXT_LAST}}});

      // Ends user 1's transaction before rendezvous 4, by which point user 2 has rolled back its
      // third update.
      commit();

      waitEachOther (4); // ---> user 2: rollback(); release();

      // Runs after both users have ended their changes, so only committed data remains and a
      // single expected list applies.
      selfJoin ("1.9");

      selectOrderBy ("1.10");

      commit();

      // Closes the cached statements and the connection; the error summary below still runs if an
      // exception skipped this.
      release();
    }
    catch (Exception ex)
    {
      // Counts the failure and wakes user 2 if it is blocked at a rendezvous, so it is not left
      // waiting for user 1.
      handleException (ex);
    }
    
    // The summary is printed under the master lock, so the error count and the isolation message
    // are read together.
    if (trace)
    {
      synchronized (m_master)
      {
        if (m_writeTrace)
        {
          System.out.println();
        }
        if (m_master.m_globIsolationMsg != null)
        {
          System.out.println (m_master.m_globIsolationMsg);
        }
        if (m_master.m_globErrorCount == 1)
        {
          System.out.println ("*** 1 error detected");
        }
        else if (m_master.m_globErrorCount > 1)
        {
          System.out.println ("*** " + m_master.m_globErrorCount + " error(s) detected");
        }
        else
        {
          System.out.println ("no errors detected");
        }
      }
    }
    
    // Includes errors counted by user 2 up to the moment of this read; user 2 reaches rendezvous 4
    // only after its own last check and release.
    return m_master.m_globErrorCount;
  }
  
  /**
   * user 2
   */
  public
  void run()
  {
    // Runs on the thread created by user1's user2.start().
    Thread.currentThread().setName ("Thread-user2");
    println (m_prefix + "started");
    
    // Declared outside the try only so it stays in scope after setSavepoint; it is used by the
    // rollback(Savepoint) below.
    Savepoint savepoint = null;

    try
    {
      connect (m_username, m_password);

      // Uses a key pair not used by any other row, so the insert does not clash with the committed
      // rows.
      insert (KEY1_USER2, KEY2_USER2, FIX1_USER2, FIX2_USER2, TEXT_USER2);

      // Matches the "any" row by fixed2 20; this first change is kept by the savepoint rollback
      // and is later committed.
      update (FIX1_UPD_USER2_1, TEXT_UPD_USER2, "fixed2 =", FIX2_ANY);

      println (m_newLine + "===== setSavepoint =====");
      // Marks the point the later rollback(Savepoint) returns to, keeping the insert and first
      // update but not the second update.
      savepoint = m_connection.setSavepoint();

      // The TEMP change after the savepoint is what user 1's check 1.3 may or may not see,
      // depending on isolation.
      update (FIX1_UPD_USER2_2, TEXT_UPD_USER2_TEMP, "fixed2 =", FIX2_ANY);

      // If user 1 has not reached its rendezvous yet, this thread blocks here until it does.
      waitEachOther (1); // <--- user 1: selectAll(); update;

      // The pause gives user 1 time to run its check and update before user 2 reads and rolls back
      // to the savepoint.
      sleepSeconds (3);

      selectAll ("2.1", new String[][] { 
                                         {KEY1_FIRST, TEXT_FIRST},
                                         {KEY1_ANY,   TEXT_UPD_USER2_TEMP},
                                         {KEY1_USER2, TEXT_USER2},
                                         {KEY1_LAST,  TEXT_LAST}});

      println (m_newLine + "===== rollback(Savepoint) =====");
      // Rolls back to the savepoint, so the "any" row returns to TEXT_UPD_USER2 with fixed1 2001,
      // which check 2.2 then looks up through the index columns.
      m_connection.rollback (savepoint);

      selectByIndex ("2.2", TEXT_UPD_USER2, FIX2_ANY, new String[][] {{TEXT_UPD_USER2, Long.toString (FIX1_UPD_USER2_1)}});

      // Makes the insert and first update visible to user 1, which check 1.4 relies on after
      // rendezvous 2.
      commit();

      waitEachOther (2); // <--- user 1: selectAll(); rollback();

      // Three variants of isolation behaviour: only variant 2 expects user 1's still-uncommitted
      // TEXT_UPD_USER1 on the user 2 row.
      selectAll ("2.3", new String[][][] {
                                           {{KEY1_FIRST, TEXT_FIRST},
                                            {KEY1_ANY,   TEXT_UPD_USER2},
                                            {KEY1_USER2, TEXT_USER2},
                                            {KEY1_LAST,  TEXT_LAST}},
                                            
                                           {{KEY1_FIRST, TEXT_FIRST},
                                            {KEY1_ANY,   TEXT_UPD_USER2},
                                            {KEY1_USER2, TEXT_USER2},
                                            {KEY1_LAST,  TEXT_LAST}},

                                           {{KEY1_FIRST, TEXT_FIRST},
                                            {KEY1_ANY,   TEXT_UPD_USER2},
                                            {KEY1_USER2, TEXT_UPD_USER1},
                                            {KEY1_LAST,  TEXT_LAST}}});

      commit();
      // "fixed1 <> FIX1_LAST" hits every row except the last, giving the first, any and user 2
      // rows the TEMP text and fixed1 2003; their fixed2 values (200, 20, 201) differ, so the
      // unique index holds.
      update (FIX1_UPD_USER2_3, TEXT_UPD_USER2_TEMP, "fixed1 <>", FIX1_LAST);

      selectAll ("2.4", new String[][] { 
                                         {KEY1_FIRST, TEXT_UPD_USER2_TEMP},
                                         {KEY1_ANY,   TEXT_UPD_USER2_TEMP},
                                         {KEY1_USER2, TEXT_UPD_USER2_TEMP},
                                         {KEY1_LAST,  TEXT_LAST}});

      // Each of the three updated rows is found by TEMP text plus its own fixed2, and each returns
      // the same text and fixed1 2003.
      String [][] uncomitted2temp = {{TEXT_UPD_USER2_TEMP, Long.toString (FIX1_UPD_USER2_3)}};
      selectByIndex ("2.5", TEXT_UPD_USER2_TEMP, FIX2_LAST,    uncomitted2temp);
      selectByIndex ("2.6", TEXT_UPD_USER2_TEMP, FIX2_ANY,     uncomitted2temp);
      selectByIndex ("2.7", TEXT_UPD_USER2_TEMP, FIX2_USER2,   uncomitted2temp);

      // The last row keeps its original text and fixed1 because its fixed1 equals FIX1_LAST.
      selectByIndex ("2.8", TEXT_LAST, FIX2_LAST, new String[][] { 
                                                                   {TEXT_LAST, Long.toString (FIX1_LAST)}});

      // User 2's third update stays uncommitted across this rendezvous while user 1 runs checks
      // 1.5 to 1.8 against it.
      waitEachOther (3); // <--- user 1: selectByIndex(); selectAll(); commit();

      sleepSeconds (3);

      // Undoes the third update after the pause, so the table returns to the state committed at
      // 2.2.
      rollback();

      selectAll ("2.9", new String[][] { 
                                         {KEY1_FIRST, TEXT_FIRST},
                                         {KEY1_ANY,   TEXT_UPD_USER2},
                                         {KEY1_USER2, TEXT_USER2},
                                         {KEY1_LAST,  TEXT_LAST}});

      // User 2 releases its connection before the final rendezvous, so user 1's self-join and
      // order-by checks run without user 2's connection open.
      release();

      // Lets user 1 continue past its rendezvous 4; user 2's thread ends after this call.
      waitEachOther (4);
    }
    catch (Exception ex)
    {
      // Skips the remaining steps, adds to the master's error count and wakes user 1 if it is
      // waiting.
      handleException (ex);
    }
  }

  ConcurrencyTest
  (
    ConcurrencyTest master,
    String    url,
    String    options,
    String    username,
    String    password,
    String    prefix,
    int       isolationLevel,
    boolean   writeTrace
  )
  {
    m_master = master == null ? this : master;

    m_url        = url;
    m_username   = username;
    m_password   = password;
    m_prefix     = prefix;
    m_newLine    = new StringBuffer (LF).append (m_prefix).toString();
    m_isolationLevel = isolationLevel;
    m_writeTrace = writeTrace;

    if (options != null)
    {
      m_url = m_url.indexOf ("?") < 0
              ? new StringBuffer (url).append ("?").append (options).toString()
              : new StringBuffer (url).append ("&").append (options).toString();
    }

    println (new StringBuffer()
             .append (m_prefix)
             .append ("URL : ")
             .append (m_url)
             .toString()
            );
    println (new StringBuffer()
             .append (m_prefix)
             .append ("user: ")
             .append (m_username)
             .toString()
            );
  }

  /**
   * Marks the run as failed and releases a thread blocked in waitEachOther, so a failure in one
   * thread does not leave the other blocked.
   */
  void abnormalWakeUp()
  {
    synchronized (m_master.m_globWaitObject)
    {
      m_master.m_globIsFatalError = true;
      // The flag is cleared before notify, so the woken thread does not count this as a regular
      // rendezvous; its wait-ID check may then report a mismatch.
      if (m_master.m_globIsWaiting)
      {
        m_master.m_globIsWaiting = false;
        m_master.m_globWaitObject.notify();
      }
    }
  }

  private
  void commit()
    throws SQLException
  {
    println (m_newLine + "===== commit =====");
    m_connection.commit();
  }

  /**
   * Opens the connection with the URL built by the constructor and turns autocommit off, which
   * every uncommitted-visibility check depends on.
   */
  private
  void connect
  (
    String                  username,
    String                  password
  )
    throws SQLException
  {
    println (m_newLine + "===== CONNECT " + username + " =====");
    m_connection = DriverManager.getConnection (m_url, username, password);
    m_connection.setAutoCommit (false);
    // Values 0 to 3 pick a JDBC isolation constant; any other value, including the default -1,
    // keeps the driver's default level.
    switch (m_isolationLevel)
    {
      case READ_CONSISTENT:
           m_connection.setTransactionIsolation (Connection.TRANSACTION_READ_UNCOMMITTED);
           break;
      case READ_COMMITTED:
           m_connection.setTransactionIsolation (Connection.TRANSACTION_READ_COMMITTED);
           break;
      case DIRTY_READ:
           m_connection.setTransactionIsolation (Connection.TRANSACTION_REPEATABLE_READ);
           break;
      case CONSISTENT_INDEX:
           m_connection.setTransactionIsolation (Connection.TRANSACTION_SERIALIZABLE);
           break;
      default:
    }
  }
  
  /**
   * Closing the prepared statements after the DDL makes the next insert and selectAll prepare
   * fresh statements against the indexed table.
   */
  private
  void createIndex()
    throws SQLException
  {
    executeStmt     (CREATE_INDEX);
    resetPreparedStatements();
  }

  /**
   * Used for statements that must succeed; an SQLException goes up to the caller's handler.
   */
  private
  void executeStmt (String sql)
    throws SQLException
  {
    println (m_newLine + sql);
    Statement stmt = m_connection.createStatement();
    stmt.execute (sql);
    stmt.close();
  }

  /**
   * used for 'drop table test_table' at the beginning, which fails if
   * the table does not exist.
   */
  private
  void executeStmtIgnoreError (String sql)
  {
    // The failure message is traced but not counted as an error, so a missing table on the first
    // run does not fail the test.
    println (m_newLine + sql);
    try
    {
      m_connection.createStatement().execute (sql);
    }
    catch (SQLException ex)
    {
      println (m_prefix + "--> " + ex.getMessage());
    }
  }
  
  /**
   * Joins the lines with m_newLine, so that continuation lines are indented under the user prefix
   * in the trace; needs at least one line.
   */
  private
  String getForPrinting (String[] lines)
  {
    String sql = lines[0];
    for (int i = 1; i < lines.length; i++)
    {
      sql = new StringBuffer (sql)
                .append (m_newLine)
                .append (lines[i])
                .toString();
    }
    return sql;
  }

  /**
   * Formats one row as "schema.table.column value" lines, with column names shorter than ten
   * characters padded with dots, for example "textCol" becomes "textCol..."; row is the 1-based
   * number that printResult has already incremented.
   */
  private
  String getResultRow (String prefix, ResultSet rs, ResultSetMetaData meta, int row)
    throws SQLException
  {
    final String COL_PADDER = "..........";
    StringBuffer line = new StringBuffer();
    line.append (m_newLine).append ("   ").append (prefix).append ("  row ")
        .append (row).append (": ");
    int columnCount = meta.getColumnCount();
    for (int i = 1; i <= columnCount; i++)
    {
      String value = rs.getString (i);
      String name = meta.getColumnName (i);
      
      // Names of ten characters or more are left as they are.
      if (name.length() < COL_PADDER.length())
      {
        name = new StringBuffer (name)
                   .append (COL_PADDER.substring (name.length(), COL_PADDER.length()))
                   .toString();
      }
      line.append (m_newLine)
          .append ("   ").append (prefix).append ("    ")
          .append (meta.getSchemaName (i))
          .append (".")
          .append (meta.getTableName (i))
          .append (".")
          .append (name)
          .append (" ")
          .append (value);
    }

    return line.toString();
  }

  /**
   * Same join as getForPrinting but with a plain line separator, producing the SQL that is
   * actually executed.
   */
  private
  String getSQL (String[] lines)
  {
    String sql = lines[0];
    for (int i = 1; i < lines.length; i++)
    {
      sql = new StringBuffer (sql)
                .append (LF)
                .append (lines[i])
                .toString();
    }
    return sql;
  }

  /**
   * Prints the vendor error code for SQLException; every exception type is counted, printed with
   * its stack trace and followed by a wake-up of the partner thread.
   */
  private
  void handleException (Exception exception)
  {
    if (exception instanceof SQLException)
    {
      println (new StringBuffer()
               .append (m_prefix)
               .append ("*** Error ")
               .append (((SQLException) exception).getErrorCode())
               .append (": ")
               .append (exception.getMessage())
               .toString()
              );
    }
    synchronized (m_master)
    {
      m_master.m_globErrorCount++;
    }
    exception.printStackTrace();
    abnormalWakeUp();
  }

  /**
   * Takes one argument per table column in column order; the statement is prepared once and reused
   * until resetPreparedStatements clears it.
   */
  private
  void insert (String key1, int key2, long fixed1, int fixed2, String text)
    throws SQLException
  {
    String sql = "insert into test_table values (?, ?, ?, ?, ?)";
    println (new StringBuffer()
             .append (m_newLine)
             .append (sql)
             .append (" // key: '")
             .append (key1)
             .append ("', ")
             .append (key2)
             .toString()
            );

    if (m_insert == null)
    {
      m_insert = m_connection.prepareStatement (sql);
    }
    m_insert.setString (1, key1);
    m_insert.setInt    (2, key2);
    m_insert.setLong   (3, fixed1);
    m_insert.setInt    (4, fixed2);
    m_insert.setString (5, text);
    
    m_insert.executeUpdate();
  }
  
  /**
   * Every trace line goes through here, so -noTrace silences both users while still counting
   * errors.
   */
  private
  void println (String message)
  {
    if (m_writeTrace)
    {
      System.out.println (message);
    }
  }
  
  /**
   * Checks only the first and last column of each row against the pair expected for that position.
   * The result is OK only if every compared pair matches and the row count equals the number of
   * expected rows; an empty expected array therefore requires an empty result.
   */
  private
  void printResult (String prefix, ResultSet rs, String [][] expectedResult)
    throws SQLException
  {
    int row = 0;
    boolean isExpectedResult = true;
    
    ResultSetMetaData meta = rs.getMetaData();
    int columnCount = meta.getColumnCount();
    
    while (rs.next())
    {
      // Once a mismatch is found, or the result has more rows than expected, later rows are only
      // printed and not compared.
      if ( isExpectedResult && row < expectedResult.length )
      {
        String keyCol  = rs.getString (1);
        String last    = rs.getString (columnCount);
        String expectedKeyCol = expectedResult [row] [0];
        String expectedLast   = expectedResult [row] [1];

        // A null value on either side counts as a mismatch, so SQL NULL can never match an
        // expected value.
        if (keyCol == null || expectedKeyCol == null || !keyCol.equals (expectedKeyCol))
        {
          isExpectedResult = false;
        }
        if (last == null || expectedLast == null || !last.equals (expectedLast))
        {
          isExpectedResult = false;
        }
      }
      row++;
      println ( getResultRow (prefix, rs, meta, row) );
    }
   
    if (row == 0)
    {
      println (new StringBuffer()
               .append (m_prefix)
               .append ("   ")
               .append (prefix)
               .append (" empty ResultSet")
               .toString());
    }
    // Catches results that have fewer rows than expected, which the per-row loop cannot detect.
    if (isExpectedResult)
    {
      isExpectedResult = (row == expectedResult.length);
    }
    if (isExpectedResult)
    {
      println (new StringBuffer()
               .append (m_prefix)
               .append ("   ")
               .append (prefix)
               .append (" ResultSet OK")
               .toString());
    }
    else
    {
      println (new StringBuffer()
               .append (m_prefix)
               .append ("   ***  ")
               .append (prefix)
               .append (" expected values mismatch")
               .toString());
      // A mismatch is counted but does not stop the test, unlike an exception.
      synchronized (m_master)
      {
        m_master.m_globErrorCount++;
      }
    }
  }
  
  /**
   * Compares each row against every variant still in play; before any isolation level has been
   * detected that means all variants, afterwards only the detected one. The first variant that
   * matches fully becomes the detected level for all later checks of both users. Example: at 1.3,
   * if the result shows user 2's TEMP text but not its insert and update, variant 2 matches and
   * becomes the detected level.
   */
  private
  void printResultCheckIsolation (String prefix, ResultSet rs, String [][][] expectedResultDifferentIsolation)
    throws SQLException
  {
    int row = 0;
    // One flag per variant, each starting true and cleared on the first mismatch.
    boolean[] isExpectedResult = new boolean[expectedResultDifferentIsolation.length];
    Arrays.fill (isExpectedResult, true); // Assumption for all isolation levels: Fits expected results

    ResultSetMetaData meta = rs.getMetaData();
    int columnCount = meta.getColumnCount();

    // Taken once at the start, so a level detected by the other thread during this scan does not
    // change which variants this scan compares.
    int detectedIsolation;
    synchronized (m_master)
    {
      detectedIsolation = m_master.m_globDetectedIsolation;
    }

    while (rs.next())
    {
      for (int isoLevel = 0; isoLevel < isExpectedResult.length; isoLevel++)
      {
        if (detectedIsolation == isoLevel || detectedIsolation == -1)
        {
          // A variant with fewer rows than the result stops being compared at that point, and the
          // row-count check below then rejects it.
          if ( isExpectedResult [isoLevel] && row < expectedResultDifferentIsolation [isoLevel].length )
          {
            String keyCol  = rs.getString (1);
            String last    = rs.getString (columnCount);
            String expectedKeyCol = expectedResultDifferentIsolation [isoLevel] [row] [0];
            String expectedLast   = expectedResultDifferentIsolation [isoLevel] [row] [1];
    
            if (keyCol == null || expectedKeyCol == null || !keyCol.equals (expectedKeyCol))
            {
              isExpectedResult [isoLevel] = false;
            }
            if (last == null || expectedLast == null || !last.equals (expectedLast))
            {
              isExpectedResult [isoLevel] = false;
            }
          }
        }
      }
      row++;
      println ( getResultRow (prefix, rs, meta, row) );
    }
   
    if (row == 0)
    {
      println (new StringBuffer()
               .append (m_prefix)
               .append ("   ")
               .append (prefix)
               .append (" empty ResultSet")
               .toString());
    }
    // Variants are tried in index order, and detection happens only while detectedIsolation is
    // still -1, so when several match, the lowest index wins.
    for (int isoLevel = 0; isoLevel < isExpectedResult.length; isoLevel++)
    {
      if (isExpectedResult [isoLevel])
      {
        isExpectedResult [isoLevel] = (row == expectedResultDifferentIsolation [isoLevel].length);
      }
      
      // Detection needs more than one variant; a single-variant check never sets the detected
      // level.
      if (detectedIsolation == -1 && isExpectedResult [isoLevel] && isExpectedResult.length > 1)
      {
        detectedIsolation = isoLevel;
        String isoName;
        if (isoLevel == 0)
        {
          isoName = "READ COMMITTED (consistent results)";
        }
        else if (isoLevel == 1)
        {
          isoName = "READ COMMITTED";
        }
        else if (isoLevel == 2)
        {
          isoName = "READ UNCOMMITTED";
        }
        else
        {
          isoName= "SERIALIZABLE";
        }
        synchronized (m_master)
        {
          m_master.m_globDetectedIsolation = isoLevel;
          m_master.m_globIsolationMsg = new StringBuffer (isoName)
                                            .append (" detected")
                                            .toString();
          println (m_master.m_globIsolationMsg);
        }
      }
    }
    
    // Only a check with an entry at index CONSISTENT_INDEX, which is only 1.6, can move an earlier
    // READ_COMMITTED result to CONSISTENT_INDEX. The global detected level is not changed here,
    // only the local one and the message.
    if (detectedIsolation == READ_COMMITTED && CONSISTENT_INDEX < isExpectedResult.length)
    {
      // READ COMMITTED was detected before; check whether the index scan
      // matches the expectation for unique index entries as well.
      if (isExpectedResult [CONSISTENT_INDEX])
      {
        detectedIsolation = CONSISTENT_INDEX;
        synchronized (m_master)
        {
          m_master.m_globIsolationMsg = new StringBuffer ("READ COMMITTED detected (unique index entries found)").toString();
          println (m_master.m_globIsolationMsg);
        }
      }
    }

    // Passes when a single-variant check matched, or when the result matched the variant for the
    // detected level; a multi-variant check where no variant matched fails.
    if
    (  (isExpectedResult.length == 1 && isExpectedResult [0])  // no isolation level tests
    || (detectedIsolation >= 0 && detectedIsolation < isExpectedResult.length && isExpectedResult [detectedIsolation]) // detected isolation
    )
    {
      println (new StringBuffer()
                   .append (m_prefix)
                   .append ("   ")
                   .append (prefix)
                   .append (" ResultSet OK")
                   .toString());
    }
    else
    {
      println (new StringBuffer()
               .append (m_prefix)
               .append ("   ***  ")
               .append (prefix)
               .append (" expected values mismatch")
               .toString());
      synchronized (m_master)
      {
        m_master.m_globErrorCount++;
      }
    }
  }

  /**
   * Printed once by user 1 at the start, to show the product and driver behind the URL in use.
   */
  private
  void printVersion()
    throws SQLException
  {
    DatabaseMetaData data = m_connection.getMetaData();
    println ( LF
            + "Product name ....: '" + data.getDatabaseProductName() + "'" + LF
            + "Product vers ....: " + data.getDatabaseProductVersion() + LF
            + "JDBC driver name : '" + data.getDriverName() + "'" + LF
            + "JDBC driver vers : " + data.getDriverVersion() + LF
            + "-------------------------------------------------"
            );
  }

  /**
   * Closes the cached statements before the connection; pending changes are not committed here, so
   * callers commit or roll back first.
   */
  private
  void release()
    throws SQLException
  {
    println (m_newLine + "RELEASE");
    // Also leaves m_insert and m_selectAll null, so a later use would prepare them again.
    resetPreparedStatements();
    m_connection.close();
  }

  private
  void resetPreparedStatements()
    throws SQLException
  {
    if (m_insert != null)
    {
      m_insert.close();
      m_insert = null;
    }
    if (m_selectAll != null)
    {
      m_selectAll.close();
      m_selectAll = null;
    }
  }

  private
  void rollback()
    throws SQLException
  {
    println (m_newLine + "===== rollback =====");
    m_connection.rollback();    
  }
  
  /**
   * Accepts either one expected list (String[][]) or one list per isolation variant (String[][][])
   * and dispatches on the runtime type. A String[][][] is not an instance of String[][], so the
   * two cases cannot be confused.
   */
  private
  void selectAll (String prefix, Object expectedResultForIsoLevel)
    throws SQLException
  {
    String sql = "select * from test_table";
    println (new StringBuffer(m_newLine)
             .append ("===== ")
             .append (prefix)
             .append (" selectAll =====")
             .append (m_newLine)
             .append (sql)
             .toString());

    // Reuses the cached statement between calls; the result set is closed after each check, but
    // the statement stays open.
    if (m_selectAll == null)
    {
      m_selectAll = m_connection.prepareStatement (sql);
    }
    ResultSet rs = m_selectAll.executeQuery();

    if (expectedResultForIsoLevel instanceof String[][])
    {
      printResult (prefix, rs, (String[][]) expectedResultForIsoLevel);
    }
    else
    {
      printResultCheckIsolation (prefix, rs, (String[][][]) expectedResultForIsoLevel);
    }
    
    rs.close();
  }

  /**
   * Looks rows up by textCol and fixed2, the two columns of the unique index. The text column is
   * first and fixed1 last in the select list, so the expected pairs are (textCol, fixed1).
   */
  private
  void selectByIndex 
  (
    String prefix,
    String text,
    int    number,
    Object expectedResultForIsoLevel
  )
    throws SQLException
  {
    final String[] sqlLines 
                = {"select textCol, fixed2, keyCol1, keyCol2, fixed1",
                   "       from test_table",
                   "       where textCol = ? and fixed2 = ?"
                  };
    println (new StringBuffer(m_newLine)
             .append ("===== ")
             .append (prefix)
             .append (" selectByIndex =====")
             .append (m_newLine)
             .append (getForPrinting (sqlLines))
             .append (m_newLine)
             .append (m_newLine)
             .append ("   parameter: textCol = '")
             .append (text)
             .append ("'")
             .append (m_newLine)
             .append ("              fixed2  = ")
             .append (number)
             .toString()
            );

    // Unlike insert and selectAll, this statement is prepared and closed on every call.
    PreparedStatement ps = m_connection.prepareStatement (getSQL (sqlLines));
    ps.setString (1, text);
    ps.setInt    (2, number);

    ResultSet response = ps.executeQuery();

    if (expectedResultForIsoLevel instanceof String[][])
    {
      printResult (prefix, response, (String[][]) expectedResultForIsoLevel);
    }
    else
    {
      printResultCheckIsolation (prefix, response, (String[][][]) expectedResultForIsoLevel);
    }
    
    response.close();
    ps.close();
  }
  
  /**
   * Runs after both users have ended their transactions, so the expected descending fixed1 order
   * is 201, 200, 100 (the values ending 1234567890…) and then 2001 for the "any" row.
   */
  private
  void selectOrderBy (String prefix)
    throws SQLException
  {
    println (new StringBuffer(m_newLine)
             .append ("===== ")
             .append (prefix)
             .append (" selectOrderBy =====")
             .toString()
            );
    String sql = "select textCol, fixed1 from test_table order by fixed1 desc";
    println (new StringBuffer(m_newLine)
             .append (sql)
             .toString()
            );

    Statement stmt = m_connection.createStatement();
    ResultSet response = stmt.executeQuery (sql);

    // Here the compared columns are textCol and fixed1, the first and last of the select list.
    printResult (prefix, response, new String[][]
                                   {{TEXT_USER2, Long.toString (FIX1_USER2)},
                                    {TEXT_LAST,  Long.toString (FIX1_LAST)},
                                    {TEXT_FIRST, Long.toString (FIX1_FIRST)},
                                    {TEXT_UPD_USER2, Long.toString (FIX1_UPD_USER2_1)}
                                   });
    
    response.close();
    stmt.close();
  }

  /**
   * Pairs rows that share fixed2 but differ in text. Only the first and last rows share fixed2
   * 200, so the result has two rows, each pairing one with the other; printResult compares
   * a.textCol with b.keyCol1.
   */
  private
  void selfJoin (String prefix)
    throws SQLException
  {
    println (new StringBuffer(m_newLine)
             .append ("===== ")
             .append (prefix)
             .append (" selfJoin =====")
             .toString()
            );
    final String[] sqlLines 
                = {"select a.textCol, b.textCol, a.keyCol2, b.keyCol2,", 
                   "       b.fixed2, a.keyCol1, b.keyCol1",
                   "   from test_table a, test_table b",
                   "   where a.fixed2 = b.fixed2 and a.textCol <> b.textCol"};
    println (new StringBuffer (m_newLine)
               .append (getForPrinting (sqlLines))
               .toString()
             );

    Statement stmt = m_connection.createStatement();
    ResultSet response = stmt.executeQuery (getSQL (sqlLines));

    // The expected second value is the other row's keyCol1, the last column of the select list.
    printResult  (prefix, response, new String[][] 
                                     { {TEXT_FIRST, KEY1_LAST},
                                       {TEXT_LAST,  KEY1_FIRST}
                                     } );

    response.close();
    stmt.close();

  }

  /**
   * Thread.sleep is static, so this pauses whichever thread calls it, including the calling thread
   * that runs user 1; an interrupt only ends the pause early.
   */
  void
  sleepSeconds (int seconds)
  {
    println (LF + m_prefix + "===== sleep " + seconds + " sec =====");
    try
    {
      sleep (seconds * 1000);
    }
    catch (InterruptedException ex)
    {
    }
  }
  
  /**
   * The condition text is spliced into the SQL in front of a placeholder, for example "fixed1 >"
   * becomes "where fixed1 > ?", and the comparison value is bound as a long. The number of updated
   * rows is only traced, never checked.
   */
  private
  void update
  (
    long   fixed1,
    String text,
    String condition,
    long   fixed2
  )
    throws SQLException
  {
    final String[] sqlLines 
                = {"update test_table set fixed1 = ?, textCol = ?",
                   "       where " + condition + " ?"
                  };
    println (new StringBuffer(m_newLine)
             .append (getForPrinting (sqlLines))
             .append (m_newLine)
             .append (m_newLine)
             .append ("   parameter: set fixed1  = ")
             .append (fixed1)
             .append (m_newLine)
             .append ("              set textCol = '")
             .append (text)
             .append ("'")
             .append (m_newLine)
             .append ("              ")
             .append (condition)
             .append (" ")
             .append (fixed2)
             .toString()
            );

    PreparedStatement ps = m_connection.prepareStatement (getSQL (sqlLines));
    ps.setLong   (1, fixed1);
    ps.setString (2, text);
    ps.setLong   (3, fixed2);

    // A lock held by the other, uncommitted transaction may make this call wait, depending on the
    // database.
    int response = ps.executeUpdate();
    
    println (new StringBuffer()
             .append (m_prefix)
             .append ("   updated rows: ")
             .append (response)
             .toString()
            );
    ps.close();
  }

  /**
   * Two-party rendezvous: the first thread to arrive sets the waiting flag and waits, and the
   * second one writes its ID, clears the flag and notifies, then continues without waiting. The
   * woken thread reports it when the ID it was given differs from its own. After a failure has
   * been flagged, a thread that finds nobody waiting returns immediately.
   */
  void
  waitEachOther (int waitID)
    throws SQLException
  {
    synchronized (m_master.m_globWaitObject)
    {
      // Arriving second: hands over this rendezvous number and releases the partner.
      if (m_master.m_globIsWaiting)
      {
        m_master.m_globWaitID   = waitID;
        m_master.m_globIsWaiting = false;
        println ("-------------------------------------------- wait " + waitID);
        m_master.m_globWaitObject.notify();
      }
      else if (m_master.m_globIsFatalError) // other thread failed
      {
        // The partner has already failed, so waiting would never end.
        return;
      }
      else
      {
        // Arriving first: sets the flag before waiting so the partner, or abnormalWakeUp, knows to
        // notify.
        m_master.m_globIsWaiting = true;
        try
        {
          // wait releases the monitor, which lets the partner enter this block and notify.
          m_master.m_globWaitObject.wait();
        }
        catch (InterruptedException ex)
        {
        }
        // A mismatch is only traced, not counted as an error.
        if (m_master.m_globWaitID != waitID)
        {
          println ("*** wait ID mismatch: " + m_master.m_globWaitID + "/" + waitID);
        }
      }
    }
  }

}
