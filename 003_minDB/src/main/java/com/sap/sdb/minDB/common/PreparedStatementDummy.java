/*
 * Provides a partial JDBC PreparedStatement that leaves execution and the core setters (setLong,
 * setDouble, setString, setBytes, setNull, setObject, setBigDecimal, setBinaryStream) to
 * subclasses, and routes the other typed setters onto them. Narrow integer types and booleans are
 * widened to setLong and float to setDouble. Dates, times, timestamps and clobs reach setString as
 * text, and blobs reach setBytes. Many other setters, including the JDBC 4 stream and N-type ones,
 * throw the error built by ErrorMsg.notSupported. setObjectCommon lets subclasses place a value on
 * a Row, choosing the column kind from the value's runtime type once checkParamRow has validated
 * the index.
 */
package com.sap.sdb.minDB.common;

import com.sap.sdb.minDB.util.ErrorMsg;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

/**
 * Abstract class to implement PreparedStatement.
 * These methods are only intended as calls. No state is maintained.
 * 
 */
public abstract class PreparedStatementDummy extends StatementDummy
		implements PreparedStatement {

	public abstract void addBatch() throws SQLException;

	public abstract void clearParameters() throws SQLException;

	public abstract boolean execute() throws SQLException;

	public abstract ResultSet executeQuery() throws SQLException;

	public abstract int executeUpdate() throws SQLException;

	public abstract Connection getConnection() throws SQLException;

	public ResultSetMetaData getMetaData() throws SQLException {
		// Metadata is never available, so callers cannot describe result columns before executing.
		throw ErrorMsg.notSupported("PreparedStatement.getMetaData");
	}

	public ParameterMetaData getParameterMetaData() throws SQLException {
		throw ErrorMsg.notSupported("PreparedStatement.getParameterMetaData");
	}

	public void setArray(int paramIndex, Array arg) throws SQLException {
		throw ErrorMsg.notSupported("PreparedStatement.setArray");
	}

	public void setAsciiStream(int paramIndex, InputStream is, int length)
			throws SQLException {
		throw ErrorMsg.notSupported("PreparedStatement.setAsciiStream");
	}

	public abstract void setBigDecimal(int paramIndex, BigDecimal x)
			throws SQLException;

	public abstract void setBinaryStream(int paramIndex, InputStream is,
			int length) throws SQLException;

	public void setBlob(int paramIndex, Blob arg) throws SQLException {
		// The cast requires the package's own BlobImpl; any other Blob implementation raises
		// ClassCastException, and the blob's bytes are then bound through setBytes.
		BlobImpl blob = (BlobImpl) arg;
		setBytes(paramIndex, blob.getBytes());
	}

	public void setBoolean(int paramIndex, boolean val) throws SQLException {
		// boolean values are stored as numeric 1 or 0
		if (val) {
			setLong(paramIndex, 1L);
		} else {
			setLong(paramIndex, 0L);
		}
	}

	public void setByte(int paramIndex, byte val) throws SQLException {
		// The byte is widened, so a byte of -5 is stored as the numeric value -5 through setLong.
		setLong(paramIndex, val);
	}

	public abstract void setBytes(int paramIndex, byte[] barray)
			throws SQLException;

	public void setCharacterStream(int paramIndex, Reader is, int length)
			throws SQLException {
		// lengthRead counts characters actually received and later decides between binding a
		// string and binding null.
		String value = "";
		int lengthRead = 0;
		try {
			// A length of -1 means the length is unknown and the reader is drained to its end; any
			// other value reads at most that many characters.
			if (length != -1) {
				char[] chars = new char[length];
				for (int loops = 0; loops < length;) {
					// Reader.read may return fewer characters than requested, so the offset loops
					// advances until the buffer is full or end of stream.
					int read = is.read(chars, loops, length - loops);
					if (read < 0) {
						// On early end of stream the length shrinks to what arrived: with length
						// 10 and a reader yielding 4 characters and then -1, length becomes 4 and
						// value holds those 4 characters.
						length = loops;
						break;
					}
					loops += read;
					lengthRead += read;
				}
				value = new String(chars, 0, length);
			} else {
				StringWriter writer = new StringWriter();
				// Reads in 512-character chunks, appending each chunk to the StringWriter until
				// read returns -1.
				char[] chars = new char[512];
				int read;
				while ((read = is.read(chars)) != -1) {
					writer.write(chars, 0, read);
					lengthRead += read;
				}
				value = writer.toString();
			}
		} catch (IOException ioe) {
			// An IOException from the reader is converted into an SQLException through
			// ErrorMsg.errorFileIO.
			throw ErrorMsg.errorFileIO(ioe);
		}

		// if length 0, set null
		if (lengthRead == 0)
			setNull(paramIndex, Types.CHAR);
		else
			setString(paramIndex, value);
	}

	public void setClob(int paramIndex, Clob arg) throws SQLException {
		ClobImpl clob = (ClobImpl) arg;
		// Like setBlob, this requires ClobImpl; its full text is bound with setString.
		setString(paramIndex, clob.getString());
	}

	/**
	 * Binds the JDBC escape text yyyy-mm-dd produced by Date.toString, so the value travels as a
	 * string rather than as a date type.
	 */
	public void setDate(int paramIndex, Date date) throws SQLException {
		// note, following only works for java.sql.Date, not utils Date
		setString(paramIndex, date.toString());
	}

	public void setDate(int paramIndex, Date date, Calendar cal)
			throws SQLException {
		// The Calendar is ignored, so no time zone adjustment is applied.
		setDate(paramIndex, date);
	}

	public abstract void setDouble(int paramIndex, double val)
			throws SQLException;

	public void setFloat(int paramIndex, float val) throws SQLException {
		// Widening to double can expose float rounding: 0.1f arrives as 0.10000000149011612.
		setDouble(paramIndex, val);
	}

	public void setInt(int paramIndex, int val) throws SQLException {
		// The int is widened and stored through setLong like every other whole-number setter.
		setLong(paramIndex, val);
	}

	public abstract void setLong(int paramIndex, long val) throws SQLException;

	public abstract void setNull(int paramIndex, int sqlType)
			throws SQLException;

	public void setNull(int paramIndex, int sqlType, String typeName)
			throws SQLException {
		// typeName is dropped and only sqlType reaches the subclass.
		setNull(paramIndex, sqlType);
	}

	public abstract void setObject(int paramIndex, Object x)
			throws SQLException;

	public void setObject(int paramIndex, Object x, int targetType)
			throws SQLException {
		// Only the two-argument setObject, implemented by subclasses, is available; a target type
		// cannot be requested.
		throw ErrorMsg.notSupported("PreparedStatement.setObject");
	}

	public void setObject(int paramIndex, Object x, int targetType, int scale)
			throws SQLException {
		throw ErrorMsg.notSupported("PreparedStatement.setObject");
	}

	public void setRef(int paramIndex, Ref arg) throws SQLException {
		throw ErrorMsg.notSupported("PreparedStatement.setRef");
	}

	public void setShort(int paramIndex, short val) throws SQLException {
		// The short is widened to long before storage.
		setLong(paramIndex, val);
	}

	public abstract void setString(int paramIndex, String val)
			throws SQLException;

	/**
	 * Binds the hh:mm:ss text from Time.toString.
	 */
	public void setTime(int paramIndex, Time time) throws SQLException {
		// note, following only works for java.sql.Time, not utils Time
		setString(paramIndex, time.toString());
	}

	public void setTime(int paramIndex, Time time, Calendar cal)
			throws SQLException {
		// The Calendar is ignored, so no time zone adjustment is applied.
		setTime(paramIndex, time);
	}

	/**
	 * Binds the text from Timestamp.toString, which includes the fractional seconds.
	 */
	public void setTimestamp(int paramIndex, Timestamp time)
			throws SQLException {
		// note, following only works for java.sql.Timestamp, not utils
		// Timestamp
		setString(paramIndex, time.toString());
	}

	/**
	 * The Calendar is ignored, so no time zone adjustment is applied.
	 */
	public void setTimestamp(int paramIndex, Timestamp time, Calendar cal)
			throws SQLException {
		// note, following only works for java.sql.Timestamp, not utils
		// Timestamp
		setTimestamp(paramIndex, time);
	}

	public void setUnicodeStream(int paramIndex, InputStream is, int length)
			throws SQLException {
		throw ErrorMsg.notSupported("PreparedStatement.setUnicodeStream");
	}

	public void setURL(int paramIndex, URL u) throws SQLException {
		// Building the message calls u.toString(), so a null URL raises NullPointerException
		// instead of the not-supported SQLException.
		throw ErrorMsg.notSupported(new StringBuffer().append(
				"PreparedStatement.setURL(").append(paramIndex).append(", ")
				.append(u.toString()).toString());
	}

	/**
	 * Clear any references held to the source statement or to resources that
	 * should only live within this statement
	 */
	public void clearReferences() throws SQLException {
	};

	/**
	 * Verify that the parameter index is in bounds and initialize paramRow in
	 * any kind of PreparedStatement
	 * 
	 * @param parameterIndex
	 *            the index of the column that will be set soon.
	 * @throws SQLException
	 *             If the parameter index is out of bounds
	 */
	protected abstract void checkParamRow(int parameterIndex)
			throws SQLException;

	/**
	 * Return the source statement associated with this statement
	 */
	public abstract Statement getSourceStatement();

	/** set the appropriate row object on the row */
	protected void setObjectCommon(int paramIndex, Object x, Row row,
			boolean requiresSerializable) throws SQLException {
		// Validation runs first, so a bad index throws before anything is written to the row.
		checkParamRow(paramIndex);
		if (x == null) {
			// Null is stored as a null column whatever requiresSerializable is.
			row.setNull(paramIndex);
		} else {
			// The order of instanceof tests picks the column kind: text and date-like values go to
			// char columns, Short, Integer and Long go to numeric columns as long, Float and
			// Double to double columns, BigDecimal to decimal and byte[] to binary. A boxed Byte
			// or Boolean matches no branch and ends up in the object column.
			if (x instanceof String) {
				row.setCharCol(paramIndex, (String) x);
			} else if (x instanceof Short) {
				row.setNumericCol(paramIndex, ((Short) x).longValue());
			} else if (x instanceof Long) {
				row.setNumericCol(paramIndex, ((Long) x).longValue());
			} else if (x instanceof Integer) {
				row.setNumericCol(paramIndex, ((Integer) x).longValue());
			} else if (x instanceof BigDecimal) {
				row.setDecimalCol(paramIndex, (BigDecimal) x);
			} else if (x instanceof Float) {
				row.setDoubleCol(paramIndex, ((Float) x).doubleValue());
			} else if (x instanceof Double) {
				row.setDoubleCol(paramIndex, ((Double) x).doubleValue());
			} else if (x instanceof Date) {
				// Date, Time and Timestamp values are stored as their toString text, matching what
				// the typed setters bind.
				row.setCharCol(paramIndex, ((Date) x).toString());
			} else if (x instanceof Time) {
				row.setCharCol(paramIndex, ((Time) x).toString());
			} else if (x instanceof Timestamp) {
				row.setCharCol(paramIndex, ((Timestamp) x).toString());
			} else if (x instanceof byte[]) {
				row.setBinaryCol(paramIndex, (byte[]) x);
			} else if (x instanceof char[]) {
				// The char array is turned into a new String and stored as a char column.
				row.setCharCol(paramIndex, new String((char[]) x));
			} else {
				// Otherwise stored as an object column
				if (requiresSerializable && !(x instanceof Serializable)) {
					// When requiresSerializable is set, only Serializable objects are accepted; a
					// plain Object fails here with a conversion error, while a boxed Boolean
					// passes.
					throw ErrorMsg.conversionError("Object not serializable");
				}
				row.setObjectCol(paramIndex, x);
			}
		}
	}

	/**
	 * Associate a source statement with this statement
	 * 
	 * @param stmt The source Statement object
	 */
	public abstract void setSourceStatement(Statement stmt);

	// JDBC 4.x

	public void setAsciiStream(int paramIndex, InputStream is) throws SQLException {
		// Stream setters taking no length or a long length are unsupported; only
		// setCharacterStream with an int length reads its input.
		throw ErrorMsg.notSupported("PreparedStatement.setAsciiStream");
	}

	public void setAsciiStream(int paramIndex, InputStream is, long length) throws SQLException {
		throw ErrorMsg.notSupported("PreparedStatement.setAsciiStream");
	}

	public void setBinaryStream(int paramIndex, InputStream is) throws SQLException {
		throw ErrorMsg.notSupported("PreparedStatement.setBinaryStream");
	}

	public void setBinaryStream(int paramIndex, InputStream is, long length) throws SQLException {
		throw ErrorMsg.notSupported("PreparedStatement.setBinaryStream");
	}

	public void setBlob(int paramIndex, InputStream is) throws SQLException {
		// Only the setBlob overload taking a Blob object binds a value; stream-based blobs are
		// rejected.
		throw ErrorMsg.notSupported("PreparedStatement.setBlob");
	}

	public void setBlob(int paramIndex, InputStream is, long length) throws SQLException {
		throw ErrorMsg.notSupported("PreparedStatement.setBlob");
	}

	public void setCharacterStream(int paramIndex, Reader reader) throws SQLException {
		throw ErrorMsg.notSupported("PreparedStatement.setCharacterStream");
	}

	public void setCharacterStream(int paramIndex, Reader reader, long length) throws SQLException {
		throw ErrorMsg.notSupported("PreparedStatement.setCharacterStream");
	}

	public void setClob(int paramIndex, Reader reader) throws SQLException {
		// Reader-based clobs are rejected; only setClob with a Clob object binds text.
		throw ErrorMsg.notSupported("PreparedStatement.setClob");
	}

	public void setClob(int paramIndex, Reader reader, long length) throws SQLException {
		throw ErrorMsg.notSupported("PreparedStatement.setClob");
	}

	public void setNCharacterStream(int paramIndex, Reader reader) throws SQLException {
		throw ErrorMsg.notSupported("PreparedStatement.setNCharacterStream");
	}

	public void setNCharacterStream(int paramIndex, Reader reader, long length) throws SQLException {
		throw ErrorMsg.notSupported("PreparedStatement.setNCharacterStream");
	}

	public void setNClob(int paramIndex, NClob arg) throws SQLException {
		throw ErrorMsg.notSupported("PreparedStatement.setNClob");
	}

	public void setNClob(int paramIndex, Reader reader) throws SQLException {
		throw ErrorMsg.notSupported("PreparedStatement.setNClob");
	}

	public void setNClob(int paramIndex, Reader reader, long length) throws SQLException {
		throw ErrorMsg.notSupported("PreparedStatement.setNClob");
	}

	public void setNString(int paramIndex, String x) throws SQLException {
		// National strings are rejected even though setString handles ordinary text.
		throw ErrorMsg.notSupported("PreparedStatement.setNString");
	}

	public void setRowId(int paramIndex, RowId x) throws SQLException {
		// Row ids and XML values have no mapping and are always rejected.
		throw ErrorMsg.notSupported("PreparedStatement.setRowId");
	}

	public void setSQLXML(int paramIndex, SQLXML x) throws SQLException {
		throw ErrorMsg.notSupported("PreparedStatement.setSQLXML");
	}
}
