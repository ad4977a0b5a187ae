/*
 * Adapts a driver CallableStatement to the wrapper classes. The constructor gives the same driver
 * object to the PreparedStatement superclass and also keeps it under its callable type. Every
 * other method declared here reads, registers or sets through that kept reference and does not
 * call the superclass, so the index-based setters and the execute calls used with this class are
 * inherited. The usual JDBC order applies: register OUT parameters, set inputs, execute through
 * the inherited methods, then read OUT values with the getters and check wasNull.
 */
package com.sap.sdb.webdav.sql;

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
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Wraps a driver callable statement; execution and the parameters it shares with a prepared
 * statement are logged as in PreparedStatement, the calls of its own pass straight through.
 */
public class CallableStatement extends PreparedStatement implements java.sql.CallableStatement {

    /**
     * This is the same object the constructor passes to super, held under the callable type so the
     * OUT-parameter and named-parameter calls reach the driver without a cast; this class sets it
     * once and never reassigns it.
     */
    private java.sql.CallableStatement myCallableStatement;

    /**
     * sql is only handed on to the superclass and is not kept or inspected here; close and the
     * other Statement calls are not declared in this class, so they come from the superclass.
     */
    public CallableStatement(String sql, java.sql.CallableStatement callableStatement, Logger logger) {
        // Java requires super to run first; giving the superclass the same driver statement means
        // its execute and index setters and this class's pass-throughs act on one driver object
        // and share its parameter values.
        super(sql, callableStatement, logger);
        // Stored after super so both views point at the same driver statement.
        myCallableStatement = callableStatement;
    }
    
    /**
     * Named and indexed reads of OUT parameters go to the driver unchanged; parameterIndex counts
     * from 1 as in JDBC, and an SQLException from the driver for an unknown name or index reaches
     * the caller as it is.
     */
    public Array getArray(String parameterName) throws SQLException { return myCallableStatement.getArray(parameterName); }
    
    public Array getArray(int parameterIndex) throws SQLException { return myCallableStatement.getArray(parameterIndex); }
    
    public BigDecimal getBigDecimal(String parameterName) throws SQLException { return myCallableStatement.getBigDecimal(parameterName); }
    
    /**
     * Forwards the scale to the driver's deprecated JDBC overload; the overload below returns the
     * value at the driver's own precision.
     */
    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException { return myCallableStatement.getBigDecimal(parameterIndex, scale); }
    
    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException { return myCallableStatement.getBigDecimal(parameterIndex); }
    
    public Blob getBlob(String parameterName) throws SQLException { return myCallableStatement.getBlob(parameterName); }
    
    public Blob getBlob(int parameterIndex) throws SQLException { return myCallableStatement.getBlob(parameterIndex); }
    
    /**
     * For SQL NULL, JDBC primitive getters return false, 0 or 0.0, so a caller that must tell NULL
     * from zero calls wasNull right after the read.
     */
    public boolean getBoolean(String parameterName) throws SQLException { return myCallableStatement.getBoolean(parameterName); }
    
    public boolean getBoolean(int parameterIndex) throws SQLException { return myCallableStatement.getBoolean(parameterIndex); }
    
    public byte getByte(String parameterName) throws SQLException { return myCallableStatement.getByte(parameterName); }
    
    public byte getByte(int parameterIndex) throws SQLException { return myCallableStatement.getByte(parameterIndex); }
    
    /**
     * Object-typed getters such as getBytes return null for SQL NULL instead of a default value.
     */
    public byte[] getBytes(String parameterName) throws SQLException { return myCallableStatement.getBytes(parameterName); }
    
    public byte[] getBytes(int parameterIndex) throws SQLException { return myCallableStatement.getBytes(parameterIndex); }
    
    /**
     * Readers and LOB handles are the driver's own objects returned directly, so their lifetime
     * and closing follow the driver's rules for this statement.
     */
    public Reader getCharacterStream(String parameterName) throws SQLException { return myCallableStatement.getCharacterStream(parameterName); }
    
    public Reader getCharacterStream(int parameterIndex) throws SQLException { return myCallableStatement.getCharacterStream(parameterIndex); }
    
    public Clob getClob(String parameterName) throws SQLException { return myCallableStatement.getClob(parameterName); }
    
    public Clob getClob(int parameterIndex) throws SQLException { return myCallableStatement.getClob(parameterIndex); }
    
