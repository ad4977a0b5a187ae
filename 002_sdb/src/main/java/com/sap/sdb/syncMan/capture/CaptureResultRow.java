/*
 * Exposes typed column reads of a JDBC result through a thin wrapper, and each getter passes its
 * 1-based index or column label straight to the wrapped ResultSet. It holds no row data and never
 * moves the cursor, so every read returns values from the row the result is on at the time of the
 * call. The owning capture result advances the cursor with next, and the same wrapper serves all
 * rows.
 */
package com.sap.sdb.syncMan.capture;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 *
 * Row of a captured JDBC result; delegates to the underlying ResultSet.
 *
 */
public class CaptureResultRow {

    private ResultSet m_result;

    /**
     * Package-private, so only capture classes create wrappers; the ResultSet is closed by whoever
     * owns it, not by this class.
     */
    CaptureResultRow(ResultSet result) {
        m_result = result;
    }

    public boolean getBoolean(int columnIndex) throws SQLException {
        return m_result.getBoolean(columnIndex);
    }

    /**
     * Name-based getters resolve the label through the ResultSet, so a name missing from the
     * select list raises SQLException.
     */
    public boolean getBoolean(String columnName) throws SQLException {
        return m_result.getBoolean(columnName);
    }


    public byte getByte(int columnIndex) throws SQLException {
        return m_result.getByte(columnIndex);
    }

    public byte getByte(String columnName) throws SQLException {
        return m_result.getByte(columnName);
    }

    /**
     * Returns null for SQL NULL, whereas the primitive getters return 0 or false.
     */
    public byte[] getBytes(int columnIndex) throws SQLException {
        return m_result.getBytes(columnIndex);
    }

    public byte[] getBytes(String columnName) throws SQLException {
        return m_result.getBytes(columnName);
    }

    public Date getDate(int columnIndex) throws SQLException {
        return m_result.getDate(columnIndex);
    }

    public Date getDate(String columnName) throws SQLException {
        return m_result.getDate(columnName);
    }

    public double getDouble(int columnIndex) throws SQLException {
        return m_result.getDouble(columnIndex);
    }

    public double getDouble(String columnName) throws SQLException {
        return m_result.getDouble(columnName);
    }

    public float getFloat(int columnIndex) throws SQLException {
        return m_result.getFloat(columnIndex);
    }

    public float getFloat(String columnName) throws SQLException {
        return m_result.getFloat(columnName);
    }

    public int getInt(int columnIndex) throws SQLException {
        return m_result.getInt(columnIndex);
    }

    public int getInt(String columnName) throws SQLException {
        return m_result.getInt(columnName);
    }

    public long getLong(int columnIndex) throws SQLException {
        return m_result.getLong(columnIndex);
    }

    public long getLong(String columnName) throws SQLException {
        return m_result.getLong(columnName);
    }

    /**
     * The returned type depends on the driver's mapping of the column's SQL type.
     */
    public Object getObject(int columnIndex) throws SQLException {
        return m_result.getObject(columnIndex);
    }

    public Object getObject(String columnName) throws SQLException {
        return m_result.getObject(columnName);
    }

    public short getShort(int columnIndex) throws SQLException {
        return m_result.getShort(columnIndex);
    }

    public short getShort(String columnName) throws SQLException {
        return m_result.getShort(columnName);
    }

    public String getString(int columnIndex) throws SQLException {
        return m_result.getString(columnIndex);
    }

    public String getString(String columnName) throws SQLException {
        return m_result.getString(columnName);
    }

    public Time getTime(int columnIndex) throws SQLException {
        return m_result.getTime(columnIndex);
    }

    public Time getTime(String columnName) throws SQLException {
        return m_result.getTime(columnName);
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        return m_result.getTimestamp(columnIndex);
    }
    public Timestamp getTimestamp(String columnName) throws SQLException {
        return m_result.getTimestamp(columnName);
    }

    /**
     * Must be called right after the getter whose value is in question, because the primitive
     * getters cannot signal NULL themselves.
     */
    public boolean wasNull() throws SQLException {
        // refers to the column read last from the current result
        return m_result.wasNull();
    }
}
