/*
 * Copies analyzer data sets into a table of a separate database over JDBC. importData picks the
 * data sets in a date range and handles each set in turn: it opens the set's data files, merges
 * their columns into one list with repeated names flagged, creates the table from the first set's
 * columns if it is missing, and inserts one table row per row read across all files together. The
 * connection and the prepared insert are held in fields for one import, and closeConnection clears
 * both in importData's finally block.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerDataColumn;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerDataFile;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerDataRow;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerDataSet;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerMinDB;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeMap;

/**
 * Class to represent the AnalyzerMinDB system, see
 * {@link DM_Analyzer}. 
 */
public class DM_AnalyzerMinDB extends DM_DatabaseObject implements IDM_AnalyzerMinDB {

  /**
   * Connection settings for the target database; openConnection joins the prefix, the server name,
   * a slash and the database name into the JDBC URL.
   */
  private static final String DRIVER = "com.sap.dbtech.jdbc.DriverSapDB";
  private static final String URLPREFIX = "jdbc:sapdb://";
  private static final String SERVERNAME = "";
  private static final String DBNAME = "ANALYZER";
  private static final String USERNAME = "DBADMIN";
  private static final String PASSWORD = "SECRET";
  /**
   * Name of the table filled by every import; existsDataTable also uses it as the table name
   * pattern.
   */
  private static final String TABLE_DATA = "ANALYZER_DATA";
  
  private String folder;
  private Connection connection;
  private PreparedStatement insert = null;
  /**
   * Merged columns of the current data set's files, in the same order as the values that
   * readDataRows returns. It is rebuilt for each data set and read by table creation, statement
   * preparation and the insert loop.
   */
  private IDM_AnalyzerDataColumn[] dataColumns;
  
  /**
   * Constructor
   * @param database		the database the analyzer system belongs to
   */
  public DM_AnalyzerMinDB(IDM_Database database) {
    this(database, null);
  }
  
  /**
   * Constructor
   * @param database    the database the analyzer system belongs to
   * @param folder      the minDB folder
   */
  public DM_AnalyzerMinDB(IDM_Database database, String folder) {
    super(database);
    this.folder = folder;
  }
  
  /* (non-Javadoc)
   * @see com.sap.sdb.tools.databasemanagement.IDM_AnalyzerMinDB#importData(java.util.Date)
   */
  public void importData(Date date) throws DM_Exception {
    // Turns one date into its whole calendar day, from midnight to one second before the next
    // midnight; a date at 14:30 on day D gives the range D 00:00:00 to D 23:59:59.
    Calendar c1 = Calendar.getInstance();
    c1.setTime(date);
    c1.set(Calendar.HOUR_OF_DAY, 0);
    c1.set(Calendar.MINUTE, 0);
    c1.set(Calendar.SECOND, 0);
    c1.set(Calendar.MILLISECOND, 0);
    Calendar c2 = Calendar.getInstance();
    c2.setTime(date);
    c2.set(Calendar.HOUR_OF_DAY, 0);
    c2.set(Calendar.MINUTE, 0);
    c2.set(Calendar.SECOND, 0);
    c2.set(Calendar.MILLISECOND, 0);
    c2.add(Calendar.DAY_OF_MONTH, 1);
    c2.add(Calendar.SECOND, -1);
    importData(c1.getTime(), c2.getTime());
  }
  
  /* (non-Javadoc)
   * @see com.sap.sdb.tools.databasemanagement.IDM_AnalyzerMinDB#importData(java.util.Date, java.util.Date)
   */
  public void importData(Date fromDate, Date toDate) throws DM_Exception {
    try {
      openConnection();
      // Reloads the data set list without firing an event, so the range query below works on a
      // freshly read list.
      database.getAnalyzer().getDataSets().refresh(false);
      IDM_AnalyzerDataSet[] dataSets = database.getAnalyzer().getDataSets().getDataSets(fromDate, toDate);
      // Only the first data set's columns decide whether and how the table is created; later sets
      // are inserted into that table as it is.
      boolean checkTable = true;
      for (int i=0; i<dataSets.length; i++) {
        IDM_AnalyzerDataFile[] dataFiles = dataSets[i].getDataFiles();
        openDataFiles(dataFiles);
        try {
          readDataColumns(dataFiles);
          if (checkTable) {
            checkDataTable(dataFiles);
            checkTable = false;
          }
          // Prepared once per import and reused for every later data set of that import.
          // Later sets must give the same number of non-duplicate columns.
          if (insert == null) {
            prepareInsertStatement();
          }
          importDataFiles(dataFiles);
        } finally {
          // Each set's files are closed even when reading or inserting fails, before the next set
          // is opened.
          closeDataFiles(dataFiles);
        }
      }
    } catch (ClassNotFoundException e) {
      // A missing driver class has no SQL error code, so 0 is passed; SQL errors keep the driver's
      // code and message.
      throw new DM_Exception(0, e.toString(), DM_Exception.ERR_ID_DBM);
    } catch (SQLException e) {
      throw new DM_Exception(e.getErrorCode(), e.getMessage(), DM_Exception.ERR_ID_DBM);
    } finally {
      try {
        closeConnection();
      } catch (SQLException e) {
        // A failure while closing is only printed, so it never replaces an exception already
        // leaving the try block.
        e.printStackTrace();
      }
    }
  }

