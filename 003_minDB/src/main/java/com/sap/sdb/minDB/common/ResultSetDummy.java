/*
 * Implements most of the JDBC ResultSet contract on top of a small abstract core. Subclasses
 * supply cursor movement, label-to-index lookup and a few typed readers. Label-based reads here
 * resolve the label with findColumn and call the index form. Narrower numeric reads cast the
 * result of getLong or getDouble, and date and time reads parse the text from getString. Writes,
 * row changes, warnings, fetch direction and most JDBC 4 features throw the not-supported error
 * from ErrorMsg. The static check methods let callers validate a requested type, concurrency or
 * holdability before a result set is built.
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
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Abstract because the cursor and the row values live in subclasses. The class declares no
 * instance fields, so all row state belongs to the subclass.
 */
public abstract class ResultSetDummy implements ResultSet
{
	/**
	 * The only concurrency checkConcurrency accepts. Read-only fits the rest of the class: every
	 * updateX method, insertRow, deleteRow and updateRow throw.
	 */
	public static final int DEFAULT_CONCURRENCY = ResultSet.CONCUR_READ_ONLY;
	/**
	 * Fetch size and maximum rows both default to Integer.MAX_VALUE (2147483647), the largest
	 * value an int parameter can carry. getFetchSize and setFetchSize are left to subclasses.
	 */
	public static final int DEFAULT_FETCH_SIZE = Integer.MAX_VALUE;
	public static final int DEFAULT_MAX_ROWS = Integer.MAX_VALUE;
	/**
	 * The default is scroll-insensitive, but checkType also accepts forward-only and
	 * scroll-sensitive, so a valid requested type need not equal this default.
	 */
	public static final int DEFAULT_TYPE = ResultSet.TYPE_SCROLL_INSENSITIVE;
	
	// Static methods
	
	public static void checkConcurrency(int concurrency) throws SQLException {
		// A switch with one case: CONCUR_READ_ONLY returns normally. Any other value, for example
		// CONCUR_UPDATABLE, throws the not-supported error, and the rejected number is included in
		// its message. The case label compiles because DEFAULT_CONCURRENCY is a constant
		// expression.
		switch(concurrency) {
			case DEFAULT_CONCURRENCY: { return; }
			default: throw ErrorMsg.notSupported("result set concurrency: " + concurrency);
		}
	}
	
	public static void checkHoldability(int holdability) throws SQLException {
		// Only HOLD_CURSORS_OVER_COMMIT passes, the same value getHoldability reports.
		// CLOSE_CURSORS_AT_COMMIT or any other int throws.
		switch(holdability) {
			case ResultSet.HOLD_CURSORS_OVER_COMMIT: { return; }
			default: throw ErrorMsg.notSupported("result set holdability: " + holdability);
		}
	}
	
	public static void checkType(int type) throws SQLException {
		// The three standard type constants fall through to a single return. Any other int throws,
		// including a concurrency or holdability constant passed in the wrong argument position.
		switch(type) {
			case ResultSet.TYPE_FORWARD_ONLY:
			case ResultSet.TYPE_SCROLL_INSENSITIVE:
			case ResultSet.TYPE_SCROLL_SENSITIVE: { return; }
			default: throw ErrorMsg.notSupported("result set type: " + type);
		}
	}
	
	// Abstract methods
	
