/*
 * Base for a JDBC prepared statement that leaves execution, parameter storage and connection
 * access abstract, and implements most remaining setters by routing them to those abstract ones.
 * Integral values (boolean, byte, short, int) go through setLong, float through setDouble, and
 * decimals, dates, times, timestamps and CLOB text go through setString as text; BLOB bytes go
 * through setBytes. The Calendar and type-name overloads drop the extra argument and delegate to
 * the simpler form. Stream, array, ref, URL, metadata and typed setObject calls throw the
 * exception built by ErrorMsg.notSupported.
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
import java.sql.Connection;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Plain statement behaviour is inherited from StatementDummy; a concrete subclass must implement
 * every abstract method declared below.
 */
public abstract class PreparedStatementDummy
    extends
        StatementDummy
    implements
        java.sql.PreparedStatement {

    public abstract void addBatch()
        throws SQLException;

    public abstract void clearParameters()
    throws SQLException;

    public abstract boolean execute()
        throws SQLException;

    public abstract ResultSet executeQuery()
        throws SQLException;

    public abstract int executeUpdate()
        throws SQLException;

    public abstract Connection getConnection()
        throws SQLException;

    /**
     * Neither result nor parameter metadata is available from this base, so both getters throw
     * instead of returning null.
     */
    public ResultSetMetaData getMetaData()
        throws SQLException {
        throw ErrorMsg
            .notSupported("PreparedStatement.getMetaData");
    }

    public ParameterMetaData getParameterMetaData()
        throws SQLException {
        throw ErrorMsg
            .notSupported("PreparedStatement.getParameterMetaData");
    }

    public void setArray(int parameterIndex, Array x)
    throws SQLException {
        throw ErrorMsg
            .notSupported("PreparedStatement.setArray");
    }

    public void setAsciiStream(int parameterIndex, InputStream x, int length)
        throws SQLException{
        throw ErrorMsg
            .notSupported("PreparedStatement.setAsciiStream");
    }

    /**
     * The decimal is sent as the text its toString produces, so scale is kept: new
     * BigDecimal("1.50") is passed as "1.50".
     */
    public void setBigDecimal(int parameterIndex, BigDecimal x)
        throws SQLException {
        this.setString(parameterIndex, x.toString());
    }

    public void setBinaryStream(int parameterIndex, InputStream x, int length)
        throws SQLException {
        throw ErrorMsg
            .notSupported("PreparedStatement.setBinaryStream");
    }

    /**
     * Only BlobImpl instances are accepted, since any other Blob fails the cast; the whole content
     * is passed as one byte array.
     */
    public void setBlob(int parameterIndex, Blob x)
        throws SQLException {
        this.setBytes(parameterIndex, ((BlobImpl)x).getBytes());
    }

    /**
     * Booleans are stored as the numbers 1 and 0, so the parameter holds a numeric value, not a
     * boolean type.
     */
    public void setBoolean(int parameterIndex, boolean x)
        throws SQLException {
        if (x)
            this.setLong(parameterIndex, 1);
        else
            this.setLong(parameterIndex, 0);
    }

    /**
     * Widening to long keeps the sign: byte -1 is passed as -1L.
     */
    public void setByte(int parameterIndex, byte x)
        throws SQLException {
        this.setLong(parameterIndex, x);
    }


    public abstract void setBytes(int parameterIndex, byte[] x)
        throws SQLException;


    public void setCharacterStream(int parameterIndex, Reader x, int length)
        throws SQLException {
        throw ErrorMsg
            .notSupported("PreparedStatement.setCharacterStream");
    }

    public void setClob(int parameterIndex, Clob x)
        throws SQLException {
        // As with setBlob, only ClobImpl instances pass the cast, and the full text is passed as
        // one String.
        this.setString(parameterIndex, ((ClobImpl)x).getString());
    }

    /**
     * Date.toString gives the yyyy-mm-dd escape form, which is the text stored.
     */
    public void setDate(int parameterIndex, Date x)
        throws SQLException {
        this.setString(parameterIndex, x.toString());
    }

    /**
     * The calendar is ignored, so no time zone adjustment happens and the stored text is the same
     * as in the two-argument form.
     */
    public void setDate(int parameterIndex, Date x, Calendar cal)
        throws SQLException {
        this.setDate(parameterIndex, x);
    }

    public abstract void setDouble(int parameterIndex, double x)
        throws SQLException;


    /**
     * The widening keeps the float's binary value, not its decimal look: 0.1f arrives as
     * 0.10000000149011612.
     */
    public void setFloat(int parameterIndex, float x)
        throws SQLException {
        this.setDouble(parameterIndex, x);
    }


    public void setInt(int parameterIndex, int x)
        throws SQLException {
        this.setLong(parameterIndex, x);
    }


    public abstract void setLong(int parameterIndex, long x)
        throws SQLException;

    public abstract void setNull(int parameterIndex, int sqlType)
        throws SQLException;

    /**
     * The type name is dropped; only the SQL type code reaches the abstract setNull.
     */
    public void setNull(int paramIndex, int sqlType, String typeName)
        throws SQLException {
        this.setNull(paramIndex, sqlType);
    }

    public abstract void setObject(int parameterIndex, Object x)
        throws SQLException;

     /**
      * Both typed setObject overloads refuse, so conversion to a target SQL type is never done
      * here; the untyped form is left to subclasses.
      */
     public void setObject(int parameterIndex, Object x, int targetSqlType)
        throws SQLException {
        throw ErrorMsg
            .notSupported("PreparedStatement.setObject");
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale)
        throws SQLException {
        throw ErrorMsg
            .notSupported("PreparedStatement.setObject");
    }

    public void setRef(int parameterIndex, Ref x)
        throws SQLException {
        throw ErrorMsg
            .notSupported("PreparedStatement.setRef");
    }

    public void setShort(int parameterIndex, short x)
        throws SQLException {
        this.setLong(parameterIndex, x);
    }

    public abstract void setString(int parameterIndex, String x)
        throws SQLException;


    public void setTime(int parameterIndex, Time x)
        throws SQLException {
        this.setString(parameterIndex, x.toString());
    }

    public void setTime(int parameterIndex, Time x, Calendar cal)
        throws SQLException {
        this.setTime(parameterIndex, x);
    }

    /**
     * Timestamp.toString includes the fractional seconds, so that part is kept in the stored text.
     */
    public void setTimestamp(int parameterIndex, Timestamp x)
        throws SQLException {
        this.setString(parameterIndex, x.toString());
    }

    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
        throws SQLException {
        this.setTimestamp(parameterIndex, x);
    }

    /**
     * @deprecated
     */
    public void setUnicodeStream(int parameterIndex, InputStream x, int length)
        throws SQLException {
        throw ErrorMsg
            .notSupported("PreparedStatement.setUnicodeStream");
    }

    public void setURL(int parameterIndex, URL x)
        throws SQLException {
         // Unlike the other refusals, this message includes the index and the URL text, so
         // x.toString() is called while the message is built.
         throw ErrorMsg
            .notSupported("PreparedStatement.setURL(" + parameterIndex + ", " + x.toString());
    }


}
