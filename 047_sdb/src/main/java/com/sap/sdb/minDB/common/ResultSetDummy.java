/*
 * Adapts a read-only, scroll-insensitive JDBC ResultSet so that a subclass supplies only cursor
 * movement, closing, column lookup by label and a small set of raw accessors. Typed getters here
 * narrow or parse the values from getLong, getDouble and getString. Every label-based getter first
 * turns the label into an index through findColumn and then takes the index path. Each update
 * method, warning call, fetch tuning call and several other accessors throw the exception built by
 * ErrorMsg.notSupported. Calendar arguments are accepted but never used.
 */
package com.sap.sdb.minDB.common;

import com.sap.sdb.minDB.util.ErrorMsg;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * No fields are declared here, so cursor position, current-row data and the null flag live in the
 * subclass, and every derived getter reads the current row only through the abstract accessors.
 */
public abstract class ResultSetDummy implements ResultSet{

  /**
   * Cursor movement, including behaviour at either end of the rows, is left entirely to the
   * subclass; nothing in this class tracks the position.
   */
  public abstract boolean next() throws SQLException;

  public abstract boolean absolute(int row) throws SQLException;

  public abstract void afterLast() throws SQLException;

  public abstract void beforeFirst() throws SQLException;

  public abstract boolean first() throws SQLException;

  public abstract boolean last() throws SQLException;

  public abstract int getRow() throws SQLException;

  public abstract boolean isLast() throws SQLException;

  public abstract boolean previous() throws SQLException;

  public abstract boolean isBeforeFirst() throws SQLException;

  public abstract boolean isFirst() throws SQLException;

  public abstract boolean isAfterLast() throws SQLException;

  public abstract boolean relative(int rows) throws SQLException;

  /**
   * Unsupported calls throw instead of being silently ignored; the message passed to
   * ErrorMsg.notSupported names the interface method that was called.
   */
  public void cancelRowUpdates() throws SQLException {
    throw ErrorMsg.notSupported( "ResultSet.cancelRowUpdates" );
  }

  /**
   * clearWarnings and getWarnings throw as well, so generic JDBC code that calls them as routine
   * housekeeping gets an SQLException rather than a no-op.
   */
  public void clearWarnings() throws SQLException {
    throw ErrorMsg.notSupported( "ResultSet.clearWarnings" );
  }

  public abstract void close() throws SQLException;

  public void deleteRow() throws SQLException {
    throw ErrorMsg.notSupported("ResultSet.deleteRow");
  }

  /**
   * Every label-based getter below calls this first, so its handling of an unknown or differently
   * cased label decides what all of them do with it.
   */
  public abstract int findColumn(String columnLabel) throws SQLException;

  public int getConcurrency() throws SQLException {
    throw ErrorMsg.notSupported("ResultSet.getConcurrency");
  }