    /**
     * The Calendar overloads give the driver the time zone used to build the value; without it the
     * driver uses the JVM default zone.
     */
    public Date getDate(String parameterName, Calendar cal) throws SQLException { return myCallableStatement.getDate(parameterName, cal); }
    
    public Date getDate(String parameterName) throws SQLException { return myCallableStatement.getDate(parameterName); }
    
    public Date getDate(int parameterIndex, Calendar cal) throws SQLException { return myCallableStatement.getDate(parameterIndex, cal); }
    
    public Date getDate(int parameterIndex) throws SQLException { return myCallableStatement.getDate(parameterIndex); }
    
    public double getDouble(String parameterName) throws SQLException { return myCallableStatement.getDouble(parameterName); }
    
    public double getDouble(int parameterIndex) throws SQLException { return myCallableStatement.getDouble(parameterIndex); }
    
    public float getFloat(String parameterName) throws SQLException { return myCallableStatement.getFloat(parameterName); }
    
    public float getFloat(int parameterIndex) throws SQLException { return myCallableStatement.getFloat(parameterIndex); }
    
    public int getInt(String parameterName) throws SQLException { return myCallableStatement.getInt(parameterName); }
    
    public int getInt(int parameterIndex) throws SQLException { return myCallableStatement.getInt(parameterIndex); }
    
    public long getLong(String parameterName) throws SQLException { return myCallableStatement.getLong(parameterName); }
    
    public long getLong(int parameterIndex) throws SQLException { return myCallableStatement.getLong(parameterIndex); }
    
    /**
     * The N-prefixed getters are the JDBC national-character forms and follow the same NULL rules
     * as their plain counterparts.
     */
    public Reader getNCharacterStream(String parameterName) throws SQLException { return myCallableStatement.getNCharacterStream(parameterName); }
    
    public Reader getNCharacterStream(int parameterIndex) throws SQLException { return myCallableStatement.getNCharacterStream(parameterIndex); }
    
    public NClob getNClob(String parameterName) throws SQLException { return myCallableStatement.getNClob(parameterName); }
    
    public NClob getNClob(int parameterIndex) throws SQLException { return myCallableStatement.getNClob(parameterIndex); }
    
    public String getNString(String parameterName) throws SQLException { return myCallableStatement.getNString(parameterName); }
    
    public String getNString(int parameterIndex) throws SQLException { return myCallableStatement.getNString(parameterIndex); }
    
    /**
     * The Class overload asks the driver to convert the value to the requested type; a type it
     * cannot produce ends in SQLException.
     */
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException { return myCallableStatement.getObject(parameterName, type); }
    
    /**
     * The raw Map is a type map for user-defined SQL types and goes straight to the driver;
     * nothing here checks its entries.
     */
    public Object getObject(String parameterName, Map x) throws SQLException { return myCallableStatement.getObject(parameterName, x); }
    
    public Object getObject(String parameterName) throws SQLException { return myCallableStatement.getObject(parameterName); }
    
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException { return myCallableStatement.getObject(parameterIndex, type); }
    
    public Object getObject(int parameterIndex, Map x) throws SQLException { return myCallableStatement.getObject(parameterIndex, x); }
    
    /**
     * Without a type or a map, the driver picks the Java type from the parameter's registered SQL
     * type.
     */
    public Object getObject(int parameterIndex) throws SQLException { return myCallableStatement.getObject(parameterIndex); }
    
    public Ref getRef(String parameterName) throws SQLException { return myCallableStatement.getRef(parameterName); }
    
    public Ref getRef(int parameterIndex) throws SQLException { return myCallableStatement.getRef(parameterIndex); }
    
    public RowId getRowId(String parameterName) throws SQLException { return myCallableStatement.getRowId(parameterName); }
    
    public RowId getRowId(int parameterIndex) throws SQLException { return myCallableStatement.getRowId(parameterIndex); }
    
    public SQLXML getSQLXML(String parameterName) throws SQLException { return myCallableStatement.getSQLXML(parameterName); }
    
    public SQLXML getSQLXML(int parameterIndex) throws SQLException { return myCallableStatement.getSQLXML(parameterIndex); }
    
    public short getShort(String parameterName) throws SQLException { return myCallableStatement.getShort(parameterName); }
    
    public short getShort(int parameterIndex) throws SQLException { return myCallableStatement.getShort(parameterIndex); }
    
    public String getString(String parameterName) throws SQLException { return myCallableStatement.getString(parameterName); }
    