  /* try to open jdbc connection */
  private void openConnection() throws ClassNotFoundException, SQLException {
    // Loads the driver class so DriverManager can find it; a missing class surfaces as
    // ClassNotFoundException, which importData wraps.
    Class.forName(DRIVER);
    StringBuffer s = new StringBuffer();
    s.append(URLPREFIX);
    s.append(SERVERNAME);
    s.append("/");
    s.append(DBNAME);
    connection = DriverManager.getConnection(s.toString(), USERNAME, PASSWORD);
  }
  
  /* try to close jdbc connection */
  public void closeConnection() throws SQLException {
    // Safe to call twice. The fields are cleared even if close throws.
    if (connection != null) {
      try {
        connection.close();
      } finally {
        connection = null;
        insert = null;
      }
    }
  }
  
  /* open all data files in the given array */
  private void openDataFiles(IDM_AnalyzerDataFile[] dataFiles) throws DM_Exception {
    for (int i=0; i<dataFiles.length; i++) {
      // All files of the set are opened before any is read, because readDataRows pulls one row
      // from every file in turn.
      dataFiles[i].open();
    }
  }
  
  /* check if the DATA table exists and if not create it */
  private void checkDataTable(IDM_AnalyzerDataFile[] dataFiles) throws SQLException {
    if (!existsDataTable()) {
      createDataTable(dataFiles);
    }
  }
  
  /* returns true if the DATA table exists, otherwise false */
  private boolean existsDataTable() throws SQLException {
    DatabaseMetaData metaData = connection.getMetaData();
    // Looks the table up by name within the schema of the connecting user; any matching row counts
    // as existing.
    ResultSet tables = metaData.getTables(null, USERNAME, TABLE_DATA, null);
    try {
      if (tables.next()) {
        return true;
      }
    } finally {
      tables.close();
    }
    return false;
  }
  
  /* create the DATA table */
  private void createDataTable(IDM_AnalyzerDataFile[] dataFiles) throws SQLException {
    StringBuffer s = new StringBuffer();
    s.append("CREATE TABLE ");
    s.append(TABLE_DATA);
    s.append(" (");
    // Writes one column definition per non-duplicate column, in dataColumns order, so the table
    // columns line up with the insert's placeholders.
    for (int i=0; i<dataColumns.length; i++) {
      if (!dataColumns[i].isDuplicate()) {
        String columnName;
        // DATE and TIME, in any letter case, become A_DATE and A_TIME; in other names spaces
        // become underscores, so "Free Pages" becomes Free_Pages.
        if (dataColumns[i].getName().equalsIgnoreCase("DATE")) {
          columnName = "A_DATE";
        } else if (dataColumns[i].getName().equalsIgnoreCase("TIME")) {
          columnName = "A_TIME";
        } else {
          columnName = dataColumns[i].getName().replace(" ", "_");
        }
        s.append(columnName);
        s.append(" ");
        switch (dataColumns[i].getType()) {
          case DECIMAL:
            s.append("FLOAT(20)");
            break;
          case DATE:
            s.append("DATE");
            break;
          case TIME:
            s.append("TIME");
            break;
          default:
            break;
        }
        if (i < (dataColumns.length - 1)) {
          s.append(",");
        }
      }
    }
    // A comma follows every non-duplicate column that is not last in the array, so a trailing
    // comma is left when the last column is a duplicate. For example, columns A and a duplicate B
    // give "A FLOAT(20),", and the comma is cut here.
    if (s.charAt(s.length() - 1) == ',') {
      s.setLength(s.length() - 1);
    }
    s.append(")");
    System.out.println(s.toString());
    Statement statement = connection.createStatement();
    try {
      statement.execute(s.toString());
    } finally {
      statement.close();
    }
  }
  
