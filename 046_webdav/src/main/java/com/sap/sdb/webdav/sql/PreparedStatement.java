/*
 * Wraps a JDBC prepared statement so that the SQL text and a printable copy of some parameter
 * values reach the logger, while the calls shown here are passed on to the wrapped driver
 * statement. setString, setInt, setLong, setBytes, the int-length setBinaryStream and setObject
 * (for String and byte[] only) record a string form of the value in myParameter by its 1-based
 * index; the other setters pass the value on without recording it. execute, executeQuery and
 * executeUpdate log the SQL with the recorded values, then clear them. executeBatch logs one line
 * with the number of addBatch calls instead of the values.
 */
package com.sap.sdb.webdav.sql;

import com.sap.sdb.webdav.storage.DatabaseResourceGUID;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Vector;

/**
 * The wrapped statement is given to the superclass and also kept in myPreparedStatement, typed as
 * a prepared statement, so that prepared-only calls such as the parameter setters reach the
 * driver.
 */
public class PreparedStatement extends Statement implements java.sql.PreparedStatement
{

	// Database handling
	private Logger	myLogger;
	protected String			mySQL;
	private java.sql.PreparedStatement		myPreparedStatement;
	
	// Batch handling
	private String	myBatchCommand;
	/**
	 * Counts addBatch calls since the last clearBatch or executeBatch; it is used only in the
	 * batch log message.
	 */
	private int		myBatchCount;
	
	// Parameter handling
	private Vector myParameter;
	/**
	 * myParameter holds the logged string form of each recorded parameter at position index-1,
	 * with null for slots that were never recorded.
	 */
	public PreparedStatement(String sql, java.sql.PreparedStatement preparedStatement, Logger logger)
	{
		super(preparedStatement, logger);
		
		mySQL = sql;
		myPreparedStatement = preparedStatement;
		myBatchCommand = null;
		myBatchCount = 0;
		myLogger = logger;
		myParameter = new Vector();
	}

	public void addBatch() throws SQLException
	{
		// mySQL is fixed for this statement, so every batched row shares this text and only the
		// count is needed to describe the batch.
		myBatchCommand = mySQL;
		myBatchCount++;
		myPreparedStatement.addBatch();
	}

	public void clearBatch() throws SQLException
	{
		myBatchCommand = null;
		myBatchCount = 0;
		myPreparedStatement.clearBatch();
	}

	public int[] executeBatch() throws SQLException
	{
		// myBatchCommand is not reset here, only by clearBatch. For example, three addBatch calls
		// log "(Executing 3 times)".
		myLogger.log("SQL BATCH: " + myBatchCommand + " (Executing " + myBatchCount + " times)");
		// The count and the recorded values are reset before the driver runs the batch, so they
		// are reset even when executeBatch throws.
		myBatchCount = 0;
		myParameter.clear();
		return myPreparedStatement.executeBatch();
	}

	public void clearParameters() throws SQLException
	{
		// Only the driver's parameters are cleared; myParameter is emptied only by logStatement or
		// executeBatch.
		myPreparedStatement.clearParameters();
	}

	public boolean execute() throws SQLException
	{
		// Logging happens before execution, so a statement that fails is still logged, and its
		// recorded values are already cleared when the exception arrives.
		logStatement();
		return myPreparedStatement.execute();
	}

	public ResultSet executeQuery() throws SQLException
	{
		logStatement();
		return myPreparedStatement.executeQuery();
	}

	public int executeUpdate() throws SQLException
	{
		logStatement();
		return myPreparedStatement.executeUpdate();
	}

	public ResultSetMetaData getMetaData() throws SQLException
	{
		return myPreparedStatement.getMetaData();
	}

	public ParameterMetaData getParameterMetaData() throws SQLException
	{
		return myPreparedStatement.getParameterMetaData();
	}