	public abstract boolean absolute(int row) throws SQLException;
	public abstract void afterLast() throws SQLException;
	public abstract void beforeFirst() throws SQLException;
	public abstract void close() throws SQLException;
	/**
	 * Subclasses map a label to a column index. Each label overload in this class that reads a
	 * value calls this first, so a failure here stops the read before any column value is fetched.
	 */
	public abstract int findColumn(String columnLabel) throws SQLException;
	public abstract boolean first() throws SQLException;
	/**
	 * Also serves getBigDecimal(String) and both deprecated scale overloads, which all end in this
	 * call.
	 */
	public abstract BigDecimal getBigDecimal(int columnIndex) throws SQLException;
	public abstract InputStream getBinaryStream(int columnIndex)  throws SQLException;
	public abstract Blob getBlob(int columnIndex) throws SQLException;
	public abstract byte[] getBytes(int columnIndex) throws SQLException;
	public abstract Reader getCharacterStream(int columnIndex) throws SQLException;
	public abstract Clob getClob(int columnIndex) throws SQLException;
	public abstract int getConcurrency() throws SQLException;
	/**
	 * getFloat, in both its index and label forms, narrows the value returned here.
	 */
	public abstract double getDouble(int columnIndex) throws SQLException;
	public abstract int getFetchSize() throws SQLException;
	/**
	 * getBoolean, getByte, getShort and getInt are all derived from this long, in both their index
	 * and label forms.
	 */
	public abstract long getLong(int columnIndex) throws SQLException;
	public abstract ResultSetMetaData getMetaData() throws SQLException;
	public abstract Object getObject(int columnIndex) throws SQLException;
	public abstract int getRow() throws SQLException;
	public abstract Statement getStatement() throws SQLException;
	/**
	 * getDate, getTime and getTimestamp parse the text returned here. A null return is passed
	 * through to them as a null result rather than parsed.
	 */
	public abstract String getString(int columnIndex) throws SQLException;
	public abstract int getType() throws SQLException;
	public abstract boolean isAfterLast() throws SQLException;
	public abstract boolean isBeforeFirst() throws SQLException;
	public abstract boolean isFirst() throws SQLException;
	public abstract boolean isLast() throws SQLException;
	public abstract boolean last() throws SQLException;
	public abstract boolean next() throws SQLException;
	public abstract boolean previous() throws SQLException;
	public abstract boolean relative(int row) throws SQLException;
	public abstract void setFetchSize(int rows) throws SQLException;
	public abstract boolean wasNull() throws SQLException;
	