    public String getString(int parameterIndex) throws SQLException { return myCallableStatement.getString(parameterIndex); }
    
    public Time getTime(String parameterName, Calendar cal) throws SQLException { return myCallableStatement.getTime(parameterName, cal); }
    
    public Time getTime(String parameterName) throws SQLException { return myCallableStatement.getTime(parameterName); }
    
    public Time getTime(int parameterIndex, Calendar cal) throws SQLException { return myCallableStatement.getTime(parameterIndex, cal); }
    
    public Time getTime(int parameterIndex) throws SQLException { return myCallableStatement.getTime(parameterIndex); }
    
    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException { return myCallableStatement.getTimestamp(parameterName, cal); }
    
    public Timestamp getTimestamp(String parameterName) throws SQLException { return myCallableStatement.getTimestamp(parameterName); }
    
    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException { return myCallableStatement.getTimestamp(parameterIndex, cal); }
    
    public Timestamp getTimestamp(int parameterIndex) throws SQLException { return myCallableStatement.getTimestamp(parameterIndex); }
    
    public URL getURL(String parameterName) throws SQLException { return myCallableStatement.getURL(parameterName); }
    
    public URL getURL(int parameterIndex) throws SQLException { return myCallableStatement.getURL(parameterIndex); }
    
    /**
     * OUT registration also goes directly to the driver. It must happen before the statement is
     * executed, or the getters above cannot read the parameter.
     */
    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException { myCallableStatement.registerOutParameter(parameterName, sqlType, typeName); }
    
    /**
     * sqlType takes a java.sql.Types constant; the scale form is meant for NUMERIC and DECIMAL,
     * and the typeName form for user-defined and REF types.
     */
    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException { myCallableStatement.registerOutParameter(parameterName, sqlType, scale); }
    
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException { myCallableStatement.registerOutParameter(parameterName, sqlType); }
    
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException { myCallableStatement.registerOutParameter(parameterIndex, sqlType, typeName); }
    
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException { myCallableStatement.registerOutParameter(parameterIndex, sqlType, scale); }
    
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException { myCallableStatement.registerOutParameter(parameterIndex, sqlType); }
    
    /**
     * Named-parameter setters exist only on the callable interface and pass straight to the
     * driver; nothing in these methods writes to the logger.
     */
    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException { myCallableStatement.setAsciiStream(parameterName, x, length); }
    
    /**
     * The int and long length overloads reach different driver methods; the long and length-less
     * forms belong to JDBC 4, and a driver lacking them may throw SQLFeatureNotSupportedException.
     */
    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException { myCallableStatement.setAsciiStream(parameterName, x, length); }
    
    public void setAsciiStream(String parameterName, InputStream x) throws SQLException { myCallableStatement.setAsciiStream(parameterName, x); }
    
    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException { myCallableStatement.setBigDecimal(parameterName, x); }
    
    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException { myCallableStatement.setBinaryStream(parameterName, x, length); }
    
    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException { myCallableStatement.setBinaryStream(parameterName, x, length); }
    
    /**
     * Streams are handed over unread; the driver may consume them only when the statement
     * executes, so the caller keeps them open until then.
     */
    public void setBinaryStream(String parameterName, InputStream x) throws SQLException { myCallableStatement.setBinaryStream(parameterName, x); }
    
    public void setBlob(String parameterName, InputStream x, long length) throws SQLException { myCallableStatement.setBlob(parameterName, x, length); }
    
    public void setBlob(String parameterName, InputStream x) throws SQLException { myCallableStatement.setBlob(parameterName, x); }
    
    public void setBlob(String parameterName, Blob x) throws SQLException { myCallableStatement.setBlob(parameterName, x); }
    
    public void setBoolean(String parameterName, boolean x) throws SQLException { myCallableStatement.setBoolean(parameterName, x); }
    
    public void setByte(String parameterName, byte x) throws SQLException { myCallableStatement.setByte(parameterName, x); }
    
    public void setBytes(String parameterName, byte[] x) throws SQLException { myCallableStatement.setBytes(parameterName, x); }
    
    public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException { myCallableStatement.setCharacterStream(parameterName, reader, length); }
    
    public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException { myCallableStatement.setCharacterStream(parameterName, reader, length); }
    