	public void setArray(int parameterIndex, Array x) throws SQLException
	{
		myPreparedStatement.setArray(parameterIndex, x);
	}

	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		myPreparedStatement.setAsciiStream(parameterIndex, x, length);
	}

	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException
	{
		myPreparedStatement.setBigDecimal(parameterIndex, x);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		// The stream is not read for logging; a fixed placeholder is recorded in its place.
		storeParameter(parameterIndex, "[stream]");
		myPreparedStatement.setBinaryStream(parameterIndex, x, length);
	}

	public void setBlob(int parameterIndex, Blob x) throws SQLException
	{
		myPreparedStatement.setBlob(parameterIndex, x);
	}

	public void setBoolean(int parameterIndex, boolean x) throws SQLException
	{
		myPreparedStatement.setBoolean(parameterIndex, x);
	}

	public void setByte(int parameterIndex, byte x) throws SQLException
	{
		myPreparedStatement.setByte(parameterIndex, x);
	}

	public void setBytes(int parameterIndex, byte[] x) throws SQLException
	{
		// A null array throws NullPointerException inside toHexString before the driver is called.
		storeParameter(parameterIndex,toHexString(x));
		myPreparedStatement.setBytes(parameterIndex,x);
	}

	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException
	{
		myPreparedStatement.setCharacterStream(parameterIndex, reader, length);
	}

	public void setClob(int parameterIndex, Clob x) throws SQLException
	{
		myPreparedStatement.setClob(parameterIndex, x);
	}

	public void setDate(int parameterIndex, Date x) throws SQLException
	{
		myPreparedStatement.setDate(parameterIndex, x);
	}

	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException
	{
		myPreparedStatement.setDate(parameterIndex, x, cal);
	}

	public void setDouble(int parameterIndex, double x) throws SQLException
	{
		myPreparedStatement.setDouble(parameterIndex, x);
	}

	public void setFloat(int parameterIndex, float x) throws SQLException
	{
		myPreparedStatement.setFloat(parameterIndex, x);
	}

	public void setInt(int parameterIndex, int x) throws SQLException
	{
		storeParameter(parameterIndex,Integer.toString(x));
		myPreparedStatement.setInt(parameterIndex, x);
	}

	public void setLong(int parameterIndex, long x) throws SQLException
	{
		storeParameter(parameterIndex,Long.toString(x));
		myPreparedStatement.setLong(parameterIndex, x);
	}

	public void setNull(int parameterIndex, int sqlType) throws SQLException
	{
		myPreparedStatement.setNull(parameterIndex, sqlType);
	}

	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException
	{
		myPreparedStatement.setNull(parameterIndex, sqlType, typeName);
	}

	public void setObject(int parameterIndex, Object x) throws SQLException
	{
		// Only String and byte[] values are recorded; any other object leaves its log slot as it
		// was.
		if(x instanceof String)
		{
			storeParameter(parameterIndex, (String)x);
		}
		else if (x instanceof byte[])
		{
			storeParameter(parameterIndex, toHexString((byte[])x));
		}
		myPreparedStatement.setObject(parameterIndex, x);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException
	{
		myPreparedStatement.setObject(parameterIndex, x, targetSqlType);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException
	{
		myPreparedStatement.setObject(parameterIndex, x, targetSqlType, scale);
	}

	public void setRef(int parameterIndex, Ref x) throws SQLException
	{
		myPreparedStatement.setRef(parameterIndex, x);
	}

	public void setShort(int parameterIndex, short x) throws SQLException
	{
		myPreparedStatement.setShort(parameterIndex, x);
	}

	public void setString(int parameterIndex, String x) throws SQLException
	{
		// A null string is stored as null and is later printed as '#'.
		storeParameter(parameterIndex, x);
		myPreparedStatement.setString(parameterIndex, x);
	}

	public void setTime(int parameterIndex, Time x) throws SQLException
	{
		myPreparedStatement.setTime(parameterIndex, x);
	}

	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException
	{
		myPreparedStatement.setTime(parameterIndex, x, cal);
	}

	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException
	{
		myPreparedStatement.setTimestamp(parameterIndex, x);
	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException
	{
		myPreparedStatement.setTimestamp(parameterIndex, x, cal);
	}

	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		myPreparedStatement.setUnicodeStream(parameterIndex, x, length);
	}

	public void setURL(int parameterIndex, URL x) throws SQLException
	{
		myPreparedStatement.setURL(parameterIndex, x);
	}

	private void logStatement()
	{
		// The message has the form "SQL: <sql> [v1,v2,...]". For example, setString(1,"a")
		// followed by setInt(3,7) grows the list to three slots and logs "[a,#,7]", because slot 2
		// was never recorded.
		String message = "SQL: " + mySQL + " [";
		
		for(int i = 0; i < myParameter.size(); i++)
		{
			Object value = myParameter.get(i);
			if(i > 0)
			{
				message += ",";
			}
			if(value != null)
			{
				message += value.toString();
			}
			else
			{
				// '#' marks a slot that is null, either a gap left by storeParameter or a value
				// that was explicitly null.
				message += '#';
			}
		}
		message += "]";
		myLogger.log(message);
		// Clearing keeps the values of this execution out of the log line of the next one.
		myParameter.clear();
	}
	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException
	{
		myPreparedStatement.setAsciiStream(parameterIndex, x, length);
	}

	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException
	{
		myPreparedStatement.setAsciiStream(parameterIndex, x);
	}

	/**
	 * Unlike the int-length overload, this one records nothing, so its log slot keeps whatever it
	 * held before.
	 */
	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException
	{
		myPreparedStatement.setBinaryStream(parameterIndex, x, length);
	}

	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException
	{
		myPreparedStatement.setBinaryStream(parameterIndex, x);
	}

	public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException
	{
		myPreparedStatement.setBlob(parameterIndex, x, length);
	}

	public void setBlob(int parameterIndex, InputStream x) throws SQLException
	{
		myPreparedStatement.setBlob(parameterIndex, x);
	}

	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException
	{
		myPreparedStatement.setCharacterStream(parameterIndex, reader, length);
	}

	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException
	{
		myPreparedStatement.setCharacterStream(parameterIndex, reader);
	}

	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException
	{
		myPreparedStatement.setClob(parameterIndex, reader, length);
	}

	public void setClob(int parameterIndex, Reader reader) throws SQLException
	{
		myPreparedStatement.setClob(parameterIndex, reader);
	}

	public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException
	{
		myPreparedStatement.setNCharacterStream(parameterIndex, reader, length);
	}

	public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException
	{
		myPreparedStatement.setNCharacterStream(parameterIndex, reader);
	}

	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException
	{
		myPreparedStatement.setNClob(parameterIndex, reader, length);
	}

	public void setNClob(int parameterIndex, Reader reader) throws SQLException
	{
		myPreparedStatement.setNClob(parameterIndex, reader);
	}

	public void setNClob(int parameterIndex, NClob x) throws SQLException
	{
		myPreparedStatement.setNClob(parameterIndex, x);
	}

	public void setNString(int parameterIndex, String value) throws SQLException
	{
		myPreparedStatement.setNString(parameterIndex, value);
	}

	public void setRowId(int parameterIndex, RowId x) throws SQLException
	{
		myPreparedStatement.setRowId(parameterIndex, x);
	}

	public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException
	{
		myPreparedStatement.setSQLXML(parameterIndex, x);
	}

	/**
	 * Grows the list when needed and stores at index-1 because JDBC parameter indexes start at 1.
	 * For example, with an empty list and index 3, setSize(3) pads to [null,null,null] and the
	 * value lands in the last slot. An index of 0 or less skips the resize, and set then throws
	 * ArrayIndexOutOfBoundsException before the driver is reached.
	 */
	private void storeParameter(int parameterIndex, String value)
	{
		if(myParameter.size() < parameterIndex)
		{
			myParameter.setSize(parameterIndex);
		}
		myParameter.set(parameterIndex - 1, value);
	}
	
    /**
     * Turns bytes into two lowercase hex digits each, for example {0x0A,0xFF} gives "0aff". Input
     * longer than the array returned by DatabaseResourceGUID.ROOT_GUID.getBytes() is cut to that
     * length and followed by "...". This keeps log lines short for large binary values.
     */
    private String toHexString(byte[] byteArray)
    {
      StringBuffer sb = new StringBuffer();
      String dots = "";
      int length = byteArray.length;
      
      // Only log as many bytes as a GUID has
      if (length > DatabaseResourceGUID.ROOT_GUID.getBytes().length)
      {
        length = DatabaseResourceGUID.ROOT_GUID.getBytes().length;

        dots = "...";
      }

      for (int j = 0; j < length; j++)
      {
        // Java bytes are signed. Masking turns (byte)0xFF, which is -1, into 255 and so "ff";
        // without the mask Integer.toHexString(-1) would give "ffffffff".
        int b = byteArray[j] & 0xFF; // Unsigned byte

        // Values below 16 would give a single digit, so 0x0A becomes "0a" rather than "a", and
        // every byte takes exactly two characters.
        if (b < 0x10)
        {
        	sb.append('0');
        }
        
        sb.append(Integer.toHexString(b));
      }
      
      return (sb.toString() + dots);
    }
}