	/**
	 * Row-change and insert-row operations belong to updatable result sets, so each of them throws
	 * here, in line with read-only concurrency.
	 */
	public void cancelRowUpdates() throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.cancelRowUpdates");
	}
	
	/**
	 * Throws instead of doing nothing, so code that routinely clears or reads warnings gets the
	 * not-supported error from both clearWarnings and getWarnings.
	 */
	public void clearWarnings() throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.clearWarnings");
	}
	
	public void deleteRow() throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.deleteRow");
	}
	
	/**
	 * Array columns are not readable by index or by label. Neither overload calls findColumn, so
	 * an unknown label still yields the not-supported error.
	 */
	public Array getArray(final int columnIndex) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.getArray");
	}
	
	public Array getArray(final String columnLabel) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.getArray");
	}
	
	@Override
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.getAsciiStream");
	}
	
	@Override
	public InputStream getAsciiStream(String columnLabel) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.getAsciiStream");
	}
	
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		// The label is resolved first, so an unknown label fails in findColumn before any value is
		// read.
		return getBigDecimal(findColumn(columnLabel));
	}
	
	@SuppressWarnings("deprecation")
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		// The scale argument is not applied. The value comes back at whatever scale
		// getBigDecimal(int) produces.
		return getBigDecimal(columnIndex);
	}
	
	@SuppressWarnings("deprecation")
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
		// Goes through the label overload, so the label is resolved once and the scale argument is
		// again not applied.
		return getBigDecimal(columnLabel);
	}
	
	@Override
	public InputStream getBinaryStream(String columnLabel) throws SQLException {
		// Delegates to the subclass's index reader, so the stream handed back is whatever that
		// reader builds.
		return getBinaryStream(findColumn(columnLabel));
	}
	
	public Blob getBlob(String columnLabel) throws SQLException {
		return getBlob(findColumn(columnLabel));
	}
	
	public boolean getBoolean(int columnIndex) throws SQLException {
		// True only when the long is exactly 1. Values 0, 2 and -1 all give false.
		return (getLong(columnIndex) == 1);
	}
	
	public boolean getBoolean(String columnLabel) throws SQLException {
		return getBoolean(findColumn(columnLabel));
	}
	
	public byte getByte(int columnIndex) throws SQLException {
		// A narrowing cast keeps the low 8 bits without a range check: 300 becomes 44 and 128
		// becomes -128.
		return (byte) getLong(columnIndex);
	}
	
	public byte getByte(String columnLabel) throws SQLException {
		// Calls getLong with the resolved index directly rather than through getByte(int); the
		// result is the same.
		return (byte) getLong(findColumn(columnLabel));
	}
	
	public byte[] getBytes(String columnLabel) throws SQLException {
		return getBytes(findColumn(columnLabel));
	}
	
	public Reader getCharacterStream(String columnLabel) throws SQLException {
		return getCharacterStream(findColumn(columnLabel));
	}
	
	public Clob getClob(String columnLabel) throws SQLException {
		return getClob(findColumn(columnLabel));
	}
	
	/**
	 * Cursor names are not supported, which fits the absence of positioned updates.
	 */
	public String getCursorName() throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.getCursorName");
	}
	
	public Date getDate(int columnIndex) throws SQLException {
		// An SQLException from getString is rethrown unchanged. Any other exception, such as the
		// parse failure below, is wrapped with RC_CONVERSION_ERROR so callers only see
		// SQLException.
		try {
			final String str = this.getString(columnIndex);
			// Date.valueOf accepts only yyyy-[m]m-[d]d. A timestamp string or other text makes it
			// throw IllegalArgumentException, which the second catch converts.
			return str != null ? Date.valueOf(str) : null;
		}
		catch(final SQLException exc) { throw exc; }
		catch(final Exception exc) { throw ErrorMsg.newSQLException(exc, ErrorMsg.RC_CONVERSION_ERROR); }
	}
	
	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		// The Calendar is not consulted. The date is built in the JVM default time zone, exactly
		// as in getDate(int).
		return getDate(columnIndex);
	}
	
	public Date getDate(String columnLabel) throws SQLException {
		return getDate(findColumn(columnLabel));
	}
	
	public Date getDate(String columnLabel, Calendar cal) throws SQLException {
		// Goes through the label overload; the Calendar is ignored here as well.
		return getDate(columnLabel);
	}
	
	public double getDouble(String columnLabel) throws SQLException {
		return getDouble(findColumn(columnLabel));
	}
	
	/**
	 * Fetch direction can be neither read nor set; setFetchDirection throws too.
	 */
	public int getFetchDirection() throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.getFetchDirection");
	}
	
	@SuppressWarnings("deprecation")
	public float getFloat(int columnIndex) throws SQLException {
		// The double-to-float cast rounds to the nearest float. Magnitudes beyond float range
		// become infinity, and very small ones become zero.
		return (float) getDouble(columnIndex);
	}
	
	@SuppressWarnings("deprecation")
	public float getFloat(String columnLabel) throws SQLException {
		return (float) getDouble(findColumn(columnLabel));
	}
	
	public int getInt(int columnIndex) throws SQLException {
		// Keeps the low 32 bits of the long without a range check, so 4294967297 (2^32 + 1)
		// becomes 1.
		return (int) getLong(columnIndex);
	}
	
	public int getInt(String columnLabel) throws SQLException {
		return (int) getLong(findColumn(columnLabel));
	}
	
	public long getLong(String columnLabel) throws SQLException {
		return getLong(findColumn(columnLabel));
	}
	
	public Object getObject(String columnLabel) throws SQLException {
		return getObject(findColumn(columnLabel));
	}
	
	public Object getObject(final int columnIndex, final Map<String, Class<?>> map) throws SQLException{
		// Custom type maps are not supported. Only the plain getObject(int) from the subclass
		// yields objects.
		throw ErrorMsg.notSupported("ResultSet.getObject");
	}
    
	public Object getObject(final String columnLabel, Map<String, Class<?>> map) throws SQLException {
    	throw ErrorMsg.notSupported("ResultSet.getObject");
    }
	
	public Ref getRef(final int columnIndex) throws SQLException{
		throw ErrorMsg.notSupported("ResultSet.getRef");
	}
	
	public Ref getRef(final String columnLabel) throws SQLException{
		throw ErrorMsg.notSupported("ResultSet.getRef");
	}
	
	public short getShort(int columnIndex) throws SQLException {
		// Keeps the low 16 bits, so 65537 (2^16 + 1) becomes 1.
		return (short) getLong(columnIndex);
	}
	
	public short getShort(String columnLabel) throws SQLException {
		return (short) getLong(findColumn(columnLabel));
	}
	
	public String getString(String columnLabel) throws SQLException {
		return getString(findColumn(columnLabel));
	}
	
	public Time getTime(int columnIndex) throws SQLException {
		// Same error routing as getDate: SQLException passes through and any other failure becomes
		// RC_CONVERSION_ERROR.
		try {
			final String str = this.getString(columnIndex);
			// Time.valueOf requires hh:mm:ss. Text with fractional seconds or a date part fails
			// and is reported as a conversion error.
			return str != null ? Time.valueOf(str) : null;
		}
		catch (final SQLException exc) { throw exc; }
		catch (final Exception exc) { throw ErrorMsg.newSQLException(exc, ErrorMsg.RC_CONVERSION_ERROR); }
	}
	
	public Time getTime(String columnLabel) throws SQLException {
		return getTime(findColumn(columnLabel));
	}
	
	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		// The Calendar is not consulted; the time is built in the JVM default time zone.
		return getTime(columnIndex);
	}
	
	public Time getTime(String columnLabel, Calendar cal) throws SQLException {
		return getTime(columnLabel);
	}
	
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		// Same error routing as getDate and getTime.
		try {
			final String str = this.getString(columnIndex);
			// Timestamp.valueOf requires yyyy-[m]m-[d]d hh:mm:ss with an optional fraction.
			// Date-only text therefore fails with a conversion error rather than defaulting to
			// midnight.
			return str != null ? Timestamp.valueOf(str) : null;
		}
		catch (final SQLException exc) { throw exc; }
		catch (final Exception exc) { throw ErrorMsg.newSQLException(exc, ErrorMsg.RC_CONVERSION_ERROR); }
	}
	
	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		return getTimestamp(findColumn(columnLabel));
	}
	
	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		// The Calendar is not consulted; the value is read as in getTimestamp(int).
		return getTimestamp(columnIndex);
	}
	
	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
		return getTimestamp(columnLabel);
	}
	
	@SuppressWarnings("deprecation")
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		// The deprecated Unicode stream is not offered in either form.
		throw ErrorMsg.notSupported("ResultSet.getUnicodeStream");
	}
	
	@SuppressWarnings("deprecation")
	public InputStream getUnicodeStream(String columnLabel) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.getUnicodeStream");
	}
	
	public URL getURL(final int columnIndex) throws SQLException{
		// Unlike most messages here, which name only the method, this one includes the requested
		// column.
		throw ErrorMsg.notSupported("ResultSet.getURL(" + columnIndex + ")");
	}
	
	public URL getURL(final String columnLabel) throws SQLException{
		// Includes the label as given, without resolving it through findColumn first.
		throw ErrorMsg.notSupported("ResultSet.getURL(" + columnLabel + ")");
	}
	
	/**
	 * Throws rather than returning null, so callers cannot treat a missing warning chain as "no
	 * warnings".
	 */
	public SQLWarning getWarnings() throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.getWarnings");
	}
	
	public void insertRow() throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.insertRow");
	}
	
	/**
	 * Insert-row navigation is unsupported because insertRow itself throws.
	 */
	public void moveToCurrentRow() throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.moveToCurrentRow");
	}
	
	public void moveToInsertRow() throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.moveToInsertRow");
	}
	
	/**
	 * Refreshing is unsupported; the subclass's cursor supplies whatever values it holds.
	 */
	public void refreshRow() throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.refreshRow");
	}
	
	/**
	 * rowDeleted, rowInserted and rowUpdated all throw rather than returning false.
	 */
	public boolean rowDeleted() throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.rowDeleted");
	}
	
	public boolean rowInserted() throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.rowInserted");
	}
	
	public boolean rowUpdated() throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.rowUpdated");
	}
	
	public void setFetchDirection(int direction) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.setFetchDirection");
	}
	
	/**
	 * Every updateX method in this class throws, in both index and label forms and for every
	 * stream length variant, so no column value can change through this class.
	 */
	public void updateArray(final int columnIndex, final Array x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateArray");
	}
	
	public void updateArray(final String columnLabel, final Array x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateArray");
	}
	
	public void updateAsciiStream(final int columnIndex, final InputStream x, final int length) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateAsciiStream");
	}
	
	@Override
	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateAsciiStream");
	}
	
	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateBigDecimal");
	}
	
	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateBigDecimal");
	}
	
	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateBinaryStream");
	}
	
	@Override
	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateBinaryStream");
	}
	
	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateBlob");
	}
	
	public void updateBlob(String columnLabel, Blob x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateBlob");
	}
	
	/**
	 * Boolean updates throw even though getBoolean is derived; reads and writes are not symmetric
	 * here.
	 */
	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateBoolean");
	}
	
	public void updateBoolean(String columnLabel, boolean x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateBoolean");
	}
	
	public void updateByte(int columnIndex, byte x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateByte");
	}
	
	public void updateByte(String columnLabel, byte x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateByte");
	}
	
	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateBytes");
	}
	
	public void updateBytes(String columnLabel, byte[] x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateBytes");
	}
	
	@Override
	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateCharacterStream");
	}
	
	@Override
	public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateCharacterStream");
	}
	
	public void updateClob(int columnIndex, Clob x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateClob");
	}
	
	public void updateClob(String columnLabel, Clob x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateClob");
	}
	
	public void updateDate(int columnIndex, Date x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateDate");
	}
	
	public void updateDate(String columnLabel, Date x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateDate");
	}
	
	public void updateDouble(int columnIndex, double x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateDouble");
	}
	
	public void updateDouble(String columnLabel, double x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateDouble");
	}
	
	public void updateFloat(int columnIndex, float x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateFloat");
	}
	
	public void updateFloat(String columnLabel, float x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateFloat");
	}
	
	public void updateInt(int columnIndex, int x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateInt");
	}
	
	public void updateInt(String columnLabel, int x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateInt");
	}
	
	public void updateLong(int columnIndex, long x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateLong");
	}
	
	public void updateLong(String columnLabel, long x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateLong");
	}
	
	/**
	 * Setting a column to SQL NULL is not possible either.
	 */
	public void updateNull(int columnIndex) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateNull");
	}
	
	public void updateNull(String columnLabel) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateNull");
	}
	
	public void updateObject(int columnIndex, Object x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateObject");
	}
	
	public void updateObject(String columnLabel, Object x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateObject");
	}
	
	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateObject");
	}
	
	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateObject");
	}
	
	public void updateRef(final int columnIndex, final Ref x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateRef");
	}
	
	public void updateRef(final String columnLabel, final Ref x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateRef");
	}
	
	/**
	 * Committing row changes throws, matching the update methods that precede it.
	 */
	public void updateRow() throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateRow");
	}
	
	public void updateShort(int columnIndex, short x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateShort");
	}
	
	public void updateShort(String columnLabel, short x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateShort");
	}
	
	public void updateString(int columnIndex, String x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateString");
	}
	
	public void updateString(String columnLabel, String x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateString");
	}
	
	public void updateTime(int columnIndex, Time x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateTime");
	}
	
	public void updateTime(String columnLabel, Time x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateTime");
	}
	
	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateTimestamp");
	}
	
	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateTimestamp");
	}

	// JDBC 4.x

	public int getHoldability() throws SQLException {
		// Returns the only holdability checkHoldability accepts, so a validated request and the
		// reported value agree.
		return ResultSet.HOLD_CURSORS_OVER_COMMIT;
	}

	/**
	 * National-character readers throw. getString and getCharacterStream are the text readers
	 * available.
	 */
	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.getNCharacterStream");
	}

	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.getNCharacterStream");
	}

	/**
	 * NClob reads throw; getClob from the subclass is the large-text reader.
	 */
	public NClob getNClob(int columnIndex) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.getNClob");
	}

	public NClob getNClob(String columnLabel) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.getNClob");
	}

	public String getNString(int columnIndex) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.getNString");
	}

	public String getNString(String columnLabel) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.getNString");
	}

	/**
	 * Row identifiers are not exposed in either form.
	 */
	public RowId getRowId(int columnIndex) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.getRowId");
	}

	public RowId getRowId(String columnLabel) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.getRowId");
	}

	/**
	 * SQLXML is not supported for reading.
	 */
	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.getSQLXML");
	}

	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.getSQLXML");
	}

	/**
	 * The typed getObject from JDBC 4.1 throws; callers need a specific getter such as getLong or
	 * getString.
	 */
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.getObject");
	}

	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.getObject");
	}

	/**
	 * Throws instead of reporting state, so code that checks isClosed before reuse gets the
	 * not-supported error.
	 */
	public boolean isClosed() throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.isClosed");
	}

	/**
	 * Wrapper queries throw rather than answering false. unwrap at the end of the class behaves
	 * the same way.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.isWrapperFor");
	}

	/**
	 * The stream and reader update variants, with or without a length, throw like the older update
	 * methods.
	 */
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateAsciiStream");
	}

	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateAsciiStream");
	}

	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateAsciiStream");
	}

	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateAsciiStream");
	}

	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateBinaryStream");
	}

	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateBinaryStream");
	}

	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateBinaryStream");
	}

	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateBinaryStream");
	}

	/**
	 * Blob updates from a stream are not supported either.
	 */
	public void updateBlob(int columnIndex, InputStream x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateBlob");
	}

	public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateBlob");
	}

	public void updateBlob(String columnLabel, InputStream x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateBlob");
	}

	public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateBlob");
	}

	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateCharacterStream");
	}

	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateCharacterStream");
	}

	public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateCharacterStream");
	}

	public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateCharacterStream");
	}

	public void updateClob(int columnIndex, Reader x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateClob");
	}

	public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateClob");
	}

	public void updateClob(String columnLabel, Reader x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateClob");
	}

	public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateClob");
	}

	/**
	 * National-character stream updates throw in all four forms.
	 */
	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateNCharacterStream");
	}

	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateNCharacterStream");
	}

	public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateNCharacterStream");
	}

	public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateNCharacterStream");
	}

	public void updateNClob(int columnIndex, Reader x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateNClob");
	}

	public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateNClob");
	}

	public void updateNClob(String columnLabel, Reader x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateNClob");
	}

	public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateNClob");
	}

	/**
	 * NClob object updates throw in both forms.
	 */
	public void updateNClob(int columnIndex, NClob x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateNClob");
	}

	public void updateNClob(String columnLabel, NClob x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateNClob");
	}

	public void updateNString(int columnIndex, String x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateNString");
	}

	public void updateNString(String columnLabel, String x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateNString");
	}

	/**
	 * RowId updates throw, consistent with getRowId.
	 */
	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateRowId");
	}

	public void updateRowId(String columnLabel, RowId x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateRowId");
	}

	/**
	 * SQLXML updates throw, consistent with getSQLXML.
	 */
	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateSQLXML");
	}

	public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.updateSQLXML");
	}

	/**
	 * Throws for every interface, including ResultSet itself.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw ErrorMsg.notSupported("ResultSet.unwrap");
	}
}