  /* read all data columns; duplicate column names are marked as duplicates */
  private void readDataColumns(IDM_AnalyzerDataFile[] dataFiles) {
    ArrayList<IDM_AnalyzerDataColumn> result = new ArrayList<IDM_AnalyzerDataColumn>();
    TreeMap<String, IDM_AnalyzerDataColumn> map = new TreeMap<String, IDM_AnalyzerDataColumn>();
    for (int i=0; i<dataFiles.length; i++) {
      IDM_AnalyzerDataColumn[] dataColumns = dataFiles[i].getDataColumns();
      // The first file contributes all of its columns, and later files skip their first five. This
      // matches readDataRows, which adds the five fixed fields (count, date, time, duration,
      // delta) only from the first file.
      int firstColumn = (i == 0) ? 0 : 5;
      for (int j=firstColumn; j<dataColumns.length; j++) {
        // Names are matched exactly. A column whose name was already seen is flagged as a
        // duplicate but still added, so the column indexes stay aligned with the row values.
        IDM_AnalyzerDataColumn dataColumn = map.get(dataColumns[j].getName());
        if (dataColumn != null) {
          dataColumns[j].setDuplicate(true);
        } else {
          map.put(dataColumns[j].getName(), dataColumns[j]);
        }
        result.add(dataColumns[j]);
      }
    }
    this.dataColumns = result.toArray(new IDM_AnalyzerDataColumn[result.size()]);
  }
  
  /* prepare the insert statement */
  private void prepareInsertStatement() throws SQLException {
    StringBuffer s = new StringBuffer();
    s.append("INSERT INTO");
    s.append(" ");
    s.append(TABLE_DATA);
    s.append(" ");
    s.append("VALUES (");
    // One placeholder per non-duplicate column; the same trailing comma case as in createDataTable
    // is trimmed below.
    for (int i=0; i<dataColumns.length; i++) {
      if (!dataColumns[i].isDuplicate()) {
        System.out.println("P> " + i + ":" + dataColumns[i].getName());
        s.append("?");
        if (i < (dataColumns.length - 1)) {
          s.append(",");
        }        
      }
    }
    if (s.charAt(s.length() - 1) == ',') {
      s.setLength(s.length() - 1);
    }
    s.append(")");
    insert = connection.prepareStatement(s.toString());    
  }
  
  /* import the datafiles */
  private void importDataFiles(IDM_AnalyzerDataFile[] dataFiles) throws DM_Exception, SQLException {
    String[] row = null;
    while ((row = readDataRows(dataFiles)) != null) {
      // n is the 1-based JDBC parameter index and advances only for non-duplicate columns; for
      // columns A, B (duplicate) and C, row[0] binds to 1 and row[2] binds to 2.
      int n = 1;
      for (int i=0; i<row.length; i++) {
        if (!dataColumns[i].isDuplicate()) {
          System.out.println("I> " + n + ":" + row[i]);
          switch (dataColumns[i].getType()) {
            case DECIMAL:
              // A value that is not a number throws NumberFormatException, which importData does
              // not catch.
              insert.setDouble(n, Double.parseDouble(row[i]));
              break;
            case DATE:
              insert.setDate(n, makeDate(row[i]));
              break;
            case TIME:
              insert.setTime(n, makeTime(row[i]));
              break;
            default:
              break;
          }
          n++;
        }        
      }
      insert.executeUpdate();
    }
  }
  
  /* read the next row from all given data files; returns null if any file has no more rows */
  private String[] readDataRows(IDM_AnalyzerDataFile[] dataFiles) throws DM_Exception {
    ArrayList<String> row = new ArrayList<String>();
    for (int i=0; i<dataFiles.length; i++) {
      // Rows are taken in lockstep, one per file, and the set is finished as soon as any file has
      // none left, so the import stops at the shortest file.
      IDM_AnalyzerDataRow dataRow = dataFiles[i].getDataRow();
      if (dataRow == null) {
        return null;
      }
      if (i == 0) {
        // The five fixed fields come only from the first file and precede its data values.
        row.add(dataRow.getCount());
        row.add(dataRow.getDate());
        row.add(dataRow.getTime());
        row.add(dataRow.getDuration());
        row.add(dataRow.getDelta());
      }
      String[] data = dataRow.getData();
      for (int j=0; j<data.length; j++) {
        row.add(data[j]);
      }
    }
    return row.toArray(new String[row.size()]);
  }
  
  /* close all given data files */
  private void closeDataFiles(IDM_AnalyzerDataFile[] dataFiles) {
    for (int i=0; i<dataFiles.length; i++) {
      dataFiles[i].close();
    }
  }
  
  /* parse date string (yyyymmdd) */
  private java.sql.Date makeDate(String date) {
    try {
      // Unparsable input returns null instead of throwing, and that null is then bound as the
      // parameter value.
      Date d = IDM_DateValue.DM_DATE_FORMAT_YYYYMMDD.parse(date);
      return new java.sql.Date(d.getTime());
    } catch (ParseException e) {
    }
    return null;
  }
  
  /* parse time string (hhmmss) */
  private Time makeTime(String time) {
    try {
      // Same pattern for times: a parse failure gives null.
      Date d = IDM_DateValue.DM_DATE_FORMAT_HHMMSS.parse(time);
      return new Time(d.getTime());
    } catch (ParseException e) {
    }
    return null;
  }
  
}
