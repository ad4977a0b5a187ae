package com.sap.sdb.minDB;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.Arrays;

/**
 * Simple test application for MinDB.
 * Tests locking and isolation behavior of two concurrent connections.
 * Two parties are involved. One party, called User1, is run by
 * the main application; the other party, called User2,
 * is started by User1 via s_user2.start() in its own thread.
 * Both parties wait for each other at defined points.
 */

public class  SimpleTest
          extends Thread {

  /* members used to synchronize both threads
   */
  private static Object  s_waitObject = new Object();

  private static boolean s_isWaiting       = false;  // true while one thread waits for the other
  private static boolean s_errorOccurred   = false;
  private static int     s_waitID          = -1;    // id of the last reached wait point
  private static int     s_detectedIsolation = -1;  // which isolation level
  private static int     s_errorCount      = 0;

  private static String  s_isolationMsg    = null;  // final message

  /* database items */
  private String              m_prefix;

  private String              m_url;
  private String              m_username;
  private String              m_password;
  private String              m_newLine;         // m_prefix extended by line feed
  private int                 m_isolationLevel = -1;

  private Connection          m_connection     = null;
  private PreparedStatement   m_insert         = null;
  private PreparedStatement   m_selectAll      = null;

  /* SimpleTest instances
   */
  private static SimpleTest   s_user1 = null;
  private static SimpleTest   s_user2 = null;


  private static final String   HEADLINE          = "SimpleTest 1.1.07";
  private static final String   LF                = System.getProperty("line.separator");


  /* database- and test-specific constants
   */
  private static final String[]     CREATE_TABLE = {
    "create table test_table (keyCol1  char(20),",
    "                         keyCol2  integer,",
    "                         fixed1   decimal(15),",
    "                         fixed2   integer,",
    "                         textCol  varchar(50),",
    "                         primary key (keyCol1, keyCol2) )"
  };
  /**
   * The first and last rows both have fixed2 = 200, so for them uniqueness rests on textCol alone.
   */
  private static final String   CREATE_INDEX      = "create unique index test_index on test_table (fixed2 desc, textCol asc)";

  private static final String   KEY1_FIRST        = "aKey1";
  private static final String   KEY1_ANY          = "keyColumn1";
  private static final String   KEY1_LAST         = "zKeyCol1";
  private static final String   KEY1_USER2        = "keyUser2";
  private static final int      KEY2_FIRST        = 10;
  private static final int      KEY2_ANY          = 1;
  private static final int      KEY2_LAST         = 100;
  private static final int      KEY2_USER2        = 1;
  private static final long     FIX1_FIRST        = 1234567890100L;
  private static final long     FIX1_ANY          = 1234567890300L;
  private static final long     FIX1_LAST         = 1234567890200L;
  /**
   * One above FIX1_LAST, so the condition "fixed1 >" FIX1_LAST matches only User2's row (…201).
   * FIX1_ANY (…300) no longer matches once User2 has set that row's fixed1 to 2001.
   */
  private static final long     FIX1_USER2        = 1234567890201L;
  private static final long     FIX1_UPD_USER1    = 1001;
  private static final long     FIX1_UPD_USER2_1  = 2001;
  private static final long     FIX1_UPD_USER2_2  = 2002;
  private static final long     FIX1_UPD_USER2_3  = 2003;
  private static final int      FIX2_FIRST        = 200;
  private static final int      FIX2_ANY          = 20;
  private static final int      FIX2_LAST         = 200;
  private static final int      FIX2_USER2        = 201;
  private static final String   TEXT_FIRST        = "firstRow";
  private static final String   TEXT_ANY          = "anyRow";
  private static final String   TEXT_LAST         = "lastRow";
  private static final String   TEXT_USER2        = "user2 row";
  private static final String   TEXT_UPD_USER1    = "UPDATED BY USER1";
  private static final String   TEXT_UPD_USER2    = "updated by user2";
  private static final String   TEXT_UPD_USER2_TEMP = "temporary changed by user2";

  private static final String   PREFIX_USER1      = "user1: ";
  private static final String   PREFIX_USER2      = "   user2: ";

  /**
   * These values serve both as -isolation option values and as indices into the desiredValues
   * patterns in printResult.
   */
  private static final int      READ_CONSISTENT   = 0;
  private static final int      READ_COMMITTED    = 1;
  private static final int      DIRTY_READ        = 2;
  private static final int      CONSISTENT_INDEX  = 3;

/**
 * main method, constructs the two SimpleTest instances.
 * @param   args  no parameters required;
 *                optional:  -url <database URL>, default:  "jdbc:MinDB://"
 */
public static void  main( String[] args ) {

  /* The main() method evaluates the options, creates both instances
   * and starts User1 by calling s_user1.doWorkUser1().
   */
  System.out.println();
  System.out.println( HEADLINE );
  System.out.println();

  String  url          = "jdbc:MinDB://";     // default values
  String  driver       = "com.sap.sdb.minDB.DriverMinDB";
  String  username     = "DBA";
  String  password     = "DBA";

  String  url1Options  = null;
  String  url2Options  = null;

  // -1, like any value outside 0..3, makes connect keep the driver's default isolation.
  int     isolationLevel = -1;

  // try to detect if help info is requested; in this case don't care about other options
  if ( args.length == 1 && (args[0].equalsIgnoreCase("-h") || args[0].equalsIgnoreCase("-help") || args[0].equals("?") )) {
    System.out.println( "Options:" +LF+
                        "   -url          <databaseURL> // default: " +url +LF+
                        "   -optionsUser1 <URL options> // e.g. trace=JDBCtrace1.txt" +LF+
                        "   -optionsUser2 <URL options> // e.g. trace=JDBCtrace2.txt" +LF+
                        "   -driver       <JDBC driver> // default: " +driver +LF+
                        "   -user         <username>    // default: " +username +LF+
                        "   -password     <password>    // default: " +password +LF+
                        "   -embedded                   // URL and driver of embedded MinDB" +LF+
                        "   -isolation    <level>       // isolation level: 0, 1, 2, 3" );
    return;
  }


  int i = 0, argc = args.length;

  while (i < argc) {
    if ( args[i].equalsIgnoreCase("-embedded") ) {
      url    = "jdbc:embeddedMinDB://?verboseLock&verboseSelect";
      driver = "com.sap.sdb.minDB.DriverEmbeddedMinDB";
      i++;
      continue;                     // option without value
    } else if ( i + 1 >= argc ) {
      System.out.println( "*** invalid option: '" +args[i] +"'" );
      return;
    } else if ( args[i].equalsIgnoreCase("-url") ) {
      url = args[i+1];
    } else if ( args[i].equalsIgnoreCase("-optionsUser1") ) {
      url1Options = args[i+1];
    } else if ( args[i].equalsIgnoreCase("-optionsUser2") ) {
      url2Options = args[i+1];
    } else if ( args[i].equalsIgnoreCase("-driver") ) {
      driver = args[i+1];
    } else if ( args[i].equalsIgnoreCase("-user") ) {
      username = args[i+1];
    } else if ( args[i].equalsIgnoreCase("-password") ) {
      password = args[i+1];
    } else if ( args[i].equalsIgnoreCase("-isolation") ) {
      try {
        isolationLevel = Integer.parseInt( args[i +1] );
      } catch ( Exception any ) {
        // Together with the i += 2 below, this advances by one only, so a non-numeric value is
        // parsed as the next option and the isolation level stays -1. Example: "-isolation
        // -embedded" applies -embedded.
        i--;                        // no number: treat next argument as option
      }
    } else {
      System.out.println( "*** invalid option: '" +args[i] +"'" );
      return;
    }

    i += 2;
  }

  try {
    // Loads the driver class so DriverManager can find it in getConnection.
    Class.forName(driver);
  } catch ( ClassNotFoundException e ) {
    System.out.println( "*** " +e.toString() );
    return;
  }

  // create the two test threads, based on supplied parameters
  s_user1 = new SimpleTest( url, url1Options, username, password, PREFIX_USER1, isolationLevel );
  s_user2 = new SimpleTest( url, url2Options, username, password, PREFIX_USER2, isolationLevel );

  // run User1 in the main thread, doWorkUser1() will call s_user2.start()
  s_user1.doWorkUser1();

}    // main()


/**
 * Constructs SimpleTest instances.
 */
SimpleTest( String url, String urlOptions, String username, String password, String prefix, int isolation ) {

  // save constructor parameters
  m_url         = url;
  m_username    = username;
  m_password    = password;
  m_prefix      = prefix;
  m_newLine     = LF + m_prefix;     // newLine same as m_prefix but with line feed
  m_isolationLevel = isolation;

  if ( urlOptions != null ) {    // add user-specific URL options, e.g. tracing parms
    // Appends with "?" when the URL has no query yet, else with "&". Example: the default URL plus
    // "trace=t.txt" gives "...//?trace=t.txt"; the embedded URL gets "&trace=t.txt".
    m_url = url.indexOf("?") < 0   ?  url + "?" +urlOptions  :  url + "&" +urlOptions;
  }

  System.out.println( m_prefix +"URL : " +m_url );
  System.out.println( m_prefix +"user: " +m_username );

} // SimpleTest() constructor



/**
 * Performs the real database work for User1.
 */
private void doWorkUser1() {

  String thisThread = "Thread-user1";
  Thread.currentThread().setName( thisThread );

  try {

    // connect to the database and turn *off* autocommit (no commit after each statement)
    connect( m_username, m_password);

    printVersion();

    // The table may not exist yet, so the error is only printed.
    executeStmtIgnoreError( "drop table test_table" ); // table may not exist yet

    // create table with primary key and insert some rows
    System.out.println( m_newLine  + getForPrinting( CREATE_TABLE ) );      // print create table statement

    m_connection.createStatement().execute( getSQL(CREATE_TABLE) );

    insert( KEY1_FIRST,  KEY2_FIRST,  FIX1_FIRST,  FIX2_FIRST,  TEXT_FIRST );
    insert( KEY1_LAST,   KEY2_LAST,   FIX1_LAST,   FIX2_LAST,   TEXT_LAST  );
    insert( KEY1_ANY,    KEY2_ANY,    FIX1_ANY,    FIX2_ANY,    TEXT_ANY   );

    // Created after the inserts. The reset closes the cached insert and select statements, so they
    // are prepared again after the schema change.
    createIndex();         // create a unique index for fixed2 and textCol

    // Example 1.1, table scan
    selectAll( "1.1", new String[][][]{ { { KEY1_FIRST, TEXT_FIRST }, { KEY1_ANY, TEXT_ANY }, { KEY1_LAST,  TEXT_LAST } } } );

    // Example 1.2, index scan using a scan condition
    selectByIndex( "1.2",
        TEXT_ANY, FIX2_ANY,                         // parameter values
        new String[][][]{ { { TEXT_ANY, Long.toString(FIX1_ANY) } } }  // expected values
    );

    // The rows User2 updates were inserted here; committing first makes them committed data before
    // User2 starts.
    commit();  // commit before User2 is started

    s_user2.start();  // now start User2 thread

    // At this point User2 has inserted its row and updated the ANY row twice, with a savepoint in
    // between, all uncommitted.
    waitEachOther(1);  // wait for User2 changes

    // selectAll example 1.3, the matching pattern tells the isolation level
    selectAll( "1.3", new String[][][]{
                       { { KEY1_FIRST, TEXT_FIRST }, { KEY1_ANY, TEXT_ANY        }, { KEY1_LAST, TEXT_LAST } },
                       { { KEY1_FIRST, TEXT_FIRST }, { KEY1_ANY, TEXT_UPD_USER2  }, { KEY1_USER2, TEXT_USER2 }, { KEY1_LAST, TEXT_LAST } },
                       { { KEY1_FIRST, TEXT_FIRST }, { KEY1_ANY, TEXT_UPD_USER2_TEMP }, { KEY1_USER2, TEXT_USER2 }, { KEY1_LAST, TEXT_LAST } }
                     } );

    // update rows with fixed1 greater than FIX1_LAST
    update( FIX1_UPD_USER1, TEXT_UPD_USER1,
            "fixed1 >", FIX1_LAST
           );

    waitEachOther(2); // now wait for User2 again

    // Only User2's row satisfies fixed1 > …200 (…201), so only that key shows UPDATED BY USER1.
    selectAll( "1.4", new String[][][]{ { { KEY1_FIRST, TEXT_FIRST }, { KEY1_ANY, TEXT_UPD_USER2 }, { KEY1_USER2, TEXT_UPD_USER1 }, { KEY1_LAST, TEXT_LAST } } } );

    // User1 keeps its update uncommitted for 3 seconds before the rollback, so User2's scan 2.3
    // either waits for it or sees it (pattern 2 of 2.3).
    sleepSeconds( 3 );

    // rollback the User1 update
    rollback();

    // When both pass this point, User2 holds an uncommitted update of all rows except the one with
    // fixed1 = FIX1_LAST; User2 rolls it back about 3 seconds later.
    waitEachOther(3); // now wait for User2 changes

    // The following statements show how the concurrent changes of User2 are seen.

    // Example 1.5
    selectByIndex( "1.5",
                   TEXT_LAST, FIX2_LAST, new String[][][]{ { { TEXT_LAST,  Long.toString(FIX1_LAST)  } } } );

    // Example 1.6
    selectByIndex( "1.6",
                   TEXT_FIRST, FIX2_FIRST, new String[][][]{ { { TEXT_FIRST, Long.toString(FIX1_FIRST) } }, new String[0][], new String[0][], { { TEXT_FIRST, Long.toString(FIX1_FIRST) } } } );

    // Example 1.7, the uncommitted User2 change is found by a dirty read only
    selectByIndex( "1.7",
                   TEXT_UPD_USER2_TEMP, FIX2_LAST, new String[][][]{ new String[0][], new String[0][], { { TEXT_UPD_USER2_TEMP, Long.toString(FIX1_UPD_USER2_3) } } } );

    // Example 1.8
    selectAll( "1.8", new String[][][]{ { { KEY1_FIRST, TEXT_FIRST }, { KEY1_ANY, TEXT_UPD_USER2 },       { KEY1_USER2, TEXT_USER2 },      { KEY1_LAST, TEXT_LAST } },
                               { { KEY1_FIRST, TEXT_FIRST }, { KEY1_ANY, TEXT_UPD_USER2 },       { KEY1_USER2, TEXT_USER2 },      { KEY1_LAST, TEXT_LAST } },
                               { { KEY1_FIRST, TEXT_UPD_USER2_TEMP }, { KEY1_ANY, TEXT_UPD_USER2_TEMP }, { KEY1_USER2, TEXT_UPD_USER2_TEMP }, { KEY1_LAST, TEXT_LAST } }
                             } );


    commit();      // now remove all locks

    waitEachOther(4);  // wait for User2 to finish all work

    // show the result of a self join
    selfJoin( "1.9" );

    // show the result of an ordered select
    selectOrderBy( "1.10" );

    commit();
    release();

  } catch ( Exception e ) {
    handleException( e );
  }


  if ( cachedSimpleTestClass == null )
    cachedSimpleTestClass = loadClass( "com.sap.sdb.minDB.SimpleTest" );

  synchronized ( cachedSimpleTestClass ) {
    System.out.println( LF +s_isolationMsg );
    if ( s_errorCount == 1 )
      System.out.println( "*** 1 error detected"             );
    else if ( s_errorCount > 1 )
      System.out.println( "*** " +s_errorCount +" error(s) detected" );
    else
      System.out.println( "no errors detected"                );
  }

}   // doWorkUser1()


/**
 * Performs the real database work for User2;
 * synchronizes with User1 within the wait method.
 */
public void run() {       // started by doWorkUser1() via s_user2.start()

  String thisThread = "Thread-user2";
  Thread.currentThread().setName( thisThread );

  System.out.println( m_prefix +"started" );

  try {

    connect( m_username, m_password );     // autocommit is OFF

    insert( KEY1_USER2, KEY2_USER2, FIX1_USER2, FIX2_USER2, TEXT_USER2 );

    // update the row with fixed2 = FIX2_ANY
    update( FIX1_UPD_USER2_1, TEXT_UPD_USER2, "fixed2 =", FIX2_ANY );

    System.out.println( m_newLine +"===== setSavepoint =====" );

    Savepoint sub = m_connection.setSavepoint();

    // update the same row again; this change is rolled back to the savepoint later
    update( FIX1_UPD_USER2_2, TEXT_UPD_USER2_TEMP, "fixed2 =", FIX2_ANY );

    waitEachOther(1);   // waiting for User1 to perform table scans

    // Gives User1's scan 1.3 time to run against User2's uncommitted changes before the rollback
    // to the savepoint and the commit.
    sleepSeconds( 3 );

    selectAll( "2.1", new String[][][]{ { { KEY1_FIRST, TEXT_FIRST }, { KEY1_ANY, TEXT_UPD_USER2_TEMP }, { KEY1_USER2, TEXT_USER2 }, { KEY1_LAST, TEXT_LAST } } } );

    System.out.println( m_newLine +"===== rollback(Savepoint) =====" );

    // undo the changes done after the savepoint
    m_connection.rollback( sub );

    // After rolling back to the savepoint, the row carries the first update again: 2001 and
    // "updated by user2".
    selectByIndex( "2.2",
      TEXT_UPD_USER2,  FIX2_ANY, new String[][][]{ { { TEXT_UPD_USER2,  Long.toString(FIX1_UPD_USER2_1) } } } );

    commit();                                   // commit the changes of User2

    waitEachOther(2);   // waiting for User1 to perform further table scans


    selectAll( "2.3", new String[][][]{ { { KEY1_FIRST, TEXT_FIRST }, { KEY1_ANY, TEXT_UPD_USER2 }, { KEY1_USER2, TEXT_USER2 }, { KEY1_LAST, TEXT_LAST } },
                           { { KEY1_FIRST, TEXT_FIRST }, { KEY1_ANY, TEXT_UPD_USER2 }, { KEY1_USER2, TEXT_USER2 }, { KEY1_LAST, TEXT_LAST } },
                           { { KEY1_FIRST, TEXT_FIRST }, { KEY1_ANY, TEXT_UPD_USER2 }, { KEY1_USER2, TEXT_UPD_USER1 }, { KEY1_LAST, TEXT_LAST } }
                         } );

    commit();


    // update all rows except the one with fixed1 = FIX1_LAST; rolled back later
    update( FIX1_UPD_USER2_3, TEXT_UPD_USER2_TEMP, "fixed1 <>", FIX1_LAST );

    // The update hit three rows. Their fixed2 values 200, 20 and 201 stay distinct, so the unique
    // index on (fixed2, textCol) accepts the shared text.
    selectAll( "2.4", new String[][][]{ { { KEY1_FIRST, TEXT_UPD_USER2_TEMP }, { KEY1_ANY, TEXT_UPD_USER2_TEMP }, { KEY1_USER2, TEXT_UPD_USER2_TEMP }, { KEY1_LAST, TEXT_LAST } } } );


    String[][][]  expValues;
    expValues = new String[][][]{ { { TEXT_UPD_USER2_TEMP, Long.toString(FIX1_UPD_USER2_3) } } };
    selectByIndex( "2.5", TEXT_UPD_USER2_TEMP, FIX2_LAST, expValues );

    selectByIndex( "2.6", TEXT_UPD_USER2_TEMP, FIX2_ANY, expValues );

    selectByIndex( "2.7", TEXT_UPD_USER2_TEMP, FIX2_USER2, expValues );

    // same unique index scan as in 1.5
    selectByIndex( "2.8", TEXT_LAST, FIX2_LAST, new String[][][]{ { { TEXT_LAST,  Long.toString(FIX1_LAST)  } } } );

    waitEachOther(3);   // waiting for User1 to rollback

    sleepSeconds( 3 );
    // User1's 1.5–1.8 ran while this update was uncommitted; the rollback restores the committed
    // state checked in 2.9.
    rollback();            // rollback the last update

    selectAll( "2.9", new String[][][]{ { { KEY1_FIRST, TEXT_FIRST }, { KEY1_ANY, TEXT_UPD_USER2 }, { KEY1_USER2, TEXT_USER2 }, { KEY1_LAST, TEXT_LAST } } } );

    release();

    // Called after release, so User1's self join and ordered select see only committed data.
    waitEachOther(4);   // finish, and no more changes

  } catch ( Exception e ) {
    handleException( e );
  }

}  // run()


/**
 * Called from handleException. It sets the error flag so later waitEachOther calls return at once,
 * and it releases a partner that is already blocked.
 */
void abnormalWakeUp() {
  synchronized ( s_waitObject ) {
    s_errorOccurred = true;
    if ( s_isWaiting ) {
      s_isWaiting = false;
      s_waitObject.notify();
    }
  }
} // abnormalWakeUp()


private void commit() throws SQLException {
  System.out.println( m_newLine +"===== commit =====" );
  m_connection.commit();
} // commit()


private void connect( String username, String password ) throws SQLException {
  System.out.println( m_newLine +"========== CONNECT " +username +" ==========" );
  m_connection = DriverManager.getConnection( m_url, username, password );
  // Autocommit off is required: the test relies on changes staying uncommitted across wait points.
  m_connection.setAutoCommit(false);

  switch ( m_isolationLevel ) {
    case READ_CONSISTENT :
         m_connection.setTransactionIsolation( Connection.TRANSACTION_READ_UNCOMMITTED );
         break;
    case READ_COMMITTED :
         m_connection.setTransactionIsolation( Connection.TRANSACTION_READ_COMMITTED   );
         break;
    case DIRTY_READ :
         m_connection.setTransactionIsolation( Connection.TRANSACTION_REPEATABLE_READ  );
         break;
    case CONSISTENT_INDEX :
         m_connection.setTransactionIsolation( Connection.TRANSACTION_SERIALIZABLE     );
         break;
    default :
         break;                                                                         // keep the default isolation

  }

} // connect()


private void createIndex() throws SQLException {
  executeStmt( CREATE_INDEX );
  resetPreparedStatements();
} // createIndex()


private void executeStmt( String sqlStmt ) throws SQLException {
  System.out.println( m_newLine +sqlStmt );
  m_connection.createStatement().execute( sqlStmt );
} // executeStmt()


private void executeStmtIgnoreError( String sqlStmt ) {
  System.out.println( m_newLine +sqlStmt );
  try {
    m_connection.createStatement().execute( sqlStmt );
  } catch ( SQLException e ) {
    System.out.println( m_prefix +"--> " +e.getMessage() );
  }
} // executeStmtIgnoreError()


/**
 * Joins with m_newLine so each printed line carries the user prefix; getSQL joins the same lines
 * with LF for execution. Both need at least one element.
 */
private String getForPrinting( String[] multiLine ) {         // used for printing
  int    lastElem   = multiLine.length -1;
  String sqlString  = multiLine[0];

  for ( int i = 1; i <= lastElem; ++i )
    sqlString = sqlString +m_newLine +multiLine[i];

  return sqlString;
} // getForPrinting()


private String getResultRow( String stmtNr, ResultSet rs, ResultSetMetaData rsMetaData, int row ) throws SQLException {
  String resultRow = m_newLine +"   " +stmtNr +"  row " +row +": ";
  String value;
  String columnName;
  String dots = "..........";
  int    cntColumns = rsMetaData.getColumnCount();

  for ( int i = 1; i <= cntColumns; ++i ) {
    value      = rs.getString( i );
    columnName = rsMetaData.getColumnName( i );
    // Pads names shorter than ten characters with dots so values line up; e.g. "fixed1" becomes
    // "fixed1....". Longer names stay unpadded.
    if ( columnName.length() < dots.length() )
      columnName += dots.substring( columnName.length(), dots.length() );
    resultRow  = resultRow +m_newLine +"   " +stmtNr +"    " +rsMetaData.getSchemaName(i) +"."
               +rsMetaData.getTableName(i) +"." +columnName +" " +value;
  }

  return resultRow;
} // getResultRow()


private String getSQL( String[] stmtLines ) {                // create full SQL
  int last = stmtLines.length -1;
  String sql = stmtLines[0];

  for ( int i = 1; i <= last; ++i )
    sql = sql +LF +stmtLines[i];

  return sql;
} // getSQL()



private void handleException( Exception e ) {

  if ( e instanceof SQLException )
    System.out.println( m_prefix +"*** Error " +((SQLException)e).getErrorCode() +": " +e.getMessage() );

  if ( cachedSimpleTestClass == null )
    cachedSimpleTestClass = loadClass( "com.sap.sdb.minDB.SimpleTest" );

  synchronized ( cachedSimpleTestClass ) {
    ++s_errorCount;
  }

  e.printStackTrace();
  // Wakes a partner blocked in waitEachOther, which would otherwise wait forever for this thread.
  abnormalWakeUp();

} // handleException()


private void insert( String key1, int key2, long fix1, int fix2, String textCol ) throws SQLException {
  String insert = "insert into test_table values (?, ?, ?, ?, ?)";
  System.out.println( m_newLine +insert + " // key: '" +key1 +"', " +key2 );

  // Prepared once and reused until resetPreparedStatements closes it and sets it to null.
  if ( m_insert == null )
    m_insert = m_connection.prepareStatement( insert );    // prepare statement once

  m_insert.setString( 1, key1   );
  m_insert.setInt(    2, key2   );
  m_insert.setLong(   3, fix1   );
  m_insert.setInt(    4, fix2   );
  m_insert.setString( 5, textCol );

  m_insert.executeUpdate();
} // insert()


/**
 * desiredValues holds alternative patterns indexed like READ_CONSISTENT..CONSISTENT_INDEX; each
 * pattern is a list of rows, and each row a {first column, last column} pair. With a single
 * pattern no isolation is detected, only a match is checked.
 */
private void printResult( String stmtNr, ResultSet rs, String[][][] desiredValues ) throws SQLException {
  boolean         firstRowValueOK, lastRowValueOK, occurred[];  // to be checked
  int             i, compIsolation, rowCount = 0;
  String          colValue;

  occurred = new boolean[ desiredValues.length ];               // one flag per expected pattern
  // Every pattern starts as matching and is cleared on the first row that differs.
  Arrays.fill( occurred, true );                                // presume
  ResultSetMetaData rsMetaData = rs.getMetaData();
  int               lastCol    = rsMetaData.getColumnCount();

  if ( cachedSimpleTestClass == null )
    cachedSimpleTestClass = loadClass( "com.sap.sdb.minDB.SimpleTest" );

  synchronized ( cachedSimpleTestClass ) {
    // Once a level has been detected, only the pattern with that index is compared in later calls;
    // -1 means compare all patterns. A single pattern holds for every level, so it is always compared.
    compIsolation = desiredValues.length == 1 ? 0 : s_detectedIsolation;  // copy detection result
  }

  while ( rs.next() ) {                                         // for all rows

    for ( i = 0; i < occurred.length; ++i )                     // compare
      if ( (compIsolation == i || compIsolation == -1) && occurred[i] && rowCount < desiredValues[i].length ) {
        colValue          = rs.getString( 1 );                  // first column
        // A null on either side counts as a mismatch, so a pattern cannot expect a null value.
        firstRowValueOK   = colValue != null && desiredValues[i][rowCount][0] != null &&  colValue.equals( desiredValues[i][rowCount][0] );
        colValue          = rs.getString( lastCol );            // last column
        lastRowValueOK    = colValue != null && desiredValues[i][rowCount][1] != null &&  colValue.equals( desiredValues[i][rowCount][1] );

        if ( !firstRowValueOK )                                // first/last col doesn't contain desired value
          occurred[i]    = false;
        if ( !lastRowValueOK  )
          occurred[i]    = false;
      }

    // rowCount is incremented after the comparison, so above it is the zero-based row index into
    // the pattern.
    System.out.println( getResultRow( stmtNr, rs, rsMetaData, ++rowCount ) );
  }

  if ( rowCount == 0 )
    System.out.println( m_prefix +"   " +stmtNr +" empty ResultSet" );

  for ( i = 0; i < occurred.length; ++i ) {
    // A pattern that matched every compared row still fails if the result had fewer or more rows.
    if ( occurred[i] )                                        // the row count must match too
      occurred[i] = rowCount == desiredValues[i].length;

    // Only calls with several patterns detect a level, and the lowest matching index wins. In 1.8,
    // where patterns 0 and 1 are equal, a match is reported as index 0.
    if ( compIsolation == -1 && occurred[i] && occurred.length > 1 ) {  // first matching pattern detected
      compIsolation = i;

      String isolation = (
             i == READ_CONSISTENT  ?  "READ COMMITTED (consistent results)" :
             i == READ_COMMITTED   ?  "READ COMMITTED"                      :
             i == DIRTY_READ       ?  "READ UNCOMMITTED"                    : "SERIALIZABLE"
        );

      if ( cachedSimpleTestClass == null )
        cachedSimpleTestClass = loadClass( "com.sap.sdb.minDB.SimpleTest" );

      synchronized ( cachedSimpleTestClass ) {
        s_detectedIsolation = i;                          // transfer to main object
        s_isolationMsg      = isolation +" detected";
        System.out.println( s_isolationMsg );
      }    // synchronized
    }

  }   // forAll desiredValues

  // Only a call supplying four patterns (1.6) can reach this. When READ_COMMITTED was already
  // detected, pattern 3's values were not compared in the loop, so only its row count (one row)
  // decides. The change affects the message and this call only; s_detectedIsolation keeps
  // READ_COMMITTED.
  if ( compIsolation == READ_COMMITTED  &&  CONSISTENT_INDEX < occurred.length  &&  occurred[CONSISTENT_INDEX] ) {
    compIsolation  = CONSISTENT_INDEX;            // changes the previous compIsolation found

    if ( cachedSimpleTestClass == null )
      cachedSimpleTestClass = loadClass( "com.sap.sdb.minDB.SimpleTest" );

    synchronized ( cachedSimpleTestClass ) {
      s_isolationMsg      = "READ COMMITTED detected (unique index entries found)";
      System.out.println( s_isolationMsg );
    }
  }

  // now check if the expected pattern matched the result
  if ( (occurred.length == 1 && occurred[0]) || (compIsolation >= 0 && occurred[compIsolation]) )
    System.out.println( m_prefix +"   " +stmtNr +" ResultSet OK" );
  else {
    System.out.println( m_prefix +"   ***  " +stmtNr +" expected values mismatch" );

    if ( cachedSimpleTestClass == null )
      cachedSimpleTestClass = loadClass( "com.sap.sdb.minDB.SimpleTest" );

    synchronized ( cachedSimpleTestClass ) {
      ++s_errorCount;
    }
  }

} // printResult()


private void printVersion() throws SQLException {
  DatabaseMetaData dbmd = m_connection.getMetaData();
  System.out.println(
    LF+ "Product name ....: '" +dbmd.getDatabaseProductName()    +"'"+ LF +
        "Product vers ....: "  +dbmd.getDatabaseProductVersion() + LF +
        "JDBC driver name : '" +dbmd.getDriverName()             +"'"+ LF +
        "JDBC driver vers : "  +dbmd.getDriverVersion() + LF +
        "-------------------------------------------------" );

} // printVersion


private void release() throws SQLException {
  System.out.println( m_newLine +"RELEASE" );
  resetPreparedStatements();
  m_connection.close();
} // release()


private void resetPreparedStatements() throws SQLException {
  if ( m_insert != null ) {
    m_insert.close();
    m_insert = null;
  }

  if ( m_selectAll != null ) {
    m_selectAll.close();
    m_selectAll = null;
  }

} // resetPreparedStatements()


private void rollback() throws SQLException {
  System.out.println( m_newLine +"===== rollback =====" );
  m_connection.rollback();
} // rollback()


private void selectAll( String stmtNr, String[][][] desiredValues ) throws SQLException {
  String select = "select * from test_table";
  System.out.println( m_newLine +"===== " +stmtNr +" selectAll =====" +m_newLine + select );

  if ( m_selectAll == null )
    m_selectAll = m_connection.prepareStatement( select );  // prepare statement once

  ResultSet rs = m_selectAll.executeQuery();

  printResult( stmtNr, rs, desiredValues );

  rs.close();
} // selectAll()


private void selectByIndex( String stmtNr, String parmTextCol, int parmFix2, String[][][] desiredValues ) throws SQLException {
  String[] selectByIndex = {
    "select textCol, fixed2, keyCol1, keyCol2, fixed1",
    "       from test_table",
    "       where textCol = ? and fixed2 = ?"
  };

  System.out.println( m_newLine +"===== " +stmtNr +" selectByIndex =====" +m_newLine + getForPrinting(selectByIndex) + m_newLine +
                      m_newLine + "   parameter: textCol = '" +parmTextCol +"'" +
                       m_newLine+ "              fixed2  = "  +parmFix2
  );

  PreparedStatement ps = m_connection.prepareStatement( getSQL(selectByIndex) );
  ps.setString( 1, parmTextCol );              ps.setInt(  2, parmFix2  );

  ResultSet rs = ps.executeQuery();
  printResult( stmtNr, rs, desiredValues );

  rs.close();
} // selectByIndex()


private void selectOrderBy( String stmtNr ) throws SQLException {
  System.out.println( m_newLine +"===== " +stmtNr +" selectOrderBy =====" );

  String select = "select textCol, fixed1 from test_table order by fixed1 desc";

  System.out.println( m_newLine + select );
  ResultSet rs = m_connection.createStatement().executeQuery( select );

  // Descending fixed1 after all changes: …201, …200, …100, then 2001 for the ANY row updated by
  // User2.
  printResult( stmtNr, rs, new String[][][]{{{TEXT_USER2, Long.toString(FIX1_USER2)}, {TEXT_LAST, Long.toString(FIX1_LAST)}, {TEXT_FIRST, Long.toString(FIX1_FIRST)}, {TEXT_UPD_USER2, Long.toString(FIX1_UPD_USER2_1)}}} );
  rs.close();
} // selectOrderBy


private void selfJoin( String stmtNr ) throws SQLException {
  System.out.println( m_newLine +"===== " +stmtNr +" selfJoin =====" );

  String[] selectTdfl = new String[] {
    "select a.textCol, b.textCol, a.keyCol2, b.keyCol2,",
    "       b.fixed2, a.keyCol1, b.keyCol1",
    "   from test_table a, test_table b",
    "   where a.fixed2 = b.fixed2 and a.textCol <> b.textCol"
  };
  System.out.println( m_newLine + getForPrinting(selectTdfl) );         // print select statement
  java.sql.ResultSet rs = m_connection.createStatement().executeQuery( getSQL(selectTdfl) );

  // Only first and last row share fixed2 = 200 with different text, so two rows come back:
  // firstRow with b.keyCol1 zKeyCol1, and lastRow with aKey1.
  printResult( stmtNr, rs, new String[][][]{ { {TEXT_FIRST, KEY1_LAST}, {TEXT_LAST,  KEY1_FIRST} } } );
  rs.close();
} // selfJoin()


void sleepSeconds( int seconds ) {
  System.out.println( LF +m_prefix +"===== sleep " +seconds +" sec =====" );

  try {
    // sleep is Thread's static method, so it pauses the calling thread, which is the main thread
    // when called for User1. An interrupt only ends the pause early.
    sleep( seconds * 1000 );
  } catch ( InterruptedException e ) {
      // irrelevant
  }
} // sleepSeconds()


private void update( long fix1, String textCol, String condition, long parm ) throws SQLException {
  // condition is spliced into the SQL text before the placeholder, so it must be a column and an
  // operator, such as "fixed1 >".
  String[] updateDex = {
    "update test_table set fixed1 = ?, textCol = ?",
    "       where " +condition +" ?"
  };

  System.out.println( m_newLine + getForPrinting(updateDex) +
                      m_newLine +
                      m_newLine +"   parameter: set fixed1  = " +fix1 +
                      m_newLine +"              set textCol = '" +textCol +"'" +
                      m_newLine +"              " +condition +" " +parm
  );

  PreparedStatement ps = m_connection.prepareStatement( getSQL(updateDex) );
  ps.setLong( 1, fix1 );  ps.setString( 2, textCol );  ps.setLong(  3, parm );

  int rowCount = ps.executeUpdate();

  System.out.println( m_prefix +"   updated rows: " +rowCount );
  ps.close();
} // update()


/**
 * Rendezvous of the two threads: whichever thread arrives first blocks, and the second passes its
 * wait ID and wakes the first. Both threads must call this with the same IDs in the same order; a
 * mismatch is only printed, not treated as an error.
 */
void waitEachOther( int waitID ) throws SQLException {
  synchronized ( s_waitObject ) {
    // The partner is already blocked on s_waitObject, so this thread hands over the ID and
    // continues without waiting.
    if ( s_isWaiting ) {
      s_waitID = waitID;                         // pass wait point to the waiting thread

      // Cleared before notify so the next wait point starts fresh; the woken thread cannot resume
      // until this monitor is released.
      s_isWaiting = false;
      System.out.println( "-------------------------------------------- wait " +waitID );

      s_waitObject.notify();
    } else { // !s_isWaiting
      // After an error in either thread nobody blocks any more, so a thread whose partner failed
      // does not wait forever.
      if ( !s_errorOccurred ) {
        s_isWaiting = true;
        try {
          s_waitObject.wait();
        } catch ( InterruptedException e ) {
            // ignored
        }

        // s_waitID is set only by waitEachOther, not by abnormalWakeUp, so after an error wake-up
        // this check compares against a stale ID.
        if ( s_waitID != waitID ) {
          System.out.println(  "*** wait ID mismatch: " +s_waitID +"/" +waitID );
        }
      }
    }
  }

} // waitEachOther()


/**
 * This Class object is the lock for s_errorCount, s_detectedIsolation and s_isolationMsg;
 * s_waitObject guards only the wait state.
 */
static Class cachedSimpleTestClass;


/**
 * Turns the checked ClassNotFoundException into a NoClassDefFoundError that carries it as the
 * cause.
 */
static Class loadClass( String name ) {
	try {
		return Class.forName( name ); 
	}
	catch ( ClassNotFoundException e ) {
		throw ( (NoClassDefFoundError) new NoClassDefFoundError().initCause( e ) );
	}
}



} // class SimpleTest