    public void setCharacterStream(String parameterName, Reader reader) throws SQLException { myCallableStatement.setCharacterStream(parameterName, reader); }
    
    public void setClob(String parameterName, Reader reader, long length) throws SQLException { myCallableStatement.setClob(parameterName, reader, length); }
    
    public void setClob(String parameterName, Reader reader) throws SQLException { myCallableStatement.setClob(parameterName, reader); }
    
    public void setClob(String parameterName, Clob x) throws SQLException { myCallableStatement.setClob(parameterName, x); }
    
    /**
     * As with the getters, the Calendar sets the time zone the driver uses to store the date.
     */
    public void setDate(String parameterName, Date x, Calendar cal) throws SQLException { myCallableStatement.setDate(parameterName, x, cal); }
    
    public void setDate(String parameterName, Date x) throws SQLException { myCallableStatement.setDate(parameterName, x); }
    
    public void setDouble(String parameterName, double x) throws SQLException { myCallableStatement.setDouble(parameterName, x); }
    
    public void setFloat(String parameterName, float x) throws SQLException { myCallableStatement.setFloat(parameterName, x); }
    
    public void setInt(String parameterName, int x) throws SQLException { myCallableStatement.setInt(parameterName, x); }
    
    public void setLong(String parameterName, long length) throws SQLException { myCallableStatement.setLong(parameterName, length); }
    
    public void setNCharacterStream(String parameterName, Reader reader, long length) throws SQLException { myCallableStatement.setNCharacterStream(parameterName, reader, length); }
    
    public void setNCharacterStream(String parameterName, Reader reader) throws SQLException { myCallableStatement.setNCharacterStream(parameterName, reader); }
    
    public void setNClob(String parameterName, Reader reader, long length) throws SQLException { myCallableStatement.setNClob(parameterName, reader, length); }
    
    public void setNClob(String parameterName, Reader reader) throws SQLException { myCallableStatement.setNClob(parameterName, reader); }
    
    public void setNClob(String parameterName, NClob x) throws SQLException { myCallableStatement.setNClob(parameterName, x); }
    
    public void setNString(String parameterName, String x) throws SQLException { myCallableStatement.setNString(parameterName, x); }
    
    /**
     * setNull needs the java.sql.Types code of the parameter; the typeName form is for
     * user-defined and REF types.
     */
    public void setNull(String parameterName, int x, String typeName) throws SQLException { myCallableStatement.setNull(parameterName, x, typeName); }
    
    public void setNull(String parameterName, int x) throws SQLException { myCallableStatement.setNull(parameterName, x); }
    
    /**
     * The driver converts x to targetSqlType; scale matters only for DECIMAL and NUMERIC targets.
     */
    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException { myCallableStatement.setObject(parameterName, x, targetSqlType, scale); }
    
    public void setObject(String parameterName, Object x, int length) throws SQLException { myCallableStatement.setObject(parameterName, x, length); }
    
    /**
     * Without a target type, the driver maps x by its Java class.
     */
    public void setObject(String parameterName, Object x) throws SQLException { myCallableStatement.setObject(parameterName, x); }
    
    public void setRowId(String parameterName, RowId x) throws SQLException { myCallableStatement.setRowId(parameterName, x); }
    
    public void setSQLXML(String parameterName, SQLXML x) throws SQLException { myCallableStatement.setSQLXML(parameterName, x); }
    
    public void setShort(String parameterName, short x) throws SQLException { myCallableStatement.setShort(parameterName, x); }
    
    public void setString(String parameterName, String x) throws SQLException { myCallableStatement.setString(parameterName, x); }
    
    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException { myCallableStatement.setTime(parameterName, x, cal); }
    
    public void setTime(String parameterName, Time x) throws SQLException { myCallableStatement.setTime(parameterName, x); }
    
    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException { myCallableStatement.setTimestamp(parameterName, x, cal); }
    
    public void setTimestamp(String parameterName, Timestamp x) throws SQLException { myCallableStatement.setTimestamp(parameterName, x); }
    
    public void setURL(String parameterName, URL x) throws SQLException { myCallableStatement.setURL(parameterName, x); }
    
    /**
     * Reports whether the last OUT parameter read on the driver statement was SQL NULL. Every
     * getter above reads that same driver object, so it answers for the last getter called through
     * this wrapper and must be asked right after that read.
     */
    public boolean wasNull() throws SQLException { return myCallableStatement.wasNull(); }
}