  public String getCursorName() throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.getCursorName");
  }

  public int getFetchDirection() throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.getFetchDirection");
  }

  public int getFetchSize() throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.getFetchSize");
  }

  public abstract Statement getStatement() throws SQLException;

  /**
   * Returns a constant without throwing, unlike getConcurrency and the fetch queries around it, so
   * callers can check the scroll type though they cannot query concurrency.
   */
  public int getType() {
    return ResultSet.TYPE_SCROLL_INSENSITIVE;
  }

  public SQLWarning getWarnings() throws SQLException {
    throw ErrorMsg.notSupported("ResultSet.getWarnings");
  }

  public void insertRow() throws SQLException {
    throw ErrorMsg.notSupported("ResultSet.insertRow" );
  }

  public void moveToCurrentRow() throws SQLException {
    throw ErrorMsg.notSupported("ResultSet.moveToCurrentRow" );
  }

  public void moveToInsertRow() throws SQLException {
    throw ErrorMsg.notSupported("ResultSet.moveToInsertRow" );
  }

  public void refreshRow() throws SQLException {
    throw ErrorMsg.notSupported("ResultSet.refreshRow" );
  }

  public boolean rowDeleted() throws SQLException {
    throw ErrorMsg.notSupported("ResultSet.rowDeleted" );
  }

  public boolean rowInserted() throws SQLException {
    throw ErrorMsg.notSupported("ResultSet.rowInserted" );
  }

  public boolean rowUpdated() throws SQLException {
    throw ErrorMsg.notSupported("ResultSet.rowUpdated" );
  }

  public void setFetchDirection(int direction) throws SQLException {
    throw ErrorMsg.notSupported("ResultSet.setFetchDirection");
  }

  public void setFetchSize(int rows) throws SQLException {
    throw ErrorMsg.notSupported("ResultSet.setFetchSize");
  }

  //  ************************ UPDATE *******************************************
  /* the following block contains the update methods, which are not supported */
  public void updateArray(int columnIndex, Array array) throws SQLException{
    // Each update method has an index form and a label form; both throw with the same message, so
    // the error text does not show which overload was called.
    throw ErrorMsg.notSupported("ResultSet.updateArray");
  }

  public void updateArray(String columnLabel, Array array) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateArray");
  }

  public void updateAsciiStream(int columnIndex, InputStream is, int length) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateAsciiStream");
  }

  public void updateAsciiStream(String columnLabel, InputStream is, int length) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateAsciiStream");
  }

  public void updateBigDecimal(int columnIndex, BigDecimal d) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateBigDecimal");
  }

  public void updateBigDecimal(String columnLabel, BigDecimal d) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateBigDecimal");
  }

  public void updateBinaryStream(int columnIndex, InputStream is, int length) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateBinaryStream");
  }

  public void updateBinaryStream(String columnLabel, InputStream is, int length) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateBinaryStream");
  }

  public void updateBlob(int columnIndex, Blob blob) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateBlob");
  }

  public void updateBlob(String columnLabel, Blob blob) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateBlob");
  }

  public void updateBoolean(int columnIndex, boolean b) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateBoolean");
  }

  public void updateBoolean(String columnLabel, boolean b) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateBoolean");
  }

  public void updateByte(int columnIndex, byte b) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateByte");
  }

  public void updateByte(String columnLabel, byte b) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateByte");
  }

  public void updateBytes(int columnIndex, byte[] ba) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateBytes");
  }

  public void updateBytes(String columnLabel, byte[] ba) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateBytes");
  }

  public void updateCharacterStream(int columnIndex, Reader reader, int length) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateCharacterStream");
  }

  public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateCharacterStream");
  }

  public void updateClob(int columnIndex, Clob clob) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateClob");
  }

  public void updateClob(String columnLabel, Clob clob) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateClob");
  }

  public void updateDate(int columnIndex, java.sql.Date date) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateDate");
  }

  public void updateDate(String columnLabel, java.sql.Date date) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateDate");
  }

  public void updateDouble(int columnIndex, double d) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateDouble");
  }

  public void updateDouble(String columnLabel, double d) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateDouble");
  }

  public void updateFloat(int columnIndex, float f) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateFloat");
  }

  public void updateFloat(String columnLabel, float f) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateFloat");
  }

  public void updateInt(int columnIndex, int i) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateInt");
  }

  public void updateInt(String columnLabel, int i) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateInt");
  }

  public void updateLong(int columnIndex, long l) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateLong");
  }

  public void updateLong(String columnLabel, long l) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateLong");
  }

  public void updateNull(int columnIndex) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateNull");
  }

  public void updateNull(String columnLabel) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateNull");
  }

  public void updateObject(int columnIndex, Object o) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateObject");
  }

  public void updateObject(String columnLabel, Object o) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateObject");
  }

  /**
   * Both typed updateObject overloads reuse the plain updateObject message, so the type argument
   * never appears in the error.
   */
  public void updateObject(int columnIndex, Object o, int type) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateObject");
  }

  public void updateObject(String columnLabel, Object o, int type) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateObject");
  }

  public void updateRef(int columnIndex, Ref ref) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateRef");
  }

  public void updateRef(String columnLabel, Ref ref) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateRef");
  }

  /**
   * Like insertRow and deleteRow above, updateRow refuses the change, so no write to the row data
   * can start through this class.
   */
  public void updateRow() throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateRow");
  }

  public void updateShort(int columnIndex, short s) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateShort");
  }

  public void updateShort(String columnLabel, short s) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateShort");
  }

  public void updateString(int columnIndex, String s) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateString");
  }

  public void updateString(String columnLabel, String s) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateString");
  }

  public void updateTime(int columnIndex, Time time) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateTime");
  }

  public void updateTime(String columnLabel, Time time) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateTime");
  }

  public void updateTimestamp(int columnIndex, Timestamp timestamp) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateTimestamp");
  }

  public void updateTimestamp(String columnLabel, Timestamp timestamp) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.updateTimestamp");
  }

  /************************* end of update block ****************************************/

  public abstract boolean wasNull() throws SQLException;

  public abstract ResultSetMetaData getMetaData() throws SQLException;

  public abstract Object getObject(int columnIndex) throws SQLException;

  /**
   * getString is the source for getDate, getTime, getTimestamp and getBigDecimal, which parse the
   * text it returns, so its format for each column type must suit those parsers.
   */
  public abstract String getString(int columnIndex) throws SQLException;

  /**
   * getLong is the only source for getInt, getShort, getByte and getBoolean; they narrow or
   * compare its result rather than reading the column again.
   */
  public abstract long getLong(int columnIndex) throws SQLException;

  public abstract double getDouble(int columnIndex) throws SQLException;

  public abstract Blob getBlob(int column_index) throws SQLException;

  public abstract Clob getClob(int column_index) throws SQLException;

  public abstract InputStream getBinaryStream(int column_index) throws SQLException;

  /* the following methods are built on the abstract accessors declared above */
  public Object getObject(int column_index, Map arg1) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.getObject");
  }

  public Array getArray(int column_index) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.getArray");
  }


  /**
   * The text must be in the JDBC date escape form, year-month-day separated by hyphens, as
   * Date.valueOf requires; any other text makes valueOf throw and ends in the wrapped SQLException
   * below.
   */
  public Date getDate(int column_index) throws SQLException{
    try {
      String str = getString(column_index);
      return Date.valueOf(str);
    } catch(SQLException e) {
      throw e;
    } catch(Exception e) {
      // Runtime failures from the parse, such as unparseable text, become an SQLException carrying
      // the cause and the same code used by getTime, getTimestamp and getBigDecimal.
      throw ErrorMsg.newSQLException(e, -3999);
    }
  }

  /**
   * The calendar is ignored, so the result equals getDate(column_index) and no time-zone
   * adjustment is applied.
   */
  public Date getDate(int column_index, Calendar arg1) throws SQLException{
    return getDate( column_index );
  }

  /**
   * Plain narrowing cast with no range check: a stored 4294967297 (2^32 + 1) comes back as 1,
   * since only the low 32 bits remain.
   */
  public int getInt(int column_index) throws SQLException{
    return (int) getLong(column_index);
  }

  public String getString(String column_label) throws SQLException{
    return getString(findColumn(column_label));
  }

  public Object getObject(String column_label) throws SQLException{
    return getObject(findColumn(column_label));
  }

  public Object getObject(String column_label, Map arg1) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.getObject");
  }

  public Ref getRef(int column_index) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.getRef");
  }


  /**
   * The scale follows the text: "12.50" gives unscaled value 1250 with scale 2, and "1e3" gives
   * unscaled value 1 with scale -3.
   */
  public BigDecimal getBigDecimal(int column_index) throws SQLException{
    try {
      String str= getString(column_index);
      return new BigDecimal(str);
    } catch(SQLException e) {
      throw e;
    } catch(Exception e) {
      throw ErrorMsg.newSQLException(e, -3999);
    }
  }

  /**
   * The requested scale is dropped, so getBigDecimal(col, 0) on "12.50" still returns 12.50 rather
   * than rounding or truncating it.
   */
  @SuppressWarnings("deprecation")
  public BigDecimal getBigDecimal(int columnIndex, int scale)throws SQLException{
    return getBigDecimal(columnIndex);
  }

  /**
   * The scale is dropped here too; the label is resolved by the label form of getBigDecimal
   * further down.
   */
  public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException{
    return getBigDecimal(columnLabel);
  }

  /**
   * True only for exactly 1: a stored 0, 2 or -1 all give false, because the test is equality, not
   * non-zero.
   */
  public boolean getBoolean(int column_index) throws SQLException{
    return getLong(column_index)==1;
  }

  /**
   * Keeps only the low 8 bits of getLong, so 300 becomes 44 and 200 becomes -56.
   */
  public byte getByte(int column_index) throws SQLException{
    return (byte)getLong(column_index);
  }

  /**
   * Rounds to the nearest float; a double whose magnitude exceeds the float range becomes positive
   * or negative infinity instead of raising an error.
   */
  public float getFloat(int column_index) throws SQLException{
    return (float)getDouble(column_index);
  }

  /**
   * Keeps only the low 16 bits: 70000 becomes 4464 (70000 - 65536) and 40000 becomes -25536.
   */
  public short getShort(int column_index) throws SQLException{
    return (short)getLong(column_index);
  }

  /**
   * Time.valueOf accepts only hours, minutes and seconds separated by colons; text with a date
   * part or fractional seconds is rejected and reaches the wrapping catch below.
   */
  public Time getTime(int column_index) throws SQLException{
    try {
      String str= getString(column_index);
      return Time.valueOf(str);
    } catch(SQLException e) {
      throw e;
    } catch(Exception e)  {
      throw ErrorMsg.newSQLException(e, -3999);
    }
  }

  /**
   * Timestamp.valueOf needs a date, a space and a time, with optional fractional seconds of up to
   * nine digits; a date-only string is rejected and wrapped like the other parse failures.
   */
  public Timestamp getTimestamp(int column_index) throws SQLException{
    try {
      String str= getString(column_index);
      return Timestamp.valueOf(str);
    } catch(SQLException e) {
      throw e;
    } catch(Exception e)  {
      throw ErrorMsg.newSQLException(e, -3999);
    }
  }


  /**
   * getBytes, getCharacterStream, getBlob, getClob and getBinaryStream have no derived form; their
   * label overloads only forward to them.
   */
  public abstract byte[] getBytes(int column_index) throws SQLException;

  public abstract Reader getCharacterStream(int column_index) throws SQLException;

  /**
   * Both Unicode stream overloads throw, leaving getCharacterStream, which the subclass
   * implements, as the character stream path.
   */
  public InputStream getUnicodeStream(int column_index) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.getUnicodeStream");
  }



  /**
   * From here on, label overloads resolve the label with findColumn and call the index form, so
   * each conversion rule above applies to them unchanged.
   */
  public BigDecimal getBigDecimal(String column_label) throws SQLException{
    return getBigDecimal(findColumn(column_label));
  }

  public InputStream getBinaryStream(String column_label) throws SQLException{
    return getBinaryStream(findColumn(column_label));
  }

  public Blob getBlob(String column_label) throws SQLException{
    return getBlob(findColumn(column_label));
  }

  /**
   * Goes through getBoolean(int), so the exactly-1 rule applies to labels as well.
   */
  public boolean getBoolean(String column_label) throws SQLException{
    return getBoolean(findColumn(column_label));
  }

  public Array getArray(String column_label) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.getArray");
  }

  /**
   * The label forms of getByte, getFloat, getInt and getShort cast the raw accessor themselves
   * instead of calling their index form; the result is the same, but a change made only to the
   * index form would not reach them.
   */
  public byte getByte(String column_label) throws SQLException{
    return (byte)getLong(findColumn(column_label));
  }

  public byte[] getBytes(String column_label) throws SQLException{
    return getBytes(findColumn(column_label));
  }

  public Reader getCharacterStream(String column_label) throws SQLException{
    return getCharacterStream(findColumn(column_label));
  }

  public Clob getClob(String column_label) throws SQLException{
    return getClob(findColumn(column_label));
  }

  public Date getDate(String column_label) throws SQLException{
    return getDate(findColumn(column_label));
  }

  /**
   * As in the index form, the calendar is ignored.
   */
  public Date getDate(String columnLabel, Calendar arg1) throws SQLException{
    return getDate(columnLabel);
  }

  public double getDouble(String column_label) throws SQLException{
    return getDouble(findColumn(column_label));
  }

  public float getFloat(String column_label) throws SQLException{
    return (float)getDouble(findColumn(column_label));
  }

  public Ref getRef(String column_label) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.getRef");
  }

  public int getInt(String column_label) throws SQLException{
    return (int)getLong(findColumn(column_label));
  }

  public long getLong(String column_label) throws SQLException{
    return getLong(findColumn(column_label));
  }

  public short getShort(String column_label) throws SQLException{
    return (short)getLong(findColumn(column_label));
  }

  public Time getTime(String column_label) throws SQLException{
    return getTime(findColumn(column_label));
  }

  public InputStream getUnicodeStream(String column_label) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.getUnicodeStream");

 }

  /**
   * Calendar ignored; the label is resolved inside getTime(String).
   */
  public Time getTime(String columnLabel, Calendar arg1) throws SQLException{
    return getTime(columnLabel);
  }

  public Time getTime(int column_index, Calendar arg1) throws SQLException{
    return getTime(column_index);
  }

  public Timestamp getTimestamp(String column_label) throws SQLException{

    return getTimestamp(findColumn(column_label));
  }

  public Timestamp getTimestamp(String columnLabel, Calendar arg1) throws SQLException{
    return getTimestamp(columnLabel);
  }

  public Timestamp getTimestamp(int column_index, Calendar arg1) throws SQLException{
    return getTimestamp(column_index);
  }

  /**
   * ASCII streams are refused in both forms; getCharacterStream and getBinaryStream are the stream
   * accessors left.
   */
  public InputStream getAsciiStream(int column_index) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.getAsciiStream");
  }

  public InputStream getAsciiStream(String column_label) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.getAsciiStream");
  }

  /**
   * Unlike the other refusals, the message carries the requested column index or label, so the
   * exception shows which column was asked for.
   */
  public URL getURL(int columnIndex) throws SQLException {
    throw ErrorMsg.notSupported("ResultSet.getURL(" + columnIndex + ")");
  }

  public URL getURL(String columnLabel) throws SQLException{
    throw ErrorMsg.notSupported("ResultSet.getURL(" + columnLabel + ")");
  }
}
